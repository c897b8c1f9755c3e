package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.biz_identifier.service.BizIdentifierService;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.interfaces.ITenantSV;
import com.ai.bmg.bmgwebboot.utils.PageUtil;
import com.ai.bmg.common.bean.RetBean;
import com.ai.bmg.common.bean.RetBeanUtils;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantQueryService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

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
    private BizIdentifierService bizIdentifierService;
    @Autowired
    private TenantQueryService tenantQueryService;
    @Autowired
    private AbilityQueryService abilityQueryService;
    @Autowired
    private TenantAbilityQueryService tenantAbilityQueryService;
    @Autowired
    private BizIdentifierQueryService bizIdentifierQueryService;
    @Autowired
    private ScenarioQueryService scenarioQueryService;

    @Override
    public String validateTenantAbilityBizCodes(Long tenantAbilityId, List<String> bizCodeList) throws Exception {
        List<BizIdentifier> bizIdentifierList = bizIdentifierQueryService.findByTenantAbilityId(tenantAbilityId);
        if (CollectionUtils.isEmpty(bizIdentifierList)) {
            log.error("当前租户和商业能力关系[" + tenantAbilityId + "]下业务身份信息为空！");
            Map map = new HashMap();
            map.put("TENANT_ABILITY_ID", tenantAbilityId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603010, map);
        }
        Set<String> oldBizCodeSet = new HashSet<>();
        for (BizIdentifier bizIdentifier : bizIdentifierList) {
            oldBizCodeSet.add(bizIdentifier.getCode());
        }
        String retMsg = "1";
        StringBuilder ret = new StringBuilder();
        for (String bizCode : bizCodeList) {
            if (!oldBizCodeSet.contains(bizCode)) {
                ret.append(",").append(bizCode);
            }
        }
        if (ret.length() > 0) {
            retMsg = ret.toString();
        }
        return retMsg;
    }

    @Override
    public TenantAbility findByTenantIdAndAbilityId(Long tenantId, Long abilityId) throws Exception {
        TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantIdAndAbilityId(tenantId, abilityId);

        return tenantAbility;
    }

    @Override
    public List<Map> getTenantAbilityBizList(Long tenantAbilityId, String search) throws Exception {
        List retList = new ArrayList();
        List<BizIdentifier> bizList = new ArrayList();
        if (StringUtils.isEmpty(search)) {
            bizList = bizIdentifierQueryService.findByTenantAbilityId(tenantAbilityId);
        }
        else {
            bizList = bizIdentifierQueryService.findByNameLikeOrCodeLikeAndTenantAbilityId("%" + search + "%", tenantAbilityId);
        }

        for (BizIdentifier bizIdentifier : bizList) {
            Map bizMap = new HashMap();
            bizMap.put("BIZ_IDENTIFIER_ID", bizIdentifier.getBizIdentifierId() == null ? "" : bizIdentifier.getBizIdentifierId());
            bizMap.put("CODE", bizIdentifier.getCode() == null ? "" : bizIdentifier.getCode());
            bizMap.put("NAME", bizIdentifier.getName() == null ? "" : bizIdentifier.getName());
            bizMap.put("DESCRIPTION", bizIdentifier.getDescription() == null ? "" : bizIdentifier.getDescription());
            retList.add(bizMap);
        }
        return retList;
    }

    @Override
    public String updateBizIdentifier(Long bizId, String name, String desc) throws Exception {
        BizIdentifier bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizId);
        if (null == bizIdentifier) {
            log.error("业务身份<" + bizId + ">不存在!");
            Map map = new HashMap();
            map.put("BIZ_IDENTIFY_ID", bizId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600116, map);
        }
        bizIdentifier.setName(name);
        bizIdentifier.setDescription(desc);
        bizIdentifier.setDoneDate(new Date());
        bizIdentifierService.saveBizIdentifier(bizIdentifier);
        return "" + bizIdentifier.getBizIdentifierId();
    }

    @Override
    public Map getAutoBizCodeMax(Long tenantAbilityId) throws Exception {
        Map retMap = new HashMap();
        String bizCode = null;
        TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
        if (tenantAbility == null){
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", " 该租户关联商业能力ID："+"<"+tenantAbilityId+">不存在，不予新增!");
            return retMap;
        }
        Tenant tenant = tenantQueryService.findTenant(tenantAbility.getTenantId());
        Ability ability = abilityQueryService.findAbility(tenantAbility.getAbilityId());
        Scenario scenario = scenarioQueryService.findById(tenantAbility.getScenarioId());
        String scenarioCode = "";
        if(scenario != null){
            scenarioCode = scenario.getCode()+"_";
        }

        List<BizIdentifier> allBizList = bizIdentifierQueryService.findByTenantAbilityIdOrderByCode(tenantAbilityId);
        String newMaxBizCode =null;
        if (CollectionUtils.isEmpty(allBizList)) {
            newMaxBizCode = "default";
        }
        else {
            int length = allBizList.size();
            if(length==1 && allBizList.get(0).getCode().endsWith("default")){
                newMaxBizCode="001";
            }else{
                String code = allBizList.get(length-2).getCode();
                String[] codeArr = code.split("\\_");
                String codeNumber = codeArr[codeArr.length-1];
                int maxBizCode = Integer.parseInt(codeNumber);
                maxBizCode = maxBizCode + 1;
                newMaxBizCode = String.format("%03d", maxBizCode); //不足补零
            }
        }
        bizCode = scenarioCode +tenant.getCode()+"_" + ability.getCode()+"_"+ newMaxBizCode;

        retMap.put("DATAS", bizCode);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }
   
    /**
     * 操作业务身份信息，添加、修改或删除
     * @param operType ADD MOD DEL  添加、修改或删除
     */
    @Override
    public Map operateBizIdentifier(String opId,String operType, Long tenantAbilityId, Long bizId, String bizName, String bizCode)throws Exception{
        Map retMap = new HashMap();
        Date nowDate =new Date();
        retMap.put("RESULT_CODE", "0");
        retMap.put("RESULT_MSG", "执行失败！");

        try {
            if("ADD".equals(operType)){
                TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
                if (tenantAbility == null){
                    retMap.put("RESULT_MSG", " 该租户关联商业能力ID："+"<"+tenantAbilityId+">不存在，不予新增!");
                    return retMap;
                }
                BizIdentifier bizIdentifier = bizIdentifierQueryService.findByTenantAbilityIdAndCode(tenantAbilityId,bizCode);
                if(bizIdentifier != null){
                    retMap.put("RESULT_MSG", " 该业务身份编码："+"<"+bizCode+">已存在，不予新增！请重新操作！");
                    return retMap;
                }
                bizIdentifier = new BizIdentifier();
                bizIdentifier.setTenantAbilityId(tenantAbilityId);
                bizIdentifier.setCode(bizCode);
                bizIdentifier.setName(bizName);
                bizIdentifier.setCreateDate(nowDate);
                bizIdentifier.setDoneDate(nowDate);
                bizIdentifier.setDataStatus("1");
                bizIdentifier.setOpId(opId);
                BizIdentifier retBizIdentifier = bizIdentifierService.saveBizIdentifier(bizIdentifier);
                if(retBizIdentifier != null){
                    retMap.put("RESULT_CODE", "1");
                    retMap.put("RESULT_MSG", " 新增业务身份成功！");
                    return retMap;
                }else{
                    return retMap;
                }
            }else if("MOD".equals(operType)){
                BizIdentifier bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizId);
                if (bizIdentifier == null){
                    retMap.put("RESULT_MSG", " 该业务身份ID："+"<"+bizId+">不存在，不予修改!");
                    return retMap;
                }
                bizIdentifier.setName(bizName);
                bizIdentifier.setOpId(opId);
                bizIdentifier.setDoneDate(nowDate);
                BizIdentifier retBizIdentifier = bizIdentifierService.saveBizIdentifier(bizIdentifier);
                if(retBizIdentifier != null){
                    retMap.put("RESULT_CODE", "1");
                    retMap.put("RESULT_MSG", " 编辑业务身份成功！");
                    return retMap;
                }else{
                    return retMap;
                }
            }else if("DEL".equals(operType)){
                BizIdentifier bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizId);
                if (bizIdentifier == null){
                    retMap.put("RESULT_MSG", " 该业务身份ID："+"<"+bizId+">不存在，请确认!");
                    return retMap;
                }
                TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
                if (tenantAbility == null){
                    retMap.put("RESULT_MSG", " 该租户关联商业能力ID："+"<"+tenantAbilityId+">不存在，请确认!");
                    return retMap;
                }
                if(TenantAbility.Status.Release.equals(tenantAbility.getStatus().getCode())){
                    retMap.put("RESULT_MSG", " 该租户关联商业能力ID："+"<"+tenantAbilityId+">已发布，不允删除!");
                    return retMap;
                }
                bizIdentifierService.deleteBizIdentifier(bizId);
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 删除业务身份成功! ");
                return retMap;
            }else{
                retMap.put("RESULT_MSG", " 操作类型不能为空，请检查操作类型字段！");
                return retMap;
            }
        }catch (Exception e){
            retMap.put("RESULT_MSG", e.getMessage());
            return retMap;
        }
    }

    /**
     * 获取租户下允许给租户分配的商业能力列表
     * @param tenantId
     * @param search
     * @param start
     * @param end
     * @return
     * @throws Exception
     */
    @Override
    public RetBean getTenantUnusedAbilityList(Long tenantId,String search, int start, int end) throws Exception {
        RetBean retBean = new RetBean();
        retBean.setTotalCount(0);
        retBean.setDataList(null);

        List<TenantAbility> tenantAbilityList = tenantAbilityQueryService.findByTenantId(tenantId);
        if (CollectionUtils.isEmpty(tenantAbilityList)) {

            List<Ability> abilityList = abilityQueryService.findByDataStatus("1");
            if(CollectionUtils.isNotEmpty(abilityList)){
                if(StringUtils.isNotEmpty(search)){
                    abilityList = abilityList.stream().
                            filter(x -> x.getName().toString().contains(search)  || x.getCode().toString().contains(search)).
                            collect(Collectors.toList());
                }
                int totalCount = abilityList.size();
                abilityList = PageUtil.getPagedData(abilityList, start, end);
                retBean = RetBeanUtils.getRetBean(abilityList,totalCount);
            }
        }else{
            Set<Long> idSet = new HashSet();
            Map<Long, Long> idMap = new HashMap();
            for (TenantAbility tenantAbility : tenantAbilityList) {
                idSet.add(tenantAbility.getAbilityId());
                idMap.put(tenantAbility.getAbilityId(), tenantAbility.getTenantAbilityId());
            }

            List<Ability> abilityList = abilityQueryService.findByDataStatus("1");

            for (Iterator<Ability> iterator = abilityList.iterator(); iterator.hasNext(); ) {
                Ability ability = iterator.next();
                if (idSet.contains(ability.getAbilityId())) {
                    iterator.remove();
                }
            }
            if (abilityList.size() > 0) {
                if(StringUtils.isNotEmpty(search)){
                    abilityList = abilityList.stream().
                            filter(x -> x.getName().toString().contains(search)  || x.getCode().toString().contains(search)).
                            collect(Collectors.toList());
                }
                int totalCount = abilityList.size();
                abilityList = PageUtil.getPagedData(abilityList, start, end);
                retBean = RetBeanUtils.getRetBean(abilityList,totalCount);
            }
        }

        return retBean;
    }
    
    
	// 查询单个业务身份信息
    @Override
	public BizIdentifier findSingleBizIdentifierInfo(Long bizIdentifierId) throws Exception{
		BizIdentifier bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizIdentifierId);
		return bizIdentifier;
	}
    
    
}
