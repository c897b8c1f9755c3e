package com.ai.bmg.bmgwebboot.service.impl;
import com.ai.bmg.bmgwebboot.service.interfaces.IDomainSV;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.service.ClassInterfaceQueryService;
import com.ai.bmg.domain.service.DomainClassQueryService;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.DomainServiceService;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.collections.CollectionUtils;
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
    private DomainServiceService domainServiceService;

    @Autowired
    private ClassInterfaceQueryService classInterfaceQueryService;

    @Autowired
    private DomainClassQueryService domainClassQueryService;

    @Autowired
    private DomainService domainService;

    @Autowired
    private DomainQueryService domainQueryService;

    @Override
    public List<Map> findDomainServiceByDomainServiceCode(String domainServiceCode) throws Exception {
        List<com.ai.bmg.domain.model.DomainService> domainServiceList;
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

    @Override
    public List<Map> findDomainServiceInfo(Long domainId, String code, String esbCode, String name, Integer isEsb) throws Exception {
        List<Map> mapList = new ArrayList<>();
        Long num = -1L;
        List<com.ai.bmg.domain.model.DomainService> domainServices = new ArrayList<>();
        if(null != isEsb && 1==isEsb){
            mapList = domainServiceQueryService.findESBDomainServiceByConditionWithoutBAO(domainId,code,esbCode,name);
            Map<Long, Domain> domainMap = new HashMap<>();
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
                    if(classInterface == null){
                        continue;
                    }
                    map.put("SRV_METHOD",classInterface.getCode());
                    map.put("SRV_INTERFACE",classInterface.getName());
                    if(classInterface.getOutputType()==null){
                        map.put("SRV_RETURN","");
                    }else{
                        String[] split = classInterface.getOutputType().split(":");
                        String ret = split.length == 2 ? split[0] : split[0];
                        map.put("SRV_RETURN",ret);
                    }
                    if("CSF".equals(servType)){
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
            List<Domain> domainList = new ArrayList<>();
            for (String domainkey:collect.keySet()){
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
                                retMap.put("RESULT_MSG", "该条数据是错误数据！领域类:<" + domainClass.getCode() + ">存在，领域："
                                        + "<" + domainkey + ">存在！但该领域类所属的领域ID：<" + domainClass.getDomainId()
                                        + ">和领域的ID：<" + domain.getDomainId() + ">不匹配!请确认！");
                                return  retMap;
                            }
                        }
                    }
                    //已经有domain，直接更新
                    List<DomainClass> domainClassList = domain.getDomainClassList();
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

            domainService.saveBatchDomain(domainList);
            //保存domainService对象，按code查询已存在的则更新
            List<com.ai.bmg.domain.model.DomainService> domainServiceList = new ArrayList<>();
            for (Domain domain : domainList){
                List<DomainClass> domainClassList = domain.getDomainClassList();
                for (DomainClass domainClass : domainClassList){
                    List<ClassInterface> classInterfaces = domainClass.getClassInterface();
                    for (ClassInterface classInterface : classInterfaces){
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
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG",e.getMessage());
            return retMap;
        }
        return  retMap;
    }

}
