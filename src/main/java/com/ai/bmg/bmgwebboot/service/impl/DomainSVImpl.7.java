package com.ai.bmg.bmgwebboot.service.impl;
import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.ability.service.AbilityUsedServiceService;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.interfaces.IDomainSV;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.domain.model.ClassExtension;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.EnumValue;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.DomainServiceService;
import com.ai.bmg.domain.service.ExtensionService;
import com.ai.bmg.service_catalog.model.CatalogServices;
import com.ai.bmg.service_catalog.model.ServiceCatalog;
import com.ai.bmg.service_catalog.service.ServiceCatalogQueryService;
import com.ai.bmg.service_catalog.service.ServiceCatalogService;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DomainSVImpl implements IDomainSV {

    @Autowired
    private ServiceCatalogQueryService serviceCatalogQueryService;

    @Autowired
    private ServiceCatalogService serviceCatalogService;

    @Autowired
    private DomainServiceQueryService domainServiceQueryService;

    @Autowired
    private DomainServiceService domainServiceService;

    @Autowired
    private ExtensionService extensionService;

    @Autowired
    private AbilityUsedServiceService abilityUsedServiceService;

    @Autowired
    private DomainService domainService;


    /**
     * 新增或编辑变化点
     *
     * @throws Exception
     */
    @Override
    public void operateExtension(Map map) throws Exception {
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
        Long domainServiceId = ObjectUtils.getLongByObj(map.get("domainServiceId"));
        String tag = ObjectUtils.getStringByObj(map.get("tag"));
        com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(domainServiceId);
        //将新增的标签加入到领域服务的标签中
        if (StringUtils.isNotEmpty(domainService.getTags())) {
            //判断是否新增过此标签
            if (domainService.getTags().indexOf(tag) != -1) {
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
        com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(domainServiceId);

        String[] tags = domainService.getTags().split(",");
        List<String> list = Arrays.asList(tags);
        if (!list.contains(tag)) {
            Map params = new HashMap();
            params.put("tag",tag);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603021,params);
        }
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
        return domainServiceQueryService.findDomainServiceByCodeLikeAndNameLikeAndDomainIdIs("%" + code + "%", "%" + name + "%", domainId);
    }

    @Override
    public List<com.ai.bmg.domain.model.DomainService> findAllDomainService() throws Exception {

        return domainServiceQueryService.findAllDomainService();
    }

    @Override
    public List<String> findDomainServiceCodeByAbilityId(Long abilityId) throws Exception {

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




}
