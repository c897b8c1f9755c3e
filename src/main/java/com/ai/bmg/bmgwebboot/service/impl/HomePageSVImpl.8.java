package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.ability_catalog.model.AbilityCatalog;
import com.ai.bmg.ability_catalog.model.CatalogAbilities;
import com.ai.bmg.ability_catalog.service.AbilityCatalogQueryService;
import com.ai.bmg.approval.model.Approval;
import com.ai.bmg.approval.service.ApprovalQueryService;
import com.ai.bmg.approval.service.ApprovalService;
import com.ai.bmg.bmgwebboot.service.interfaces.IHomePageSV;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.log_record.service.ProcessRunLogQueryService;
import com.ai.bmg.log_record.service.WorkflowRunLogQueryService;
import com.ai.bmg.scenario.model.CatalogScenarios;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.model.ScenarioAbility;
import com.ai.bmg.scenario.model.ScenarioCatalog;
import com.ai.bmg.scenario.service.CatalogScenariosQueryService;
import com.ai.bmg.scenario.service.ScenarioAbilityQueryService;
import com.ai.bmg.scenario.service.ScenarioCatalogQueryService;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.service.TenantQueryService;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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
public class HomePageSVImpl implements IHomePageSV {
    private static final Logger log = LoggerFactory.getLogger(HomePageSVImpl.class);

    @Autowired
    private TenantQueryService tenantQueryService;

    @Autowired
    private AbilityQueryService abilityQueryService;

    @Autowired
    private AbilityCatalogQueryService abilityCatalogQueryService;

    @Autowired
    private ScenarioQueryService scenarioQueryService;

    @Autowired
    private ScenarioCatalogQueryService scenarioCatalogQueryService;

    @Autowired
    private ProcessRunLogQueryService processRunLogQueryService;

    @Autowired
    private WorkflowRunLogQueryService workflowRunLogQueryService;

    @Autowired
    private CatalogScenariosQueryService catalogScenariosQueryService;

    @Autowired
    private ApprovalQueryService approvalQueryService;

    @Autowired
    private ApprovalService approvalService;

    @Autowired
    private ScenarioAbilityQueryService scenarioAbilityQueryService;

    @Override
    public List<Map> getTenantUsedScenarioDetailsNew(String type, String scenarioCatalognName, String tenantCode,
            String scenarioName, String scenarioCode) throws Exception {
        List<Map> retList = new ArrayList<Map>();
        List<Tenant> tenantList = tenantQueryService.findByCode(tenantCode);
        if (CollectionUtils.isEmpty(tenantList)) {
            return retList;
        }
        Tenant tenant = tenantList.get(0);
        List<Long> tenantIdList = new ArrayList<Long>();
        tenantIdList.add(tenant.getTenantId());
        List<Map> scenarioMapList = scenarioQueryService.findAllCataScenarioTenantInfoList();
        if (null == scenarioMapList || scenarioMapList.size() == 0) {
            return retList;
        }
        Map<String, ScenarioTenantObj> scenarioTenantObjMap = recScenarioList(scenarioMapList);

        List<String> tenantCodeList = new ArrayList<String>();
        tenantCodeList.add(tenant.getCode());

        Calendar calendar = Calendar.getInstance();
        if ("month".equals(type)) {
            calendar.add(Calendar.DATE, -30);
        } else if ("week".equals(type)) {
            calendar.add(Calendar.DATE, -7);
        } else if ("day".equals(type)) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }

        List<Map> workflowLogList = workflowRunLogQueryService.findWorkflowRunLogAfterDate(calendar.getTime(),
                tenantCodeList);
        List<Map> processLogList = processRunLogQueryService.findProcessRunLogAfterDate(calendar.getTime(),
                tenantCodeList);

        String _tenantCode = null;
        String _scenarioCode = null;
        String _scenarioName = null;
        ScenarioTenantObj scenarioTenantObj = null;
        Map<String, Integer> scenarioRunTimeMap = new HashMap();
        Map<String, String> scenarioCodeNameMap = new HashMap();
        if (CollectionUtils.isNotEmpty(workflowLogList)) {
            for (Map map : workflowLogList) {
                _scenarioCode = (String) map.get("scenario_code");
                _tenantCode = (String) map.get("tenant_code");
                if (!_tenantCode.equals(tenantCode)) {
                    continue;
                }
                scenarioTenantObj = scenarioTenantObjMap.get(_scenarioCode);
                if (null == scenarioTenantObj) {
                    log.error("HomePageSVImpl.getTenantUsedNumNew--{}工作流根据场景编码" + _scenarioCode + "无法找到对应数据!");
                    continue;
                }
                _scenarioName = scenarioTenantObj.getScenarioName();
                String rootScenarioCataName = scenarioTenantObj.getRootScenarioCataName();
                if (!rootScenarioCataName.equals(scenarioCatalognName)) {
                    continue;
                }
                if (!(StringUtils.isEmpty(scenarioCode) || (_scenarioCode.indexOf(scenarioCode) >= 0 || _scenarioName
                        .indexOf(scenarioName) >= 0))) {
                    continue;
                }
                scenarioCodeNameMap.put(_scenarioCode, scenarioTenantObj.getScenarioName());
                if (scenarioRunTimeMap.containsKey(_scenarioCode)) {
                    scenarioRunTimeMap.put(_scenarioCode, scenarioRunTimeMap.get(_scenarioCode) + 1);
                } else {
                    scenarioRunTimeMap.put(_scenarioCode, 1);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(processLogList)) {
            Integer runCount = 0;
            for (Map map : processLogList) {
                runCount = (Integer) map.get("run_count");
                _scenarioCode = (String) map.get("scenario_code");
                _tenantCode = (String) map.get("tenant_code");
                if (!_tenantCode.equals(tenantCode)) {
                    continue;
                }
                scenarioTenantObj = scenarioTenantObjMap.get(_scenarioCode);
                if (null == scenarioTenantObj) {
                    log.error("HomePageSVImpl.getTenantUsedNumNew--{}服务流根据场景编码" + _scenarioCode + "无法找到对应数据!");
                    continue;
                }
                _scenarioName = scenarioTenantObj.getScenarioName();
                if (!(StringUtils.isEmpty(scenarioCode) || (_scenarioCode.indexOf(scenarioCode) >= 0 || _scenarioName
                        .indexOf(scenarioName) >= 0))) {
                    continue;
                }
                String rootScenarioCataName = scenarioTenantObj.getRootScenarioCataName();
                if (!rootScenarioCataName.equals(scenarioCatalognName)) {
                    continue;
                }
                scenarioCodeNameMap.put(_scenarioCode, scenarioTenantObj.getScenarioName());
                if (scenarioRunTimeMap.containsKey(_scenarioCode)) {
                    scenarioRunTimeMap.put(_scenarioCode, scenarioRunTimeMap.get(_scenarioCode) + runCount);
                } else {
                    scenarioRunTimeMap.put(_scenarioCode, runCount);
                }
            }
        }
        Set<String> codeSet = scenarioCodeNameMap.keySet();
        Map retMap = null;
        for (String code : codeSet) {
            retMap = new HashMap();
            retMap.put("scenarioCatalogName", scenarioCatalognName);
            retMap.put("scenarioCode", code);
            retMap.put("scenarioName", scenarioCodeNameMap.get(code));
            retMap.put("usedNum", scenarioRunTimeMap.get(code));
            retList.add(retMap);
        }

        return retList;
    }

    @Override
    public Map getMessageTop5(String userType, String userId) throws Exception {
        Map retMap = new HashMap();
        List retList = new ArrayList();
        List<Approval> approvalList = new ArrayList<>();
        if ("admin".equals(userType)) {
            retMap.put("DATAS", new ArrayList<>());
            retMap.put("TOTAL", 0);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "执行完成");
            return retMap;
        } else if ("tenant".equals(userType)) {
            approvalList = approvalQueryService.findByApprovalOpIdAndStateAndIsReadResultOrderByDoneDateDesc(userId,
                    Approval.STATE.UnApproved, Approval.IS_READ_RESULT.UnRead);
        } else if ("bpTenant".equals(userType)) {
            approvalList = approvalQueryService.findByCreateOpIdAndStateNotAndIsReadResultOrderByDoneDateDesc(userId,
                    Approval.STATE.UnApproved, Approval.IS_READ_RESULT.UnRead);
        }
        if (CollectionUtils.isNotEmpty(approvalList)) {
            for (Approval approval : approvalList) {
                Map map = new HashMap();
                map.put("APPROVAL_ID", approval.getApprovalId());
                map.put("BIZ_OBJECT_ID", approval.getBizObjectId());
                map.put("BIZ_OBJECT_TYPE", approval.getBizObjectType());
                map.put("CONTENT", approval.getContent() == null ? "" : approval.getContent());
                map.put("IS_READ_RESULT", approval.getIsReadResult().getCode());
                map.put("CREATE_OP_ID", approval.getCreateOpId());
                map.put("APPROVAL_OP_ID", approval.getApprovalOpId());
                map.put("STATE", approval.getState().getCode());
                map.put("DONE_DATE", DateUtil.parseDate2String(approval.getDoneDate(), null));
                retList.add(map);
            }
        }
        if (CollectionUtils.isEmpty(retList)) {
            retMap.put("DATAS", new ArrayList<>());
            retMap.put("TOTAL", 0);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "执行完成");
            return retMap;
        } else if (retList.size() <= 5) {
            retMap.put("DATAS", retList);
            retMap.put("TOTAL", retList.size());
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "执行完成");
            return retMap;
        } else {
            retMap.put("DATAS", retList.subList(0, 5));
            retMap.put("TOTAL", retList.size());
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "执行完成");
            return retMap;
        }
    }

    @Override
    public List<Map> getMessageList(String userType, String userId, String search, String status, String type,
            String startDate, String endDate) throws Exception {
        List retList = new ArrayList();
        List<Map> approvalList = new ArrayList<>();
        if ("admin".equals(userType)) {
            return retList;
        } else if ("tenant".equals(userType)) {
            approvalList = approvalQueryService.findApprovalBySearch(userId, search, status, type, startDate, endDate);

        } else if ("bpTenant".equals(userType)) {
            approvalList = approvalQueryService.findMyApprovalBySearch(userId, search, status, type, startDate, endDate);
        }
        if (CollectionUtils.isNotEmpty(approvalList)) {
            for (Map beanMap : approvalList) {
                Map map = new HashMap();
                map.put("NAME", beanMap.get("NAME"));
                map.put("APPROVAL_ID", beanMap.get("APPROVAL_ID"));
                map.put("BIZ_OBJECT_ID", beanMap.get("BIZ_OBJECT_ID"));
                map.put("BIZ_OBJECT_TYPE", beanMap.get("BIZ_OBJECT_TYPE"));
                map.put("CONTENT", beanMap.get("CONTENT") == null ? "" : beanMap.get("CONTENT"));
                map.put("CREATE_OP_ID", beanMap.get("CREATE_OP_ID"));
                map.put("APPROVAL_OP_ID", beanMap.get("APPROVAL_OP_ID"));
                map.put("STATE", beanMap.get("STATE"));
                map.put("DONE_DATE", beanMap.get("DONE_DATE").toString());
                retList.add(map);
            }
        }
        return retList;
    }

    @Override
    public Map setMessageRead(String approvalIds) throws Exception {
        Map retMap = new HashMap<String, String>();
        if (StringUtils.isNotEmpty(approvalIds)) {
            int retTotal = approvalService.setApprovalReadByIds(approvalIds);
            if (retTotal > 0) {
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 执行成功！");
            } else {
                retMap.put("RESULT_CODE", "0");
                retMap.put("RESULT_MSG", " 执行失败！");
            }
        }
        return retMap;

    }

    /**
     * 根据场景code查询该场景下的所有的能力监测列表
     */
    @Override
    public Map getListAbilityMonitorInfoByScenarioCode(String scenarioCode) throws Exception {
        Map retMap = new HashMap();
        Scenario scenario = scenarioQueryService.findScenarioByCode(scenarioCode);
        if (scenario == null) {
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "该场景code:<" + scenarioCode + ">,数据库不存在！请确认！");
            return retMap;
        }
        List<ScenarioCatalog> scenarioCatalogParentList = scenarioCatalogQueryService.findByParentScenarioCatalogIsNull();
        CatalogScenarios catalogScenariosInfo = catalogScenariosQueryService.findByScenarioId(scenario.getScenarioId());

        Long catalogScenarioId = null;
        if (catalogScenariosInfo != null)
            catalogScenarioId = catalogScenariosInfo.getScenarioCatalogId();

        List<Long> scenarioCatalogIdList = new ArrayList<>();
        for (ScenarioCatalog scenarioCatalog : scenarioCatalogParentList) {
            scenarioCatalogIdList.add(scenarioCatalog.getScenarioCatalogId());
        }
        if (catalogScenariosInfo != null && !scenarioCatalogIdList.contains(catalogScenariosInfo.getScenarioCatalogId())) {
            catalogScenarioId = scenarioCatalogQueryService.findScenarioCatalog(catalogScenarioId).getParentCatalogId();
        }

        retMap.put("scenario_id", scenario.getScenarioId());
        retMap.put("scenario_code", scenario.getCode());
        retMap.put("scenario_name", scenario.getName());
        retMap.put("scenario_description", scenario.getDescription());
        retMap.put("catalog_scenario_id", catalogScenarioId);
        List<ScenarioAbility> scenarioIdList = scenarioAbilityQueryService.findByScenarioId(scenario.getScenarioId());
        if (CollectionUtils.isEmpty(scenarioIdList)) {
            retMap.put("abilities", new ArrayList<>());
            return retMap;
        }
        List<Long> ids = new ArrayList<>();
        for (ScenarioAbility scenarioAbility : scenarioIdList) {
            ids.add(scenarioAbility.getAbilityId());
        }
        List<Ability> abilities = abilityQueryService.findByAbilityIdIn(ids);
        // 日期
        Date today = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        int year = calendar.get(calendar.YEAR);
        int month = calendar.get(calendar.MONTH) + 1;
        int date = calendar.get(calendar.DATE);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 6);
        Date last7Date = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String last7DateStr = sdf.format(last7Date);

        String leftStr = last7DateStr;
        String rightStr = sdf.format(today);
        List<String> tableSuffixes = new ArrayList<>();

        if (date < 7) {
            // 如果是1月份,就跨度为上一年12月份和本月的数据
            if (month == 1) {
                String lastDateStr = (year - 1) + "" + 12;
                String dateStr = year + "0" + month;
                tableSuffixes.add(lastDateStr);
                tableSuffixes.add(dateStr);
            } else {
                String lastDateStr = "";
                String dateStr = "";
                // 如果是2至9月份,就跨度为前一个月份的数据和本月的数据
                if (month <= 9) {
                    lastDateStr = year + "0" + (month - 1);
                    dateStr = year + "0" + month;
                    // 如果是10月份,就跨度数据为9月份和10月份的数据
                } else if (month == 10) {
                    lastDateStr = year + "09";
                    dateStr = year + "10";
                    // 其他月份就跨度为前一个月份的数据和本月的数据
                } else {
                    lastDateStr = year + "" + (month - 1);
                    dateStr = year + "" + month;
                }
                tableSuffixes.add(lastDateStr);
                tableSuffixes.add(dateStr);
            }
        } else {
            String dateStr = "";
            if (month <= 9) {
                dateStr = year + "0" + month;
            } else {
                dateStr = year + "" + month;
            }
            tableSuffixes.add(dateStr);
        }
        leftStr += " 00:00:00";
        rightStr += " 23:59:59";
        List<Map> mapList = new ArrayList<>();
        for (Ability ability : abilities) {
            Map map = new HashMap<>();
            map.put("ABILITY_ID", ability.getAbilityId());
            map.put("STATUS", ability.getStatus().getCode());
            if (Ability.Status.Inactive.equals(ability.getStatus())) {
                map.put("STATUS", 0);
            } else if (Ability.Status.Active.equals(ability.getStatus())) {
                map.put("STATUS", 1);
            } else {
                map.put("STATUS", 2);
            }
            if (Ability.Source.Create.equals(ability.getSource())) {
                map.put("SOURCE", 0);
            } else if (Ability.Source.Vob.equals(ability.getSource())) {
                map.put("SOURCE", 1);
            } else {
                map.put("SOURCE", 2);
            }
            map.put("VERSION", ability.getVersion());
            map.put("ABILITY_CODE", ability.getCode());
            map.put("ABILITY_DESRIPTION", ability.getDescription());
            map.put("ABILITY_NAME", ability.getName());
            CatalogAbilities catalogAbilities = abilityCatalogQueryService
                    .findByAbilityIdAndDataStatus(ability.getAbilityId(), "1");
            if (catalogAbilities != null) {
                AbilityCatalog abilityCatalog = abilityCatalogQueryService
                        .findAbilityCatalog(catalogAbilities.getAbilityCatalogId());
                if (abilityCatalog != null) {
                    map.put("CATALOG_NAME", abilityCatalog.getName());
                    map.put("CATALOG_ID", abilityCatalog.getAbilityCatalogId());
                }

            }
            List<Map> dayInfos = processRunLogQueryService.findByScenarioIdAndFlowTemplateId(tableSuffixes,
                    scenario.getCode(), ability.getCode(), leftStr, rightStr);

            List<Map> rates = new ArrayList<>();
            Double sumHealth = 0D;
            for (Map dayInfo : dayInfos) {
                Map m = new HashMap<>();
                String day = ObjectUtils.getStringByObj(dayInfo.get("day"));
                Long total = ObjectUtils.getLongByObj(dayInfo.get("total"));
                Long failTotal = ObjectUtils.getLongByObj(dayInfo.get("failTotal"));
                Long successTotal = total - failTotal;
                m.put("day", day.substring(5));
                m.put("total", total);
                m.put("failTotal", failTotal);
                m.put("successTotal", successTotal);
                if (total == 0l) {
                    m.put("rate", "0");
                    sumHealth += 0;
                } else {
                    Double num = (successTotal / (double) total) * 100D;
                    sumHealth += num;
                    DecimalFormat df = new DecimalFormat("0");
                    String rate = df.format(num);

                    m.put("rate", rate);
                }
                rates.add(m);
            }
            map.put("rates", rates);
            DecimalFormat decimalFormat = new DecimalFormat("0");
            String format = decimalFormat.format(sumHealth / 7D);
            Long health = Long.parseLong(format);
            if (90 <= health && health <= 100) {
                map.put("HEALTH_LEVEL", 4);
            } else if (70 <= health && health < 90) {
                map.put("HEALTH_LEVEL", 3);
            } else if (50 <= health && health < 70) {
                map.put("HEALTH_LEVEL", 2);
            } else if (50 > health) {
                map.put("HEALTH_LEVEL", 1);
            }

            mapList.add(map);
        }
        retMap.put("abilities", mapList);
        return retMap;
    }
}
