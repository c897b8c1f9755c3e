/*
 * Implements the IDomainSV service that maintains domains, their domain classes and class
 * interfaces, the domain services built on those interfaces, the class, enum and text extensions
 * attached to services, and the catalog and tag tree. Input arrives as scanned DomainBean and
 * ExtensionBean objects, as loosely typed Maps whose nested parts are JSON strings parsed with
 * fastjson, or as Excel rows. The methods build entity graphs from this input, write through the
 * injected command services and read through the query services. Many writes also record a
 * DataOpLog row and push service data to the saveAndRefreshRedis helper. Check methods report
 * conflicts as RESULT_CODE "0" or "1" maps, while other methods raise errors through
 * AIExtensionExceptionUtils, and apart from the injected collaborators TOPO_SEQ is the only
 * instance state.
 */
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
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.EnumValue;
import com.ai.bmg.extension.scanner.bean.ExtensionEnumBean;
import com.alibaba.fastjson.JSONObject;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.domain.model.DomainImportLog;
import com.ai.bmg.extension.scanner.bean.DomainInfoBean;
import org.apache.commons.lang.StringEscapeUtils;
import com.ai.bmg.log_record.model.DataOpLog;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.apache.commons.beanutils.ConvertUtils;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.alibaba.fastjson.JSONArray;
import com.ai.bmg.approval.model.Approval;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.tenant.model.Tenant;

@Transactional
@Service
public class DomainSVImpl implements IDomainSV {

    private static final Logger log = LoggerFactory.getLogger(DomainSVImpl.class);
    /**
     * Fill colours for nodes built by getDomainServiceToPo: index 0 is used for ability nodes, 1
     * for scenario nodes and 2 for tenant nodes.
     */
    private static final String[] TOPO_COLORS = {"#FFC13F", "#8562F3", "#79CE53", "#5799FF", "#FCC12F"};
    private int TOPO_SEQ = 0;
    /**
     * Collaborators are field-injected. iAbilitySV and iCatalogSV are other services of this web
     * layer, used for ability usage lookups and catalog link handling; the rest come in pairs
     * where the QueryService variant is used only for reads and the plain service mainly for saves
     * and deletes.
     */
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
    /**
     * The name domainService is reused for local variables in many methods; where a method has
     * such a local, the field is reached as this.domainService, as in addDomainExtension and
     * saveScanToDomainInfo.
     */
    @Autowired
    private DomainService domainService;
    @Autowired
    private DomainQueryService domainQueryService;
    @Autowired
    private BizIdentifierService bizIdentifierService;


    /**
     * Builds a catalog-grouped listing of the domain services matched by the custom repository's
     * like-query on the two arguments. For each catalog it walks the catalog's links and, for each
     * link, scans every matched service for the same id, so the cost grows with catalogs times
     * links times services. Example: catalog A links services 5 and 9 and the query matched 9 and
     * 12; A is returned with one row, for service 9, while a catalog whose links match nothing is
     * left out. A null repository result yields an empty list.
     */
    @Override
    public List<Map<String, Object>> getDomainServices(String serviceCode, String dirName) throws Exception {
        List<com.ai.bmg.domain.model.DomainService> domainServices = domainRepositoryCustom.findDomainServicesByDomainNameLikeAndNameLike(serviceCode, dirName);
        List<ServiceCatalog> serviceCatalogs = serviceCatalogQueryService.findServiceCatalog();
        List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
        if (null != domainServices) {
            for (ServiceCatalog serviceCatalog : serviceCatalogs) {
                Map<String, Object> map = new HashMap<String, Object>();
                List<CatalogServices> catalogServicesList = serviceCatalog.getCatalogServicesList();
                // Catalogs without links are skipped before any matching work is done.
                boolean isEmpty = catalogServicesList == null || catalogServicesList.isEmpty();
                if (!isEmpty) {
                    String name = serviceCatalog.getName();
                    String code = serviceCatalog.getCode();
                    List domainList = new ArrayList();
                    for (int i = 0; i < catalogServicesList.size(); i++) {
                        Long domainServiceId = catalogServicesList.get(i).getDomainServiceId();
                        for (com.ai.bmg.domain.model.DomainService domainService : domainServices) {
                            // Long.equals compares values; == on two boxed Long objects compares
                            // identity and only matches reliably for values in the small range
                            // that Long.valueOf caches.
                            if (domainServiceId.equals(domainService.getDomainServiceId())) {
                                Map<String, Object> bean = new HashMap<String, Object>();
                                bean.put("TYPE", name);
                                bean.put("CODE", code);
                                bean.put("NAME", domainService.getName());
                                // DOMAIN_ID, DOMAIN_NAME and DOMAIN_VERSION are read from the
                                // service's custom properties map rather than from entity fields,
                                // so they hold whatever the repository query put into that map;
                                // DOMAIN_NAME is returned under the key DIR_NAME.
                                bean.put("DOMAIN_ID", domainService.getCustomProperties().get("DOMAIN_ID"));
                                bean.put("DIR_NAME", domainService.getCustomProperties().get("DOMAIN_NAME"));
                                bean.put("SERVICE_CODE", domainService.getCode());
                                bean.put("VERSION", domainService.getCustomProperties().get("DOMAIN_VERSION"));
                                domainList.add(bean);
                            }
                        }
                    }
                    // domainList is never null here; the size test is what drops catalogs that
                    // gained no rows.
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

    /**
     * Lists the extensions of the first domain service found with the given code as flat maps of
     * name, code and description. Class extensions also carry their default implementation method
     * and class, and TYPE names the subclass. An unknown code or a service without extensions
     * gives an empty list.
     */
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
                // Class-specific fields are added here, apart from the TYPE chain below, so a
                // ClassExtension passes two instanceof tests. In the chain EnumExtension is tested
                // first, then TextExtension, then ClassExtension; an extension of any other
                // subclass gets no TYPE key.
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

    /**
     * Looks up the first domain service with the given code and, among its extensions, the one
     * whose id equals extensionId. Only a matching ClassExtension fills the map, with the keys
     * CLASS_PATH, SRC_NAME and METHOD_NAME; a match of another type, or no match, returns an empty
     * map. An unknown service code and a service without extensions are both reported through
     * AIExtensionExceptionUtils with the code in the parameter map.
     */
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
            // Ids are compared with Long.equals called on the caller's value, so extensionId must
            // be non-null.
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

    /**
     * Removes a domain service from one catalog and then deletes the service itself. The service
     * is the first one found by serviceCode; the catalog is found by code through iCatalogSV and
     * its links are scanned for the one pointing at that service. The link is deleted first and
     * the service second, and a false result from either step is reported as BmgWebBoot_600102.
     * The overload is called directly on this object, so both steps share the caller's
     * transaction.
     */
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
        // The loop stops at the first link whose service id matches; later links are not examined.
        for (CatalogServices catalogService : catalogServicesList) {
            // Comparing longValue() results compares the numbers, not the Long objects.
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

    /**
     * Deletes the service from the given domain through DomainService.deleteDomainService and
     * turns any exception into a false result after logging its message, so the caller tests the
     * returned value instead of catching. isDel becomes true only when the delete call returns
     * normally.
     */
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

    /**
     * Moves a domain service, found by code, from the catalog coded oldCatalogServiceCodeStr to
     * the catalog coded domainType by re-pointing its existing link. Failures are reported in this
     * order: no service (600106), no target catalog (600105), service has no links at all
     * (600104), service already linked to the target (600103). If none of the service's links
     * points at the old catalog, nothing is saved and no error is raised.
     */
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
                    // One pass over the service's links does both jobs: it remembers the link on
                    // the old catalog and raises 600103 as soon as any link already sits on the
                    // target. Example: links to catalogs 3 and 7, old 3, target 8 moves the link
                    // from 3 to 8; with target 7 the error is raised inside the loop, before the
                    // save below runs.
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
                    // The link row is updated in place, keeping its id, rather than deleted and
                    // recreated.
                    if (null != getCatalogServices) {
                        getCatalogServices.setServiceCatalogId(serviceCatalogId);
                        getCatalogServices.setDoneDate(new Date());
                        serviceCatalogService.saveCatalogService(getCatalogServices);
                    }
                } else {
                    AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600104);
                }
            } else {
                AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600105);
            }
        } else {
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600106);
        }
    }

    /**
     * Turns scanned jar descriptions into domains: each DomainBean's dirName minus ".jar" is the
     * domain code, an existing domain gets its version raised and a new one starts at version 0.
     * Extensions are merged into the domain by addDomainExtension before the domain is saved, then
     * every service of the saved domain that has no catalog link is linked to the "other" catalog.
     * The links gathered for all beans are saved in one batch at the end. The result lists the
     * saved domain ids and, when there are any, the two fixed keys FILE_NAME and WRAPPER_IMPL_KEY.
     */
    @Override
    public Map saveScanToDomain(List<DomainBean> domainBeanList) throws Exception {
        List<Long> domainIds = new ArrayList<>();
        ServiceCatalog getServiceCatalog = null;
        // serviceCatalogId 0 means the "other" catalog has not been resolved yet in this call; the
        // value is kept across loop iterations, so once resolved the lookup is not repeated for
        // later beans.
        Long serviceCatalogId = 0l;
        List<CatalogServices> catalogServicesList = new ArrayList<>();
        for (DomainBean aDomainBean : domainBeanList) {
            String dirName = aDomainBean.getDirName();
            // StringUtils.replace removes every occurrence, so "order.jar" becomes "order" and
            // "a.jar.jar" becomes "a"; the resulting text is used both as name and code for a new
            // domain.
            String domainsdkName = StringUtils.replace(dirName, ".jar", "");
            String domainName = domainsdkName;
            Domain domain = domainQueryService.findByCode(domainName);
            Boolean isNewDomain = false;
            int version = 0;
            // For an existing domain a blank version counts as 0, so the first rescan stores "1"
            // and a stored "4" becomes "5". A version that is not a whole number makes
            // Integer.parseInt throw NumberFormatException.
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
            Map<Long, com.ai.bmg.domain.model.DomainService> needChangeDomainMap = new HashMap<>();
            // addDomainExtension edits the domain's service list in place and returns the services
            // it took over from other domains, keyed by their former ids; with no scanned
            // extensions the map stays empty and the domain's services are left as they are.
            if (null != domainExtList && !domainExtList.isEmpty()) {
                needChangeDomainMap = addDomainExtension(domainExtList, domain, isNewDomain);
            }
            // The saved id is converted with String.valueOf and checked with NumberUtil.isInteger;
            // only an id passing that check is collected and gets catalog links.
            Long domainId = domainService.saveDomain(domain).getDomainId();
            String ret = String.valueOf(domainId);
            if (NumberUtil.isInteger(ret)) {
                domainIds.add(Long.valueOf(ret));
                domainQueryService.findDomain(domainId);
                List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainId(domainId);
                if (CollectionUtils.isNotEmpty(domainServiceList)) {
                    // services without a catalog go into the "other" catalog, created on first need
                    if (serviceCatalogId == 0) {
                        getServiceCatalog = serviceCatalogQueryService.findCatalogServiceByCode("other");
                        // When no catalog coded "other" exists one is saved; its id is taken only
                        // if it passes NumberUtil.isInteger, otherwise serviceCatalogId stays 0
                        // and the next domain repeats the lookup.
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

                        // Each service of the saved domain is checked on its own: one without any
                        // catalog link gets a new Active link to the resolved catalog, while a
                        // service already linked anywhere is left alone. The new links are only
                        // collected here and written after the outer loop.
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
        // One batch save covers the links of every scanned bean.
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

    /**
     * Merges one jar's scanned extension beans into the domain's service list and returns the
     * services taken over from other domains, keyed by their old ids. First pass: each bean's
     * service is found in the domain by code, else looked up globally and taken over, else
     * created; its extension is found by code within that service or created by type. Second pass:
     * extensions whose code no scanned bean carries are dropped unless implementations exist for
     * them. Last, each taken-over service's old row is deleted and its id cleared before the
     * caller saves the domain.
     */
    public Map<Long, com.ai.bmg.domain.model.DomainService> addDomainExtension(List<ExtensionBean> domainExtList, Domain domain, Boolean isNewDomain) throws Exception {
        Date nowTime = new Date();
        List<com.ai.bmg.domain.model.DomainService> services = domain.getDomainServiceList();
        List<com.ai.bmg.domain.model.DomainService> needChangeDomainList = new ArrayList<com.ai.bmg.domain.model.DomainService>();
        Map<Long, com.ai.bmg.domain.model.DomainService> needChangeDomainMap = new HashMap<>();
        Set<String> scanExtCodeSet = new HashSet<>();
        boolean selfHasDomain = false;
        for (ExtensionBean domainExtensionBean : domainExtList) {
            String serviceCode = domainExtensionBean.getServiceCode();
            String extParamString = domainExtensionBean.getParamString();
            //支持服务重用
            com.ai.bmg.domain.model.DomainService aDomainService = services.stream().filter(s -> serviceCode.equals(s.getCode())).findFirst().orElse(null);
            if (!selfHasDomain && aDomainService == null) {
                //查询自身领域服务
                List<com.ai.bmg.domain.model.DomainService> domainServices = domainServiceQueryService.findByCode(serviceCode);
                // A service with this code that lives elsewhere is taken over: it is added to the
                // domain below and remembered in both needChangeDomainList and
                // needChangeDomainMap. Only the first service returned for the code is taken.
                if (CollectionUtils.isNotEmpty(domainServices)) {
                    aDomainService = domainServices.get(0);
                    needChangeDomainList.add(aDomainService);
                    // The map key is the service's id at this moment; that id is cleared at the
                    // end of the method, so the key is the only record of it that the caller
                    // receives.
                    needChangeDomainMap.put(aDomainService.getDomainServiceId(), aDomainService);
                }
            }
            //DomainService
            if (aDomainService == null) {
                aDomainService = new com.ai.bmg.domain.model.DomainService();
                aDomainService.setCreateDate(nowTime);
            }
            // The service is added to the domain list only if not already there, so a service
            // shared by several beans is added once; contains relies on DomainService.equals.
            if (!services.contains(aDomainService)) {
                services.add(aDomainService);
            }
            // These fields are overwritten for every bean, so when several beans share a service
            // code the last bean's name and parameter string win; for example beans naming the
            // service A and then B leave it named B.
            aDomainService.setCode(serviceCode);
            aDomainService.setName(domainExtensionBean.getServiceName());
            aDomainService.setParameterNames(extParamString);
            aDomainService.setDataStatus("1");
            aDomainService.setDoneDate(nowTime);
            //Extension
            String busiextensionCode = domainExtensionBean.getExtensionCode();
            // scanExtCodeSet gathers codes from every bean of this jar, regardless of service, and
            // the second pass keeps an extension whose code appears anywhere in it.
            scanExtCodeSet.add(busiextensionCode);
            String busiextensionName = domainExtensionBean.getExtensionName();
            String methodName = domainExtensionBean.getMethodName();
            String description = domainExtensionBean.getImplDesc();
            Extension aExtension = null;
            boolean isNewExtension = false;
            //扫描之后，存在单个扩展属于多个领域服务的情况
            for (Extension extension : aDomainService.getExtensionList()) {
                if (extension.getCode().equals(busiextensionCode)) {
                    aExtension = extension;
                    break;
                }
            }
            // Type 1 is a class extension, 2 an enum extension and 3 a text extension. An existing
            // extension is cast to the subtype named by the scanned type, so the stored extension
            // must already be of that subtype or the cast fails with ClassCastException.
            int type = ObjectUtils.getIntegerByObj(domainExtensionBean.getType());
            switch (type) {
                case 1: {
                    if (aExtension == null) {
                        aExtension = new ClassExtension();
                        isNewExtension = true;
                    }
                    ((ClassExtension) aExtension).setDefaultImplClass(domainExtensionBean.getDefaultClassPath());
                    ((ClassExtension) aExtension).setDefaultImplMethodName(methodName);
                    break;
                }
                case 2: {
                    if (aExtension == null) {
                        aExtension = new EnumExtension();
                        isNewExtension = true;
                    }
                    List<ExtensionEnumBean> enumList = domainExtensionBean.getExtensionEnumList();
                    // An empty or missing enum list leaves the stored enum values unchanged;
                    // otherwise the existing list object is cleared and refilled with the scanned
                    // values rather than replaced by a new list.
                    if (null != enumList && !enumList.isEmpty()) {
                        List<EnumValue> _enumValues = new ArrayList<EnumValue>();
                        for (ExtensionEnumBean eNumValue : enumList) {
                            String eNumCode = eNumValue.getEnumCode();
                            String eNumName = eNumValue.getEnumName();
                            String defaultFlag = eNumValue.getDefaultFlag();
                            EnumValue enumValue = new EnumValue();
                            enumValue.setName(eNumName);
                            enumValue.setCode(eNumCode);
                            // Integer.valueOf throws NumberFormatException for a null or
                            // non-numeric default flag, which ends the whole scan.
                            enumValue.setIsDefault(Integer.valueOf(defaultFlag));
                            _enumValues.add(enumValue);
                        }
                        ((EnumExtension) aExtension).getEnumValueList().clear();
                        ((EnumExtension) aExtension).getEnumValueList().addAll(_enumValues);
                    }
                    break;
                }
                case 3: {
                    String text = domainExtensionBean.getTextValue();
                    if (aExtension == null) {
                        aExtension = new TextExtension();
                        isNewExtension = true;
                    }
                    ((TextExtension) aExtension).setDefaultText(text);
                    break;
                }
            }
            // Only a new extension takes its name and code from the bean; an existing one keeps
            // its stored name even if the scan names it differently, while description, done date
            // and status are refreshed for both.
            if (isNewExtension) {
                aExtension.setName(busiextensionName);
                aExtension.setCode(busiextensionCode);
                aExtension.setCreateDate(new Timestamp(System.currentTimeMillis()));
                aDomainService.getExtensionList().add(aExtension);
            }
            aExtension.setDescription(description);
            aExtension.setDoneDate(new Timestamp(System.currentTimeMillis()));
            aExtension.setDataStatus("1");

        }
        //2、根据当前domain和扫描结果处理
        for (com.ai.bmg.domain.model.DomainService domainService : services) {
            List<Extension> extensionList = domainService.getExtensionList();
            if (CollectionUtils.isNotEmpty(extensionList)) {
                Iterator<Extension> it = extensionList.iterator();
                while (it.hasNext()) {
                    Extension extension = it.next();
                    String extCode = extension.getCode();
                    //是否存在于当前扫面结果 并且不存在已生成的扩展点实现
                    if (!scanExtCodeSet.contains(extCode)) {
                        //没有生成扩展点实现的才做删除处理
                        int count = bizIdentifierQueryService.countExtensionImplByExtensionId(extension.getExtensionId());
                        if (count <= 0) {
                            // Removal goes through the iterator because removing from
                            // extensionList directly while iterating over it would raise
                            // ConcurrentModificationException.
                            it.remove();
                        }
                    }
                }
            }
        }
        //重用服务的所属领域服务覆盖
        if (CollectionUtils.isNotEmpty(needChangeDomainList)) {
            // The old rows are deleted through the field this.domainService, since the loop
            // variable shares its name. Clearing the id means the object carries no id when the
            // caller saves the domain.
            for (com.ai.bmg.domain.model.DomainService domainService : needChangeDomainList) {
                this.domainService.deleteDomainService(domainService.getDomainServiceId());
                domainService.setDomainServiceId(null);
            }
        }
        return needChangeDomainMap;
    }


    /**
     * 更新一个扩展点信息
     */
    @Override
    public String updateExtensionInfo(Long extensionId, String extensionCode, String extensionName, String extensionDesc) throws Exception {

        // Updates one extension's code, name and description, each only when the argument is
        // non-empty (null and "" are skipped, a blank " " is not), refreshes the done date and
        // saves. Returns the saved id as text, or null when the save returns no id. A missing
        // extension is reported as BmgWebBoot_600014 with the id.
        Extension retExtension = extensionQueryService.findExtension(extensionId);
        if (null == retExtension) {
            log.error("领域下定制点" + extensionId + "不存在");
            Map map = new HashMap();
            map.put("EXT_ID", extensionId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600014, map);
        }
        if (StringUtils.isNotEmpty(extensionCode)) {
            retExtension.setCode(extensionCode);
        }
        if (StringUtils.isNotEmpty(extensionName)) {
            retExtension.setName(extensionName);
        }
        if (StringUtils.isNotEmpty(extensionDesc)) {
            retExtension.setDescription(extensionDesc);
        }
        retExtension.setDoneDate(new Date());

        Long retId = extensionService.saveExtension(retExtension);

        if (null != retId) {
            return retId.toString();
        }

        return null;
    }


    @Override
    public List<com.ai.bmg.domain.model.DomainService> getManyServiceExtensionList(List<Long> domainServiceIds) throws Exception {

        // Plain delegation: returns the domain services whose ids are in the list, as fetched by
        // domainQueryService.
        List<com.ai.bmg.domain.model.DomainService> retDomainServiceList = domainQueryService.findDomainServicesByServiceIdsIn(domainServiceIds);

        return retDomainServiceList;
    }

    /**
     * xml内容key值的前端入参转换
     */
    public ClassInterface inoutMapKeyXmlformat(ClassInterface classInterface, String inoutMapKey, String domainServiceCode) throws Exception {
        // Writes the class interface's inout XML from a JSON array whose entries have paramKey
        // "return" or "inparam" and a children array; other paramKey values are ignored. The XML
        // is a root element holding one children element with the service code as id, and inside
        // it one element per recognised entry, filled by buildParamXml. An "inparam" entry also
        // sets parameters. When the array is empty or missing the interface is returned unchanged;
        // otherwise the same object is modified and returned.
        List<Map> inoutParamList = JSONObject.parseArray(inoutMapKey, Map.class);
        if (CollectionUtils.isNotEmpty(inoutParamList)) {
            //DomainClassInterface.inoutMapKey
            StringBuilder xml = new StringBuilder();
            xml.append("<root>");

            xml.append("<children id='" + domainServiceCode + "' isRoot='true'>");
            for (Map inoutParam : inoutParamList) {
                String paramKey = (String) inoutParam.get("paramKey");
                if ("return".equals(paramKey)) {
                    xml.append("<children id='return'>");

                    List<Map> childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(inoutParam.get("children")), Map.class);
                    if (CollectionUtils.isNotEmpty(childrens)) {
                        buildParamXml(xml, childrens);
                    }

                    xml.append("</children>");
                } else if ("inparam".equals(paramKey)) {
                    xml.append("<children id='inparam'>");
                    List<Map> childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(inoutParam.get("children")), Map.class);
                    if (CollectionUtils.isNotEmpty(childrens)) {
                        buildParamXml(xml, childrens);
                        // parameters is a comma-separated list of "type key" pairs from the
                        // top-level input children only; each pair is written with a leading comma
                        // that substring(1) strips. Example: children (paramType java.lang.String,
                        // paramKey id) and (java.util.Map, ext) give "java.lang.String
                        // id,java.util.Map ext".
                        StringBuilder parameters = new StringBuilder();
                        String _paramName;
                        for (Map children : childrens) {
                            String _paramType = (String) children.get("paramType");
                            _paramName = (String) children.get("paramName");
                            String _paramKey = (String) children.get("paramKey");
                            parameters.append(",").append(_paramType);
                            parameters.append(" ").append(_paramKey);
                        }
                        classInterface.setParameters(parameters.substring(1));
                    }
                    xml.append("</children>");
                }
            }
            xml.append("</children></root>");
            classInterface.setInoutMapKey(xml.toString());
        }
        return classInterface;
    }

    /**
     * Imports service rows, each a Map carrying centerCode, srvInterface and srvMethod, as new
     * domains. Rows are grouped by centerCode into one domain each, then by srvInterface into one
     * domain class each, and every row becomes one class interface named by srvMethod. The domains
     * are batch-saved, then one domain service per class interface is built and batch-saved,
     * reading domain and interface ids back from the same objects after the domain save.
     */
    @Override
    public void importCsfServiceToBmg(List<Map> list) throws Exception {
        // calendar.clear() zeroes every field, milliseconds included, before set, so the expiry is
        // an exact second; Calendar months are zero-based, so the month argument is one less than
        // the month it names.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        //设置一个默认失效时间,2099-12-31 23:59:59,默认不失效
        calendar.set(2099, 11, 31, 23, 59, 59);
        Date endTime = calendar.getTime();
        Date nowTime = new Date();


        /**
         * 思路：
         *     map=>
         *        1)按域
         *          2)方法
         *               3)方法名+方法参数（srvMethod服务方法的输出:方法名<参数类型 参数名>）
         */
        Map<String, List<Map>> stringIntegerHashMap = new HashMap<>();
        // The distinct center codes gathered here decide how many domains are created; rows
        // sharing a centerCode end up in one domain.
        Set<String> set = new HashSet<>();
        //第一步
        for (Map map : list) {
            set.add(ObjectUtils.getStringByObj(map.get("centerCode")));
        }
        //中心code
        for (String center : set) {
            List<Map> list1 = new ArrayList<>();
            for (Map map1 : list) {
                if (center.equals(ObjectUtils.getStringByObj(map1.get("centerCode")))) {
                    list1.add(map1);
                }
            }
            stringIntegerHashMap.put(center, list1);
        }
        //第二部
        Iterator it = stringIntegerHashMap.keySet().iterator();
        // This pass replaces each center's row list with a one-element list holding a map from
        // srvInterface to that interface's rows, reusing the same HashMap under its List<Map>
        // value type. Putting a value for a key already present is not a structural change, so
        // doing it while iterating keySet does not raise ConcurrentModificationException.
        List<Map> mapList;
        while (it.hasNext()) {
            List list1 = new ArrayList<>();
            Map<String, List> domainClassHashMap = new HashMap<>();
            Set<String> strings = new HashSet<>();
            String key = it.next().toString();
            mapList = stringIntegerHashMap.get(key);
            for (Map map : mapList) {
                strings.add(ObjectUtils.getStringByObj(map.get("srvInterface")));
            }
            //服务类名
            for (String s : strings) {
                List<Map> list2 = new ArrayList<>();
                //遍历mapList
                for (Map mp1 : mapList) {
                    if (s.equals(ObjectUtils.getStringByObj(mp1.get("srvInterface")))) {
                        list2.add(mp1);
                    }
                }
                domainClassHashMap.put(s, list2);
            }
            list1.add(domainClassHashMap);
            stringIntegerHashMap.put(key, list1);
        }
        //第三部 遍历
        List<Domain> domainList = new ArrayList<>();
        for (Map.Entry<String, List<Map>> mapEntry : stringIntegerHashMap.entrySet()) {
            // Every center becomes a new Domain; no existing domain with the same code is looked
            // up. The group id is a fixed prefix followed by the center code, and version and data
            // status are both 1.
            Domain domain = new Domain();
            String domainCode = ObjectUtils.getStringByObj(mapEntry.getKey());
            domain.setDescription("CSF同步");
            domain.setCode(domainCode);
            domain.setName(domainCode);
            domain.setServiceFactoryType("AIF");
            domain.setSource(0l);
            domain.setState(Domain.State.Active);
            domain.setInterFaceType(Domain.InterFaceType.Default);
            domain.setGroupId("com.asiainfo." + domainCode);
            domain.setArtifactId(domainCode);
            domain.setCreateDate(nowTime);
            domain.setValidDate(nowTime);
            domain.setDoneDate(nowTime);
            domain.setExpireDate(endTime);
            domain.setVersion(String.valueOf(1));
            domain.setDataStatus(String.valueOf(1));
            // get(0) is the interface-to-rows map put in by the previous pass; each of its entries
            // becomes one domain class.
            Iterator iterator = mapEntry.getValue().get(0).entrySet().iterator();
            List<DomainClass> domainClassArrayList = new ArrayList<>();
            while (iterator.hasNext()) {
                DomainClass domainClass = new DomainClass();
                Map.Entry<String, List<Map>> entry = (Map.Entry) iterator.next();
                String classCode = entry.getKey();
                domainClass.setName(classCode);
                domainClass.setCode(classCode);
                domainClass.setCreateDate(nowTime);
                domainClass.setValidDate(nowTime);
                domainClass.setDoneDate(nowTime);
                domainClass.setExpireDate(endTime);
                domainClass.setDataStatus(String.valueOf(1));
                List<ClassInterface> classInterfaceList = new ArrayList<>();
                for (Map map : entry.getValue()) {
                    ClassInterface classInterface = new ClassInterface();
                    String interfaceCode = ObjectUtils.getStringByObj(map.get("srvMethod"));
                    ObjectUtils.getStringByObj(map.get("serviceCode"));
                    classInterface.setCode(interfaceCode);
                    classInterface.setName(interfaceCode);
                    classInterface.setCreateDate(nowTime);
                    classInterface.setValidDate(nowTime);
                    classInterface.setDoneDate(nowTime);
                    classInterface.setExpireDate(endTime);
                    classInterface.setDataStatus(String.valueOf(1));
                    classInterfaceList.add(classInterface);
                }
                domainClass.setClassInterface(classInterfaceList);
                domainClassArrayList.add(domainClass);

                // Each group is printed to standard output rather than through the logger.
                System.out.println(entry.getKey() + " : " + entry.getValue());
            }
            domain.setDomainClassList(domainClassArrayList);
            domainList.add(domain);
        }
        domainService.saveBatchDomain(domainList);
        //新增BMG领域服务
        List<com.ai.bmg.domain.model.DomainService> domainServiceList = new ArrayList<>();
        for (Domain domain : domainList) {

            List<DomainClass> domainClassList = domain.getDomainClassList();
            for (DomainClass domainClass : domainClassList) {

                List<ClassInterface> classInterfaces = domainClass.getClassInterface();
                for (ClassInterface classInterface : classInterfaces) {
                    // split takes a regular expression, hence the escaped dot; only the last
                    // segment of the class code is used. Example: domain crm, class com.x.OrderSV
                    // and method query give the service code crm_OrderSV_query.
                    String[] domainClassCodeArr = domainClass.getCode().split("\\.");
                    String classCode = domainClassCodeArr[domainClassCodeArr.length - 1];
                    String domainServiceCode = domain.getCode() + "_" + classCode + "_" + classInterface.getCode();

                    com.ai.bmg.domain.model.DomainService domainService = new com.ai.bmg.domain.model.DomainService();
                    domainService.setCode(domainServiceCode);
                    domainService.setName(domainServiceCode);
                    // getDomainId and getDomainClassInterfaceId are read after saveBatchDomain, so
                    // these values depend on that save having set ids on the objects in
                    // domainList.
                    domainService.setDomainId(domain.getDomainId());
                    domainService.setDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
                    domainService.setDescription("CSF同步");
                    domainService.setParameterNames(classInterface.getParameters());
                    domainService.setDataStatus("1");
                    domainService.setCreateDate(nowTime);
                    domainService.setDoneDate(nowTime);
                    domainServiceList.add(domainService);
                }
            }
        }
        domainServiceService.saveBatchDomainService(domainServiceList);
    }

    /**
     * 保存业务域信息
     *
     * @param domainBeanList
     * @return
     */
    @Override
    public Map saveScanToDomainInfo(List<DomainBean> domainBeanList) throws Exception {
        // Imports scanned jars as domains, rebuilding each domain from scratch. For every
        // DomainBean its extension beans are grouped by domain code, class path and service code;
        // each domain code yields a domain, each class path a domain class and each service code a
        // class interface named by the text after its last underscore. After the domain is saved,
        // one domain service per class interface and one extension per matching bean are created
        // and saved, the domain and each service are pushed through saveAndRefreshRedis, and an
        // import log is written.
        List<Long> domainIds = new ArrayList<>();
        //初始化结束有效时间
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2099, 11, 31, 23, 59, 59);
        Date endTime = calendar.getTime();
        Date nowTime = new Date();
        for (DomainBean aDomainBean : domainBeanList) {
            // These three sets are gathered from every extension bean of the jar and decide how
            // many domains, classes and interfaces are built below.
            Set<String> hashSet = new HashSet<>();//保存的domainCode
            Set<String> stringHashSet = new HashSet<>();//保存的classPath
            Set<String> stringSet = new HashSet<>();//保存的serviceCode
            for (ExtensionBean extensionBean : aDomainBean.getExtensionList()) {
                DomainInfoBean domainInfoBean = extensionBean.getDomainInfoBean();
                hashSet.add(domainInfoBean.getDomainCode());
                stringHashSet.add(extensionBean.getClassPath());
                stringSet.add(extensionBean.getServiceCode());
            }
            //domain赋值
            List<Domain> domainList = new ArrayList<>();
            for (String domainString : hashSet) {
                // For each distinct domain code only the first bean carrying it is used, because
                // of the break at the end, so that bean's domain info sets the domain's
                // attributes.
                for (ExtensionBean extensionBean : aDomainBean.getExtensionList()) {
                    String domainCode = extensionBean.getDomainInfoBean().getDomainCode();
                    if (domainString.equals(domainCode)) {
                        //判断有没同名的域
                        Domain domain =  domainQueryService.findByCode(domainCode);
                        // A service that already has this bean's service code and is used by
                        // abilities blocks the import with BmgWebBoot_603011, naming the bean's
                        // dirName.
                        List<com.ai.bmg.domain.model.DomainService> sameCodeServices = domainServiceQueryService.findByCode(extensionBean.getServiceCode());
                        List<AbilityUsedService> abilityUsedServiceList=sameCodeServices.isEmpty() ? null : iAbilitySV.queryAbilityUsedService(((com.ai.bmg.domain.model.DomainService) sameCodeServices.get(0)).getDomainServiceId());
                        if(null!=abilityUsedServiceList && abilityUsedServiceList.size()>0){
                            Map map = new HashMap();
                            map.put("domainName", extensionBean.getDirName());
                            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603011, map);
                        }
                        int version = 0;
                        // For an existing domain, enum values, extensions, services, class
                        // interfaces and classes are deleted by domain id in this order before
                        // anything else is decided, so the domain is rebuilt only from this scan.
                        if (null != domain) {
                            //先删除之前的信息
                            domainClassService.deleteEnumValuesByDomainId(domain.getDomainId());
                            domainClassService.deleteExtensionByDomainId(domain.getDomainId());
                            domainClassService.deleteDomainServicesByDomainId(domain.getDomainId());
                            domainClassService.deleteClassInterfacesByDomainId(domain.getDomainId());
                            domainClassService.deleteDomainClassByDomainId(domain.getDomainId());
                            //检查上一次的来源，如果来源不是自动导入的话就不给覆盖
                            String sVersion = domain.getVersion();
                            // A blank stored version counts as 0 and becomes 1; "4" becomes "5"; a
                            // non-numeric value makes Integer.parseInt throw
                            // NumberFormatException.
                            if (StringUtils.isBlank(sVersion)) {
                                version = 0;
                            } else {
                                version = Integer.parseInt(sVersion);
                            }
                            version++;
                            domain.setVersion(String.valueOf(version));
                            // This method stamps source 1, while addDomainService and
                            // importCsfServiceToBmg stamp 0 and operateDomain takes it from the
                            // request, so a domain last written with source 0 is refused with
                            // BmgWebBoot_603001. The check comes after the deletes above, within
                            // the same transaction.
                            if (domain.getSource() == 0) {
                                // 在自动导入前,业务能力域已存在,但来源不是工程扫描的异常
                                Map map = new HashMap();
                                AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603001, map);
                            }
                        } else {
                            // A new domain starts at version 0 and uses the domain code as both
                            // name and code.
                            domain = new Domain();
                            domain.setVersion(String.valueOf(version));
                            domain.setName(domainCode);
                            domain.setCode(domainCode);
                        }
                        domain.setSource(1L);
                        domain.setJarPackageName(extensionBean.getDomainInfoBean().getDirName());
                        domain.setState(Domain.State.Active);
                        domain.setDataStatus("1");
                        // interfaceType 0, 1 and 2 map to Default, Rest and Other; any other value
                        // leaves the interface type as loaded, or unset for a new domain.
                        if (ObjectUtils.getLongByObj(extensionBean.getDomainInfoBean().getInterfaceType()) == 0) {
                            domain.setInterFaceType(Domain.InterFaceType.Default);
                        }
                        if (ObjectUtils.getLongByObj(extensionBean.getDomainInfoBean().getInterfaceType()) == 1) {
                            domain.setInterFaceType(Domain.InterFaceType.Rest);
                        }
                        if (ObjectUtils.getLongByObj(extensionBean.getDomainInfoBean().getInterfaceType()) == 2) {
                            domain.setInterFaceType(Domain.InterFaceType.Other);
                        }
                        domain.setGroupId(extensionBean.getDomainInfoBean().getGroupId());
                        domain.setArtifactId(extensionBean.getDomainInfoBean().getArtifactId());
                        domain.setServiceFactoryType(extensionBean.getDomainInfoBean().getSrvFactoryType());
                        domain.setDoneDate(nowTime);
                        // Create, valid and done dates are set to now for existing domains as
                        // well, so a rescanned domain shows the rescan time as its creation date.
                        domain.setCreateDate(nowTime);
                        domain.setValidDate(nowTime);
                        domain.setExpireDate(endTime);
                        domainList.add(domain);
                        break;
                    }
                }
            }
            for (Domain domain : domainList) {
                String code = domain.getCode();
                List<ExtensionBean> extensionBeanList = new ArrayList<>();
                for (ExtensionBean extensionBean : aDomainBean.getExtensionList()) {
                    if (code.equals(extensionBean.getDomainInfoBean().getDomainCode())) {
                        extensionBeanList.add(extensionBean); //同属一个domain的extensionBean集合
                    }
                }
                List<DomainClass> domainClassList = new ArrayList<>();
                // Classes are made only for class paths that this domain's beans use; the inner
                // break keeps one class per path even when several beans share it.
                for (String domainClassString : stringHashSet) {
                    for (ExtensionBean extensionBean : extensionBeanList) {
                        String classPath = extensionBean.getClassPath();
                        if (domainClassString.equals(classPath)) {
                            DomainClass domainClass = new DomainClass();
                            // A domain that was just created has no id yet, so its classes are
                            // left without a domain id here.
                            if (null != domain.getDomainId()) {
                                domainClass.setDomainId(domain.getDomainId());
                            }
                            domainClass.setName(classPath);
                            domainClass.setCode(classPath);
                            domainClass.setDoneDate(nowTime);
                            domainClass.setCreateDate(nowTime);
                            domainClass.setValidDate(nowTime);
                            domainClass.setExpireDate(endTime);
                            domainClass.setDataStatus("1");
                            domainClassList.add(domainClass);
                            break;
                        }
                    }
                }
                // The domain's class list object is cleared and refilled rather than replaced.
                domain.getDomainClassList().clear();
                domain.getDomainClassList().addAll(domainClassList);
                for (DomainClass domainClass : domain.getDomainClassList()) {
                    List<ExtensionBean> extensionBeans = new ArrayList<>();
                    // The beans for a class are taken from the whole jar, not only this domain's
                    // beans, matched by class path.
                    for (ExtensionBean extensionBean : aDomainBean.getExtensionList()) {
                        if (domainClass.getCode().equals(extensionBean.getClassPath())) {
                            extensionBeans.add(extensionBean);
                        }
                    }
                    List<ClassInterface> classInterfaceList = new ArrayList<>();
                    for (String classInterfaceString : stringSet) {
                        for (ExtensionBean extensionBean : extensionBeans) {
                            String serviceCode = extensionBean.getServiceCode();
                            // An empty service code, either in the set or in a bean, stops the
                            // scan of the remaining beans for this set entry.
                            if (StringUtils.isEmpty(classInterfaceString) || StringUtils.isEmpty(serviceCode)) {
                                break;
                            }
                            if (classInterfaceString.equals(serviceCode)) {
                                ClassInterface classInterface = new ClassInterface();
                                // The interface code is the text after the last underscore:
                                // crm_OrderSV_query gives query, and a code with no underscore is
                                // used whole because lastIndexOf returns -1.
                                classInterface.setCode(serviceCode.substring(serviceCode.lastIndexOf("_") + 1));
                                classInterface.setName(serviceCode.substring(serviceCode.lastIndexOf("_") + 1));
                                classInterface.setParameters(extensionBean.getParamString());
                                classInterface.setCreateDate(nowTime);
                                classInterface.setValidDate(nowTime);
                                classInterface.setDoneDate(nowTime);
                                classInterface.setExpireDate(endTime);
                                classInterface.setDataStatus(String.valueOf(1));
                                classInterfaceList.add(classInterface);
                                break;
                            }
                        }
                    }
                    domainClass.setClassInterface(classInterfaceList);
                }
                //domain保存
                Domain domains = this.domainService.saveDomain(domain);
                //domainclass 存redis
                saveAndRefreshRedis.saveDomainClassesToRedis(domain);
                // From here the ids of the domain, its classes and their interfaces are read from
                // domains, the object saveDomain returned; the call to saveDomainClassesToRedis
                // above received the object passed in to saveDomain. One import log row is written
                // per saved domain, holding its id and jar package name.
                DomainImportLog domainImportLog = new DomainImportLog();
                domainImportLog.setDomainId(domains.getDomainId());
                domainImportLog.setJarPackageName(domains.getJarPackageName());
                domainImportLog.setCreateDate(nowTime);
                domainImportLog.setValidDate(nowTime);
                domainImportLog.setDoneDate(nowTime);
                domainImportLog.setExpireDate(endTime);
                domainImportLog.setDataStatus(String.valueOf(1));
                domainImportLogService.saveDomainImportLog(domainImportLog);
                // A service is built for each class interface from the first bean whose service
                // code ends, after its last underscore, in that interface's code; the break stops
                // at that first bean.
                for (DomainClass domainClass : domains.getDomainClassList()) {
                    List<com.ai.bmg.domain.model.DomainService> domainServiceList = new ArrayList<>();
                    for (ClassInterface classInterface : domainClass.getClassInterface()) {
                        for (ExtensionBean extensionBean : aDomainBean.getExtensionList()) {
                            if (classInterface.getCode().equals(extensionBean.getServiceCode().substring(extensionBean.getServiceCode().lastIndexOf("_") + 1))) {
                                com.ai.bmg.domain.model.DomainService domainService = new com.ai.bmg.domain.model.DomainService();
                                domainService.setDomainId(domains.getDomainId());
                                domainService.setDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
                                domainService.setCode(extensionBean.getServiceCode());
                                domainService.setName(extensionBean.getServiceName());
                                domainService.setSource(1L);
                                domainService.setCreateDate(nowTime);
                                domainService.setValidDate(nowTime);
                                domainService.setDoneDate(nowTime);
                                domainService.setExpireDate(endTime);
                                domainService.setDataStatus(String.valueOf(1));
                                domainServiceList.add(domainService);
                                break;
                            }
                        }
                    }
                    // Every bean with exactly this service code adds one new extension, so a
                    // service gets as many extensions as the jar has beans for it.
                    for (com.ai.bmg.domain.model.DomainService domainService : domainServiceList) {
                        for (ExtensionBean extensionBean : aDomainBean.getExtensionList()) {
                            if (domainService.getCode().equals(extensionBean.getServiceCode())) {
                                int type = ObjectUtils.getIntegerByObj(extensionBean.getType());
                                Extension aExtension = null;
                                // Types 1, 2 and 3 build class, enum and text extensions. For type
                                // 2 an empty or missing enum list breaks out of the switch at
                                // once, leaving the new enum extension without values.
                                switch (type) {
                                    case 1: //class
                                        if (null == aExtension) {
                                            aExtension = new ClassExtension();
                                        }
                                        ((ClassExtension) aExtension).setDefaultImplClass(extensionBean.getDefaultClassPath());
                                        ((ClassExtension) aExtension).setDefaultImplMethodName(extensionBean.getMethodName());
                                        break;
                                    case 2:
                                        if (null == aExtension) {
                                            aExtension = new EnumExtension();
                                        }
                                        List<ExtensionEnumBean> enumList = extensionBean.getExtensionEnumList();
                                        if (null == enumList || enumList.isEmpty()) {
                                            break;
                                        }
                                        List<EnumValue> _enumValues = new ArrayList<>();
                                        for (ExtensionEnumBean eNumValue : enumList) {
                                            String eNumCode = eNumValue.getEnumCode();
                                            String eNumName = eNumValue.getEnumName();
                                            String defaultFlag = eNumValue.getDefaultFlag();
                                            EnumValue enumValue = new EnumValue();
                                            enumValue.setName(eNumName);
                                            enumValue.setCode(eNumCode);
                                            enumValue.setCreateDate(nowTime);
                                            enumValue.setValidDate(nowTime);
                                            enumValue.setDoneDate(nowTime);
                                            enumValue.setExpireDate(endTime);
                                            enumValue.setDataStatus(String.valueOf(1));
                                            // Integer.valueOf throws NumberFormatException for a
                                            // null or non-numeric default flag.
                                            enumValue.setIsDefault(Integer.valueOf(defaultFlag));
                                            _enumValues.add(enumValue);
                                        }
                                        ((EnumExtension) aExtension).getEnumValueList().clear();
                                        ((EnumExtension) aExtension).getEnumValueList().addAll(_enumValues);
                                        break;
                                    case 3:
                                        String text = extensionBean.getTextValue();
                                        if (null == aExtension) {
                                            aExtension = new TextExtension();
                                        }
                                        ((TextExtension) aExtension).setDefaultText(text);
                                        break;
                                }
                                aExtension.setName(extensionBean.getExtensionName());
                                aExtension.setCode(extensionBean.getExtensionCode());
                                // The extension points at the same class interface as its service.
                                aExtension.setDomainClassInterfaceId(domainService.getDomainClassInterfaceId());
                                aExtension.setCreateDate(nowTime);
                                aExtension.setValidDate(nowTime);
                                aExtension.setDoneDate(nowTime);
                                aExtension.setExpireDate(endTime);
                                aExtension.setDescription(extensionBean.getImplDesc());
                                aExtension.setDataStatus("1");
                                domainService.getExtensionList().add(aExtension);
                            }
                        }
                        // Each service is saved on its own and the returned copy is pushed through
                        // saveDomainAndRefresh as a one-element list.
                        com.ai.bmg.domain.model.DomainService domainServices = domainServiceService.saveDomainService(domainService);
                        List<com.ai.bmg.domain.model.DomainService> domainServiceArrayList=new ArrayList<>();
                        domainServiceArrayList.add(domainServices);
                        saveAndRefreshRedis.saveDomainAndRefresh(domainServiceArrayList);
                    }
                }
                String ret = String.valueOf(domains.getDomainId());
                domainIds.add(Long.valueOf(ret));
            }
        }
        // Same result shape as saveScanToDomain: DOMAIN_IDS always, FILE_NAME and WRAPPER_IMPL_KEY
        // only when at least one domain was saved.
        Map newInput = new HashMap();
        newInput.put("DOMAIN_IDS", domainIds);
        if (CollectionUtils.isNotEmpty(domainIds)) {
            newInput.put("FILE_NAME", "domainSQL");
            newInput.put("WRAPPER_IMPL_KEY", "MANY_DOMAIN");
        }
        return newInput;
    }
  /**
     * 根据业务域名称、code查询
     * @param name
     * @param code
     * @return
     * @throws Exception
     */
    @Override
    public List<Map> queryDomainByConditon(String name, String code) throws Exception {
        // Delegates to the domain query with the name and code filters and a fixed data status of
        // "1".
        return domainQueryService.findDomainByNameLikeAndDataStatus(name, code,"1");
    }

    /**
     * 根据domain ids查询业务域列表
     * @param ids
     * @return
     * @throws Exception
     */
    @Override
    public List<Domain> findDomainListByDomainIdIsIn(String ids) throws Exception {
        // ids is a comma-separated list parsed with Long.valueOf, which does not trim: "1,2" gives
        // [1, 2] and a trailing comma is dropped by split, but "1, 2" or an empty string throws
        // NumberFormatException.
        String[] strings = ids.split(",");
        List<Long> longList = new ArrayList<>();
        for (String s : strings) {
            longList.add(Long.valueOf(s));
        }
        return domainQueryService.findByDomainIdIn(longList);
    }

    /**
     * Parses ids the same way as findDomainListByDomainIdIsIn and returns the import log rows for
     * those domains.
     */
    @Override
    public List<DomainImportLog> findDomainImportLogListByDomainIdIsIn(String ids) throws Exception {
        String[] strings = ids.split(",");
        List<Long> longList = new ArrayList<>();
        for (String s : strings) {
            longList.add(Long.valueOf(s));
        }
        return domainImportLogQueryService.findByDomainIdIn(longList);
    }

    @Override
    public List<Extension> queryExtensionByServiceId(Long domainServiceId) throws Exception {
        // Plain delegation to the extension query by domain service id.
        return extensionQueryService.findByDomainServiceId(domainServiceId);
    }

    @Override
    public DomainClass queryDomainClassById(Long id) throws Exception {
        // Passes a fixed data status "1" to the lookup by class id.
        return domainClassQueryService.findDomainClassByDomainClassIdAndDataStatus(id, "1");
    }
    /**
     * 根据扩展点实现返回的扩展参数 递归拼接参数XML数据
     *
     * @param xml
     * @param childrens
     * @throws Exception
     */
    private void buildParamXml(StringBuilder xml, List<Map> childrens) throws Exception {
        // Appends one children element per map, with the map's paramType, paramKey and paramName
        // as the type, id and name attributes. Only the types java.util.Map and java.util.List are
        // expanded: their "children" JSON string is parsed and handled by a recursive call, so
        // nesting depth in the XML follows nesting depth in the input. Example: a Map param ext
        // with a String child a gives an element for ext holding an element for a.
        if (CollectionUtils.isNotEmpty(childrens)) {
            for (Map children : childrens) {
                String _paramKey = (String) children.get("paramKey");
                String _paramName = (String) children.get("paramName");
                String _paramType = (String) children.get("paramType");
                // attribute values are escaped so that quotes or markup in them keep the XML well-formed
                xml.append("<children type='" + StringEscapeUtils.escapeXml(_paramType) + "' id='" + StringEscapeUtils.escapeXml(_paramKey) + "' name='" + StringEscapeUtils.escapeXml(_paramName) + "'>");
                // Type names are compared exactly, so "Map" or "java.util.HashMap" is written as a
                // leaf and its children are ignored.
                if ("java.util.Map".equals(_paramType) || "java.util.List".equals(_paramType)) {
                    List<Map> _childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(children.get("children")), Map.class);
                    buildParamXml(xml, _childrens);
                }
                xml.append("</children>");
            }
        }
    }

	/**
	 * Creates or updates a domain, with its classes and interfaces, from a request map whose
	 * domainClassList, classInterface and INOUT_MAP_KEY parts are JSON strings. A positive
	 * domainId loads the domain, raises its version by one and rebuilds its class list from the
	 * request; otherwise a new domain with version "0" is built. Interfaces marked delete are
	 * removed at once, others get inout XML and a parameters string. After the save an operation
	 * log is written, the classes are cached, an optional service named by voidDomainServiceCode
	 * is created, and services of domains not coded "BAO" are refreshed.
	 */
	@Override
	public void operateDomain(Map map) throws Exception {
    	Domain domain = new Domain();
		Long domainId = ObjectUtils.getLongByObj(map.get("domainId"));
		String domainCode = ObjectUtils.getStringByObj(map.get("code"));
		String opId = ObjectUtils.getStringByObj(map.get("opId"));
		String voidDomainServiceCode = ObjectUtils.getStringByObj(map.get("voidDomainServiceCode"));
		//设置结束时间
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2099,11,31,23,59,59);
		Date endTime = calendar.getTime();
		Date nowTime = new Date();
		List<Map> list = JSONObject.parseArray(ObjectUtils.getStringByObj(map.get("domainClassList")),Map.class);
		List<DomainClass> domainClasses = new ArrayList<>();
		String voidClassInterfaceCode = null;
		String voidDomainClassCode = null;

		// A null or non-positive domainId means a new domain.
		if (null!=domainId&&domainId>0){
			domain =  domainQueryService.findDomain(domainId);
			// Integer.valueOf throws NumberFormatException for a blank or non-numeric stored
			// version.
			Integer version = Integer.valueOf(domain.getVersion())  + 1;
			domain.setVersion(String.valueOf(version));
			// The domain's own class list is cleared in place and afterwards filled only from the
			// request's non-delete class entries.
			domainClasses = domain.getDomainClassList();
			domainClasses.clear();
		}else {
			domain.setVersion("0");
		}
		if (null != list && list.size() > 0) {
			for (Map domainClassmap : list) {
				DomainClass domainClass = new DomainClass();
				if (ObjectUtils.getStringByObj(domainClassmap.get("operateType")).equals("delete")) {
					Long domainClassId = ObjectUtils.getLongByObj(domainClassmap.get("domainClassId"));
					Iterator<DomainClass> iterator = domainClasses.iterator();
					while (iterator.hasNext()) {
						DomainClass it = iterator.next();
						if (it.getDomainClassId().equals(domainClassId)) {
							iterator.remove();
						}
					}
				} else {
					// Any operateType other than add or delete keeps the id from the request, so
					// the class keeps its existing id.
					if (!ObjectUtils.getStringByObj(domainClassmap.get("operateType")).equals("add")) {
						domainClass.setDomainClassId(ObjectUtils.getLongByObj(domainClassmap.get("domainClassId")));
					}
					String domainClassCode = ObjectUtils.getStringByObj(domainClassmap.get("code"));
					// classCode is the text after the last dot of the class code, used in the
					// generated service code: com.x.OrderSV gives OrderSV, and a code without a
					// dot is used whole.
					String classCode = domainClassCode.substring(domainClassCode.lastIndexOf(".") + 1, domainClassCode.length());
					// voidDomainClassCode ends up holding the code of the last non-delete class in
					// the request, and voidClassInterfaceCode the last non-delete interface code.
					voidDomainClassCode = domainClassCode;
					domainClass.setDomainId(domainId);
					domainClass.setCode(ObjectUtils.getStringByObj(domainClassmap.get("code")));
					domainClass.setName(ObjectUtils.getStringByObj(domainClassmap.get("name")));
					domainClass.setIsInner(ObjectUtils.getIntegerByObj(domainClassmap.get("isInner")));
					domainClass.setCreateDate(nowTime);
					domainClass.setValidDate(nowTime);
					domainClass.setDoneDate(nowTime);
					domainClass.setExpireDate(endTime);
					domainClass.setDataStatus(String.valueOf(1));
					List<Map> classInterfaceList = JSONObject.parseArray(ObjectUtils.getStringByObj(domainClassmap.get("classInterface"))
							, Map.class);
					List<ClassInterface> classInterfaces = new ArrayList<>();
					if (null != classInterfaceList && classInterfaceList.size() > 0) {
						for (Map classInterfaceMap : classInterfaceList) {
							ClassInterface classInterface = new ClassInterface();
							if (ObjectUtils.getStringByObj(classInterfaceMap.get("operateType")).equals("delete")) {
								Long domainClassInterfaceId = ObjectUtils.getLongByObj(classInterfaceMap.get("domainClassInterfaceId"));
								// A deleted interface is removed through classInterfaceService
								// right away, before the domain save.
								classInterfaceService.deleteById(domainClassInterfaceId);
							} else {
								if (!ObjectUtils.getStringByObj(classInterfaceMap.get("operateType")).equals("add")) {
									classInterface.setDomainClassInterfaceId(ObjectUtils.getLongByObj(classInterfaceMap.get("domainClassInterfaceId")));
								}
								String interfaceCode = ObjectUtils.getStringByObj(classInterfaceMap.get("code"));
								voidClassInterfaceCode = interfaceCode;
								classInterface.setDomainClassId(ObjectUtils.getLongByObj(classInterfaceMap.get("domainClassId")));
								classInterface.setCode(interfaceCode);
								classInterface.setName(ObjectUtils.getStringByObj(classInterfaceMap.get("name")));
								classInterface.setRestType(ObjectUtils.getStringByObj(classInterfaceMap.get("restType")));
								List<Map> inoutParamList = JSONObject.parseArray(ObjectUtils.getStringByObj(classInterfaceMap.get("INOUT_MAP_KEY")),
										Map.class);

								if(CollectionUtils.isNotEmpty(inoutParamList)) {
									// The XML root id is domainCode_classCode_interfaceCode, for
									// example crm_OrderSV_query, unless voidDomainServiceCode is
									// given, which then replaces it for every interface in the
									// request.
									String domainServiceCode = domainCode + "_" + classCode + "_" + interfaceCode;
									if (StringUtils.isNotEmpty(voidDomainServiceCode)) {
										domainServiceCode = voidDomainServiceCode;
									}

									// This builds the same XML layout as inoutMapKeyXmlformat,
									// written inline.
									StringBuilder xml = new StringBuilder();
									xml.append("<root>");
									xml.append("<children id='" + domainServiceCode + "' isRoot='true'>");

									for (Map inoutParam : inoutParamList) {
										String paramKey = (String) inoutParam.get("paramKey");
										if ("return".equals(paramKey)) {
											xml.append("<children id='return'>");
											List<Map> childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(inoutParam.get("children"))
													, Map.class);
											if(CollectionUtils.isNotEmpty(childrens)){
												buildParamXml(xml,childrens);
											}
											xml.append("</children>");
										} else if ("inparam".equals(paramKey)) {
											xml.append("<children id='inparam'>");
											List<Map> childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(inoutParam.get("children"))
													, Map.class);
											if(CollectionUtils.isNotEmpty(childrens)){
												buildParamXml(xml,childrens);

												// parameters holds "type key" pairs separated by
												// commas, e.g. "java.lang.String id,java.util.Map
												// ext"; the leading comma is cut by substring(1).
												StringBuilder parameters = new StringBuilder();
												for (Map children : childrens) {
													String _paramType = (String) children.get("paramType");
													String _paramName = (String) children.get("paramName");
													String _paramKey = (String) children.get("paramKey");
													parameters.append(",").append(_paramType);
													parameters.append(" ").append(_paramKey);
												}
												classInterface.setParameters(parameters.substring(1));
											}
											xml.append("</children>");
										}
									}
									xml.append("</children></root>");
									classInterface.setInoutMapKey(xml.toString());
								}


								classInterface.setCreateDate(nowTime);
								classInterface.setValidDate(nowTime);
								classInterface.setDoneDate(nowTime);
								classInterface.setExpireDate(endTime);
								classInterface.setDataStatus(String.valueOf(1));
								classInterfaces.add(classInterface);
							}
						}
						// The interface list is set only when the request has interfaces for this
						// class; otherwise the class keeps the list it was created with.
						domainClass.setClassInterface(classInterfaces);
					}
					domainClasses.add(domainClass);
				}
			}
		}

    	domain.setDomainClassList(domainClasses);
    	domain.setCustomServClassName(ObjectUtils.getStringByObj(map.get("customServClassName")));
    	domain.setDescription(ObjectUtils.getStringByObj(map.get("description")));
    	domain.setGroupId(ObjectUtils.getStringByObj(map.get("groupId")));
    	domain.setArtifactId(ObjectUtils.getStringByObj(map.get("artifactId")));
    	// source comes from the request, so a value of 0 here later makes saveScanToDomainInfo
    	// refuse to overwrite this domain.
    	domain.setSource(ObjectUtils.getLongByObj(map.get("source")));
    	domain.setName(ObjectUtils.getStringByObj(map.get("name")));
    	domain.setCode(ObjectUtils.getStringByObj(map.get("code")));
    	domain.setServiceFactoryType("AIF");
    	domain.setState(Domain.State.Active);
    	// Four interfaceType strings are recognised, Default, Rest, Other and Esb; any other value
    	// leaves the type as loaded or unset.
    	if ("Default".equals(ObjectUtils.getStringByObj(map.get("interfaceType")))){
			domain.setInterFaceType(Domain.InterFaceType.Default);
		}
		if ("Rest".equals(ObjectUtils.getStringByObj(map.get("interfaceType")))){
			domain.setInterFaceType(Domain.InterFaceType.Rest);
		}
		if ("Other".equals(ObjectUtils.getStringByObj(map.get("interfaceType")))){
			domain.setInterFaceType(Domain.InterFaceType.Other);
		}
		if ("Esb".equals(ObjectUtils.getStringByObj(map.get("interfaceType")))){
			domain.setInterFaceType(Domain.InterFaceType.Esb);
		}
    	// The create date is set to now on updates too.
    	domain.setCreateDate(nowTime);
		domain.setValidDate(nowTime);
		domain.setDoneDate(nowTime);
		domain.setExpireDate(endTime);
		domain.setDataStatus(String.valueOf(1));	
		domain.setCustomServClassName(ObjectUtils.getStringByObj(map.get("customServClassName")));
		domain.setHttpIpPort(ObjectUtils.getStringByObj(map.get("httpIpPort")));
		// retDomain is what later steps read the domain id and code from; the cache call below
		// still gets the object that was passed in.
		Domain retDomain = domainService.saveDomain(domain);

    	//记日志
    	DataOpLog dataOpLog = new DataOpLog();
    	// Fixed type codes for the operation log; deleteDomain writes the same data type with op
    	// type "103".
    	dataOpLog.setOpDataType("1006");
    	dataOpLog.setOpType("101");
    	dataOpLog.setDataPkId(retDomain.getDomainId());
    	dataOpLog.setCreateDate(new Date());
    	dataOpLog.setCreateOpId(opId);
    	dataOpLog.setDataStatus("1");
    	dataOpLogService.saveDataOpLog(dataOpLog);

		//放入缓存
		saveAndRefreshRedis.saveDomainClassesToRedis(domain);
		//保存domainService
		if (StringUtils.isNotEmpty(voidDomainServiceCode) && StringUtils.isNotEmpty(voidDomainClassCode)) {
			// The extra service is made only when both voidDomainServiceCode and a non-delete
			// class code are present. It uses the first interface of the class found by code, and
			// its domain id is the domainId read from the request, not retDomain's id, so for a
			// new domain it is whatever the request carried.
			DomainClass domainClass = domainClassQueryService.findByCode(voidDomainClassCode);
			if (null != domainClass) {
				List<ClassInterface> classInterfaceList = domainClass.getClassInterface();
				if (CollectionUtils.isNotEmpty(classInterfaceList)) {
					ClassInterface classInterface = classInterfaceList.get(0);
					com.ai.bmg.domain.model.DomainService saveDomainService = new com.ai.bmg.domain.model.DomainService();
					saveDomainService.setCode(voidDomainServiceCode);
					saveDomainService.setName(voidDomainServiceCode);
					saveDomainService.setDomainId(domainId);
					saveDomainService.setDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
					saveDomainService.setSource(0L);
					saveDomainService.setDataStatus("1");
					saveDomainService.setCreateDate(new Date());
					saveDomainService.setDoneDate(new Date());
					domainServiceService.saveDomainService(saveDomainService);
				}
			}

		}
		//刷新能力域缓存
		if(retDomain != null && !"BAO".equals(retDomain.getCode())){
			// Services of the saved domain are refreshed one by one through
			// saveDomainServiceRedis, again with the request's domainId; domains coded "BAO" are
			// skipped.
			List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainId(retDomain.getDomainId());
			if(CollectionUtils.isNotEmpty(domainServiceList)){
				for(com.ai.bmg.domain.model.DomainService domainService :domainServiceList){
					saveDomainServiceRedis(domainId,domainService.getDomainClassInterfaceId(),domainService.getCode());
				}
			}
		}
	}

	/**
	 * Tells whether a domain class can be deleted: for each of its interfaces in turn, a domain
	 * service using the interface or an extension on it gives RESULT_CODE "0" at once, services
	 * being checked before extensions. A class with no interfaces, or none in use, gives "1".
	 */
	@Override
	public Map checkDomainClass(Long domainClassId) throws Exception {
		Map retMap = new HashMap();
		List<ClassInterface> classInterfaceList = classInterfaceQueryService.findByDomainClassId(domainClassId);
		if(null != classInterfaceList && classInterfaceList.size()>0){
			for(ClassInterface classInterface : classInterfaceList){
				List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService
						.findByDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
				if(null != domainServiceList && domainServiceList.size()>0){
					retMap.put("RESULT_CODE","0");
					retMap.put("RESULT_MSG","该领域类已被系统能力使用，不能删除");
					return retMap;
				}
				List<Extension> extensionList = extensionQueryService.findByDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
				if(null != extensionList && extensionList.size()>0){
					retMap.put("RESULT_CODE","0");
					retMap.put("RESULT_MSG","该领域类已被扩展点使用，不能删除");
					return retMap;
				}
			}
		}
		retMap.put("RESULT_CODE","1");
		retMap.put("RESULT_MSG","可以删除！");
		return retMap;
	}

	/**
	 * Code uniqueness check for domain classes. With a non-null, non-zero domainClassId the call
	 * is an edit and the code conflicts only if it belongs to a different class; otherwise any
	 * class with that code conflicts. Example: editing class 7 with a code owned by 7 passes, with
	 * a code owned by 9 returns "0".
	 */
	@Override
	public Map checkDomainClassCode(Long domainClassId, String code) throws Exception {
		Map retMap = new HashMap();
		DomainClass domainClassList = domainClassQueryService.findByCode(code);
		if(null != domainClassId && domainClassId!=0){
			if(null != domainClassList && domainClassId.longValue()!=domainClassList.getDomainClassId().longValue()){
				retMap.put("RESULT_CODE","0");
				retMap.put("RESULT_MSG","该领域类编码已存在，不能添加");
				return retMap;
			}
		}else{
			if(null != domainClassList){
				retMap.put("RESULT_CODE","0");
				retMap.put("RESULT_MSG","该领域类编码已存在，不能添加");
				return retMap;
			}
		}
		retMap.put("RESULT_CODE","1");
		retMap.put("RESULT_MSG","可以添加该编码！");
		return retMap;
	}

	/**
	 * Same edit-or-add rule as checkDomainClassCode, applied to domain codes: a null or zero
	 * domainId means add.
	 */
	@Override
	public Map checkDomainCode(Long domainId, String code) throws Exception {
		Map retMap = new HashMap();
		Domain domainList = domainQueryService.findByCode(code);
		if(null != domainId && domainId!=0){
			if(null != domainList && domainId.longValue()!=domainList.getDomainId().longValue()){
				retMap.put("RESULT_CODE","0");
				retMap.put("RESULT_MSG","该领域编码已存在，不能添加");
				return retMap;
			}
		}else{
			if(null != domainList){
				retMap.put("RESULT_CODE","0");
				retMap.put("RESULT_MSG","该领域编码已存在，不能添加");
				return retMap;
			}
		}
		retMap.put("RESULT_CODE","1");
		retMap.put("RESULT_MSG","可以添加该编码！");
		return retMap;
	}

	/**
	 * Same edit-or-add rule for class interface codes, except that several interfaces may share a
	 * code and only the first returned is compared: editing interface 5 with a code also held by 3
	 * returns "0" when 3 comes first.
	 */
	@Override
	public Map checkClassInterfaceCode(Long domainClassInterfaceId, String code) throws Exception {
		Map retMap = new HashMap();
		List<com.ai.bmg.domain.model.ClassInterface> classInterfaceList = classInterfaceQueryService.findByCode(code);
		if(null != domainClassInterfaceId && domainClassInterfaceId!=0){
			if(null != classInterfaceList && classInterfaceList.size()>0 &&
					domainClassInterfaceId.longValue()!=classInterfaceList.get(0).getDomainClassInterfaceId().longValue()){
				retMap.put("RESULT_CODE","0");
				retMap.put("RESULT_MSG","该领域类接口编码已存在，不能添加");
				return retMap;
			}
		}else{
			if(null != classInterfaceList && classInterfaceList.size()>0){
				retMap.put("RESULT_CODE","0");
				retMap.put("RESULT_MSG","该领域类接口编码已存在，不能添加");
				return retMap;
			}
		}
		retMap.put("RESULT_CODE","1");
		retMap.put("RESULT_MSG","可以添加该编码！");
		return retMap;
	}

    /**
     * Single-interface form of checkDomainClass: a domain service using the interface, then an
     * extension on it, each give RESULT_CODE "0"; otherwise "1".
     */
    @Override
    public Map checkClassInterface(Long domainClassInterfaceId) throws Exception{
        Map retMap = new HashMap();

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainClassInterfaceId(domainClassInterfaceId);
        if (null != domainServiceList && domainServiceList.size() > 0){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","\u8be5\u9886\u57df\u7c7b\u5df2\u88ab\u7cfb\u7edf\u80fd\u529b\u4f7f\u7528\uff0c\u4e0d\u80fd\u5220\u9664");
            return retMap;
        }

        List<Extension> extensionList = extensionQueryService.findByDomainClassInterfaceId(domainClassInterfaceId);
        if (null != extensionList && extensionList.size() > 0){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","\u8be5\u9886\u57df\u7c7b\u5df2\u88ab\u6269\u5c55\u70b9\u4f7f\u7528\uff0c\u4e0d\u80fd\u5220\u9664");
            return retMap;
        }

        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","\u53ef\u4ee5\u5220\u9664\uff01");
        return retMap;
    }

    /**
     * Edit-or-add uniqueness check for domain service codes, comparing only the first service
     * returned for the code.
     */
    @Override
    public Map checkDomainServiceCode(Long domainServiceId, String code) throws Exception{
        Map retMap = new HashMap();

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByCode(code);
        if (null != domainServiceId && domainServiceId != 0){
            if (null != domainServiceList && domainServiceList.size() > 0){
                if (domainServiceId.longValue() != domainServiceList.get(0).getDomainServiceId().longValue()){
                    retMap.put("RESULT_CODE","0");
                    retMap.put("RESULT_MSG","\u8be5\u7cfb\u7edf\u80fd\u529b\u7f16\u7801\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
                    return retMap;
                }
            }
        }else {
            if (null != domainServiceList && domainServiceList.size() > 0){
                retMap.put("RESULT_CODE","0");
                retMap.put("RESULT_MSG","\u8be5\u7cfb\u7edf\u80fd\u529b\u7f16\u7801\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
                return retMap;
            }
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","\u53ef\u4ee5\u6dfb\u52a0\u8be5\u7f16\u7801\uff01");
        return retMap;
    }

    /**
     * By this check an interface backs at most one domain service: a null or zero id, or an
     * interface already used by a service, gives "0".
     */
    @Override
    public Map checkDomainServiceByInterfaceId(Long domainClassInterfaceId) throws Exception{
        Map retMap = new HashMap();

        if (null == domainClassInterfaceId || domainClassInterfaceId == 0L){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","\u8be5\u63a5\u53e3\u4e0d\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
            return retMap;
        }

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainClassInterfaceId(domainClassInterfaceId);
        if (null != domainServiceList && domainServiceList.size() > 0){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","\u8be5\u63a5\u53e3\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u521b\u5efa");
            return retMap;
        }

        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","\u53ef\u4ee5\u521b\u5efa\uff01");
        return retMap;
    }

    /**
     * Extension codes are checked per domain service: the first service on the interface is found
     * and an extension with this code under it is looked up, with the edit-or-add rule used
     * elsewhere. When no service uses the interface the result is "1" without any code lookup.
     */
    @Override
    public Map checkExtensionCode(Long extensionId, Long domainClassInterfaceId, String code) throws Exception{
        Map retMap = new HashMap();

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainClassInterfaceId(domainClassInterfaceId);
        if (null != domainServiceList && domainServiceList.size() > 0){
            Extension extension = extensionQueryService.findByCodeAndDomainServiceId(code, domainServiceList.get(0).getDomainServiceId());
            if (null != extensionId && extensionId != 0){
                if (null != extension){
                    if (extensionId.longValue() != extension.getExtensionId().longValue()){
                        retMap.put("RESULT_CODE","0");
                        retMap.put("RESULT_MSG","\u8be5\u7cfb\u7edf\u80fd\u529b\u6269\u5c55\u70b9\u7f16\u7801\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
                        return retMap;
                    }
                }
            }else {
                if (null != extension){
                    retMap.put("RESULT_CODE","0");
                    retMap.put("RESULT_MSG","\u8be5\u7cfb\u7edf\u80fd\u529b\u6269\u5c55\u70b9\u7f16\u7801\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
                    return retMap;
                }
            }
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","\u53ef\u4ee5\u6dfb\u52a0\u8be5\u7f16\u7801\uff01");
        return retMap;
    }

    /**
     * Enum code check, done only when the interface has a service and the extension exists;
     * otherwise "1". On edit, among enum values with this code, the one belonging to this
     * extension conflicts if its id differs. On add, any enum value with this code, under any
     * extension, conflicts.
     */
    @Override
    public Map checkEnumCode(Long extensionId, Long domainClassInterfaceId, Long enumValueId, String code) throws Exception{
        Map retMap = new HashMap();

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainClassInterfaceId(domainClassInterfaceId);
        if (null != domainServiceList && domainServiceList.size() > 0){
            Extension extension = extensionQueryService.findExtension(extensionId);
            if (null != extension){
                if (null != enumValueId && enumValueId != 0){
                    // extensionId.equals compares values, so the filter keeps enum values whose
                    // extension id numerically equals the argument.
                    EnumValue enumValue = extensionQueryService.findByEnumCode(code).stream().filter(v -> extensionId.equals(v.getExtensionId())).findFirst().orElse(null);
                    if (null != enumValue && enumValueId.longValue() != enumValue.getEnumValueId().longValue()){
                        retMap.put("RESULT_CODE","0");
                        retMap.put("RESULT_MSG","\u8be5\u7cfb\u7edf\u80fd\u529b\u6269\u5c55\u70b9\u7f16\u7801\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
                        return retMap;
                    }
                }else {
                    List<EnumValue> enumValueList = extensionQueryService.findByEnumCode(code);
                    if (null != enumValueList && enumValueList.size() > 0){
                        retMap.put("RESULT_CODE","0");
                        retMap.put("RESULT_MSG","\u8be5\u679a\u4e3e\u7f16\u7801\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
                        return retMap;
                    }
                }
            }
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","\u53ef\u4ee5\u6dfb\u52a0\u8be5\u7f16\u7801\uff01");
        return retMap;
    }

    /**
     * Tags are stored as one comma-separated string and compared exactly: with tags "a,b", tag "b"
     * returns "0" and tag " b" returns "1". Empty tags mean no tag exists yet.
     */
    @Override
    public Map checkTags(Long domainServiceId, String tag) throws Exception{
        Map retMap = new HashMap();

        com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(domainServiceId);
        String[] tags = StringUtils.isEmpty(domainService.getTags()) ? new String[0] : domainService.getTags().split(",");
        List<String> list = Arrays.asList(tags);
        if (list.contains(tag)){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","\u8be5\u6807\u7b7e\u5df2\u5b58\u5728\uff0c\u4e0d\u80fd\u6dfb\u52a0");
            return retMap;
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","\u53ef\u4ee5\u6dfb\u52a0\u8be5\u6807\u7b7e\uff01");
        return retMap;
    }

    /**
     * Deletes a domain after confirming that none of its class interfaces is used by a domain
     * service (603004) or by an extension (603005); a missing domain gives 603003. All checks
     * finish before any delete runs, so a refused call deletes nothing. Interfaces go first, then
     * classes, then the domain, and an operation log row with op type "103" is written.
     */
    @Override
    public void deleteDomain(Long domainId, String opId) throws Exception{
        //1.先查询此域下面所有的领域类及接口是否又被占用的
        Domain domain = domainQueryService.findDomain(domainId);
        if(domain == null){
            Map map = new HashMap();
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603003, map);
        }

        List<DomainClass> domainClassList = domain.getDomainClassList();

        //如果该域下面的接口，已被系统能力，扩展点使用，则不准删除
        for(DomainClass domainClass: domainClassList){
            List<ClassInterface> classInterfaceList = domainClass.getClassInterface();
            for(ClassInterface classInterface : classInterfaceList){
                List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
                if(domainServiceList != null && domainServiceList.size() > 0){
                    Map map = new HashMap();
                    AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603004, map);
                }

                List<Extension> extensionList = extensionQueryService.findByDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
                if(extensionList != null && extensionList.size() > 0){
                    Map map = new HashMap();
                    AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603005, map);
                }
            }
        }

        //2.先删除接口，然后再删除领域类，再删除自由域
        for(DomainClass domainClass: domainClassList) {
            List<ClassInterface> classInterfaceList = domainClass.getClassInterface();
            for (ClassInterface classInterface : classInterfaceList) {
                classInterfaceService.deleteByDomainClassId(classInterface.getDomainClassId());
            }
        }
        domainClassService.deleteByDomainId(domainId);
        domainService.deleteByDomainId(domainId);

        //生成一条操作留痕
        DataOpLog dataOpLog = new DataOpLog();
        dataOpLog.setOpDataType("1006");
        dataOpLog.setOpType("103");
        dataOpLog.setDataPkId(domainId);
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        this.dataOpLogService.saveDataOpLog(dataOpLog);
    }

    /**
     * Deletes a domain service with its extensions. It is refused when abilities use the service
     * (603009) or when any of its extensions has implementations, checked through
     * iAbilitySV.checkDomainClass (603008). The service is loaded first because its code is still
     * needed after the row is gone, for clearing the cached entries at the end.
     */
    @Override
    public void deleteDomainService(Long domainServiceId, String opId) throws Exception{
        com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(domainServiceId);
        List<Extension> extensionList = extensionQueryService.findByDomainServiceId(domainServiceId);

        //1.判断系统能力是否被生效能力占用，被占用不准还能删除
        List<AbilityUsedService>abilityUsedServiceList=  iAbilitySV.queryAbilityUsedService(domainServiceId);
        if(null != abilityUsedServiceList && abilityUsedServiceList.size()>0){
            Map map = new HashMap();
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603009, map);
        }

        if(null != extensionList && extensionList.size() > 0){
            //2.判断扩展点是否被领域类使用，被占用不还能删除
            for(Extension extension:extensionList){
                Long extensionId = extension.getExtensionId();
                List<ExtsionImpl> extsionList = iAbilitySV.checkDomainClass(extensionId);
                if(null != extsionList && extsionList.size() > 0){
                    Map map = new HashMap();
                    AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603008, map);
                }
            }

            // Extensions are removed one by one by id and then once more by service id; nothing is
            // deleted until every extension has passed the check above.
            for(Extension extension:extensionList){
                extensionService.deleteByExtensionId(extension.getExtensionId());
            }
            extensionService.deleteByDomainServiceId(domainServiceId);
        }
        domainServiceService.deleteById(domainServiceId);

        //生成一条操作留痕
        DataOpLog dataOpLog = new DataOpLog();
        dataOpLog.setOpDataType("1005");
        dataOpLog.setOpType("103");
        dataOpLog.setDataPkId(domainServiceId);
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        this.dataOpLogService.saveDataOpLog(dataOpLog);

        //删除缓存
        delDomainServiceRedis(domainService.getCode());
    }

    /**
     * Raises BmgWebBoot_602009 if any extension of the service has implementations; returns
     * normally otherwise, deleting nothing.
     */
    @Override
    public void checkDeleteExtension(Long domainServiceId) throws Exception{
        List<Extension> extensionList = extensionQueryService.findByDomainServiceId(domainServiceId);

        //1.判断扩展点是否被领域类使用
        for(Extension extension:extensionList){
            Long extensionId = extension.getExtensionId();
            List<ExtsionImpl>extsionList = iAbilitySV.checkDomainClass(extensionId);
            if(null != extsionList && extsionList.size() > 0){
                Map map = new HashMap();
                AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602009, map);
            }
        }
    }

    /**
     * Checks that a domain service with this code exists, then looks up class interfaces by the
     * text after the last underscore of the code and returns the first one's parameters and
     * outputType. Example: crm_OrderSV_query looks up interfaces coded query, in any class.
     */
    @Override
    public Map queryClassInterfaceOutInt(String code) throws Exception{
        Map retMap = new HashMap();

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByCode(code);
        if (null == domainServiceList || domainServiceList.size() == 0){
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "\u7cfb\u7edf\u80fd\u529b\u4e3a\u7a7a\uff01");
            return retMap;
        }
        code = code.substring(code.lastIndexOf("_") + 1);
        List<ClassInterface> classInterfaceList = classInterfaceQueryService.findByCode(code);
        if (null == classInterfaceList || classInterfaceList.size() == 0){
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "\u9886\u57df\u7c7b\u63a5\u53e3\u4e3a\u7a7a\uff01");
            return retMap;
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("parameters",classInterfaceList.get(0).getParameters());
        retMap.put("outputType",classInterfaceList.get(0).getOutputType());

        return retMap;
    }

    /**
     * Returns the first row for the id and status, with isUsed Y when the count of services found
     * by the domain's code is above zero and N otherwise. An empty result makes get(0) throw
     * IndexOutOfBoundsException.
     */
    @Override
    public Map findDomainById(Long domainId, String dataStatus) throws Exception{

        List<Map> domainList = domainQueryService.findByDataStatusAndDomainId(domainId, dataStatus);
        Map domain = domainList.get(0);
        Long total = domainServiceQueryService.findByDomainCode(ObjectUtils.getStringByObj(domain.get("code")));
        if (total > 0L) {
            domain.put("isUsed", "Y");
        } else {
            domain.put("isUsed", "N");
        }
        return domain;
    }

    /**
     * Returns the service row plus its extensions and class data; an empty row map gives only a
     * message. httpCallClassInterfaceId must be present in the row, since toString is called on
     * it; the empty string means no HTTP interface and leaves the http fields empty.
     */
    @Override
    public Map findDomainServiceById(Long domainServiceId, String dataStatus) throws Exception{
        Map map = new HashMap();

        Map domainService = domainServiceQueryService.findDomainServiceById(domainServiceId);
        if (domainService.isEmpty()) {
            map.put("RESULT_MSG", "\u8be5\u7cfb\u7edf\u80fd\u529b\u4e0d\u5b58\u5728\uff01\u8bf7\u786e\u8ba4\uff01");
            return map;
        }

        Long httpDomainClassId = null;
        String httpDomainClassCode = "";
        String httpCallClassInterfaceCode = "";
        String httpCallClassInterfaceId = domainService.get("httpCallClassInterfaceId").toString();
        if(!"".equals(httpCallClassInterfaceId)){
            // The values are cast to Long and String, so the lookup must return those types.
            Map httpDomainClass  = domainClassQueryService.findDomainClassByHttpCallClassInterfaceId(Long.parseLong(httpCallClassInterfaceId));
            httpDomainClassId = (Long) httpDomainClass.get("domainClassId");
            httpDomainClassCode = (String) httpDomainClass.get("httpDomainClassCode");
            httpCallClassInterfaceCode = (String) httpDomainClass.get("httpCallClassInterfaceCode");
        }

        List<Map> extensionList = domainServiceQueryService.findExtensionListByDomainServiceId(domainServiceId);
        map.put("httpDomainClassId", httpDomainClassId == null ? "" : httpDomainClassId);
        map.put("httpDomainClassCode", httpDomainClassCode);
        map.put("domainClassId", domainService.get("domainClassId"));
        map.put("interfaceType", domainService.get("interfaceType"));
        domainService.put("httpCallClassInterfaceCode", httpCallClassInterfaceCode);
        domainService.put("extensionList", extensionList);
        map.put("service", domainService);
        return map;
    }

    /**
     * Builds the full domain tree from three flat queries instead of per-domain lookups:
     * interfaces are grouped by domainClassId and attached to classes, classes grouped by domainId
     * and attached to domains. A class with no interfaces, or a domain with no classes, gets null
     * rather than an empty list. Keys match through equals, so both queries must return ids with
     * the same Java type, and groupingBy throws NullPointerException if any row has a null
     * grouping key.
     */
    @Override
    public List<Map> findAllDomainByStatus(String dataStatus, String code) throws Exception {

        List<Map> domainBasic = this.domainQueryService.findDomainBasicInfos();

        List<Map<String, Object>> domainClassBasic = this.domainQueryService.findDomainClassBasicInfos();
        List<Map<String, Object>> domainClassInterfaceBasic = this.domainQueryService.findDomainClassInterfaceBasicInfos();
        //对domainClassInterfaceBasic根据domainClassId分组
        Map<Object, List<Map>> domainClassInterfaceGrouped = domainClassInterfaceBasic.stream().collect(Collectors.groupingBy(map -> map.get("domainClassId")));
        for(Map item : domainClassBasic){
            Object domainClassId = item.get("domainClassId");
            item.put("classInterface", domainClassInterfaceGrouped.get(domainClassId));

        }

        Map<Object, List<Map>> domainClassGrouped = domainClassBasic.stream().collect(Collectors.groupingBy(map -> map.get("domainId")));
        for(Map item : domainBasic){
            Object domainId = item.get("domainId");
            item.put("domainClassList", domainClassGrouped.get(domainId));
        }

        return domainBasic;
    }
	
    @Override
    public List<Map> queryServiceCatalog(String dataStatus) throws Exception {
        // Delegates to the catalog query ordered by count for the given data status.
        return serviceCatalogQueryService.findServiceCatalogOrderByCount(dataStatus);
    }
    

    
    /***
     * 保存服务信息到Redis内存
     * @param domainServiceCode 系统能力编码
     * @throws Exception
     */
    public void saveDomainServiceRedis(Long domainId,Long domainClassInterfaceId,String domainServiceCode)throws Exception{
    	//查询域
        Domain domain = domainQueryService.findDomain(domainId);
        //查询类接口
        ClassInterface classInterface=classInterfaceQueryService.findById(domainClassInterfaceId);
        //查询类
        DomainClass domainClass=domainClassQueryService.findById(classInterface.getDomainClassId());
        // Caches how to call a domain service. The domain, the class interface and its domain
        // class are loaded first; for a domain of Default interface type every ESB code mapped to
        // the service gets an entry holding the domain's custom service class name. Then one entry
        // keyed by the service code holds rest type, interface type, class name, HTTP address, the
        // domain class code as controllerMapPath, the interface code as methodMapPath and the
        // parameters, each null replaced by an empty string so every key is present.
        Map domainServiceInfo = new HashMap<>();
        //默认接口类型时保存ESB服务信息
        if(Domain.InterFaceType.Default.equals(domain.getInterFaceType())) {
        	List<Map> esbCodes = domainServiceQueryService.findEsbCodeByDomainServiceCode(domainServiceCode);
        	if(CollectionUtils.isNotEmpty(esbCodes)) {
        		Map esbServiceInfo;
        		for(Map esbCodeMap : esbCodes) {
        			esbServiceInfo = new HashMap<>();
        			esbServiceInfo.put("customServClassName", domain.getCustomServClassName() == null ? "" : domain.getCustomServClassName());
        			// The esbCode value must be non-null, since toString is called on it.
        			saveAndRefreshRedis.saveEsbServiceInfo(esbCodeMap.get("esbCode").toString(), esbServiceInfo);
        		}
        	}
        }
        
        domainServiceInfo.put("restType", classInterface.getRestType() == null ? "" : classInterface.getRestType());
        //接口类型
        domainServiceInfo.put("interfaceType", domain.getInterFaceType() == null ? "" : domain.getInterFaceType());
        //接口实现类
        domainServiceInfo.put("customServClassName", domain.getCustomServClassName() == null ? "" : domain.getCustomServClassName());
        //ip port
        domainServiceInfo.put("httpIpPort", domain.getHttpIpPort() == null ? "" : domain.getHttpIpPort());
        //serviceCode
        domainServiceInfo.put("controllerMapPath", domainClass.getCode() == null ? "" : domainClass.getCode());
        //interfaceCode
        domainServiceInfo.put("methodMapPath", classInterface.getCode() == null ? "" : classInterface.getCode());
        //参数
        domainServiceInfo.put("methodParameters", classInterface.getParameters() == null ? "" : classInterface.getParameters());
        // Entries are keyed by service code, which is why delDomainServiceRedis removes them by
        // the same code.
        saveAndRefreshRedis.saveDomainServiceInfo(domainServiceCode, domainServiceInfo);
    }
    
    /**
     * Counterpart of saveDomainServiceRedis: removes the ESB entries found for the service code,
     * then the service entry itself.
     */
    public void delDomainServiceRedis(String domainServiceCode)throws Exception{
    	List<Map> esbCodes = domainServiceQueryService.findEsbCodeByDomainServiceCode(domainServiceCode);
    	if(CollectionUtils.isNotEmpty(esbCodes)) {
    		for(Map esbCodeMap : esbCodes) {
    			saveAndRefreshRedis.delEsbServiceInfo(esbCodeMap.get("esbCode").toString());
    		}
    	}
    	saveAndRefreshRedis.delDomainServiceInfo(domainServiceCode);
    }

	/**
	 * Creates or updates a domain service and its extensions from a request whose service part is
	 * a JSON string. operateType "mod" keeps the given service id and leaves status alone; any
	 * other value creates a service, InActive when isNeedApproval is "Y" and Active otherwise.
	 * Each extension entry is built by type name unless marked delete, in which case its
	 * implementations and the extension are removed at once. After the save an operation log is
	 * written and the service is pushed through both cache paths.
	 */
	@Override
	public void operateService(Map map) throws Exception {
		Long domainId = ObjectUtils.getLongByObj(map.get("domainId"));
		Map mapService = JSONObject.parseObject(ObjectUtils.getStringByObj(map.get("service")), Map.class);
		String operateType = ObjectUtils.getStringByObj(mapService.get("operateType"));
		String opId = ObjectUtils.getStringByObj(map.get("opId"));
		List<Map> maps = JSONObject.parseArray(ObjectUtils.getStringByObj(mapService.get("extensionList")), Map.class);//扩展点

		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(2099, 11, 31, 23, 59, 59);
		Date endTime = calendar.getTime();
		Date nowTime = new Date();
		
		com.ai.bmg.domain.model.DomainService domainService=new com.ai.bmg.domain.model.DomainService();
		
		String isNeedApproval="";//新增系统能力需要审核
		
		if(operateType.equals("mod")) {
	    	domainService.setDomainServiceId(ObjectUtils.getLongByObj(mapService.get("domainServiceId")));
		}else {
			isNeedApproval = ObjectUtils.getStringByObj(mapService.get("isNeedApproval"));
			if("Y".equals(isNeedApproval)) {
				domainService.setStatus(com.ai.bmg.domain.model.DomainService.STATUS.InActive);
			}else {
				domainService.setStatus(com.ai.bmg.domain.model.DomainService.STATUS.Active);
			}
		}
		// httpCallClassInterfaceId is optional; an empty string leaves it null, and Long.parseLong
		// throws NumberFormatException for other non-numeric text.
		Long domainClassInterfaceId = ObjectUtils.getLongByObj(mapService.get("domainClassInterfaceId"));//标准接口ID
		Long httpCallClassInterfaceId = null;//http调用标准接口ID
		String httpCallClassInterfaceIdStr = ObjectUtils.getStringByObj(mapService.get("httpCallClassInterfaceId"));
		if(StringUtils.isNotEmpty(httpCallClassInterfaceIdStr)) {
			httpCallClassInterfaceId = Long.parseLong(httpCallClassInterfaceIdStr);
		}
		domainService.setDomainId(domainId);
		domainService.setDomainClassInterfaceId(domainClassInterfaceId);//classInterfaceId
		domainService.setHttpCallClassInterfaceId(httpCallClassInterfaceId);
        domainService.setCode(ObjectUtils.getStringByObj(mapService.get("code")));
        domainService.setDescription(ObjectUtils.getStringByObj(mapService.get("description")));
        domainService.setName(ObjectUtils.getStringByObj(mapService.get("name")));
        // Source 0 marks services made through this method, as opposed to 1 for jar scans in
        // saveScanToDomainInfo.
        domainService.setSource(Long.valueOf(0));
        domainService.setCreateDate(nowTime);
        domainService.setValidDate(nowTime);
        domainService.setDoneDate(nowTime);
        domainService.setExpireDate(endTime);
        domainService.setDataStatus(String.valueOf(1));
        domainService.setTags(ObjectUtils.getStringByObj(mapService.get("tags")));
        List<Extension> extensionList = new ArrayList<Extension>();
        if (null != maps && maps.size() > 0) {
        	for (Map extensionMap : maps) {
        		Extension aExtension = null;
                if (!ObjectUtils.getStringByObj(extensionMap.get("operateType")).equals("delete")) {
                	// The three type tests are independent; the type string must name exactly one
                	// of ClassExtension, EnumExtension or TextExtension. "mod" entries keep their
                	// extension id and the service id from the request.
                	if ("ClassExtension".equals(ObjectUtils.getStringByObj(extensionMap.get("type")))) {
                    	aExtension = new ClassExtension();
                    	if(ObjectUtils.getStringByObj(extensionMap.get("operateType")).equals("mod")) {
                    		aExtension.setExtensionId(ObjectUtils.getLongByObj(extensionMap.get("extensionId")));
                    		aExtension.setDomainServiceId(ObjectUtils.getLongByObj(mapService.get("domainServiceId")));
                    	}
                        ((ClassExtension) aExtension).setDefaultImplClass(ObjectUtils.getStringByObj(extensionMap.get("defaultImplClass")));
                        ((ClassExtension) aExtension).setDefaultImplMethodName(ObjectUtils.getStringByObj(extensionMap.get("defaultImplMethodName")));
                    }
                    if ("EnumExtension".equals(ObjectUtils.getStringByObj(extensionMap.get("type")))) {
                    	aExtension = new EnumExtension();
                    	if(ObjectUtils.getStringByObj(extensionMap.get("operateType")).equals("mod")) {
                    		aExtension.setExtensionId(ObjectUtils.getLongByObj(extensionMap.get("extensionId")));
                    		aExtension.setDomainServiceId(ObjectUtils.getLongByObj(mapService.get("domainServiceId")));
                    	}
                        List<Map> enumList = JSONObject.parseArray(ObjectUtils.getStringByObj(extensionMap.get("extensionEnumList")), Map.class);//枚举
                        if (null != enumList && !enumList.isEmpty()) {
                        	List<EnumValue> _enumValues = new ArrayList<EnumValue>();
                        	for (Map eNumValueMap : enumList) {
                        		String eNumCode=ObjectUtils.getStringByObj(eNumValueMap.get("code"));
                        		String eNumName=ObjectUtils.getStringByObj(eNumValueMap.get("name"));
                        		Integer defaultFlag=ObjectUtils.getIntegerByObj(eNumValueMap.get("isDefault"));
                        		EnumValue enumValue=new EnumValue();
                        		// An enum value marked delete is removed at once by id and left
                        		// out of the rebuilt list.
                        		if(!(ObjectUtils.getStringByObj(eNumValueMap.get("operateType")).equals("delete"))) {
                        			if(ObjectUtils.getStringByObj(eNumValueMap.get("operateType")).equals("mod")) {
                            			enumValue.setEnumValueId(ObjectUtils.getLongByObj(eNumValueMap.get("enumValueId")));
                            			enumValue.setExtensionId(ObjectUtils.getLongByObj(extensionMap.get("extensionId")));
                            		}
                        			enumValue.setName(eNumName);
                            		enumValue.setCode(eNumCode);
                            		enumValue.setCreateDate(nowTime);
                            		enumValue.setValidDate(nowTime);
                            		enumValue.setDoneDate(nowTime);
                            		enumValue.setExpireDate(endTime);
                            		enumValue.setDataStatus(String.valueOf(1));
                            		enumValue.setIsDefault(defaultFlag);
                            		// The list is cleared and refilled with the growing
                            		// _enumValues after each kept value, so after the loop it
                            		// holds every kept value in request order.
                            		_enumValues.add(enumValue);
                            		((EnumExtension)aExtension).getEnumValueList().clear();
                            		((EnumExtension)aExtension).getEnumValueList().addAll(_enumValues);
                        		}else {
                        			extensionService.deleteByEnumValueId(ObjectUtils.getLongByObj(eNumValueMap.get("enumValueId")));
                        		}
                        	}
                            
                        }
                    }
                    if ("TextExtension".equals(ObjectUtils.getStringByObj(extensionMap.get("type")))) {
                    	aExtension = new TextExtension();
                    	if(ObjectUtils.getStringByObj(extensionMap.get("operateType")).equals("mod")) {
                    		aExtension.setExtensionId(ObjectUtils.getLongByObj(extensionMap.get("extensionId")));
                    		aExtension.setDomainServiceId(ObjectUtils.getLongByObj(mapService.get("domainServiceId")));
                    	}
                        ((TextExtension) aExtension).setDefaultText(ObjectUtils.getStringByObj(extensionMap.get("defaultText")));
                    }
                    // Extensions point at the HTTP call interface when one is given, otherwise at
                    // the standard interface.
                    if(httpCallClassInterfaceId!=null) {
                    	aExtension.setDomainClassInterfaceId(httpCallClassInterfaceId);
                    }
                    else {
                    	aExtension.setDomainClassInterfaceId(domainClassInterfaceId);
                    }
                    aExtension.setCode(ObjectUtils.getStringByObj(extensionMap.get("code")));
                    aExtension.setName(ObjectUtils.getStringByObj(extensionMap.get("name")));
                    // Every extension saved here gets the same fixed description text.
                    aExtension.setDescription("正向创建");
                    aExtension.setCreateDate(nowTime);
                    aExtension.setValidDate(nowTime);
                    aExtension.setDoneDate(nowTime);
                    aExtension.setExpireDate(endTime);
                    aExtension.setDataStatus("1");
                    extensionList.add(aExtension);
                } else {
                	// extImplIds is a comma-separated id list, e.g. "12,15", converted to Long
                	// values with commons-beanutils ConvertUtils and deleted in one batch before
                	// the extension itself.
                	String extImplIds = ObjectUtils.getStringByObj(extensionMap.get("extImplIds"));
                	if(StringUtils.isNotEmpty(extImplIds)) {
                    	List<Long> ids = new ArrayList<Long>();
                    	if(StringUtils.isNotEmpty(extImplIds)) {
                    		String [] split = extImplIds.split(",");
                        	Long [] convert = (Long[]) ConvertUtils.convert(split, Long.class);
                        	ids.addAll(Arrays.asList(convert));
                    	}
                    	bizIdentifierService.deleteBatchExtsionImpl(ids);
                	}
                	extensionService.deleteByExtensionId(ObjectUtils.getLongByObj(extensionMap.get("extensionId")));
                	extensionService.deleteById(ObjectUtils.getLongByObj(extensionMap.get("extensionId")));
                }
        	}
        	// Only when the request has an extensionList is the service's extension list replaced;
        	// the new list holds only non-delete entries.
        	domainService.setExtensionList(extensionList);
        }
        //保存域服务
        com.ai.bmg.domain.model.DomainService domainServices = domainServiceService.saveDomainService(domainService);
        //记录操作日志
        DataOpLog dataOpLog = new DataOpLog();
        dataOpLog.setOpDataType("1005");
        dataOpLog.setOpType("101");
        // The saved copy supplies the id logged here and is what saveDomainAndRefresh receives
        // below.
        dataOpLog.setDataPkId(domainServices.getDomainServiceId());
        dataOpLog.setCreateDate(new Date());
        dataOpLog.setCreateOpId(opId);
        dataOpLog.setDataStatus("1");
        dataOpLogService.saveDataOpLog(dataOpLog);
        
        //保存服务信息到内存
        List<com.ai.bmg.domain.model.DomainService> domainServiceList = new ArrayList<com.ai.bmg.domain.model.DomainService>();
        domainServiceList.add(domainServices);
        saveAndRefreshRedis.saveDomainAndRefresh(domainServiceList);
        // The second cache path uses the request's code and standard interface id, not the HTTP
        // call interface.
        saveDomainServiceRedis(domainId,domainClassInterfaceId,ObjectUtils.getStringByObj(mapService.get("code")));
	}


	/**
	 * Creates, as needed, the domain, class and class interface behind a domain service code and
	 * then the service itself. Each level is looked up by code and reused when found: the domain
	 * by the text before the first underscore, the class by classCode and the interface by
	 * interfaceCode, across all domains and classes. The service is created only when no service
	 * has the code; otherwise RESULT_CODE "0" is returned. An operation log for the domain is
	 * written in both cases.
	 */
	@Override
	public Map addDomainService(Map map) throws Exception {
		    Calendar calendar = Calendar.getInstance();
	        calendar.clear();
	        calendar.set(2099, 11, 31, 23, 59, 59);
	        Date endTime = calendar.getTime();
	        Date nowTime = new Date();
	        
	        Map retMap=new HashMap();
	        // All spaces are removed from the code, not only at the ends; the other fields are
	        // trimmed.
	        String code=ObjectUtils.getStringByObj(map.get("code")).replace(" ", "");
	        String groupId=ObjectUtils.getStringByObj(map.get("groupId")).trim();
	        String artifactId=ObjectUtils.getStringByObj(map.get("artifactId")).trim();
	        String version=ObjectUtils.getStringByObj(map.get("version")).trim();
	        String classCode=ObjectUtils.getStringByObj(map.get("classCode")).trim();
	        String interfaceCode=ObjectUtils.getStringByObj(map.get("interfaceCode")).trim();
	        String parameters=ObjectUtils.getStringByObj(map.get("parameters")).trim();
	        String outputType=ObjectUtils.getStringByObj(map.get("outputType")).trim();
	        String opId=ObjectUtils.getStringByObj(map.get("opId")).trim();
	        
	        //域编码取系统能力编码中第一个"_"之前的部分
	        Long domainId=null;
	        // Example: crm_OrderSV_query gives domain code crm. A code without an underscore makes
	        // indexOf return -1 and substring throw StringIndexOutOfBoundsException.
	        String  str = code.substring(0,code.indexOf("_"));
	        Domain domainList = domainQueryService.findByCode(str);
	        if(null==domainList) {
	        	//创建域
	        	Domain domain = new Domain();
	        	domain.setArtifactId(artifactId);
	        	domain.setGroupId(groupId);
        		domain.setCode(str);
        		domain.setVersion(version);
        		domain.setSource(Long.valueOf(0));
        		domain.setState(Domain.State.Active);
        		domain.setDataStatus(String.valueOf(1));
        		domain.setInterFaceType(Domain.InterFaceType.Default);
        		domain.setCreateDate(nowTime);
        		domain.setValidDate(nowTime);
        		domain.setDoneDate(nowTime);
        		domain.setExpireDate(endTime);
        		domainId=this.domainService.saveDomain(domain).getDomainId();
	        }else {
	        	domainId=domainList.getDomainId();
	        }
	        DataOpLog dataOpLog = new DataOpLog();
		    dataOpLog.setOpDataType("1001");
		    dataOpLog.setOpType("101");
		    dataOpLog.setDataPkId(domainId);
		    dataOpLog.setCreateDate(new Date());
		    dataOpLog.setCreateOpId(opId);
		    dataOpLog.setDataStatus("1");
		    dataOpLogService.saveDataOpLog(dataOpLog);
			
		   Long domainClassId=null; DomainClass domainClassList = domainClassQueryService.findByCode(classCode);
		   if (null==domainClassList) {
			   //创建类
			   DomainClass domainClass=new DomainClass();
			   domainClass.setDomainId(domainId);
			   domainClass.setCode(classCode);
			   domainClass.setName(classCode);
			   domainClass.setCreateDate(nowTime);
			   domainClass.setValidDate(nowTime);
			   domainClass.setDoneDate(nowTime);
			   domainClass.setExpireDate(endTime);
			   domainClass.setDataStatus(String.valueOf(1));
			   domainClassId = domainClassService.saveDomainClass(domainClass);
		   }else {
			   domainClassId = domainClassList.getDomainClassId();
		   }
		   
		   // Only the first interface returned for the code is reused.
		   List<ClassInterface> classInterfaceList = classInterfaceQueryService.findByCode(interfaceCode);
		   
	       Long classInterfaceId=null;
		   if (null==classInterfaceList || classInterfaceList.isEmpty()) {
			   //创建类接口
	           ClassInterface classInterface=new ClassInterface();
	           classInterface.setDomainClassId(domainClassId);
	           classInterface.setCode(interfaceCode);
	           classInterface.setName(interfaceCode);
	           classInterface.setParameters(parameters);
	           classInterface.setOutputType(outputType);
	           classInterface.setCreateDate(nowTime);
	           classInterface.setValidDate(nowTime);
	           classInterface.setDoneDate(nowTime);
	           classInterface.setExpireDate(endTime);
	           classInterface.setDataStatus(String.valueOf(1));
	           classInterfaceId = classInterfaceService.saveClassInterface(classInterface);
		   }else {
			   classInterfaceId = classInterfaceList.get(0).getDomainClassInterfaceId();
		   }

           
           com.ai.bmg.domain.model.DomainService domainService = new com.ai.bmg.domain.model.DomainService();
		   List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByCode(code);
		   // This check comes after the domain, class and interface steps, so those rows are
		   // created or reused even when the code turns out to exist.
		   if(null!=domainServiceList&&domainServiceList.size()>0) {
			   retMap.put("RESULT_CODE", "0");
			   retMap.put("RESULT_MSG", "系统能力编码["+code+"]已存在");
		   }else {
			   //创建系统能力
	           domainService.setDomainClassInterfaceId(classInterfaceId);
	           domainService.setDomainId(domainId);
	           domainService.setCode(code);
	           domainService.setName(code);
	           domainService.setSource(Long.valueOf(0));
	           domainService.setCreateDate(nowTime);
	           domainService.setValidDate(nowTime);
	           domainService.setDoneDate(nowTime);
	           domainService.setExpireDate(endTime);
	           domainService.setDataStatus(String.valueOf(1));
		       domainServiceService.saveDomainService(domainService);
		       
		       retMap.put("RESULT_CODE", "1");
			   retMap.put("RESULT_MSG", "操作成功");
		   }
		return retMap;
	}


    /**
     * 新增或编辑变化点
     *
     * @throws Exception
     */
    @Override
    public void operateExtension(Map map) throws Exception {
        // Adds one extension to a domain service from a JSON extension description; no extension
        // id is set, so every call builds a new extension object. type 1, 2 and 3 select class,
        // enum and text extensions. The service id and class interface id come from the outer map,
        // the rest from the parsed extension map.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2099, 11, 31, 23, 59, 59);
        Date endTime = calendar.getTime();
        Date nowTime = new Date();
        Map maps = (JSONObject.parseObject(ObjectUtils.getStringByObj(map.get("extension")), Map.class));
        Long domainServiceId = ObjectUtils.getLongByObj(map.get("domainServiceId"));
        Long domainClassInterfaceId = ObjectUtils.getLongByObj(map.get("domainClassInterfaceId"));
        Extension aExtension = null;
        int type = ObjectUtils.getIntegerByObj(maps.get("type"));
        //对变化点的类型进行判断 进行处理
        switch (type) {
            //type=1,classExtension，对象变化点
            case 1:
                if(null == aExtension){
                aExtension = new ClassExtension();
                }
                ((ClassExtension) aExtension).setDefaultImplClass(ObjectUtils.getStringByObj(maps.get("defaultImplClass")));
                ((ClassExtension) aExtension).setDefaultImplMethodName(ObjectUtils.getStringByObj(maps.get("defaultImplMethodName")));
                break;
            //type=2,enumExtension,枚举变化点
            case 2:
                if(null == aExtension){
                aExtension = new EnumExtension();}
                // fastjson binds each array element to an EnumValue bean; only code, name and
                // isDefault are copied into fresh objects that get the dates and status.
                List<EnumValue> enumList =
                        JSONObject.parseArray(ObjectUtils.getStringByObj(maps.get("extensionEnumList")), EnumValue.class);
                if (null != enumList && !enumList.isEmpty()) {
                    List<EnumValue> _enumValues = new ArrayList<EnumValue>();
                    for (EnumValue eNumValue : enumList) {
                        String eNumCode = eNumValue.getCode();
                        String eNumName = eNumValue.getName();
                        Integer defaultFlag = eNumValue.getIsDefault();
                        EnumValue enumValue = new EnumValue();
                        enumValue.setName(eNumName);
                        enumValue.setCode(eNumCode);
                        enumValue.setCreateDate(nowTime);
                        enumValue.setValidDate(nowTime);
                        enumValue.setDoneDate(nowTime);
                        enumValue.setExpireDate(endTime);
                        enumValue.setDataStatus(String.valueOf(1));
                        enumValue.setIsDefault(defaultFlag);
                        _enumValues.add(enumValue);
                    }
                    ((EnumExtension) aExtension).getEnumValueList().clear();
                    ((EnumExtension) aExtension).getEnumValueList().addAll(_enumValues);
                }
                break;
            //type=3,TextExtension,文本变化点
            case 3:
                if(null == aExtension){
                    aExtension = new TextExtension();
                }
                ((TextExtension) aExtension).setDefaultText(ObjectUtils.getStringByObj(maps.get("defaultText")));
                break;
        }
        aExtension.setDomainServiceId(domainServiceId);
        aExtension.setDomainClassInterfaceId(domainClassInterfaceId);
        aExtension.setCode(ObjectUtils.getStringByObj(maps.get("code")));
        aExtension.setName(ObjectUtils.getStringByObj(maps.get("name")));
        aExtension.setDescription("CSF同步");
        aExtension.setCreateDate(nowTime);
        aExtension.setValidDate(nowTime);
        aExtension.setDoneDate(nowTime);
        aExtension.setExpireDate(endTime);
        extensionService.saveExtension(aExtension);
    }


    /**
     * 根据条件查询领域服务
     *
     * @param map
     * @throws Exception
     */
    @Override
    public List<Map> queryDomainServiceByConditon(Map map) throws Exception {
        List<com.ai.bmg.domain.model.DomainService> domainServiceList = new ArrayList<>();
        String name = ObjectUtils.getStringByObj(map.get("name"));
        String code = ObjectUtils.getStringByObj(map.get("code"));
        String status = ObjectUtils.getStringByObj(map.get("status"));
        List<Map> domainServiceList1 = new ArrayList<>();
        // Delegates to the service query with name, code and status filters and a fixed data
        // status "1".
        domainServiceList1 = domainServiceQueryService.findByNameLikeAndDataStatus(name, code, status, "1");
        return domainServiceList1;
    }


    /**
     * 添加服务目录
     *
     * @param map
     * @return 调用错误信息
     * @throws Exception
     */
    @Override
    public String addServiceCatalog(Map map) throws Exception {
        // Adds a tag to the service's comma-separated tags string and saves it; a duplicate
        // returns a message instead of "ok". Example: tags "a,b" plus tag "c" give "a,b,c", and
        // empty tags give "c". A tag that itself contains a comma becomes two tags when the string
        // is split later.
        Long domainServiceId = ObjectUtils.getLongByObj(map.get("domainServiceId"));
        String tag = ObjectUtils.getStringByObj(map.get("tag"));
        com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(domainServiceId);
        //将新增的标签加入到领域服务的标签中
        if (StringUtils.isNotEmpty(domainService.getTags())) {
            //判断是否新增过此标签
            if (Arrays.asList(domainService.getTags().split(",")).contains(tag)) {
                return "标签" + tag + "已存在，不允许新增";
            }
            domainService.setTags(domainService.getTags() + ',' + tag);

        } else {
            domainService.setTags(tag);
        }
        domainServiceService.saveDomainService(domainService);
        return "ok";
    }


    /**
     * 获取根节点信息及其下属的标签信息
     *
     * @param dataStatus
     * @throws Exception
     */
    @Override
    public List<Map> getServiceCatalogInfoAndTags(String dataStatus) throws Exception {
        // Returns only top-level catalogs, those with no parent, each with its child catalogs
        // under TAGS; one child query runs per top-level catalog.
        List<Map> mapList = new ArrayList<>();
        List<ServiceCatalog> serviceCatalogList = serviceCatalogQueryService.findCatalogServiceByStatus(dataStatus);
        for (ServiceCatalog ServiceCatalog1 : serviceCatalogList) {
            Map map = new HashMap<>();
            if (null == ServiceCatalog1.getParentCatalogId()) {
                List<ServiceCatalog> list = serviceCatalogQueryService.findServiceCatalogByParentCatalogId(ServiceCatalog1.getServiceCatalogId());
                map.put("TAGS", list);
                map.put("SERVICE_CATALOG_ID", ServiceCatalog1.getServiceCatalogId());
                map.put("NAME",ServiceCatalog1.getName());
                mapList.add(map);
            }
        }
        return mapList;
    }


    /**
     * 获取分类信息
     *
     * @throws Exception
     */
    @Override
    public List<ServiceCatalog> getServiceCatalogInfo() throws Exception {
        List<ServiceCatalog> retList = new ArrayList<>();
        // Top-level catalogs only, those whose parent id is null.
        retList = serviceCatalogQueryService.findServiceCatalogByParentCatalogIdIsNull();
        return retList;
    }


    /**
     * 获取标签信息
     *
     * @param parentCatalogId
     * @param name
     * @throws Exception
     */
    @Override
    public List<Map> getTagInfo(Long parentCatalogId, String name) throws Exception {
        // parentCatalogId 0 lists every tag, meaning every catalog with a parent, whose name
        // matches; any other value lists the tags under that parent. Each row loads its parent
        // catalog for PARENT_CATALOG_NAME, so one extra query runs per tag.
        List<Map> retList = new ArrayList<>();
        List<ServiceCatalog> serviceCatalogList = new ArrayList<>();

        //为0，表示查询全部的标签
        if (parentCatalogId == 0) {
            serviceCatalogList = serviceCatalogQueryService.findServiceCatalogByParentCatalogIdIsNotNullAndNameLike(name);
            //条件查询标签
        } else {
            serviceCatalogList = serviceCatalogQueryService.findServiceCatalogByParentCatalogIdAndNameLike(parentCatalogId, name);
        }

        if (CollectionUtils.isNotEmpty(serviceCatalogList)) {
            for (ServiceCatalog serviceCatalog : serviceCatalogList) {

                Map map = new HashMap<>();
                map.put("CODE", serviceCatalog.getCode());
                map.put("NAME", serviceCatalog.getName());
                map.put("SERVICE_CATALOG_ID", serviceCatalog.getServiceCatalogId());
                map.put("PARENT_CATALOG_ID", serviceCatalog.getParentCatalogId());

                ServiceCatalog parentCatalog = serviceCatalogQueryService.findServiceCatalog(serviceCatalog.getParentCatalogId());
                map.put("PARENT_CATALOG_NAME", parentCatalog.getName());

                map.put("DONE_DATE", DateUtil.parseDate2String(serviceCatalog.getDoneDate(), null));
                map.put("CREATE_DATE", DateUtil.parseDate2String(serviceCatalog.getCreateDate(), null));
                map.put("OP_ID", serviceCatalog.getOpId());
                // The organisation id is returned under the key ORD_ID.
                map.put("ORD_ID", serviceCatalog.getOrgId());
                retList.add(map);
            }
        }
        return retList;
    }


    /**
     * 操作标签、分类
     *
     * @param opId
     * @param operType
     * @param tag
     * @param serviceCatalogId
     * @param parentCatalogId
     * @param name
     * @param description
     * @return 调用错误信息
     * @throws Exception
     */
    @Override
    public Map operateServiceCatalog(String opId, String operType, String tag, Long serviceCatalogId, Long parentCatalogId, String name, String description) throws Exception {
        // Adds, edits or deletes catalogs and tags, both stored as ServiceCatalog rows: a catalog
        // has no parent, a tag has one. operType selects ADD, MOD or DEL and tag selects CATALOG
        // or TAG. The map starts as a failure, so any path that does not set success, such as an
        // unknown tag value or a save returning null, returns RESULT_CODE "0" with the default
        // message.
        Map retMap = new HashMap<>();
        Date nowDate = new Date();

        retMap.put("RESULT_CODE", "0");
        retMap.put("RESULT_MSG", "执行失败！");

        if ("ADD".equals(operType)) {
            if (StringUtils.isBlank(tag)) {
                retMap.put("RESULT_MSG", "新增需要传入新增标签tag参数！");
                return retMap;
            }
            //新增分类
            if ("CATALOG".equals(tag)) {
                // Catalog names are unique among top-level rows and tag names among child rows;
                // the two groups are checked separately.
                ServiceCatalog catalogSame = serviceCatalogQueryService.findServiceCatalogByParentCatalogIdIsNullAndName(name);
                if (catalogSame != null) {
                    retMap.put("RESULT_MSG", "该标签分类:<" + name + ">已存在，不予新增！");
                    return retMap;
                }
                ServiceCatalog addCatalog = new ServiceCatalog();
                addCatalog.setName(name);
                addCatalog.setCreateDate(nowDate);
                addCatalog.setDoneDate(nowDate);
                addCatalog.setDataStatus("1");
                addCatalog.setOpId(opId);
                ServiceCatalog retServiceCatalog = serviceCatalogService.saveServiceCatalog(addCatalog);
                if (retServiceCatalog != null) {
                    retMap.put("RESULT_CODE", "1");
                    retMap.put("RESULT_MSG", " 新增分类成功！");
                    return retMap;
                }
                //新增标签
            } else if ("TAG".equals(tag)) {
                ServiceCatalog tagSame = serviceCatalogQueryService.findServiceCatalogByParentCatalogIdIsNotNullAndName(name);
                if (tagSame != null) {
                    retMap.put("RESULT_MSG", "该标签名称：<" + name + ">已存在，不予新增！");
                    return retMap;
                }
                ServiceCatalog addTag = new ServiceCatalog();
                addTag.setName(name);
                // A new tag's parent is the serviceCatalogId argument; parentCatalogId is used
                // only when editing.
                addTag.setParentCatalogId(serviceCatalogId);
                addTag.setCreateDate(nowDate);
                addTag.setDoneDate(nowDate);
                addTag.setDataStatus("1");
                addTag.setOpId(opId);
                ServiceCatalog retServiceCatalog = serviceCatalogService.saveServiceCatalog(addTag);
                if (retServiceCatalog != null) {
                    retMap.put("RESULT_CODE", "1");
                    retMap.put("RESULT_MSG", " 新增标签成功！");
                    return retMap;
                }
            }


            //编辑分类、标签
        } else if ("MOD".equals(operType)) {

            ServiceCatalog serviceCatalog = serviceCatalogQueryService.findServiceCatalog(serviceCatalogId);
            if (serviceCatalog == null) {
                retMap.put("RESULT_MSG", " 该标签或分类ID：<" + serviceCatalogId + ">不存在，不予修改!");
                return retMap;
            }
            //编辑的是否是标签分类
            if ("CATALOG".equals(tag)) {
                ServiceCatalog catalogSame = serviceCatalogQueryService.findServiceCatalogByParentCatalogIdIsNullAndName(name);
                // On edit a name clash with the row being edited is allowed.
                if (catalogSame != null && !catalogSame.getServiceCatalogId().equals(serviceCatalogId)) {
                    retMap.put("RESULT_MSG", "该标签分类:<" + name + ">已存在，不予修改！");
                    return retMap;
                }
                //编辑的是否是标签名称
            } else if ("TAG".equals(tag)) {
                ServiceCatalog tagSame = serviceCatalogQueryService.findServiceCatalogByParentCatalogIdIsNotNullAndName(name);
                if (tagSame != null && !tagSame.getServiceCatalogId().equals(serviceCatalogId)) {
                    retMap.put("RESULT_MSG", "该标签名称：<" + name + ">已存在，不予修改！");
                    return retMap;
                }
                // Only tag edits move the row to parentCatalogId; catalog edits, and edits with
                // any other tag value, just rename.
                serviceCatalog.setParentCatalogId(parentCatalogId);
            }
            serviceCatalog.setName(name);
            serviceCatalog.setDoneDate(nowDate);
            serviceCatalog.setDataStatus("1");
            serviceCatalog.setOpId(opId);
            ServiceCatalog retServiceCatalog = serviceCatalogService.saveServiceCatalog(serviceCatalog);
            if (retServiceCatalog != null) {
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 编辑成功！");
                return retMap;
            }


            //删除标签、分类
        } else if ("DEL".equals(operType)) {
            ServiceCatalog serviceCatalog = serviceCatalogQueryService.findServiceCatalog(serviceCatalogId);
            if (serviceCatalog == null) {
                retMap.put("RESULT_MSG", " 该标签或分类ID：<" + serviceCatalogId + ">不存在，不予删除!");
                return retMap;
            }
            //删除的是标签分类
            if ("CATALOG".equals(tag)) {
                // A catalog is deleted only when it has no tags; a tag only when no service link
                // points at it.
                List<ServiceCatalog> tagList = serviceCatalogQueryService.findServiceCatalogByParentCatalogId(serviceCatalogId);
                if (CollectionUtils.isNotEmpty(tagList)) {
                    retMap.put("RESULT_MSG", "该标签分类下存在标签，不予删除！");
                    return retMap;
                }
                serviceCatalogService.deleteServiceCatalog(serviceCatalogId);
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 删除标签分类成功! ");
                return retMap;


                //删除的是标签名称
            } else if ("TAG".equals(tag)) {
                List<CatalogServices> catalogServiceList = serviceCatalogQueryService.findCatalogServiceByServiceCatalogId(serviceCatalogId);
                if (CollectionUtils.isNotEmpty(catalogServiceList)) {
                    retMap.put("RESULT_MSG", "该标签已被系统能力关联，不予删除！");
                    return retMap;
                }
                serviceCatalogService.deleteServiceCatalog(serviceCatalogId);
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 删除标签成功! ");
                return retMap;
            }

        } else {
            retMap.put("RESULT_MSG", "操作类型不能为空，请检查操作类型字段！");
            return retMap;
        }
        return retMap;
    }


    /**
     * 删除领域服务标签
     *
     * @param domainServiceId 领域服务标识
     * @param tag             标签
     * @throws Exception
     */
    @Override
    public void delCatalogServices(Long domainServiceId, String tag) throws Exception {
        // Removes a tag from the service's tags string; a tag not present raises
        // BmgWebBoot_603021. Every occurrence is removed: "a,b,a" minus "a" gives "b".
        com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(domainServiceId);

        String[] tags = domainService.getTags().split(",");
        List<String> list = Arrays.asList(tags);
        if (!list.contains(tag)) {
            Map params = new HashMap();
            params.put("tag",tag);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603021,params);
        }
        // Arrays.asList returns a fixed-size list whose iterator cannot remove, so it is copied
        // into an ArrayList first.
        List<String> arrList = new ArrayList<String>(list);
        Iterator<String> it = arrList.iterator();
        while (it.hasNext()) {
            String str = it.next();
            if (tag.equals(str)) {
                it.remove();
            }
        }
        domainService.setTags(StringUtils.join(arrList, ","));
        domainServiceService.saveDomainService(domainService);
    }


    /**
     * 查询领域服务
     *
     * @param code
     * @param name
     * @throws Exception
     */
    @Override
    public List<com.ai.bmg.domain.model.DomainService> findDomainServicesByCodeLikeAndNameLike(String code, String name) throws Exception {
        // The code and name are wrapped in % for a contains match; a null argument is concatenated
        // as the text "null".
        List<com.ai.bmg.domain.model.DomainService> domainServices = domainServiceQueryService.findDomainServiceByCodeLikeAndNameLike("%" + code + "%", "%" + name + "%");
        return domainServices;
    }

    /**
     * 按编码、名称模糊查询指定领域下的领域服务
     *
     * @param code
     * @param name
     * @param domainId
     * @throws Exception
     */
    @Override
    public List<com.ai.bmg.domain.model.DomainService> findDomainServiceByCodeLikeAndNameLikeAndDomainIdIs(String code, String name, Long domainId) throws Exception {
        // Same contains match as findDomainServicesByCodeLikeAndNameLike, limited to one domain.
        return domainServiceQueryService.findDomainServiceByCodeLikeAndNameLikeAndDomainIdIs("%" + code + "%", "%" + name + "%", domainId);
    }

    @Override
    public List<com.ai.bmg.domain.model.DomainService> findAllDomainService() throws Exception {

        return domainServiceQueryService.findAllDomainService();
    }

    @Override
    public List<String> findDomainServiceCodeByAbilityId(Long abilityId) throws Exception {

        // Collects the ids of services used by the ability, then their codes, in the order the
        // service query returns them.
        List<AbilityUsedService> byAbilityId = abilityUsedServiceService.findByAbilityId(abilityId);
        List<Long> ids = new ArrayList<Long>();
        for (AbilityUsedService abilityUsedService : byAbilityId) {
            ids.add(abilityUsedService.getDomainServiceId());
        }
        List<com.ai.bmg.domain.model.DomainService> byDomainServiceIdIsIn = domainServiceQueryService.findByDomainServiceIdIsIn(ids);
        List<String> codes = new ArrayList<String>();
        for (com.ai.bmg.domain.model.DomainService domainService : byDomainServiceIdIsIn) {
            codes.add(domainService.getCode());

        }
        return codes;
    }

    @Override
    public List<Map> findDomainServiceByDomainServiceCode(String domainServiceCode) throws Exception {
        List<com.ai.bmg.domain.model.DomainService> domainServiceList;
        // Each service with the code becomes one plain map of its main fields; an empty query
        // result gives an empty list.
        domainServiceList = domainServiceQueryService.findByCode(domainServiceCode);
        List<Map> maps = new ArrayList<>();
        for(com.ai.bmg.domain.model.DomainService domainService : domainServiceList){
            Map ds = new HashMap<>();
            ds.put("domainServiceId",domainService.getDomainServiceId());
            ds.put("code",domainService.getCode());
            ds.put("name",domainService.getName());
            ds.put("domainClassInterfaceId",domainService.getDomainClassInterfaceId());
            ds.put("source",domainService.getSource());
            ds.put("description",domainService.getDescription());
            ds.put("parameterNames",domainService.getParameterNames());
            ds.put("tags",domainService.getTags());
            ds.put("domainId",domainService.getDomainId());
            maps.add(ds);
        }
        return maps;
    }

    @Override
    public Map findClassInterfacesByDomainClassInterfaceId(Long domainClassInterfaceId) throws Exception{
        // A missing interface gives an empty map rather than null.
        ClassInterface byId = classInterfaceQueryService.findById(domainClassInterfaceId);
        Map classInterface = new HashMap<>();
        if(byId!=null){
            classInterface.put("domainClassInterfaceId",byId.getDomainClassInterfaceId());
            classInterface.put("code",byId.getCode());
            classInterface.put("domainClassId",byId.getDomainClassId());
            classInterface.put("name",byId.getName());
            classInterface.put("outputType",byId.getOutputType());
            classInterface.put("parameters",byId.getParameters());
            classInterface.put("restType",byId.getRestType());
        }
        return classInterface;
    }

    /**
     * Two modes. With isEsb 1 the ESB query rows are enriched with interface code, name, return
     * type, CENTER_CODE for CSF rows and the domain's custom class name, domains being looked up
     * once per id. Otherwise domain services are listed, from all domains when domainId is -1, and
     * turned into rows; services with no interface id or a missing interface are skipped.
     */
    @Override
    public List<Map> findDomainServiceInfo(Long domainId, String code, String esbCode, String name, Integer isEsb) throws Exception {
        List<Map> mapList = new ArrayList<>();
        Long num = -1L;
        List<com.ai.bmg.domain.model.DomainService> domainServices = new ArrayList<>();
        if(null != isEsb && 1==isEsb){
            mapList = domainServiceQueryService.findESBDomainServiceByConditionWithoutBAO(domainId,code,esbCode,name);
            Map<Long, Domain> domainMap = new HashMap<>();
            // When a real domain id is given its domain is loaded up front; other domains are
            // loaded on first use and kept in domainMap.
            if(null!= domainId && -1!=domainId.intValue()){
                Domain d = domainService.findDomainById(domainId);
                domainMap.put(domainId,d);
            }
            if(CollectionUtils.isNotEmpty(mapList)){
                for(Map map : mapList){
                    Long _domainId = (Long)map.get("DOMAIN_ID");
                    Long domainClassInterfaceId = (Long)map.get("DOMAIN_CLASS_INTERFACE_ID");
                    String domainServiceCode = (String)map.get("SERVICE_CODE");
                    String servType = (String)map.get("SERV_TYPE");
                    ClassInterface classInterface = classInterfaceQueryService.findById(domainClassInterfaceId);
                    // A row whose interface is missing is not enriched but still stays in the
                    // returned list.
                    if(classInterface == null){
                        continue;
                    }
                    map.put("SRV_METHOD",classInterface.getCode());
                    map.put("SRV_INTERFACE",classInterface.getName());
                    if(classInterface.getOutputType()==null){
                        map.put("SRV_RETURN","");
                    }else{
                        // SRV_RETURN is the text before the first colon of outputType, e.g.
                        // java.util.Map:data gives java.util.Map; a value without a colon is used
                        // whole.
                        String[] split = classInterface.getOutputType().split(":");
                        String ret = split.length == 2 ? split[0] : split[0];
                        map.put("SRV_RETURN",ret);
                    }
                    if("CSF".equals(servType)){
                        // CENTER_CODE is the text before the first underscore of the service code,
                        // crm_OrderSV_query giving crm.
                        map.put("CENTER_CODE",domainServiceCode.split("_")[0]);
                    }
                    Domain d = null;
                    if (domainMap.containsKey(_domainId)){
                        d = domainMap.get(_domainId);
                    }else{
                        d = domainService.findDomainById(_domainId);
                        domainMap.put(_domainId,d);
                    }
                    map.put("CUSTOM_SERV_CLASS_NAME",d.getCustomServClassName()==null?"":d.getCustomServClassName());
                }
            }
            return mapList;
        }else{
            /**判断domainId是否为-1，是代表的是全部领域*/
            if (num.equals(domainId)){
                // num.equals is true only for a Long -1, so a null domainId takes the per-domain
                // branch.
                domainServices = domainServiceQueryService.findByCodeNotLikeAndCodeLikeAndNameLikeOrderByDoneDateDesc("BAO",code,name);
            }else{
                domainServices = domainServiceQueryService.findByDomainIdAndCodeNotLikeAndCodeLikeAndNameLikeOrderByDoneDateDesc(domainId,"BAO",code,name);
            }
            for (com.ai.bmg.domain.model.DomainService service : domainServices){
                /**跳过没有接口ID的数据，以免出现空指针异常*/
                if (service.getDomainClassInterfaceId()==null){
                    log.error("该条数据不符合规范,自动忽略 domainServiceId:"+service.getDomainServiceId());
                    continue;
                }
                ClassInterface classInterface = classInterfaceQueryService.findById(service.getDomainClassInterfaceId());
                if(classInterface == null){
                    continue;
                }
                Map map = new HashMap<>();
                map.put("SERVICE_ID",service.getDomainServiceId());
                map.put("SERVICE_NAME",service.getName());
                map.put("SERVICE_CODE",service.getCode());
                map.put("SRV_METHOD",classInterface.getCode());
                map.put("SRV_INTERFACE",classInterface.getName());
                if(classInterface.getOutputType()==null){
                    map.put("SRV_RETURN","");
                }else{
                    String[] split = classInterface.getOutputType().split(":");
                    String ret = split.length == 2 ? split[0] : split[0];
                    map.put("SRV_RETURN",ret);
                }
                if(service.getCode().split("_").length>0){
                    map.put("CENTER_CODE",service.getCode().split("_")[0]);
                    // The domain is loaded for every row here, without the cache used in the ESB
                    // branch.
                    Domain d = domainService.findDomainById(service.getDomainId());
                    map.put("CUSTOM_SERV_CLASS_NAME",d.getCustomServClassName()==null?"":d.getCustomServClassName());
                    mapList.add(map);
                }

            }
            return mapList;
        }
    }
    @Override
    public Map findDomainClassMapById(Long domainClassId) throws Exception {
        // A missing class gives an empty map.
        DomainClass domainClass = domainClassQueryService.findById(domainClassId);
        Map map = new HashMap();
        if(domainClass!=null){
            map.put("domainClassId",domainClass.getDomainClassId());
            map.put("code",domainClass.getCode());
            map.put("domainId",domainClass.getDomainId());
            map.put("name",domainClass.getName());
        }
        return map;
    }
    @Override
    public String findDomainServiceParamXml(String domainServiceCode)throws Exception  {
        // Returns the stored inout XML of the first service's class interface, or null when the
        // service or its interface is missing.
        List<com.ai.bmg.domain.model.DomainService> list = domainServiceQueryService.findByCode(domainServiceCode);
        if(CollectionUtils.isNotEmpty(list)){
            com.ai.bmg.domain.model.DomainService domainService = list.get(0);
            Long domainClassInterfaceId = domainService.getDomainClassInterfaceId();
            ClassInterface classInterface = classInterfaceQueryService.findById(domainClassInterfaceId);
            if(null != classInterface){
                String xml = classInterface.getInoutMapKey();
                return xml;
            }
        }
       return null;
    }

    /**
     * Imports domains, classes and class interfaces from Excel rows, each a Map with domain, class
     * and interface columns and a JSON parameters column. Rows are grouped by domain code and then
     * class code; existing domains and classes are reused by code and only interfaces and classes
     * with new codes are added. After a batch save, one domain service per interface is created or
     * updated by its code. Any exception marks the transaction rollback-only and its message is
     * returned.
     */
    @Override
    public Map importDomainExcel(List<Map> excelList) throws Exception {
        Map retMap = new HashMap();
        Date nowDate = new Date();
        retMap.put("RESULT_CODE","0");
        retMap.put("RESULT_MSG","执行失败！");
        //Domain/DomainClass/ClassInterface
        try {
            //domainCode->domainClassCode->行数据
            //第一个map按照domain维度分组成一个新的map
            Map<String, Map<String, List<Map>>> collect = excelList.stream().collect(Collectors.groupingBy(
                    map1 -> (String) map1.get("domainCode").toString(),
                    Collectors.groupingBy(map1 -> (String) map1.get("domainClassCode").toString()))
            );
            // The grouping above calls toString on domainCode and domainClassCode, so a row
            // missing either throws NullPointerException, which the catch below turns into a
            // failure result.
            List<Domain> domainList = new ArrayList<>();
            for (String domainkey:collect.keySet()){
                // These fields are overwritten by every row, so the domain takes its name, group,
                // artifact and interface type from the last row processed in the last class group.
                String domainCode="",domainName="",groupId="",artifactId="",interfaceType="";
                List<DomainClass> domainClasses = new ArrayList<>();
                //第二个map按照domainClass维度分组
                Map<String, List<Map>> firstMap = collect.get(domainkey);
                for (String domainClassKey:firstMap.keySet()){
                    String domainClassCode = "",domainClassName="";
                    List<ClassInterface> classInterfaces = new ArrayList<>();
                    List<Map> mapList = firstMap.get(domainClassKey);
                    for (Map map : mapList){
                        domainCode = map.get("domainCode").toString();
                        domainName = map.get("domainName").toString();
                        groupId = map.get("groupId").toString();
                        artifactId = map.get("artifactId").toString();
                        interfaceType = map.get("interfaceType").toString();
                        domainClassCode = map.get("domainClassCode").toString();
                        domainClassName = map.get("domainClassName").toString();
                        //classInterface
                        String classInterfaceCode = map.get("classInterfaceCode").toString();
                        String classInterfaceName = map.get("classInterfaceName").toString();
                        String parameterStr = map.get("parameters").toString();
                        //封装classInterface
                        ClassInterface classInterface = new ClassInterface();
                        classInterface.setCode(classInterfaceCode);
                        classInterface.setName(classInterfaceName);
                        classInterface.setDataStatus("1");
                        classInterface.setCreateDate(nowDate);
                        classInterface.setDoneDate(nowDate);
                        List<Map> inoutParamList = JSONObject.parseArray(parameterStr, Map.class);
                        if(CollectionUtils.isNotEmpty(inoutParamList)){
                            //拼接领域serverCode
                            String domainServiceCode = domainCode + "_" + domainClassCode + "_" + classInterfaceCode;
                            //拼接xml格式参数
                            StringBuilder xml = new StringBuilder();
                            xml.append("<root>");
                            xml.append("<children id='" +domainServiceCode+ "' isRoot='true'>");
                            for(Map inoutParam : inoutParamList){
                                //paramKey -> return或者 inparam
                                String paramKey = (String) inoutParam.get("paramKey");
                                if("return".equals(paramKey)){
                                    //处理返回参数,只需要获取根节点就可以了
                                    xml.append("<children id='return' type='java.util.Map'>");
                                    // Only the first child of "return" is written, with its type
                                    // stored as outputType; its own children are expanded by
                                    // buildParamXml, which also accepts a null list.
                                    List<Map> childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(inoutParam.get("children")), Map.class);
                                    if(CollectionUtils.isNotEmpty(childrens)){
                                        Map retFirstChild = childrens.get(0);
                                        String _paramName = (String) retFirstChild.get("paramName");
                                        String _paramKey = (String) retFirstChild.get("paramKey");
                                        String _paramType = (String) retFirstChild.get("paramType");
                                        xml.append("<children type='"+ _paramType +"' id='"+_paramKey+"' name='"+_paramName+"'>");
                                        classInterface.setOutputType(_paramType);
                                        List<Map> _childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(retFirstChild.get("children")), Map.class);
                                        buildParamXml(xml,_childrens);
                                        xml.append("</children>");
                                    }
                                    xml.append("</children>");
                                }else if("inparam".equals(paramKey)){
                                    xml.append("<children id='inparam'>");
                                    List<Map> childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(inoutParam.get("children")), Map.class);
                                    if(CollectionUtils.isNotEmpty(childrens)){
                                        // Input parameters use the same "type key" comma list as
                                        // inoutMapKeyXmlformat.
                                        buildParamXml(xml,childrens);
                                        StringBuilder parameters = new StringBuilder();
                                        for(Map children : childrens){
                                            String _paramType = (String) children.get("paramType");
                                            String _paramName = (String) children.get("paramName");
                                            String _paramKey = (String) children.get("paramKey");
                                            parameters.append(",").append(_paramType);
                                            parameters.append(" ").append(_paramKey);
                                        }
                                        classInterface.setParameters(parameters.substring(1));
                                    }
                                    xml.append("</children>");
                                }
                            }
                            xml.append("</children></root>");
                            //保存xml
                            classInterface.setInoutMapKey(xml.toString());
                        }
                        classInterfaces.add(classInterface);
                    }
                    //查询domainClassCode是否存在，不存在则创建domainClass
                    DomainClass domainClass = domainClassQueryService.findByCode(domainClassKey);
                    // The class was looked up by code across all domains.
                    if(null == domainClass){
                        //再创建
                        domainClass = new DomainClass();
                        domainClass.setCode(domainClassCode);
                        domainClass.setName(domainClassName);
                        domainClass.setDataStatus("1");
                        domainClass.setCreateDate(nowDate);
                        domainClass.setDoneDate(nowDate);
                        //关联classInterface
                        domainClass.setClassInterface(classInterfaces);
                    }else{
                        //已经有domainClass
                        List<ClassInterface> classInterfaceList = domainClass.getClassInterface();
                        // Existing interface codes are collected only to test presence; new
                        // interfaces whose code already exists on the class are dropped and the
                        // rest appended.
                        Map<String, Long> interfaceSameMap = new HashMap<>();
                        for(ClassInterface classInterface : classInterfaceList){
                            interfaceSameMap.put(classInterface.getCode(),classInterface.getDomainClassId());
                        }
                        // 过滤掉已经存在的ClassInterfaceCode
                        Iterator<ClassInterface> iterator = classInterfaces.iterator();
                        while (iterator.hasNext()) {
                            ClassInterface classInterface = iterator.next();
                            //然后在集合中进行查找
                            Long domainClassId1 = interfaceSameMap.get(classInterface.getCode());
                            if (domainClassId1 != null) {
                                // 过滤器，如果出现重复，则移除
                                iterator.remove();
                            }
                        }
                        classInterfaceList.addAll(classInterfaces);
                        domainClass.setClassInterface(classInterfaceList);
                    }
                    domainClasses.add(domainClass);
                }
                //查询domainCode是否存在，不存在则创建domain
                Domain domain = domainQueryService.findByCode(domainkey);
                if(null == domain){
                    if (CollectionUtils.isNotEmpty(domainClasses)){
                        for (DomainClass domainClass : domainClasses){
                            //如果domainClass的id不为空，则是错误数据，提前返回
                            if (domainClass.getDomainClassId() != null){
                                // A class that already has an id cannot be attached to a domain
                                // that is being created, so the call returns a failure before
                                // anything has been passed to a save call.
                                retMap.put("RESULT_MSG","该条数据是错误数据！领域类:<"+domainClass.getCode()+">存在，领域："
                                        +"<"+domainkey+">不存在!请确认！");
                                return  retMap;
                            }
                        }
                    }
                    //再创建
                    domain = new Domain();
                    domain.setCode(domainCode);
                    domain.setName(domainName);
                    domain.setGroupId(groupId);
                    domain.setArtifactId(artifactId);
                    domain.setDescription("Excel导入");
                    domain.setDataStatus("1");
                    domain.setCreateDate(nowDate);
                    domain.setDoneDate(nowDate);
                    //设置interfaceType，0-默认，1-rest，2-其他
                    if("0".equals(interfaceType)){
                        domain.setInterFaceType(Domain.InterFaceType.Default);
                    }else if("1".equals(interfaceType)){
                        domain.setInterFaceType(Domain.InterFaceType.Rest);
                    }else if("2".equals(interfaceType)){
                        domain.setInterFaceType(Domain.InterFaceType.Other);
                    }
                    domain.setDomainClassList(domainClasses);
                }else{
                    if (CollectionUtils.isNotEmpty(domainClasses)) {
                        for (DomainClass domainClass : domainClasses) {
                            //如果domainClassId和domainId非空，且领域id不相等，则是错误数据，提前返回
                            if (domainClass.getDomainClassId() != null && domainClass.getDomainId() != null
                                    && !domain.getDomainId().equals(domainClass.getDomainId())) {
                                // An existing class may only be merged into the domain it already
                                // belongs to.
                                retMap.put("RESULT_MSG", "该条数据是错误数据！领域类:<" + domainClass.getCode() + ">存在，领域："
                                        + "<" + domainkey + ">存在！但该领域类所属的领域ID：<" + domainClass.getDomainId()
                                        + ">和领域的ID：<" + domain.getDomainId() + ">不匹配!请确认！");
                                return  retMap;
                            }
                        }
                    }
                    //已经有domain，直接更新
                    List<DomainClass> domainClassList = domain.getDomainClassList();
                    // Same merge as for interfaces: classes whose code the domain already has are
                    // dropped from the new list and the rest appended.
                    Map<String, Long> classSameMap = new HashMap<>();
                    for(DomainClass domainClass : domainClassList){
                        classSameMap.put(domainClass.getCode(),domainClass.getDomainId());
                    }
                    // 过滤掉已经存在的DomainClassCode
                    Iterator<DomainClass> iterator = domainClasses.iterator();
                    while (iterator.hasNext()) {
                        DomainClass domainClass = iterator.next();
                        //然后在集合中进行查找
                        Long domainId = classSameMap.get(domainClass.getCode());
                        if (domainId != null) {
                            // 过滤器，如果出现重复，则移除
                            iterator.remove();
                        }
                    }
                    domainClassList.addAll(domainClasses);
                    domain.setDomainClassList(domainClassList);
                }
                domainList.add(domain);
            }

            // Domain and interface ids are read back from these same objects in the loop below.
            domainService.saveBatchDomain(domainList);
            //保存domainService对象，按code查询已存在的则更新
            List<com.ai.bmg.domain.model.DomainService> domainServiceList = new ArrayList<>();
            for (Domain domain : domainList){
                List<DomainClass> domainClassList = domain.getDomainClassList();
                for (DomainClass domainClass : domainClassList){
                    List<ClassInterface> classInterfaces = domainClass.getClassInterface();
                    for (ClassInterface classInterface : classInterfaces){
                        // The service code joins domain, full class and interface codes with
                        // underscores, e.g. crm_com.x.OrderSV_query; an existing service with that
                        // code is updated, else a new one is made.
                        String domainServiceCode = domain.getCode()+"_"+domainClass.getCode()+"_"+classInterface.getCode();
                        List<com.ai.bmg.domain.model.DomainService> theSameCode = domainServiceQueryService.findByCode(domainServiceCode);
                        com.ai.bmg.domain.model.DomainService domainService = null;
                        if (CollectionUtils.isEmpty(theSameCode)){
                            domainService = new com.ai.bmg.domain.model.DomainService();
                        }else{
                            domainService = theSameCode.get(0);
                        }
                        domainService.setCode(domainServiceCode);
                        domainService.setName(domainServiceCode);
                        domainService.setDomainId(domain.getDomainId());
                        domainService.setDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
                        domainService.setDescription("Excel导入");
                        domainService.setParameterNames(classInterface.getParameters());
                        domainService.setDataStatus("1");
                        // Create and done dates are set to now for updated services too.
                        domainService.setCreateDate(nowDate);
                        domainService.setDoneDate(nowDate);
                        domainServiceList.add(domainService);
                    }
                }
            }
            domainServiceService.saveBatchDomainService(domainServiceList);

            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","批量导入系统能力成功！");
        }catch (Exception e) {
            // The exception is swallowed, so the transaction is marked rollback-only here; without
            // this the writes made before the failure would be committed.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG",e.getMessage());
            return retMap;
        }
        return  retMap;
    }

    /**
     * 获取所有领域服务
     *
     * @return
     * @throws Exception
     */
    @Override
    public List<Map> listUnRelatedDomainService(String name) throws Exception {
        //先找到所有未被系统能力引用的领域下的所有服务,以及所有领域服务
        List<Map> maps = domainServiceQueryService.listUnRelatedDomainService(name);
        return maps;
    }

    /**
     * 通过领域code查询领域信息
     *
     * @param code
     * @return
     * @throws Exception
     */
    @Override
    public Map findDomainByDomainCode(String code) throws Exception {
        // Returns null for an unknown code, otherwise the domain's fields under snake_case keys.
        Domain domain = domainQueryService.findByCode(code);
        if (domain == null) {
            return null;
        }
        Map domainMap = new HashMap();
        domainMap.put("domain_id", domain.getDomainId());
        domainMap.put("code", domain.getCode());
        domainMap.put("description", domain.getDescription());
        domainMap.put("name", domain.getName());
        domainMap.put("source", domain.getSource());
        domainMap.put("group_id", domain.getGroupId());
        domainMap.put("artifact_id", domain.getArtifactId());
        domainMap.put("version", domain.getVersion());
        domainMap.put("jar_package_name", domain.getJarPackageName());
        domainMap.put("service_factory_type", domain.getServiceFactoryType());
        domainMap.put("custom_serv_class_name", domain.getCustomServClassName());
        domainMap.put("http_ip_port", domain.getHttpIpPort());
        return domainMap;
    }

    @Override
    public Map delVoidDomainService(String domainServiceCode) throws Exception {
        // Deletes the service, its class interface and its domain class, in that order, using ids
        // from one lookup by code. An unknown code gives RESULT_CODE "0"; any exception is caught,
        // the transaction marked rollback-only and the message returned.
        Map retMap = new HashMap();
        try {
            Map domainService = domainServiceQueryService.findVoidDomainServiceByCode(domainServiceCode);
            if (domainService.isEmpty()) {
                retMap.put("RESULT_CODE", "0");
                retMap.put("RESULT_MSG", " 该系统能力编码：<" + domainServiceCode + ">不存在，请确认！");
                return retMap;
            }
            Long domainServiceId = (Long) domainService.get("domainServiceId");
            Long domainClassInterfaceId = (Long) domainService.get("domainClassInterfaceId");
            Long domainClassId = (Long) domainService.get("domainClassId");
            domainServiceService.deleteById(domainServiceId);
            classInterfaceService.deleteById(domainClassInterfaceId);
            domainClassService.deleteById(domainClassId);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 删除成功! ");
        } catch (Exception e) {
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", e.getMessage());
        }
        return retMap;
    }

    /**
     * 根据扩展点ID查询扩展点扩展信息
     *
     * @param extensionId
     * @return
     * @throws Exception
     */
    @Override
    public Map queryExtensionInfo(Long extensionId) throws Exception {
        // The subtype is chosen by comparing getType() with the subclass names rather than by
        // instanceof; class and text fields replace null with an empty string, while enum values
        // are returned as the entity list.
        Map retMap = new HashMap();
        Extension extension = extensionQueryService.findExtension(extensionId);
        if (extension == null) {
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "该扩展点ID:<" + extensionId + ">不存在！请确认！");
            return retMap;
        }
        //判断扩展点的类型
        if ("ClassExtension".equals(extension.getType())) {
            retMap.put("defaultImplMethodName", ((ClassExtension) extension).getDefaultImplMethodName() == null ? ""
                    : ((ClassExtension) extension).getDefaultImplMethodName());
            retMap.put("defaultImplClass", ((ClassExtension) extension).getDefaultImplClass() == null ? ""
                    : ((ClassExtension) extension).getDefaultImplClass());
        } else if ("EnumExtension".equals(extension.getType())) {
            retMap.put("enumValueList", ((EnumExtension) extension).getEnumValueList());
        } else if ("TextExtension".equals(extension.getType())) {
            retMap.put("defaultText", ((TextExtension) extension).getDefaultText() == null ? ""
                    : ((TextExtension) extension).getDefaultText());
        }
        retMap.put("extensionId", extension.getExtensionId());
        retMap.put("type", extension.getType());
        retMap.put("code", extension.getCode());
        retMap.put("name", extension.getName());
        return retMap;
    }

    /**
     * 根据扩展点查询对应扩展接口列表
     *
     * @param extensionId
     * @return
     * @throws Exception
     */
    @Override
    public List<Map> queryBizExtImplInfo(Long extensionId) throws Exception {
        List<Map> bizList = extensionQueryService.findBizExtImplByExtensionId(extensionId);
        return bizList;
    }

    @Override
    public List<com.ai.bmg.domain.model.DomainService> findDomainServicesByDomainIds(String ids) throws Exception {
        // Same comma-separated id parsing as findDomainListByDomainIdIsIn.
        String[] strings = ids.split(",");
        List<Long> longList = new ArrayList<>();
        for (String s : strings) {
            longList.add(Long.valueOf(s));
        }
        return domainServiceQueryService.findByDomainIds(longList);
    }

    /**
     * @param json 将json格式的字符串解析成Map对象
     *             <li>json格式：{"name":"admin","retries":"3fff","testname":"ddd"}
     */
    public static Map<String, Object> parseJSON2Map(JSONObject json) {
        // Recursively copies a fastjson JSONObject into plain HashMaps: nested objects become
        // maps, arrays become lists of maps, and other values are kept. Array elements are cast to
        // JSONObject, so an array of plain values throws ClassCastException. Example:
        // {"a":{"b":1},"c":[{"d":2}]} gives a map with a holding {b=1} and c holding [{d=2}].
        Map<String, Object> map = new HashMap<String, Object>();
        //最外层解析
        for (Object k : json.keySet()) {
            Object v = json.get(k);
            //如果内层还是数组的话，继续解析
            if (v instanceof JSONArray) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                Iterator<Object> it = ((JSONArray) v).iterator();
                while (it.hasNext()) {
                    Object json2 = it.next();
                    list.add(parseJSON2Map((JSONObject) json2));
                }
                map.put(k.toString(), list);
            } else if (v instanceof JSONObject) {
                map.put(k.toString(), parseJSON2Map((JSONObject) v));
            } else {
                map.put(k.toString(), v);
            }
        }
        return map;
    }

    /**
     * 将Map对象进行转换List<Map>
     */
    public List<Map> map2List(Map map) {
        // Splits a map into a list of one-entry maps in the map's iteration order, e.g. {A=1, B=2}
        // gives [{A=1}, {B=2}]; keys are cast to String. This is the shape buildParamXml2 reads.
        List<Map> retList = new ArrayList<>();
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            Map<String, Object> map1 = new HashMap<>();
            String key = (String) iterator.next();
            Object object = map.get(key);
            map1.put(key, object);
            retList.add(map1);
        }
        return retList;
    }

    /**
     * 功能描述:根据子Map集合组装xml
     *
     * @param xml
     * @param childrens
     * @return void
     */
    private void buildParamXml2(StringBuilder xml, List<Map> childrens) throws Exception {
        // Writes XML for a list of one-entry maps as produced by map2List; only the first key of
        // each map is read. A List value is written as java.util.List and its elements, which must
        // be maps, are handled recursively; a Map value is written as java.util.Map and split with
        // map2List first; anything else is a java.lang.String leaf. The escaped key is used as
        // both id and name.
        if (CollectionUtils.isNotEmpty(childrens)) {
            for (Map children : childrens) {
                // 参数名
                Iterator iterator = children.keySet().iterator();
                // An empty child map makes iterator.next throw NoSuchElementException.
                String paramKey = (String) iterator.next();
                Object paramObject = children.get(paramKey);
                String xmlParamKey = StringEscapeUtils.escapeXml(paramKey);
                // 参数类型: List,Map,String
                if (paramObject instanceof List) {
                    xml.append("<children type='java.util.List' id='" + xmlParamKey + "' name='" + xmlParamKey + "'>");
                    buildParamXml2(xml, (List<Map>) paramObject);
                } else if (paramObject instanceof Map) {
                    xml.append("<children type='java.util.Map' id='" + xmlParamKey + "' name='" + xmlParamKey + "'>");
                    buildParamXml2(xml, map2List((Map) paramObject));
                } else {
                    xml.append("<children type='java.lang.String' id='" + xmlParamKey + "' name='" + xmlParamKey + "'>");
                }
                xml.append("</children>");
            }
        }

    }

    /**
     * 功能描述:修改接口参数
     *
     * @param domainServiceId
     * @param jsonObject      <li>
     *                        jsonObject：{"INOUT_MAP_KEY":[{"paramKey": "return","paramType": "java.util.List","children": [{"paramType": "String","paramKey": "CHILDREN_COLUMN"}]},
     *                        {"paramKey": "0","paramType": "java.util.List","children": [{"paramType": "String","paramKey": "AREA_CODE"},
     *                        {"paramType": "java.util.Map","paramKey": "0","children": [{"paramType": "String","paramKey": "MAX_LEVEL"},
     *                        {"paramType": "String","paramKey": "YEAR"},{"paramType": "String","paramKey": "MONTH"},{"paramType": "String","paramKey": "DAY"}]}]}]}
     *                        </il>
     * @return java.util.Map
     */
    @Override
    public Map modParameters(Long domainServiceId, JSONObject jsonObject) throws Exception {
        // Rewrites the inout XML of a service's class interface from INOUT_MAP_KEY. The first
        // entry decides the format: without paramKey, entries carry REQ_PARAM and RSP_PARAM
        // objects whose BUSI_INFO content is turned into XML via parseJSON2Map, map2List and
        // buildParamXml2; with paramKey the return and inparam format of inoutMapKeyXmlformat is
        // used. Without INOUT_MAP_KEY only the done date changes. Errors come back as RESULT_CODE
        // "0" messages, and this catch block does not mark the transaction rollback-only.
        Map retMap = new HashMap();
        Date nowDate = new Date();
        retMap.put("RESULT_CODE", "0");
        retMap.put("RESULT_MSG", "执行失败！");
        try {
            com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(domainServiceId);
            if (null == domainService) {
                retMap.put("RESULT_MSG", "该系统能力ID:<" + domainServiceId + ">不存在！请确认！");
                return retMap;
            }
            Long classInterfaceId = domainService.getDomainClassInterfaceId();
            ClassInterface classInterface = classInterfaceQueryService.findById(classInterfaceId);
            if (null == classInterface) {
                retMap.put("RESULT_MSG", "该系统能力ID:<" + domainServiceId + ">对应的领域类接口不存在！数据存在错误！请确认！");
                return retMap;
            }
            String domainServiceCode = domainService.getCode();//领域服务缩写（编码）
            if (jsonObject.containsKey("INOUT_MAP_KEY")) {//报文参数存在判断
                // INOUT_MAP_KEY[]
                List<Map> inoutParamList = JSONObject.parseArray(jsonObject.getString("INOUT_MAP_KEY"), Map.class);
                if (CollectionUtils.isNotEmpty(inoutParamList)) {
                    Map paramMap = inoutParamList.get(0);
                    if (!paramMap.containsKey("paramKey")) {
                        if (!paramMap.containsKey("REQ_PARAM")) {
                            retMap.put("RESULT_MSG", "该报文格式缺少key值：<'REQ_PARAM'>,<'RSP_PARAM'>,报文如下：<" + jsonObject.toJSONString() + ">请确认！");
                            return retMap;
                        }
                        StringBuilder xml = new StringBuilder();
                        xml.append("<root>");
                        xml.append("<children id='" + StringEscapeUtils.escapeXml(domainServiceCode) + "' isRoot='true'>");
                        for (Map inoutParam : inoutParamList) {
                            if (inoutParam.containsKey("REQ_PARAM")) {
                                JSONObject reqParam = (JSONObject) inoutParam.get("REQ_PARAM");
                                if (!reqParam.containsKey("BUSI_INFO")) {
                                    retMap.put("RESULT_MSG", "该报文入参格式缺少key值：<'BUSI_INFO'>,报文如下：<" + jsonObject.toJSONString() + ">请确认！");
                                    return retMap;
                                }
                                JSONObject inparamJson = (JSONObject) reqParam.get("BUSI_INFO");
                                List<Map> inParamList = new ArrayList<>();
                                inParamList = map2List(parseJSON2Map(inparamJson));
                                //入参
                                xml.append("<children id='inparam' type='java.util.Map'>");
                                if (CollectionUtils.isNotEmpty(inParamList)) {
                                    xml.append("<children type='java.util.Map' id='BUSI_INFO' name='BUSI_INFO'>");
                                    buildParamXml2(xml, inParamList);
                                    xml.append("</children>");
                                    // In this format parameters is set to java.util.Map, and on
                                    // the response side outputType too, whatever fields BUSI_INFO
                                    // holds.
                                    classInterface.setParameters("java.util.Map");
                                }
                                xml.append("</children>");
                            } else if (inoutParam.containsKey("RSP_PARAM")) {
                                JSONObject rsqParam = (JSONObject) inoutParam.get("RSP_PARAM");
                                if (!rsqParam.containsKey("BUSI_INFO")) {
                                    retMap.put("RESULT_MSG", "该报文出参格式缺少key值：<'BUSI_INFO'>,报文如下：<" + jsonObject.toJSONString() + ">请确认！");
                                    return retMap;
                                }
                                JSONObject outparamJson = (JSONObject) rsqParam.get("BUSI_INFO");
                                List<Map> outParamList = new ArrayList<>();
                                outParamList = map2List(parseJSON2Map(outparamJson));
                                //出参
                                xml.append("<children id='return' type='java.util.Map'>");
                                if (CollectionUtils.isNotEmpty(outParamList)) {
                                    xml.append("<children type='java.util.Map' id='BUSI_INFO' name='BUSI_INFO'>");
                                    buildParamXml2(xml, outParamList);
                                    xml.append("</children>");
                                    classInterface.setOutputType("java.util.Map");
                                }
                                xml.append("</children>");
                            }
                        }
                        xml.append("</children></root>");
                        classInterface.setInoutMapKey(xml.toString());
                    } else {
                        StringBuilder xml = new StringBuilder();
                        xml.append("<root>");
                        xml.append("<children id='" + StringEscapeUtils.escapeXml(domainServiceCode) + "' isRoot='true'>");
                        for (Map inoutParam : inoutParamList) {
                            String paramKey = (String) inoutParam.get("paramKey");
                            // return
                            if ("return".equals(paramKey)) {
                                xml.append("<children id='return'>");
                                // 过滤出return的参数
                                // children[]
                                List<Map> childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(inoutParam.get("children")), Map.class);
                                if (CollectionUtils.isNotEmpty(childrens)) {
                                    buildParamXml(xml, childrens);
                                }
                                xml.append("</children>");
                            }
                            // inparam
                            else if ("inparam".equals(paramKey)) {
                                xml.append("<children id='inparam'>");
                                List<Map> childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(inoutParam.get("children")), Map.class);
                                if (CollectionUtils.isNotEmpty(childrens)) {
                                    buildParamXml(xml, childrens);
                                    StringBuilder parameters = new StringBuilder();
                                    for (Map children : childrens) {
                                        String _paramType = (String) children.get("paramType");
                                        String _paramKey = (String) children.get("paramKey");
                                        parameters.append(",").append(_paramType);
                                        parameters.append(" ").append(_paramKey);
                                    }
                                    classInterface.setParameters(parameters.substring(1));
                                }
                                xml.append("</children>");
                            }
                        }
                        xml.append("</children></root>");
                        classInterface.setInoutMapKey(xml.toString());
                    }
                }
            }
            classInterface.setDoneDate(nowDate);
            classInterfaceService.saveClassInterface(classInterface);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "执行成功！");
        } catch (Exception e) {
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", e.getMessage());
        }
        return retMap;
    }

    /**
     * 功能描述:查询接口参数
     *
     * @param domainServiceId
     * @return java.util.Map
     */
    @Override
    public Map queryParameters(Long domainServiceId, String domainServiceCode) throws Exception {
        // Finds the service by id, or by code when no id is given, and returns its class
        // interface's fields with the stored XML turned into a JSON array by
        // domainRepositoryCustom.parametersXmlformat, under INOUT_MAP_KEY, the key modParameters
        // reads.
        Map retMap = new HashMap();
        com.ai.bmg.domain.model.DomainService domainService = null;
        if (null != domainServiceId) {
            domainService = domainServiceQueryService.findDomainService(domainServiceId);
        } else if (StringUtils.isNotEmpty(domainServiceCode)) {
            List<com.ai.bmg.domain.model.DomainService> list = domainServiceQueryService.findByCode(domainServiceCode);
            domainService = CollectionUtils.isNotEmpty(list) ? list.get(0) : null;
        }
        if (null == domainService) {
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "该系统能力ID:<" + domainServiceId + ">不存在！请确认！");
            return retMap;
        }
        Long classInterfaceId = domainService.getDomainClassInterfaceId();//领域类接口ID
        ClassInterface classInterface = classInterfaceQueryService.findById(classInterfaceId);
        if (null == classInterface) {
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "该系统能力ID:<" + domainServiceId + ">对应的领域类接口不存在！数据存在错误！请确认！");
            return retMap;
        }
        String inoutMapKey = classInterface.getInoutMapKey();
        JSONArray paramArr = domainRepositoryCustom.parametersXmlformat(inoutMapKey);
        retMap.put("domainClassInterfaceId", classInterface.getDomainClassInterfaceId());
        retMap.put("domainClassId", classInterface.getDomainClassId());
        retMap.put("code", classInterface.getCode());
        retMap.put("name", classInterface.getName());
        retMap.put("dataStatus", classInterface.getDataStatus());
        retMap.put("INOUT_MAP_KEY", paramArr);
        return retMap;
    }

    /**
     * Appends the running TOPO_SEQ to each node's id in pre-order, root first, then each child
     * subtree in list order. Example: root domainService_5 becomes domainService_50, its first
     * ability ability_3 becomes ability_31, and that ability's first scenario takes the suffix 2.
     * A node without an id gets the empty-string default before the suffix.
     */
    private void addSeqToTree(Map curNode) {
        curNode.put("id", MapUtil.getString(curNode, "id", "") + TOPO_SEQ++);

        if (curNode.containsKey("children")) {
            List<Map> children = (List<Map>) curNode.get("children");

            for (Map child : children) {
                addSeqToTree(child);
            }
        }
    }


    /**
     * Builds a topology tree for one domain service: the abilities that use it, the scenarios
     * using each ability and the tenants using each scenario, each node holding id, topic,
     * background colour and children. The service node gets a children key only when abilities
     * exist, while ability and scenario nodes always get one, possibly empty. Node ids are
     * prefixed by kind and then numbered by addSeqToTree.
     */
    @Override
    public Map getDomainServiceToPo(Long domainServiceId) throws Exception {
        Map retMap = new HashMap();
        com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(domainServiceId);
        if(null == domainService){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","该系统能力ID:<"+domainServiceId+">不存在！请确认！");
            return retMap;
        }
        retMap.put("id","domainService_"+domainService.getDomainServiceId());
        retMap.put("topic",domainService.getName());

        List<Ability> abilityList = abilityQueryService.findAbilityUsedByDomainServiceId(domainServiceId);
        if (CollectionUtils.isNotEmpty(abilityList)) {
            List<Map> abilities = new ArrayList();
            for (Ability ability : abilityList) {
                Map abilityMap = new HashMap();
                abilityMap.put("id","ability_"+ability.getAbilityId());
                abilityMap.put("topic",ability.getName());
                abilityMap.put("background-color",TOPO_COLORS[0]);
                List<Map> scenarios = new ArrayList();
                List<Scenario> scenarioList  = scenarioQueryService.findScenarioUsedByAbilityId(ability.getAbilityId());
                if(CollectionUtils.isNotEmpty(scenarioList)){
                    for (Scenario scenario : scenarioList) {
                        Map scenarioMap = new HashMap();
                        scenarioMap.put("id","scenario_"+scenario.getScenarioId());
                        scenarioMap.put("topic",scenario.getName());
                        scenarioMap.put("background-color",TOPO_COLORS[1]);
                        List<Map> tenants = new ArrayList();
                        List<Tenant> tenantList = tenantQueryService.findTenantUsedByScenarioId(scenario.getScenarioId());
                        if (CollectionUtils.isNotEmpty(tenantList)) {
                            for (Tenant tenant : tenantList) {
                                Map tenantMap = new HashMap();
                                tenantMap.put("id","tenant_"+tenant.getTenantId());
                                tenantMap.put("topic",tenant.getName());
                                tenantMap.put("background-color",TOPO_COLORS[2]);
                                tenants.add(tenantMap);
                            }

                        }
                        scenarioMap.put("children",tenants);
                        scenarios.add(scenarioMap);
                    }
                }
                abilityMap.put("children",scenarios);
                abilities.add(abilityMap);
            }
            retMap.put("children",abilities);
        }
        //重置序号后为树的各节点编号
        TOPO_SEQ = 0;
        addSeqToTree(retMap);
        return retMap;
    }


    @Override
    public List<com.ai.bmg.domain.model.DomainService> getDomainServiceList(List<Long> domainServiceIds) throws Exception {
        return domainServiceQueryService.findByDomainServiceIdIsIn(domainServiceIds);
    }

    /**
     * Describes how to call a domain service: the domain's interface type code always, and for
     * type 1 also the HTTP address, the rest type and the mapping paths taken from the domain
     * class code and the class interface code. A missing service, domain or interface raises
     * 600122, 600017 or 600123.
     */
    @Override
    public Map getDomainServiceType(String domainServiceCode) throws Exception {
        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByCode(domainServiceCode);
        if(CollectionUtils.isEmpty(domainServiceList)){
            log.error("DomainSVImpl.getDomainServiceType--{}根据系统能力编码"+domainServiceCode+"查询结果为空!");
            Map param = new HashMap();
            param.put("code",domainServiceCode);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600122, param);
        }
        com.ai.bmg.domain.model.DomainService domainService = domainServiceList.get(0);
        Long domainId = domainService.getDomainId();
        Domain domain = domainQueryService.findDomain(domainId);
        if(null == domain){
            log.error("DomainSVImpl.getDomainServiceType--{}根据领域ID"+domainId+"查询结果为空!");
            Map param = new HashMap();
            param.put("ID",domainId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600017, param);
        }
        Map retMap = new HashMap();
        // interfaceType is the code of the domain's InterFaceType; only the value 1 adds the HTTP
        // fields.
        int interfaceType = domain.getInterFaceType().getCode();
        retMap.put("interfaceType",interfaceType);
        retMap.put("domainServiceCode",domainServiceCode);
        //如果是http服务
        if(1==interfaceType){
            retMap.put("httpIpPort",domain.getHttpIpPort());
            Long httpCallClassInterfaceId = domainService.getHttpCallClassInterfaceId();
            ClassInterface classInterface = null;
            //优先用系统能力表的httpCallClassInterfaceId找类接口信息，若为空再用系统能力表的domainClassInterfaceId作为兜底
            if(httpCallClassInterfaceId!=null) {
                classInterface = classInterfaceQueryService.findById(httpCallClassInterfaceId);
            }else{
                classInterface = classInterfaceQueryService.findById(domainService.getDomainClassInterfaceId());
            }
            if(null == classInterface){
                log.error("DomainSVImpl.getDomainServiceType--{}当前系统能力"+domainServiceCode+"对应的领域类接口信息为空!");
                Map param = new HashMap();
                param.put("code",domainServiceCode);
                AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600123, param);
            }
            DomainClass domainClass = domainClassQueryService.findById(classInterface.getDomainClassId());
            String restType = classInterface.getRestType();
            retMap.put("restType",restType);
            retMap.put("controllerMapPath",domainClass.getCode());
            retMap.put("methodMapPath",classInterface.getCode());
        }
        return retMap;
    }

    /**
     * Sets a service's status from input: 0 gives InActive, 1 Active and any other value
     * UnApproved. Only the value 2 also creates an Approval record in UnApproved, unread state
     * carrying the approver, notes and service id; for example status 5 gives UnApproved with no
     * approval record.
     */
    @Override
    public Map changeDomainServiceStatus(Map input) throws Exception {
        Long domainServiceId= ObjectUtils.getLongByObj(input.get("domainServiceId"));
        Map retMap = new HashMap();
        if(null == domainServiceId){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","该系统能力ID:<"+domainServiceId+">传入为空！请确认！");
            return retMap;
        }
        List<Long> domainServiceIds = new ArrayList<>();
        domainServiceIds.add(domainServiceId);
        List<com.ai.bmg.domain.model.DomainService> domainServices = domainServiceQueryService.findByDomainServiceIdIsIn(domainServiceIds);
        if(null==domainServices || domainServices.size()==0){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","该系统能力ID:<"+domainServiceId+">不存在！请确认！");
            return retMap;
        }
        Integer status = ObjectUtils.getIntegerByObj(input.get("status"));
        String userId = ObjectUtils.getStringByObj(input.get("userId"));
        String approvalOpId = ObjectUtils.getStringByObj(input.get("approvalOpId"));
        String desc = ObjectUtils.getStringByObj(input.get("desc"));
        //  0-未激活  1-激活  2-待审批
        com.ai.bmg.domain.model.DomainService.STATUS status1 = (0==status)?com.ai.bmg.domain.model.DomainService.STATUS.InActive:
                (1==status)?com.ai.bmg.domain.model.DomainService.STATUS.Active: com.ai.bmg.domain.model.DomainService.STATUS.UnApproved;
        domainServices.get(0).setStatus(status1);
        domainServices.get(0).setDoneDate(new Date());
        domainServices.get(0).setDoneDate(new Date());
        domainServices.get(0).setOpId(userId);
        domainServiceService.saveDomainService(domainServices.get(0));

        if(2==status) {
            Approval approval = new Approval();
            approval.setState(Approval.STATE.UnApproved);
            approval.setIsReadResult(Approval.IS_READ_RESULT.UnRead);
            approval.setApprovalOpId(approvalOpId);
            approval.setApprovalNotes(desc);
            approval.setOpId(userId);
            approval.setCreateOpId(userId);
            approval.setBizObjectId(String.valueOf(domainServiceId));
            approval.setContent("系统服务能力创建申请");
            approval.setCreateDate(new Date());
            approval.setDoneDate(new Date());
            approval.setDataStatus("1");
            approval.setBizObjectType("domainServiceOnlineApply");
            approvalService.saveApproval(approval);
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","操作成功");
        return retMap;
    }


    @Override
    public List<Map> getBmgDomainService() throws Exception {
        return domainServiceQueryService.findAllDomainServiceInfoToRedis();
    }

    /**
     * Builds ESB lookup entries: services of Default interface type are collected, their ESB codes
     * are fetched in chunks of at most 1000 codes per query, and each ESB code becomes a one-entry
     * map from the code to a map holding the service's custom class name.
     */
    @Override
    public List<Map> getBmgDomainServiceEsb() throws Exception {
        List<Map> retList = new ArrayList<>();
        List<Map> domainServices = domainServiceQueryService.findAllEsbServiceInfoToRedis();
        //筛选interfaceType为Default的数据
        List<String> serviceCodeList = new ArrayList<>();
        Map<String,String> serviceCodeMap = new HashMap<>();
        if(CollectionUtils.isNotEmpty(domainServices)){
            for(Map domainServiceMap:domainServices){
                // interfaceType, domainServiceCode and customServClassName must be non-null in
                // every row, since toString is called on them.
                if("Default".equals(domainServiceMap.get("interfaceType").toString())){
                    serviceCodeList.add(domainServiceMap.get("domainServiceCode").toString());
                    serviceCodeMap.put(domainServiceMap.get("domainServiceCode").toString(),domainServiceMap.get("customServClassName").toString());
                }
            }
            //查找ESB参数数据
            int size = serviceCodeList.size();
            int index = 0;
            // index is the number of chunks, size divided by 1000 rounded up: 2500 codes give 3
            // chunks, [0,1000), [1000,2000) and [2000,2500); 0 codes give no query.
            if(size%1000==0){
                index = size / 1000;
            }else{
                index = size / 1000 + 1;
            }
            List<Map> allEsbCodes = new ArrayList<>();
            for(int i = 0;i < index;i++){
                List<String> serviceCodes = serviceCodeList.subList(i * 1000,(i + 1) * 1000 > size ? size : (i + 1) * 1000);
                List<Map> esbCodes = domainServiceQueryService.findEsbCodeByDomainServiceCodeIn(serviceCodes);
                allEsbCodes.addAll(esbCodes);
            }

            if(CollectionUtils.isNotEmpty(allEsbCodes)){
                for(Map esbCodeMap:allEsbCodes){
                    Map<String,Map> retMap = new HashMap<>();
                    Map esbServiceInfo = new HashMap();
                    esbServiceInfo.put("customServClassName",serviceCodeMap.get(esbCodeMap.get("domainServiceCode").toString()).toString());
                    retMap.put(esbCodeMap.get("esbCode").toString(),esbServiceInfo);
                    retList.add(retMap);
                }
            }
        }
        return retList;
    }

    @Override
    public List<Extension> getBmgExtension() throws Exception {
        return extensionQueryService.findByDataStatus("1");
    }

    @Override
    public List<BizIdentifier> getBmgBizIdentifyCodeExtension() throws Exception {
        return bizIdentifierQueryService.findByDataStatusOfBizIdentifier("1");
    }

    /**
     * Creates the service named by voidDomainServiceCode together with its own class and
     * interface, or refreshes the interface XML of an existing one. On first build the interface
     * gets XML from inoutMapKeyXmlformat, the class is added to the domain, the domain is saved
     * and the service is created on the saved class's first interface. When a service with the
     * code exists, its interface XML is regenerated from the first interface entry and saved.
     */
    @Override
    public Map operateVoidDomainService(Map map) throws Exception {
        Map retMap = new HashMap();
        Long domainId = ObjectUtils.getLongByObj(map.get("domainId"));//  所属领域ID
        String voidDomainServiceCode = ObjectUtils.getStringByObj(map.get("voidDomainServiceCode"));//  虚服务能力编码
        //  失效时间为2099-12-31 23:59:59
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2099,11,31,23,59,59);
        Date endTime = calendar.getTime();
        Date nowTime = new Date();
        List<Map> domainClassList = JSONObject.parseArray(ObjectUtils.getStringByObj(map.get("domainClassList")),Map.class);
        Domain domain = domainQueryService.findDomain(domainId);
        com.ai.bmg.domain.model.DomainService voidDomainService = null;
        List<com.ai.bmg.domain.model.DomainService> sameVoidServiceCode = domainServiceQueryService.findByCode(voidDomainServiceCode);
        //  首次构建虚服务时
        if(!CollectionUtils.isNotEmpty(sameVoidServiceCode)){
            // The negated isNotEmpty means no service has this code yet, so this branch builds
            // everything.
            DomainClass domainClass = null;
            String voidDomainClassCode = null;
            // Only domainClassList.get(0) and its first interface entry are read; further entries
            // are ignored.
            if(CollectionUtils.isNotEmpty(domainClassList)){
                Map domainClassMap = domainClassList.get(0);
                voidDomainClassCode = ObjectUtils.getStringByObj(domainClassMap.get("code"));// 虚服务类编码
                String voidDomainClassName = ObjectUtils.getStringByObj(domainClassMap.get("name"));// 虚服务类名
                List<Map> classInterfaceList = JSONObject.parseArray(ObjectUtils.getStringByObj(domainClassMap.get("classInterface")),Map.class);
                List<ClassInterface> classInterfaces = new ArrayList<>();
                if(CollectionUtils.isNotEmpty(classInterfaceList)) {
                    Map classInterfaceMap = classInterfaceList.get(0);
                    String voidClassInterfaceCode = ObjectUtils.getStringByObj(classInterfaceMap.get("code"));// 虚服务接口编码
                    String voidClassInterfaceName = ObjectUtils.getStringByObj(classInterfaceMap.get("name"));// 虚服务接口名
                    ClassInterface classInterface = new ClassInterface();
                    classInterface = inoutMapKeyXmlformat(classInterface,ObjectUtils.getStringByObj(classInterfaceMap.get("INOUT_MAP_KEY")), voidDomainServiceCode);
                    classInterface.setCode(voidClassInterfaceCode);
                    classInterface.setName(voidClassInterfaceName);
                    classInterface.setDataStatus("1");
                    classInterface.setCreateDate(nowTime);
                    classInterface.setValidDate(nowTime);
                    classInterface.setDoneDate(nowTime);
                    classInterface.setExpireDate(endTime);
                    classInterfaces.add(classInterface);
                }
                domainClass = new DomainClass();
                domainClass.setCode(voidDomainClassCode);
                domainClass.setName(voidDomainClassName);
                domainClass.setDataStatus("1");
                domainClass.setCreateDate(nowTime);
                domainClass.setValidDate(nowTime);
                domainClass.setDoneDate(nowTime);
                domainClass.setExpireDate(endTime);
                domainClass.setClassInterface(classInterfaces);
            }
            List<DomainClass> domainClasses = domain.getDomainClassList();
            domainClasses.add(domainClass);
            domain.setDomainClassList(domainClasses);
            domainService.saveDomain(domain);
            voidDomainService = new com.ai.bmg.domain.model.DomainService();
            voidDomainService.setDomainId(domainId);
            voidDomainService.setCode(voidDomainServiceCode);
            voidDomainService.setName(voidDomainServiceCode);
            voidDomainService.setDataStatus("1");
            voidDomainService.setDescription("服务流的目标服务");
            voidDomainService.setCreateDate(nowTime);
            voidDomainService.setValidDate(nowTime);
            voidDomainService.setDoneDate(nowTime);
            voidDomainService.setExpireDate(endTime);
            // The service's interface id is taken from the domain's own class list after
            // saveDomain, so it depends on the save leaving ids on those objects; the class is
            // found by code and its first interface used.
            List<DomainClass> retDomainClassList = domain.getDomainClassList();
            for(DomainClass domainClass1 : retDomainClassList){
                if(voidDomainClassCode.equals(domainClass1.getCode())){
                    List<ClassInterface> classInterfaces = domainClass1.getClassInterface();
                    ClassInterface classInterface = classInterfaces.get(0);
                    voidDomainService.setDomainClassInterfaceId(classInterface.getDomainClassInterfaceId());
                    break;
                }
            }
            domainServiceService.saveDomainService(voidDomainService);
        }
        //  当虚服务已经存在
        else{
            // For an existing service only the XML of its current interface changes; class and
            // interface codes and names in the request are not applied.
            ClassInterface retClassInterface = classInterfaceQueryService.findById(sameVoidServiceCode.get(0).getDomainClassInterfaceId());
            if(CollectionUtils.isNotEmpty(domainClassList)){
                Map domainClassMap = domainClassList.get(0);
                List<Map> classInterfaceList = JSONObject.parseArray(ObjectUtils.getStringByObj(domainClassMap.get("classInterface")),Map.class);
                if(CollectionUtils.isNotEmpty(classInterfaceList)) {
                    Map classInterfaceMap = classInterfaceList.get(0);
                    retClassInterface = inoutMapKeyXmlformat(retClassInterface,ObjectUtils.getStringByObj(classInterfaceMap.get("INOUT_MAP_KEY")), voidDomainServiceCode);
                    classInterfaceService.saveClassInterface(retClassInterface);
                }
            }
        }
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG"," 新增虚服务成功! ");
        return retMap;
    }

}
