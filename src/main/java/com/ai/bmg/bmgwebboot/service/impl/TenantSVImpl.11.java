package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.ability.service.AbilityService;
import com.ai.bmg.approval.model.Approval;
import com.ai.bmg.approval.model.TenantScenariosApply;
import com.ai.bmg.approval.service.ApprovalQueryService;
import com.ai.bmg.approval.service.ApprovalService;
import com.ai.bmg.approval.service.TenantScenariosApplyOperateService;
import com.ai.bmg.approval.service.TenantScenariosApplyQueryService;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.bmgwebboot.service.interfaces.IScenarioSV;
import com.ai.bmg.bmgwebboot.service.interfaces.ITenantSV;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.scenario.service.ScenarioService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantAbilityService;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant_catalog.model.CatalogTenants;
import com.ai.bmg.tenant_catalog.model.TenantCatalog;
import com.ai.bmg.tenant_catalog.service.TenantCatalogQueryService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantSVImpl implements ITenantSV {

    @Autowired
    private TenantCatalogQueryService tenantCatalogQueryService;
    @Autowired
    private DomainQueryService domainQueryService;
    @Autowired
    private DomainServiceQueryService domainServiceQueryService;
    @Autowired
    private SaveAndRefreshRedis saveAndRefreshRedis;

    @Autowired
    TenantScenariosApplyOperateService tenantScenariosApplyOperateService;

    @Autowired
    TenantScenariosApplyQueryService tenantScenariosApplyQueryService;

    @Autowired
    DomainService domainServiceSrv;

    @Autowired
    private IScenarioSV scenarioSV;
    @Autowired
    private TenantQueryService tenantQueryService;

    @Autowired
    private AbilityQueryService abilityQueryService;
    @Autowired
    private TenantAbilityQueryService tenantAbilityQueryService;

    @Autowired
    private TenantAbilityService tenantAbilityService;
    @Autowired
    private ScenarioQueryService scenarioQueryService;
    @Autowired
    private ScenarioService scenarioService;
    @Autowired
    private ApprovalQueryService approvalQueryService;
    @Autowired
    private ApprovalService approvalService;

    @Autowired
    private AbilityService abilityService;

    @Override
    public List<Tenant> findTenantByTenantIds(List<Long> tenantIds) throws Exception {
        List<Tenant> tenantList = tenantQueryService.findByTenantIdIn(tenantIds);
        return tenantList;
    }

    @Override
    public String releareTenantRelAbiInfo(Long tenantAbilityId) throws Exception {
        TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
        if (tenantAbility == null) {
            return "当前租户关联商业能力数据不存在，请确认！";
        }

        tenantAbility.setStatus(TenantAbility.Status.Release);
        tenantAbilityService.saveTenantAbility(tenantAbility);

        List<BizIdentifier> bizIdentifiers = tenantAbility.getBizIdentifierList();
        if (null != bizIdentifiers && bizIdentifiers.size() > 0) {
            saveAndRefreshRedis.saveBizIdentifierBatchAndRefresh(bizIdentifiers);
        }
        return "ok";
    }

    /**
     * 获取domainService下载文件
     */
    private List<String> getAllDomainFiles(List<Long> domainServiceIdList) throws Exception {
        List<com.ai.bmg.domain.model.DomainService> domainServices = domainQueryService.findDomainServicesByServiceIdsIn(domainServiceIdList);
        Map<String, String> datas = domainQueryService.findDomainInfoOfDomainServiceId(domainServiceIdList, "jarPkgName");
        if (domainServices == null || domainServices.isEmpty()) {
            return null;
        }
        Set<String> fileNamesSet = new HashSet<String>();
        for (com.ai.bmg.domain.model.DomainService domainService : domainServices) {
            String fileName = datas.get(domainService.getDomainServiceId().toString());
            if (StringUtils.isNotEmpty(fileName)) {
                fileNamesSet.add(fileName);
            }
        }
        return new ArrayList<String>(fileNamesSet);
    }

    private void getAllUsedServices(Long abilityId, Set<Long> domainServiceIds) throws Exception {
        Ability ability = abilityQueryService.findAbility(abilityId);
        List<AbilityUsedService> abilityUsedServiceList = ability.getAbilityUsedServiceList();
        if (CollectionUtils.isNotEmpty(abilityUsedServiceList)) {
            for (AbilityUsedService abilityUsedService : abilityUsedServiceList) {
                domainServiceIds.add(abilityUsedService.getDomainServiceId());
            }
        }
    }

    @Override
    public List<String> sdkDownload(Long abilityId) throws Exception {
        // 先获取该能力使用的所有领域服务
        Set<Long> domainServiceIds = new HashSet<>();
        getAllUsedServices(abilityId, domainServiceIds);
        if (domainServiceIds.isEmpty()) {
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600113);
        }
        List<String> fileNameList = getAllDomainFiles(new ArrayList<Long>(domainServiceIds));
        return fileNameList;
    }

    @Override
    public List<Map> queryForTenant() throws Exception {
        List retList = new ArrayList();
        List<TenantCatalog> tenantCatalogs = tenantCatalogQueryService.findByParentTenantCatalogIsNull();

        List<Tenant> tenantList = tenantQueryService.findByDataStatus("1");

        if (!CollectionUtils.isNotEmpty(tenantList)) {
            return retList;
        }

        for (TenantCatalog tenantCatalog : tenantCatalogs) {
            Map map = new HashMap();
            List<CatalogTenants> catalogTenantsList = tenantCatalog.getCatalogTenantsList();
            if (!CollectionUtils.isNotEmpty(catalogTenantsList)) {
                continue;
            }
            List retTenantList = new ArrayList();
            for (CatalogTenants catalogTenants : catalogTenantsList) {
                Long tenantId = catalogTenants.getTenantId();
                for (Tenant tenant : tenantList) {
                    if (tenantId.equals(tenant.getTenantId())) {
                        Map<String, Object> bean = new HashMap<String, Object>();
                        bean.put("tenantId", tenant.getTenantId());
                        bean.put("tenantCode", tenant.getCode());
                        bean.put("tenantName", tenant.getName());
                        bean.put("tenantStatus", tenant.getStatus().getCode());
                        bean.put("secTenantId", tenantCatalog.getSecTenantId());
                        retTenantList.add(bean);
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(retTenantList)) {
                map.put("secTenantId", tenantCatalog.getSecTenantId());
                map.put("secTenantName", tenantCatalog.getName());
                map.put("tenantList", retTenantList);
                retList.add(map);
            }
        }
        return retList;

    }

    @Override
    public Map applyForTenant(String userId, String approvalOpId, String tenantId, String desc) throws Exception {
        Map retMap = new HashMap();
        Date nowDate = new Date();
        //构造审批数据
        Approval approval = new Approval();
        approval.setBizObjectType("tenantAuthorizationApply");
        approval.setBizObjectId(tenantId);
        approval.setContent(desc);
        approval.setApprovalOpId(approvalOpId);
        approval.setCreateOpId(userId);
        approval.setCreateDate(nowDate);
        approval.setDoneDate(nowDate);
        approval.setOpId(userId);
        approval.setDataStatus("1");//有效
        approval.setState(Approval.STATE.UnApproved);
        approval.setIsReadResult(Approval.IS_READ_RESULT.UnRead);
        Approval retApproval = approvalService.saveApproval(approval);
        if (retApproval != null) {
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "新租户授权申请成功！");
            return retMap;

        }
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "新租户授权申请未成功！请确认！");
        return retMap;

    }

    @Override
    public Map applyForScenario(String userId, String approvalOpId, String scenarioId, String desc) throws Exception {
        Map retMap = new HashMap();
        Date nowDate = new Date();
        Scenario scenario = scenarioQueryService.findById(Long.parseLong(scenarioId));
        if (scenario == null) {
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "该业务场景ID:<" + scenarioId + ">不存在！请确认！");
            return retMap;
        }
        scenario.setStatus(Scenario.Status.UnApproved);
        scenario.setDoneDate(nowDate);
        scenarioService.saveScenario(scenario);
        //构造审批数据
        Approval approval = new Approval();
        approval.setBizObjectType("scenarioAuthorizationApply");
        approval.setBizObjectId(scenarioId);
        approval.setContent(desc);
        approval.setApprovalOpId(approvalOpId);
        approval.setCreateOpId(userId);
        approval.setCreateDate(nowDate);
        approval.setDoneDate(nowDate);
        approval.setOpId(userId);
        approval.setDataStatus("1");//有效
        approval.setState(Approval.STATE.UnApproved);
        approval.setIsReadResult(Approval.IS_READ_RESULT.UnRead);
        Approval retApproval = approvalService.saveApproval(approval);
        if (retApproval != null) {
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "场景授权申请成功！");
            return retMap;

        }
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "场景授权申请未成功！请确认！");
        return retMap;

    }

    @Override
    public Map approveForBizObject(String userId, String isPass, Long approvalId, String desc, Map channels) throws Exception {
        Map retMap = new HashMap();
        Date nowDate = new Date();
        try {
            Approval approval = approvalQueryService.findApproval(approvalId);
            if (approval == null) {
                retMap.put("RESULT_CODE", "0");
                retMap.put("RESULT_MSG", " 该业务审批ID：<" + approvalId + ">不存在，请确认! ");
                return retMap;
            }
            if ("Y".equals(isPass)) {//同意
                approval.setApprovalNotes(desc);
                approval.setState(Approval.STATE.Active);
                //审批结果设为未读
                approval.setIsReadResult(Approval.IS_READ_RESULT.UnRead);
                approval.setOpId(userId);
                approval.setApprovalDate(nowDate);

                approvalService.saveApproval(approval);//审批保存状态为生效

                String bizObjectType = approval.getBizObjectType();
                String bizObjectId = approval.getBizObjectId();

                if ("tenantAuthorizationApply".equals(bizObjectType)) {
                    retMap.put("USER_ID", String.valueOf(approval.getCreateOpId()));
                    retMap.put("TENANT_TYPE", "bpTenant");
                    retMap.put("BIND_TENANT_ID", String.valueOf(bizObjectId));
                    return retMap;

                } else if ("scenarioAuthorizationApply".equals(bizObjectType)) {
                    Scenario scenario = scenarioQueryService.findById(Long.parseLong(bizObjectId));
                    if (scenario == null) {
                        retMap.put("RESULT_CODE", "0");
                        retMap.put("RESULT_MSG", " 该业务场景ID：<" + bizObjectId + ">不存在，请确认! ");
                        return retMap;
                    }
                    scenario.setStatus(Scenario.Status.Active);
                    scenario.setDoneDate(nowDate);
                    scenarioService.saveScenario(scenario);

                } else if ("abilityOnlineApply".equals(bizObjectType)) {
                    //商业能力上架申请
                    Ability ability = abilityQueryService.findAbility(Long.parseLong(bizObjectId));
                    if (ability == null) {
                        retMap.put("RESULT_CODE", "0");
                        retMap.put("RESULT_MSG", " 该商业能力ID：<" + bizObjectId + ">不存在，请确认! ");
                        return retMap;
                    }
                    ability.setStatus(Ability.Status.Active);
                    ability.setDoneDate(nowDate);
                    abilityService.saveAbility(ability);

                } else if ("domainServiceOnlineApply".equals(bizObjectType)) {
                    //系统能力上架
                    com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(Long.valueOf(bizObjectId));
                    if (domainService == null) {
                        retMap.put("RESULT_CODE", "0");
                        retMap.put("RESULT_MSG", " 该系统能力ID：<" + bizObjectId + ">不存在，请确认! ");
                        return retMap;
                    }
                    domainService.setStatus(com.ai.bmg.domain.model.DomainService.STATUS.Active);
                    domainService.setDoneDate(nowDate);
                    domainServiceSrv.saveDomainService(domainService);

                } else if ("tenantSubscribeScenarioApply".equals(bizObjectType)) {
                    //租户订阅场景申请
                    TenantScenariosApply tenantScenariosApply = tenantScenariosApplyQueryService.queryTenantScenariosApplyById(Long.valueOf(bizObjectId));
                    if (null == tenantScenariosApply) {
                        retMap.put("RESULT_CODE", "0");
                        retMap.put("RESULT_MSG", "租户申请场景的ApplyID：<" + bizObjectId + ">不存在，请确认! ");
                        return retMap;
                    }
                    tenantScenariosApply.setDoneDate(nowDate);
                    tenantScenariosApply.setOpId(userId);
                    tenantScenariosApply.setStatus(TenantScenariosApply.STATUS.Active);
                    tenantScenariosApplyOperateService.saveTenantScenariosApply(tenantScenariosApply);
                    Long tenantId = tenantScenariosApply.getTenantId();
                    List<Long> scenarioIdsList = new ArrayList<Long>();
                    scenarioIdsList.add(tenantScenariosApply.getScenarioId());
                    Map retInfo = scenarioSV.saveTenantScenarioBiz(userId, tenantId, scenarioIdsList, channels);
                    return retInfo;
                }

                //其它情况时的正常返回信息
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", "业务审批通过！");
                return retMap;

            }
            //不通过
            approval.setApprovalNotes(desc);
            approval.setState(Approval.STATE.InActive);
            //审批结果设为未读
            approval.setIsReadResult(Approval.IS_READ_RESULT.UnRead);
            approval.setOpId(userId);
            approval.setApprovalDate(nowDate);

            approvalService.saveApproval(approval);//审批保存状态为不生效，驳回

            String bizObjectType = approval.getBizObjectType();
            String bizObjectId = approval.getBizObjectId();
            //场景授权申请
            if ("scenarioAuthorizationApply".equals(approval.getBizObjectType())) {
                Scenario scenario = scenarioQueryService.findById(Long.parseLong(approval.getBizObjectId()));
                if (scenario == null) {
                    retMap.put("RESULT_CODE", "0");
                    retMap.put("RESULT_MSG", " 该业务场景ID：<" + approval.getBizObjectId() + ">不存在，请确认! ");
                    return retMap;
                }
                scenario.setStatus(Scenario.Status.Inactive);
                scenario.setDoneDate(nowDate);
                scenarioService.saveScenario(scenario);

            } else if ("abilityOnlineApply".equals(approval.getBizObjectType())) {
                //商业能力上架申请
                Ability ability = abilityQueryService.findAbility(Long.parseLong(approval.getBizObjectId()));
                if (ability == null) {
                    retMap.put("RESULT_CODE", "0");
                    retMap.put("RESULT_MSG", " 该商业能力ID：<" + approval.getBizObjectId() + ">不存在，请确认! ");
                    return retMap;
                }
                ability.setStatus(Ability.Status.Inactive);
                ability.setDoneDate(nowDate);
                abilityService.saveAbility(ability);

            } else if ("domainServiceOnlineApply".equals(bizObjectType)) {
                //系统能力上架
                com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(Long.valueOf(bizObjectId));
                if (domainService == null) {
                    retMap.put("RESULT_CODE", "0");
                    retMap.put("RESULT_MSG", " 该系统能力ID：<" + bizObjectId + ">不存在，请确认! ");
                    return retMap;
                }
                domainService.setStatus(com.ai.bmg.domain.model.DomainService.STATUS.InActive);
                domainService.setDoneDate(nowDate);
                domainServiceSrv.saveDomainService(domainService);

            }else if ("tenantSubscribeScenarioApply".equals(bizObjectType)) {
                //租户订阅场景申请
                TenantScenariosApply tenantScenariosApply = tenantScenariosApplyQueryService.queryTenantScenariosApplyById(Long.valueOf(bizObjectId));
                if (null == tenantScenariosApply) {
                    retMap.put("RESULT_CODE", "0");
                    retMap.put("RESULT_MSG", "租户申请场景的ApplyID：<" + bizObjectId + ">不存在，请确认! ");
                    return retMap;
                }
                tenantScenariosApply.setDoneDate(nowDate);
                tenantScenariosApply.setOpId(userId);
                tenantScenariosApply.setStatus(TenantScenariosApply.STATUS.InActive);
                tenantScenariosApplyOperateService.saveTenantScenariosApply(tenantScenariosApply);
            }

            //其它情况时的正常返回信息
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 业务审批未通过！");
            return retMap;

        } catch (Exception e) {
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", e.getMessage());
            return retMap;
        }

    }

}
