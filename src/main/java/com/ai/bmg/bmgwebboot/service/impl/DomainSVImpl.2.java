package com.ai.bmg.bmgwebboot.service.impl;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.interfaces.IDomainSV;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.domain.model.ClassExtension;
import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.EnumValue;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.DomainServiceService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.domain.service.ExtensionService;
import com.ai.bmg.extension.scanner.bean.ExtensionBean;
import com.ai.bmg.extension.scanner.bean.ExtensionEnumBean;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DomainSVImpl implements IDomainSV {
    private static final Logger log = LoggerFactory.getLogger(DomainSVImpl.class);

    @Autowired
    private DomainServiceQueryService domainServiceQueryService;

    @Autowired
    private BizIdentifierQueryService bizIdentifierQueryService;

    @Autowired
    private ExtensionQueryService extensionQueryService;

    @Autowired
    private ExtensionService extensionService;

    @Autowired
    private DomainService domainService;

    @Autowired
    private DomainQueryService domainQueryService;

    public Map<Long, com.ai.bmg.domain.model.DomainService> addDomainExtension(List<ExtensionBean> domainExtList, Domain domain, Boolean isNewDomain) throws Exception {
        Date nowTime = new Date();
        List<com.ai.bmg.domain.model.DomainService> services = null;
        List<com.ai.bmg.domain.model.DomainService> needChangeDomainList = new ArrayList<com.ai.bmg.domain.model.DomainService>();
        Map<Long, com.ai.bmg.domain.model.DomainService> needChangeDomainMap = new HashMap<>();
        Set<String> scanExtCodeSet = new HashSet<>();
        boolean selfHasDomain = false;
        for (ExtensionBean domainExtensionBean : domainExtList) {
            String serviceCode = domainExtensionBean.getServiceCode();
            String extParamString = domainExtensionBean.getParamString();
            //支持服务重用
            com.ai.bmg.domain.model.DomainService aDomainService = null;
            if (!selfHasDomain) {
                //查询自身领域服务
                List<com.ai.bmg.domain.model.DomainService> domainServices = domainServiceQueryService.findByCode(serviceCode);
                if (CollectionUtils.isNotEmpty(domainServices)) {
                    aDomainService = domainServices.get(0);
                    needChangeDomainList.add(aDomainService);
                    needChangeDomainMap.put(aDomainService.getDomainServiceId(), aDomainService);
                }
            }
            //DomainService
            if (aDomainService == null) {
                aDomainService = new com.ai.bmg.domain.model.DomainService();
                aDomainService.setCreateDate(nowTime);
            }
            aDomainService.setCode(serviceCode);
            aDomainService.setName(domainExtensionBean.getServiceName());
            aDomainService.setParameterNames(extParamString);
            aDomainService.setDataStatus("1");
            aDomainService.setDoneDate(nowTime);
            //Extension
            String busiextensionCode = domainExtensionBean.getExtensionCode();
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
                    if (null != enumList && !enumList.isEmpty()) {
                        List<EnumValue> _enumValues = new ArrayList<EnumValue>();
                        for (ExtensionEnumBean eNumValue : enumList) {
                            String eNumCode = eNumValue.getEnumCode();
                            String eNumName = eNumValue.getEnumName();
                            eNumValue.getDefaultFlag();
                            EnumValue enumValue = new EnumValue();
                            enumValue.setName(eNumName);
                            enumValue.setCode(eNumCode);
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
                            it.remove();
                        }
                    }
                }
            }
        }
        //重用服务的所属领域服务覆盖
        if (CollectionUtils.isNotEmpty(needChangeDomainList)) {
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

        List<com.ai.bmg.domain.model.DomainService> retDomainServiceList = domainQueryService.findDomainServicesByServiceIdsIn(domainServiceIds);

        return retDomainServiceList;
    }

    /**
     * xml内容key值的前端入参转换
     */
    public ClassInterface inoutMapKeyXmlformat(ClassInterface classInterface, String inoutMapKey, String domainServiceCode) throws Exception {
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
    @Autowired
    private DomainServiceService domainServiceService;

    @Override
    public void importCsfServiceToBmg(List<Map> list) throws Exception {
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
                    String[] domainClassCodeArr = domainClass.getCode().split("\\.");
                    String classCode = domainClassCodeArr[domainClassCodeArr.length - 1];
                    String domainServiceCode = domain.getCode() + "_" + classCode + "_" + classInterface.getCode();

                    com.ai.bmg.domain.model.DomainService domainService = new com.ai.bmg.domain.model.DomainService();
                    domainService.setCode(domainServiceCode);
                    domainService.setName(domainServiceCode);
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
}
