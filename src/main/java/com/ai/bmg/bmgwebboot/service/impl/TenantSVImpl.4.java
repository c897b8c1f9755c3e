package com.ai.bmg.bmgwebboot.service.impl;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.biz_identifier.service.BizIdentifierService;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.interfaces.ITenantSV;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.common.bean.RetBean;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.model.TenantChar;
import com.ai.bmg.tenant.model.TenantEnv;
import com.ai.bmg.tenant.model.TenantEnvItem;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant.service.TenantService;
import com.ai.bmg.tenantCharSpec.model.TenantCharSpec;
import com.ai.bmg.tenantCharSpec.model.TenantCharValueSpec;
import com.ai.bmg.tenantCharSpec.service.TenantCharSpecQueryService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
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
public class TenantSVImpl implements ITenantSV {

    private static final Logger log = LoggerFactory.getLogger(TenantSVImpl.class);

    @Autowired
    private TenantService tenantService;

    @Autowired
    private BizIdentifierService bizIdentifierService;

    @Autowired
    private TenantQueryService tenantQueryService;

    @Autowired
    private TenantCharSpecQueryService tenantCharSpecQueryService;

    @Autowired
    private BizIdentifierQueryService bizIdentifierQueryService;

    /**
     * 递归组装环境信息项
     */
    private List<TenantEnvItem> addTenantEnvItem(String opId, Long tenantEnvId, List<Map> tenantEnvItemListMap, List<TenantEnvItem> tenantEnvItems) throws Exception {
        Date nowDate = new Date();
        Map tenantEnvItemMap;
        for (int j = 0; j < tenantEnvItemListMap.size(); j++) {
            tenantEnvItemMap = tenantEnvItemListMap.get(j);
            Long envSpecId = ObjectUtils.getLongByObj(tenantEnvItemMap.get("envSpecId"));
            String parentTenantEnvItemIdStr = ObjectUtils.getStringByObj(tenantEnvItemMap.get("parentEnvSpecId"));
            Long parentEnvSpecId = (StringUtils.isNotEmpty(parentTenantEnvItemIdStr)) ? Long.valueOf(parentTenantEnvItemIdStr) : 0L;
            ObjectUtils.getStringByObj(tenantEnvItemMap.get("envSpecCode"));
            String envSpecName = ObjectUtils.getStringByObj(tenantEnvItemMap.get("envSpecName"));
            String value = ObjectUtils.getStringByObj(tenantEnvItemMap.get("value"));
            /*如果存在value值，构建对应的环境信息项对象 */
            if (StringUtils.isNotEmpty(value)) {
                TenantEnvItem tenantEnvItem = new TenantEnvItem();
                tenantEnvItem.setEnvSpecId(envSpecId);
                tenantEnvItem.setEnvSpecName(envSpecName);
                tenantEnvItem.setValue(value);
                tenantEnvItem.setCreateDate(nowDate);
                tenantEnvItem.setDoneDate(nowDate);
                tenantEnvItem.setDataStatus("1");
                tenantEnvItem.setOpId(opId);
                tenantEnvItem.setStatus(TenantEnvItem.Status.Active);
                //判断是否存在父环境规格
                if (parentEnvSpecId >= 0L) {
                    List<TenantEnvItem> parentTentEnvItem = tenantQueryService.findTenantItemByEnvSpecId(parentEnvSpecId);
                    if (parentTentEnvItem != null && parentTentEnvItem.size() > 0)
                        tenantEnvItem.setParentTenantEnvItemId(parentTentEnvItem.get(0).getTenantEnvItemId());
                } else {
                    tenantEnvItem.setParentTenantEnvItemId(null);
                }
                tenantEnvItems.add(tenantEnvItem);
            }
            /*如果不存在value值，则构建对应嵌套环境信息项 */
            else {
                TenantEnvItem tenantEnvItem = new TenantEnvItem();
                tenantEnvItem.setEnvSpecId(envSpecId);
                tenantEnvItem.setEnvSpecName(envSpecName);
                tenantEnvItem.setCreateDate(nowDate);
                tenantEnvItem.setDoneDate(nowDate);
                tenantEnvItem.setDataStatus("1");
                tenantEnvItem.setOpId(opId);
                tenantEnvItem.setStatus(TenantEnvItem.Status.Active);
                //判断是否存在父环境规格
                if (parentEnvSpecId > 0L) {
                    List<TenantEnvItem> parentTentEnvItem = tenantQueryService.findTenantItemByEnvSpecId(parentEnvSpecId);
                    if (parentTentEnvItem != null && parentTentEnvItem.size() > 0)
                        tenantEnvItem.setParentTenantEnvItemId(parentTentEnvItem.get(0).getTenantEnvItemId());
                } else {
                    tenantEnvItem.setParentTenantEnvItemId(null);
                }
                List<TenantEnvItem> childTenantEnvItems = new ArrayList<>();
                List<Map> childTenantEnvItemListMap = (List<Map>) tenantEnvItemMap.get("envItemList");
                List<TenantEnvItem> getChildTenantEnvItems = addTenantEnvItem(opId, tenantEnvId, childTenantEnvItemListMap, childTenantEnvItems);
                tenantEnvItem.setChildren(getChildTenantEnvItems);
                tenantEnvItems.add(tenantEnvItem);
            }
        }
        return tenantEnvItems;
    }

    @Override
    public Map operateTenantEnv(
            String opId,
            String operType,
            Long tenantEnvId,
            Long tenantId,
            String tenantEnvCode,
            String tenantEnvName,
            String tenantEnvDesc,
            List<Map> tenantEnvItemListMap
    ) throws Exception {

        //返回参数
        Map retMap = new HashMap<>();
        Date nowDate = new Date();

        //初始化返回信息
        retMap.put("RESULT_CODE", "0");
        retMap.put("RESULT_MSG", "执行失败！");

        try {
            //添加ADD
            if ("ADD".equals(operType)) {
                /*先校验该编码是否已经存在，如存在，则给提示不予新增！*/
                TenantEnv tenantEnvtSame = tenantQueryService.findTenantEnvByCode(tenantEnvCode);
                if (tenantEnvtSame != null) {
                    retMap.put("RESULT_MSG", " 该租户环境编码:<" + tenantEnvCode + ">已存在，不予新增！");
                    return retMap;
                }
                //对象组装
                TenantEnv tenantEnv = new TenantEnv();
                tenantEnv.setCode(tenantEnvCode);
                tenantEnv.setName(tenantEnvName);
                tenantEnv.setTenantId(tenantId);
                tenantEnv.setCreateDate(nowDate);
                tenantEnv.setDoneDate(nowDate);
                tenantEnv.setDataStatus("1");
                tenantEnv.setOpId(opId);
                tenantEnv.setStatus(TenantEnv.Status.Active);

                /* 组装新的环境信息项集合对象 */
                if (CollectionUtils.isNotEmpty(tenantEnvItemListMap)) {
                    List<TenantEnvItem> tenantEnvItems = new ArrayList<>();
                    List<TenantEnvItem> getTenantEnvItemList = addTenantEnvItem(opId, tenantEnvId, tenantEnvItemListMap, tenantEnvItems);
                    tenantEnv.setTenantEnvItemList(getTenantEnvItemList);
                }

                //保存对象
                tenantService.addTenantEnv(tenantId, tenantEnv);
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 新增租户环境成功！");
            }

            //修改MOD
            else if ("MOD".equals(operType)) {
                //根据租户环境ID 查询租户环境数据
                TenantEnv tenantEnv = tenantQueryService.findTenantEnvByTenantEnvId(tenantEnvId);
                if (tenantEnv == null) {
                    retMap.put("RESULT_MSG", " 该租户环境ID：<" + tenantEnvId + ">不存在，不予修改!");
                    return retMap;
                }
                /*在修改时候首先校验该编码是否已经存在，如存在，则给提示；因该编码需唯一*/
                TenantEnv tenantEnvtSame = tenantQueryService.findTenantEnvByCode(tenantEnvCode);
                if (tenantEnvtSame != null && !tenantEnvtSame.getTenantId().equals(tenantId)) {
                    retMap.put("RESULT_MSG", " 该租户环境编码:<" + tenantEnvCode + ">已存在，不予修改！");
                    return retMap;
                }
                tenantEnv.setCode(tenantEnvCode);
                tenantEnv.setName(tenantEnvName);
                tenantEnv.setTenantId(tenantId);
                tenantEnv.setDescription(tenantEnvDesc);
                tenantEnv.setOpId(opId);
                tenantEnv.setDoneDate(nowDate);

                /* 组装新的环境信息项集合对象 */
                if (CollectionUtils.isNotEmpty(tenantEnvItemListMap)) {
                    List<TenantEnvItem> tenantEnvItems = tenantEnv.getTenantEnvItemList();
                    tenantEnvItems.clear();
                    List<TenantEnvItem> getTenantEnvItemList = addTenantEnvItem(opId, tenantEnvId, tenantEnvItemListMap, tenantEnvItems);
                    tenantEnv.setTenantEnvItemList(getTenantEnvItemList);
                }

                //保存对象
                tenantService.addTenantEnv(tenantId, tenantEnv);
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 编辑租户环境成功！");
            }

            //删除DEL
            else if ("DEL".equals(operType)) {
                //根据租户环境ID 查询租户环境数据
                TenantEnv tenantEnv = tenantQueryService.findTenantEnvByTenantEnvId(tenantEnvId);
                if (tenantEnv == null) {
                    retMap.put("RESULT_MSG", " 该租户环境ID：<" + tenantEnvId + ">不存在，不予删除!");
                    return retMap;
                }
                tenantService.deleteTenantEnv(tenantId, tenantEnvId);
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 删除租户环境成功! ");
            } else {
                retMap.put("RESULT_MSG", " 操作类型不能为空，请检查操作类型字段！");
                return retMap;
            }
        } catch (Exception e) {
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", e.getMessage());
            return retMap;
        }
        return retMap;
    }

    @Override
    public RetBean getTenantCharList(Long tenantId) throws Exception {
        if (null == tenantId) {
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602002);
        }

        RetBean retBean = new RetBean();
        retBean.setDataList(null);
        retBean.setTotalCount(0);

        //根据ID获取源租户数据对象
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        if (null == tenant) {
            log.error("租户ID<" + tenantId + ">信息不存在！");
            Map param = new HashMap<>();
            param.put("TENANT_ID", tenantId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602005, param);
        }

        List<TenantChar> tenantCharList = tenant.getTenantCharList();
        //判断特征信息数据集合获取数据是否为空
        if (CollectionUtils.isEmpty(tenantCharList)) {
            if (log.isDebugEnabled()) {
                log.debug("根据租户ID<" + tenantId + ">查询到的租户特征信息列表为空!");
            }
            return retBean;
        }

        //合并特征规格ID
        List<Long> tenantSpecIdList = new ArrayList<>();
        Map<Long, JSONObject> tempMap = new HashMap<>();
        JSONObject jsonObject = null;
        for (TenantChar tenantChar : tenantCharList){
            Long chaSpecId = tenantChar.getTenantCharSpecId();
            tenantSpecIdList.add(chaSpecId);
            jsonObject =JSONObject.parseObject(JSON.toJSONString(tenantChar));
            tempMap.put(chaSpecId,jsonObject);
        }

        List<TenantCharSpec> tenantCharSpecList = tenantCharSpecQueryService.getTenantCharSpecListByIds(tenantSpecIdList);
        //判断特征规格数据集合获取数据是否为空
        if (CollectionUtils.isEmpty(tenantCharSpecList)) {
            log.error("租户ID<" + tenantId + ">下特征列表对应的特征规格为空！");
            Map param = new HashMap<>();
            param.put("TENANT_ID", tenantId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602010, param);
        }

        List<JSONObject> retList = new ArrayList<>();
        for (TenantCharSpec tenantCharSpec : tenantCharSpecList){
            //赋值特征信息
            jsonObject = tempMap.get(tenantCharSpec.getTenantCharSpecId());
            jsonObject.put("TENANT_ID",tenantId);
            jsonObject.put("TENANT_CHAR_SPEC_ID",tenantCharSpec.getTenantCharSpecId());
            //赋值新属性
            jsonObject.put("NAME",tenantCharSpec.getName());
            jsonObject.put("CODE", tenantCharSpec.getCode());
            jsonObject.put("TYPE", tenantCharSpec.getType());
            //处理特征值
            List<TenantCharValueSpec>  values = tenantCharSpec.getTenantCharValueSpecs();
            if("2".equals(tenantCharSpec.getType()) && CollectionUtils.isNotEmpty(values)) {
                List<JSONObject> list = new ArrayList<>();
                for(TenantCharValueSpec value:values) {
                    JSONObject inObj = new JSONObject();
                    inObj.put("TENANT_CHAR_VALUE_SPEC_ID",value.getTenantCharValueSpecId());
                    inObj.put("TENANT_CHAR_VALUE_SPEC_CODE",value.getCode());
                    inObj.put("NAME",value.getName());
                    list.add(inObj);
                }
                jsonObject.put("VAL_LIST",list);
            }
            retList.add(jsonObject);
        }
        retBean.setDataList(retList);
        retBean.setTotalCount(retList.size());

        return retBean;
    }

    /**
     * 保存租户的商业能力配置信息
     */
    @Override
    public Tenant saveTenantAbility(Long tenantId, String tenantCode, Long abilityId, List<Map> bizCodeList, String dmnXml) throws Exception {
        //根据ID获取源租户数据对象
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        if (null == tenant) {
            log.error("租户商业能力业务身份保存：租户ID<" + tenantId + ">数据不存在!");
            Map map = new HashMap<>();
            map.put("TENANT_ID", tenantId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602005, map);
        }
        //已经存在的对象列表
        List<TenantAbility> newTenantAbilityList = new ArrayList<>();
        List<TenantAbility> tenantAbilityList = tenant.getTenantAbilityList();
        newTenantAbilityList.addAll(tenantAbilityList);
        TenantAbility saveOne = null;
        if (CollectionUtils.isNotEmpty(newTenantAbilityList)) {
            for (TenantAbility tenantAbility : newTenantAbilityList) {
                if (tenantId.equals(tenantAbility.getTenantId()) && abilityId.equals(tenantAbility.getAbilityId())) {
                    saveOne = tenantAbility;
                }
            }
        }

        Date newDate = new Date();
        //商业能力新增
        if (null == saveOne) {
            saveOne = new TenantAbility();
            saveOne.setCreateDate(newDate);
            saveOne.setDataStatus("1");
            saveOne.setStatus(TenantAbility.Status.Active);
            newTenantAbilityList.add(saveOne);
        }
        saveOne.setTenantId(tenantId);
        saveOne.setAbilityId(abilityId);
        saveOne.setDecisionContent(dmnXml);
        saveOne.setDoneDate(newDate);

        //设置租户商业能力信息
        tenant.getTenantAbilityList().clear();
        tenant.getTenantAbilityList().addAll(newTenantAbilityList);

        //保存租户基本信息-进而保存商业能力集合信息
        Tenant retTenant = tenantService.saveTenant(tenant);
        /**
         * 重新获取该商业能力ID
         */
        List<TenantAbility> retTenantAbilityList = retTenant.getTenantAbilityList();
        for (TenantAbility tenantAbility : retTenantAbilityList) {
            if (tenantId.equals(tenantAbility.getTenantId()) && abilityId.equals(tenantAbility.getAbilityId())) {
                saveOne = tenantAbility;
            }
        }
        Long tenantAbilityId = saveOne.getTenantAbilityId();

        /**
         * 查询已经存在的业务标识数据列表
         */
        List<BizIdentifier> bizList = bizIdentifierQueryService.findByTenantAbilityId(tenantAbilityId);
        BizIdentifier bizIdentifier = null;
        if (CollectionUtils.isEmpty(bizList)) {
            bizList = new ArrayList<>();
            String code = null;
            for (Map map : bizCodeList) {
                code=(String) map.get("CODE");
                bizIdentifier = new BizIdentifier();
                bizIdentifier.setTenantAbilityId(tenantAbilityId);
                bizIdentifier.setCode(code);
                bizIdentifier.setName(code);
                bizIdentifier.setDescription(code);
                bizIdentifier.setDataStatus("1");
                bizIdentifier.setVersion("0");
                bizIdentifier.setCreateDate(newDate);
                bizIdentifier.setDoneDate(newDate);
                bizList.add(bizIdentifier);
            }
            bizIdentifierService.saveBatchBizIdentifier(bizList);
        } else {
            //待删除数据
            Set<String> delSet = new HashSet<>();
            List<BizIdentifier> addBizList = new ArrayList<>();
            List<BizIdentifier> deleteList = new ArrayList<>();
            String code = null,opStatus = null;
            for (Map map : bizCodeList) {
                code=(String) map.get("CODE");
                opStatus=(String) map.get("OP_STATUS");
                if ("add".equals(opStatus)) {
                    bizIdentifier = new BizIdentifier();
                    bizIdentifier.setTenantAbilityId(tenantAbilityId);
                    bizIdentifier.setCode(code);
                    bizIdentifier.setName(code);
                    bizIdentifier.setDescription(code);
                    bizIdentifier.setDataStatus("1");
                    bizIdentifier.setVersion("0");
                    bizIdentifier.setCreateDate(newDate);
                    bizIdentifier.setDoneDate(newDate);
                    addBizList.add(bizIdentifier);
                    continue;
                }
                if ("delete".equals(opStatus)) {
                    delSet.add(code);
                }
            }
            Iterator<BizIdentifier> it = bizList.iterator();
            while (it.hasNext()) {
                BizIdentifier next = it.next();
                if (delSet.contains(next.getCode())) {
                    deleteList.add(next);
                }
            }
            if (CollectionUtils.isNotEmpty(deleteList)) {
                bizIdentifierService.deleteBatchBizIdentifier(deleteList);
            }
            if (CollectionUtils.isNotEmpty(addBizList)) {
                bizIdentifierService.saveBatchBizIdentifier(addBizList);
            }
        }
        return tenant;
    }
}
