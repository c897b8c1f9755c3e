package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.bmgwebboot.service.interfaces.IAbilitySV;
import com.ai.bmg.bmgwebboot.service.interfaces.IDomainSV;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.domain.model.ClassExtension;
import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.DomainImportLog;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.EnumValue;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.domain.service.DomainClassQueryService;
import com.ai.bmg.domain.service.DomainClassService;
import com.ai.bmg.domain.service.DomainImportLogQueryService;
import com.ai.bmg.domain.service.DomainImportLogService;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.DomainServiceService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.extension.scanner.bean.DomainBean;
import com.ai.bmg.extension.scanner.bean.DomainInfoBean;
import com.ai.bmg.extension.scanner.bean.ExtensionBean;
import com.ai.bmg.extension.scanner.bean.ExtensionEnumBean;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DomainSVImpl implements IDomainSV {

    @Autowired
    private IAbilitySV iAbilitySV;
    @Autowired
    private DomainServiceQueryService domainServiceQueryService;
    @Autowired
    private DomainServiceService domainServiceService;
    @Autowired
    private ExtensionQueryService extensionQueryService;
    @Autowired
    private DomainImportLogService domainImportLogService;
    @Autowired
    private DomainImportLogQueryService domainImportLogQueryService;
    @Autowired
    private SaveAndRefreshRedis saveAndRefreshRedis;
    @Autowired
    private DomainClassQueryService domainClassQueryService;
    @Autowired
    private DomainClassService domainClassService;
    @Autowired
    private DomainService domainService;
    @Autowired
    private DomainQueryService domainQueryService;

    /**
     * 保存业务域信息
     *
     * @param domainBeanList
     * @return
     */
    @Override
    public Map saveScanToDomainInfo(List<DomainBean> domainBeanList) throws Exception {
        List<Long> domainIds = new ArrayList<>();
        //初始化结束有效时间
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2099, 11, 31, 23, 59, 59);
        Date endTime = calendar.getTime();
        Date nowTime = new Date();
        for (DomainBean aDomainBean : domainBeanList) {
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
                for (ExtensionBean extensionBean : aDomainBean.getExtensionList()) {
                    String domainCode = extensionBean.getDomainInfoBean().getDomainCode();
                    if (domainString.equals(domainCode)) {
                        //判断有没同名的域
                        Domain domain =  domainQueryService.findByCode(domainCode);
                        List<AbilityUsedService> abilityUsedServiceList=iAbilitySV.queryAbilityUsedService(((com.ai.bmg.domain.model.DomainService) domainServiceQueryService.findByCode(extensionBean.getServiceCode()).get(0)).getDomainServiceId());
                        if(null!=abilityUsedServiceList && abilityUsedServiceList.size()>0){
                            Map map = new HashMap();
                            map.put("domainName", extensionBean.getDirName());
                            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603011, map);
                        }
                        int version = 0;
                        if (null != domain) {
                            //先删除之前的信息
                            domainClassService.deleteEnumValuesByDomainId(domain.getDomainId());
                            domainClassService.deleteExtensionByDomainId(domain.getDomainId());
                            domainClassService.deleteDomainServicesByDomainId(domain.getDomainId());
                            domainClassService.deleteClassInterfacesByDomainId(domain.getDomainId());
                            domainClassService.deleteDomainClassByDomainId(domain.getDomainId());
                            //检查上一次的来源，如果来源不是自动导入的话就不给覆盖
                            String sVersion = domain.getVersion();
                            if (StringUtils.isBlank(sVersion)) {
                                version = 0;
                            } else {
                                version = Integer.parseInt(sVersion);
                            }
                            version++;
                            domain.setVersion(String.valueOf(version));
                            if (domain.getSource() == 0) {
                                // 在自动导入前,业务能力域已存在,但来源不是工程扫描的异常
                                Map map = new HashMap();
                                AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603001, map);
                            }
                        } else {
                            domain = new Domain();
                            domain.setVersion(String.valueOf(version));
                            domain.setName(domainCode);
                            domain.setCode(domainCode);
                        }
                        domain.setSource(1L);
                        domain.setJarPackageName(extensionBean.getDomainInfoBean().getDirName());
                        domain.setState(Domain.State.Active);
                        domain.setDataStatus("1");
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
                for (String domainClassString : stringHashSet) {
                    for (ExtensionBean extensionBean : extensionBeanList) {
                        String classPath = extensionBean.getClassPath();
                        if (domainClassString.equals(classPath)) {
                            DomainClass domainClass = new DomainClass();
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
                domain.getDomainClassList().clear();
                domain.getDomainClassList().addAll(domainClassList);
                for (DomainClass domainClass : domain.getDomainClassList()) {
                    List<ExtensionBean> extensionBeans = new ArrayList<>();
                    for (ExtensionBean extensionBean : aDomainBean.getExtensionList()) {
                        if (domainClass.getCode().equals(extensionBean.getClassPath())) {
                            extensionBeans.add(extensionBean);
                        }
                    }
                    List<ClassInterface> classInterfaceList = new ArrayList<>();
                    for (String classInterfaceString : stringSet) {
                        for (ExtensionBean extensionBean : extensionBeans) {
                            String serviceCode = extensionBean.getServiceCode();
                            if (StringUtils.isEmpty(classInterfaceString) || StringUtils.isEmpty(serviceCode)) {
                                break;
                            }
                            if (classInterfaceString.equals(serviceCode)) {
                                ClassInterface classInterface = new ClassInterface();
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
                DomainImportLog domainImportLog = new DomainImportLog();
                domainImportLog.setDomainId(domains.getDomainId());
                domainImportLog.setJarPackageName(domains.getJarPackageName());
                domainImportLog.setCreateDate(nowTime);
                domainImportLog.setValidDate(nowTime);
                domainImportLog.setDoneDate(nowTime);
                domainImportLog.setExpireDate(endTime);
                domainImportLog.setDataStatus(String.valueOf(1));
                domainImportLogService.saveDomainImportLog(domainImportLog);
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
                    for (com.ai.bmg.domain.model.DomainService domainService : domainServiceList) {
                        for (ExtensionBean extensionBean : aDomainBean.getExtensionList()) {
                            if (domainService.getCode().equals(extensionBean.getServiceCode())) {
                                int type = ObjectUtils.getIntegerByObj(extensionBean.getType());
                                Extension aExtension = null;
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
        String[] strings = ids.split(",");
        List<Long> longList = new ArrayList<>();
        for (String s : strings) {
            longList.add(Long.valueOf(s));
        }
        return domainQueryService.findByDomainIdIn(longList);
    }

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
        return extensionQueryService.findByDomainServiceId(domainServiceId);
    }

    @Override
    public DomainClass queryDomainClassById(Long id) throws Exception {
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
        if (CollectionUtils.isNotEmpty(childrens)) {
            for (Map children : childrens) {
                String _paramKey = (String) children.get("paramKey");
                String _paramName = (String) children.get("paramName");
                String _paramType = (String) children.get("paramType");
                // attribute values are escaped so that quotes or markup in them keep the XML well-formed
                xml.append("<children type='" + StringEscapeUtils.escapeXml(_paramType) + "' id='" + StringEscapeUtils.escapeXml(_paramKey) + "' name='" + StringEscapeUtils.escapeXml(_paramName) + "'>");
                if ("java.util.Map".equals(_paramType) || "java.util.List".equals(_paramType)) {
                    List<Map> _childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(children.get("children")), Map.class);
                    buildParamXml(xml, _childrens);
                }
                xml.append("</children>");
            }
        }
    }

}
