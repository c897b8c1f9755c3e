package com.ai.bmg.bmgwebboot.service.impl;
import com.ai.bmg.bmgwebboot.service.interfaces.IDomainSV;
import com.ai.bmg.bmgwebboot.utils.MapUtil;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.domain.model.ClassExtension;
import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.domain.repository.DomainRepositoryCustom;
import com.ai.bmg.domain.service.ClassInterfaceQueryService;
import com.ai.bmg.domain.service.ClassInterfaceService;
import com.ai.bmg.domain.service.DomainClassService;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.DomainServiceService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 功能描述:领域构件版本管理接口实现类
 */
@Service
@Transactional
public class DomainSVImpl implements IDomainSV {
    private int TOPO_SEQ = 0;

    @Autowired
    private DomainRepositoryCustom domainRepositoryCustom;

    @Autowired
    private DomainServiceQueryService domainServiceQueryService;

    @Autowired
    private DomainServiceService domainServiceService;

    @Autowired
    private ExtensionQueryService extensionQueryService;

    @Autowired
    private ClassInterfaceQueryService classInterfaceQueryService;

    @Autowired
    private ClassInterfaceService classInterfaceService;

    @Autowired
    private DomainClassService domainClassService;

    @Autowired
    private DomainService domainService;

    @Autowired
    private DomainQueryService domainQueryService;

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
        if (CollectionUtils.isNotEmpty(childrens)) {
            for (Map children : childrens) {
                // 参数名
                Iterator iterator = children.keySet().iterator();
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

    private void addSeqToTree(Map curNode) {
        curNode.put("id", MapUtil.getString(curNode, "id", "") + TOPO_SEQ++);

        if (curNode.containsKey("children")) {
            List<Map> children = (List<Map>) curNode.get("children");

            for (Map child : children) {
                addSeqToTree(child);
            }
        }
    }

}
