package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.ability.service.AbilityService;
import com.ai.bmg.ability.service.AbilityUsedServiceService;
import com.ai.bmg.approval.service.ApprovalService;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.biz_identifier.service.BizIdentifierService;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.bmgwebboot.service.interfaces.IAbilitySV;
import com.ai.bmg.bmgwebboot.service.interfaces.ICatalogSV;
import com.ai.bmg.bmgwebboot.service.interfaces.IDomainSV;
import com.ai.bmg.bmgwebboot.utils.MapUtil;
import com.ai.bmg.bmgwebboot.utils.NumberUtil;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.domain.model.ClassExtension;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.domain.repository.DomainRepositoryCustom;
import com.ai.bmg.domain.service.ClassInterfaceQueryService;
import com.ai.bmg.domain.service.ClassInterfaceService;
import com.ai.bmg.domain.service.DomainClassQueryService;
import com.ai.bmg.domain.service.DomainClassService;
import com.ai.bmg.domain.service.DomainImportLogQueryService;
import com.ai.bmg.domain.service.DomainImportLogService;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.DomainServiceService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.domain.service.ExtensionService;
import com.ai.bmg.extension.scanner.bean.DomainBean;
import com.ai.bmg.extension.scanner.bean.ExtensionBean;
import com.ai.bmg.log_record.service.DataOpLogService;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.service_catalog.model.CatalogServices;
import com.ai.bmg.service_catalog.model.ServiceCatalog;
import com.ai.bmg.service_catalog.service.ServiceCatalogQueryService;
import com.ai.bmg.service_catalog.service.ServiceCatalogService;
import com.ai.bmg.tenant.service.TenantQueryService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Service
public class DomainSVImpl implements IDomainSV {

    private static final Logger log = LoggerFactory.getLogger(DomainSVImpl.class);
    private static final String[] TOPO_COLORS = {"#FFC13F", "#8562F3", "#79CE53", "#5799FF", "#FCC12F"};
    private int TOPO_SEQ = 0;
    @Autowired
    private IAbilitySV iAbilitySV;
    @Autowired
    private ICatalogSV iCatalogSV;
    @Autowired
    private DomainRepositoryCustom domainRepositoryCustom;
    @Autowired
    private ServiceCatalogQueryService serviceCatalogQueryService;
    @Autowired
    private ServiceCatalogService serviceCatalogService;
    @Autowired
    private DomainServiceQueryService domainServiceQueryService;
    @Autowired
    private DomainServiceService domainServiceService;
    @Autowired
    private BizIdentifierQueryService bizIdentifierQueryService;
    @Autowired
    private AbilityQueryService abilityQueryService;
    @Autowired
    private AbilityService abilityService;
    @Autowired
    private ExtensionQueryService extensionQueryService;
    @Autowired
    private ExtensionService extensionService;
    @Autowired
    private DomainImportLogService domainImportLogService;
    @Autowired
    private DomainImportLogQueryService domainImportLogQueryService;
    @Autowired
    private AbilityUsedServiceService abilityUsedServiceService;
    @Autowired
    private SaveAndRefreshRedis saveAndRefreshRedis;
    @Autowired
    private ClassInterfaceQueryService classInterfaceQueryService;
    @Autowired
    private DomainClassQueryService domainClassQueryService;
    @Autowired
    private ClassInterfaceService classInterfaceService;
    @Autowired
    private DomainClassService domainClassService;
    @Autowired
    private ScenarioQueryService scenarioQueryService;
    @Autowired
    private TenantQueryService tenantQueryService;
    @Autowired
    private ApprovalService approvalService;
    @Autowired
    private DataOpLogService dataOpLogService;
    @Autowired
    private DomainService domainService;
    @Autowired
    private DomainQueryService domainQueryService;
    @Autowired
    private BizIdentifierService bizIdentifierService;


    @Override
    public List<Map<String, Object>> getDomainServices(String serviceCode, String dirName) throws Exception {
        List<com.ai.bmg.domain.model.DomainService> domainServices = domainRepositoryCustom.findDomainServicesByDomainNameLikeAndNameLike(serviceCode, dirName);
        List<ServiceCatalog> serviceCatalogs = serviceCatalogQueryService.findServiceCatalog();
        List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
        if (null != domainServices) {
            for (ServiceCatalog serviceCatalog : serviceCatalogs) {
                Map<String, Object> map = new HashMap<String, Object>();
                List<CatalogServices> catalogServicesList = serviceCatalog.getCatalogServicesList();
                boolean isEmpty = catalogServicesList == null || catalogServicesList.isEmpty();
                if (!isEmpty) {
                    String name = serviceCatalog.getName();
                    String code = serviceCatalog.getCode();
                    List domainList = new ArrayList();
                    for (int i = 0; i < catalogServicesList.size(); i++) {
                        Long domainServiceId = catalogServicesList.get(i).getDomainServiceId();
                        for (com.ai.bmg.domain.model.DomainService domainService : domainServices) {
                            if (domainServiceId.equals(domainService.getDomainServiceId())) {
                                Map<String, Object> bean = new HashMap<String, Object>();
                                bean.put("TYPE", name);
                                bean.put("CODE", code);
                                bean.put("NAME", domainService.getName());
                                bean.put("DOMAIN_ID", domainService.getCustomProperties().get("DOMAIN_ID"));
                                bean.put("DIR_NAME", domainService.getCustomProperties().get("DOMAIN_NAME"));
                                bean.put("SERVICE_CODE", domainService.getCode());
                                bean.put("VERSION", domainService.getCustomProperties().get("DOMAIN_VERSION"));
                                domainList.add(bean);
                            }
                        }
                    }
                    if (domainList != null && domainList.size() > 0) {
                        map.put("name", name);
                        map.put("code", code);
                        map.put("domainList", domainList);
                        retList.add(map);
                    }
                }
            }
        }
        return retList;
    }

    @Override
    public List<Map<String, Object>> getDomainExtInfos(String serviceCode) throws Exception {
        List<com.ai.bmg.domain.model.DomainService> domainServices = domainServiceQueryService.findByCode(serviceCode);
        if (domainServices == null || domainServices.isEmpty()) {
            return new ArrayList<>();
        }
        List<Extension> extensions = domainServices.get(0).getExtensionList();
        List<Map<String, Object>> dataList = new ArrayList<>();
        if (null != extensions && extensions.size() > 0) {
            for (Extension extension : extensions) {
                Map<String, Object> bean = new HashMap<String, Object>();
                bean.put("EXTENSION_NAME", extension.getName());
                bean.put("EXTENSION_CODE", extension.getCode());
                bean.put("EXTENSION_DESCRIPTION", extension.getDescription());
                if (extension instanceof ClassExtension) {
                    bean.put("METHOD_NAME", ((ClassExtension) extension).getDefaultImplMethodName());
                    bean.put("DEFAULT_CLASS_PATH", ((ClassExtension) extension).getDefaultImplClass());
                }
                if (extension instanceof EnumExtension) {
                    bean.put("TYPE", "EnumExtension");
                } else if (extension instanceof TextExtension) {
                    bean.put("TYPE", "TextExtension");
                } else if (extension instanceof ClassExtension) {
                    bean.put("TYPE", "ClassExtension");
                }
                dataList.add(bean);
            }
        }
        return dataList;
    }

    @Override
    public Map getDomainExtensionSourcePath(String serviceCode, Long extensionId) throws Exception {
        String classPath;
        String srcName;
        Map retMap = new HashMap<String, String>();
        List<com.ai.bmg.domain.model.DomainService> domainServices = domainServiceQueryService.findByCode(serviceCode);
        if (CollectionUtils.isEmpty(domainServices)) {
            log.error("领域服务<" + serviceCode + ">不存在!");
            Map map = new HashMap<>();
            map.put("CODE", serviceCode);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600015, map);
        }
        com.ai.bmg.domain.model.DomainService domainService = domainServices.get(0);
        classPath = null;
        srcName = null;
        Long domainId = domainService.getDomainId();
        domainQueryService.findDomain(domainId);
        if (CollectionUtils.isEmpty(domainServices)) {
            log.error("领域<" + domainId + ">不存在!");
            Map map = new HashMap<>();
            map.put("ID", domainId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600017, map);
        }
        List<Extension> extensions = domainService.getExtensionList();
        if (CollectionUtils.isEmpty(extensions)) {
            log.error("领域服务<" + serviceCode + ">下定制点列表为空!");
            Map map = new HashMap<>();
            map.put("CODE", serviceCode);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600016, map);
        }
        for (Extension extension : extensions) {
            if (extensionId.equals(extension.getExtensionId())) {
                if (extension instanceof ClassExtension) {
                    retMap.put("CLASS_PATH", classPath);
                    retMap.put("SRC_NAME", srcName);
                    retMap.put("METHOD_NAME", ((ClassExtension) extension).getDefaultImplMethodName());
                }
            }
        }
        return retMap;
    }

    @Override
    public void delDomainService(String serviceCatalog, String serviceCode, Long domainId) throws Exception {
        List<com.ai.bmg.domain.model.DomainService> domainServices = domainServiceQueryService.findByCode(serviceCode);
        if (null == domainServices || domainServices.isEmpty()) {
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600100);
        }
        Long domainServiceId = domainServices.get(0).getDomainServiceId();
        boolean result = false;
        ServiceCatalog serviceCatalogObj = iCatalogSV.findCatalogServiceByCode(serviceCatalog);
        List<CatalogServices> catalogServicesList = serviceCatalogObj.getCatalogServicesList();
        CatalogServices curCatalogService = null;
        for (CatalogServices catalogService : catalogServicesList) {
            if (domainServiceId.longValue() == catalogService.getDomainServiceId().longValue()) {
                curCatalogService = catalogService;
                break;
            }
        }
        result = iCatalogSV.deleteCatalogServices(curCatalogService.getServiceCatalogId(), curCatalogService.getCatalogServicesId());
        if (!result) {
            Map map = new HashMap<>();
            map.put("SERVICE_CODE", serviceCode);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600102);
        }
        boolean result1 = delDomainService(domainId, domainServiceId);
        if (!result1) {
            Map map = new HashMap<>();
            map.put("SERVICE_CODE", serviceCode);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600102);
        }
    }

    @Override
    public Boolean delDomainService(Long domainId, Long domainServiceId) throws Exception {
        boolean isDel = false;
        try {
            domainService.deleteDomainService(domainId, domainServiceId);
            isDel = true;
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        }

        return isDel;
    }

    @Override
    public void saveSingleDomainService(String serviceCode, String domainType, String oldCatalogServiceCodeStr) throws Exception {
        List<com.ai.bmg.domain.model.DomainService> domainServices = domainServiceQueryService.findByCode(serviceCode);
        boolean isEmpty = domainServices == null || domainServices.isEmpty();
        if (!isEmpty) {
            Long domainServiceId = domainServices.get(0).getDomainServiceId();
            ServiceCatalog serviceCatalog = serviceCatalogQueryService.findCatalogServiceByCode(domainType);
            ServiceCatalog oldServiceCatalog = serviceCatalogQueryService.findCatalogServiceByCode(oldCatalogServiceCodeStr);
            if (null != serviceCatalog) {
                Long serviceCatalogId = serviceCatalog.getServiceCatalogId();
                List<CatalogServices> catalogServicesList = serviceCatalogQueryService.findCatalogServiceByDomainServiceId(domainServiceId);
                if (catalogServicesList != null && !catalogServicesList.isEmpty()) {
                    CatalogServices getCatalogServices = null;
                    Long oldServiceCatalogId = oldServiceCatalog.getServiceCatalogId();
                    for (CatalogServices catalogServices : catalogServicesList) {
                        Long getServiceCatalogId = catalogServices.getServiceCatalogId();
                        if (oldServiceCatalogId.equals(getServiceCatalogId)) {
                            getCatalogServices = catalogServices;
                        }
                        if (serviceCatalogId.equals(getServiceCatalogId)) {
                            Map map = new HashMap<>();
                            map.put("SERVICE_CODE", serviceCode);
                            map.put("DOMAIN_TYPE", domainType);
                            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600103, map);
                        }
                    }
                    if (null != getCatalogServices) {
                        getCatalogServices.setServiceCatalogId(serviceCatalogId);
                        getCatalogServices.setDoneDate(new Date());
                        serviceCatalogService.saveCatalogService(getCatalogServices);
                    }
                }
                AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600104);
            } else {
                AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600105);
            }
        } else {
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600106);
        }
    }

    @Override
    public Map saveScanToDomain(List<DomainBean> domainBeanList) throws Exception {
        List<Long> domainIds = new ArrayList<>();
        ServiceCatalog getServiceCatalog = null;
        Long serviceCatalogId = 0l;
        List<CatalogServices> catalogServicesList = new ArrayList<>();
        for (DomainBean aDomainBean : domainBeanList) {
            String dirName = aDomainBean.getDirName();
            String domainsdkName = StringUtils.replace(dirName, ".jar", "");
            String domainName = domainsdkName;
            Domain domain = null;
            Boolean isNewDomain = false;
            int version = 0;
            if (null != domain) {
                String sVersion = domain.getVersion();
                if (StringUtils.isBlank(sVersion)) {
                    version = 0;
                } else {
                    version = Integer.parseInt(sVersion);
                }
                version++;
                domain.setVersion(String.valueOf(version));
                domain.setDoneDate(new Timestamp(System.currentTimeMillis()));
                domain.setDataStatus("1");
            } else {
                domain = new Domain();
                domain.setName(domainName);
                domain.setCode(domainName);
                domain.setCreateDate(new Timestamp(System.currentTimeMillis()));
                domain.setVersion(String.valueOf(version));
                domain.setDoneDate(new Timestamp(System.currentTimeMillis()));
                domain.setDataStatus("1");
                isNewDomain = true;
            }

            List<ExtensionBean> domainExtList = aDomainBean.getExtensionList();
            Map<Long, com.ai.bmg.domain.model.DomainService> needChangeDomainMap = null;
            if (null != domainExtList && !domainExtList.isEmpty()) {
                needChangeDomainMap = addDomainExtension(domainExtList, domain, isNewDomain);
            }
            Long domainId = null;
            String ret = String.valueOf(domainId);
            if (NumberUtil.isInteger(ret)) {
                domainIds.add(Long.valueOf(ret));
                domainQueryService.findDomain(domainId);
                List<com.ai.bmg.domain.model.DomainService> domainServiceList = null;
                if (CollectionUtils.isNotEmpty(domainServiceList)) {
                    // services without a catalog go into the "other" catalog, created on first need
                    if (serviceCatalogId == 0) {
                        getServiceCatalog = serviceCatalogQueryService.findCatalogServiceByCode("other");
                        if (null == getServiceCatalog) {
                            getServiceCatalog = new ServiceCatalog();
                            getServiceCatalog.setCode("other");
                            getServiceCatalog.setName("其他");
                            ServiceCatalog retSC = serviceCatalogService.saveServiceCatalog(getServiceCatalog);
                            ret = String.valueOf(retSC.getServiceCatalogId());
                            if (NumberUtil.isInteger(ret)) {
                                serviceCatalogId = Long.valueOf(ret);
                            }
                        } else {
                            serviceCatalogId = getServiceCatalog.getServiceCatalogId();
                        }
                    }

                    Map<String, Long> codeIdMap = new HashMap<>();
                    for (Long key : needChangeDomainMap.keySet()) {
                        codeIdMap.put(needChangeDomainMap.get(key).getCode(), key);
                    }
                    Map<Long, Ability> changeAbilityMap = new HashMap<>();
                    for (com.ai.bmg.domain.model.DomainService domainService : domainServiceList) {
                        String code = domainService.getCode();
                        Long domainServiceId;
                        if (codeIdMap.containsKey(code)) {
                            domainServiceId = codeIdMap.get(code);
                        }

                        List<CatalogServices> getCatalogServiceList = serviceCatalogQueryService.findCatalogServiceByDomainServiceId(domainService.getDomainServiceId());
                        if (CollectionUtils.isEmpty(getCatalogServiceList)) {
                            CatalogServices catalogServices = new CatalogServices();
                            catalogServices.setDomainServiceId(domainService.getDomainServiceId());
                            catalogServices.setServiceCatalogId(serviceCatalogId);
                            catalogServices.setStatus(CatalogServices.Status.Active);
                            catalogServicesList.add(catalogServices);
                        }
                    }
                    if (MapUtil.isNotEmpty(changeAbilityMap)) {
                        List<Ability> changeAbilityList = new ArrayList<>();
                        for (Long id : changeAbilityMap.keySet()) {
                            changeAbilityList.add(changeAbilityMap.get(id));
                        }
                        abilityService.saveBatchAbility(changeAbilityList);
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(catalogServicesList)) {
            serviceCatalogService.saveBatchCatalogService(catalogServicesList);
        }
        Map newInput = new HashMap<>();
        newInput.put("DOMAIN_IDS", domainIds);
        if (CollectionUtils.isNotEmpty(domainIds)) {
            newInput.put("FILE_NAME", "domainSQL");
            newInput.put("WRAPPER_IMPL_KEY", "MANY_DOMAIN");
        }
        return newInput;
    }

}
