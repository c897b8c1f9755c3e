package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.bmgwebboot.service.interfaces.IHomePageSV;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.bmgwebboot.utils.MapUtil;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.log_record.service.AbiRunCountService;
import com.ai.bmg.log_record.service.ProcessRunLogQueryService;
import com.ai.bmg.log_record.service.WorkflowRunLogQueryService;
import com.ai.bmg.scenario.model.CatalogScenarios;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.model.ScenarioCatalog;
import com.ai.bmg.scenario.service.CatalogScenariosQueryService;
import com.ai.bmg.scenario.service.ScenarioCatalogQueryService;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant.service.TenantService;
import com.ai.bmg.tenant_catalog.service.TenantCatalogQueryService;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
public class HomePageSVImpl implements IHomePageSV {

  @Autowired
  private TenantQueryService tenantQueryService;

  @Autowired
  private BizIdentifierQueryService bizIdentifierQueryService;

  @Autowired
  private TenantService tenantService;

  @Autowired
  private DomainQueryService domainQueryService;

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
  private AbiRunCountService abiRunCountService;

  @Autowired
  TenantCatalogQueryService tenantCatalogQueryService;

  @Override
  public Map getSystemInfoByUserId(String userId, String userType) throws Exception {

    Map<String, Object> retMap = new HashMap<>();
    Long scenarioCount = 0L, abilityCount = 0L, domainServiceCount = 0L, extensionCount = 0L;
    List<Map> totalCount = new ArrayList<Map>();
    Long todayNewScenario = 0L, todayNewAbility = 0L, todayNewDomainService = 0L, todayNewExtension = 0L;
    List<Map> todayNewCount = new ArrayList<Map>();
    Long scenarioUsedTotal = 0L, abilityUsedTotal = 0L, domainServiceUsedTotal = 0L, extensionCountDecided = 0L;
    String extImplPercent = "0";
    Long extensionCountImpl = 0L;
    List<Map> todayAbiCount = new ArrayList<Map>();
    String domainCode = "BAO";
    Long domainId = 0l;
    Domain domain = domainQueryService.findByCode(domainCode);
    if (domain != null) {
      domainId = domain.getDomainId();
    }

    String currentTime = DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd");
    String todayDateS = currentTime + " 00:00:00";
    String todayDateE = currentTime + " 23:59:59";
    if (("admin").equals(userType)) {
      totalCount = scenarioQueryService.findAllScenarioAbilityDomainExtension(domainId);
      todayNewCount = scenarioQueryService.findTodayScenarioAbilityDomainExtension(domainId, todayDateS, todayDateE);
      todayAbiCount = abiRunCountService.countScenarioEtcInfoByCurrentDate(DateUtils.getCurrentYearMonthDay());
      List<Tenant> tenantList = tenantQueryService.findByDataStatus("1");
      List<Long> tenantIdList = new ArrayList<>();
      if (CollectionUtils.isNotEmpty(tenantList)) {
        for (Tenant tenant : tenantList) {
          tenantIdList.add(tenant.getTenantId());
        }
        extensionCountImpl = bizIdentifierQueryService.findExtensionCountBytenantIdAndImpl(tenantIdList);
      }
    } else if (("tenant").equals(userType)) {
      List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
      List<Long> tenantIdList = new ArrayList<>();
      if (tenantMapList.size() > 0) {
        for (Map tenangMap : tenantMapList) {
          tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
        }
      }

      StringBuffer tenantIdStr = new StringBuffer();

      for (Long id : tenantIdList) {
        tenantIdStr.append("TENANT_ID='");
        tenantIdStr.append(id);
        tenantIdStr.append("' OR ");
      }

      String tenantIdStrs = "";
      if (tenantIdList.size() > 0) {
        tenantIdStrs = "AND " + tenantIdStr.substring(0, tenantIdStr.length() - 3);
      }

      if (!StringUtils.equals(tenantIdStrs, "")) {
        todayAbiCount = abiRunCountService.countScenarioEtcInfoByCurrentDateTenantInfos(tenantIdStrs, DateUtils.getCurrentYearMonthDay()); // 今日被调用
      }

      if (CollectionUtils.isNotEmpty(tenantIdList)) {
        totalCount = scenarioQueryService.findSelfScenarioAbilityDomainExtension(domainId, tenantIdList);
        todayNewCount = scenarioQueryService.findTodaySelfScenarioAbilityDomainExtension(domainId, tenantIdList,todayDateS, todayDateE);
        extensionCountImpl = bizIdentifierQueryService.findExtensionCountBytenantIdAndImpl(tenantIdList);
      }
    } else if (("bpTenant").equals(userType)) {
      String tenantCode = null;
      String tenantId = null;
      List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
      List<Long> tenantIdList = new ArrayList<>();
      if (tenantInfoMapList.size() > 0) {
        tenantCode = tenantInfoMapList.get(0).get("code").toString();
        tenantId = tenantInfoMapList.get(0).get("tenantId").toString();
        tenantIdList.add(Long.valueOf(tenantInfoMapList.get(0).get("tenantId").toString()));
      }
      if (StringUtils.isNotEmpty(tenantCode) && StringUtils.isNotEmpty(tenantId)) {
        todayAbiCount = abiRunCountService.countScenarioEtcInfoByCurrentDateTenantInfo(tenantCode, tenantId,DateUtils.getCurrentYearMonthDay()); // 今日被调用
      }
      if (CollectionUtils.isNotEmpty(tenantIdList)) {
        totalCount = scenarioQueryService.findSelfScenarioAbilityDomainExtension(domainId, tenantIdList);
        todayNewCount = scenarioQueryService.findTodaySelfScenarioAbilityDomainExtension(domainId, tenantIdList,todayDateS, todayDateE);
        extensionCountImpl = bizIdentifierQueryService.findExtensionCountBytenantIdAndImpl(tenantIdList);
      }
    }
    if (totalCount.size() > 0) {
      scenarioCount = Long.valueOf(totalCount.get(0).get("count").toString());
      abilityCount = Long.valueOf(totalCount.get(1).get("count").toString());
      domainServiceCount = Long.valueOf(totalCount.get(2).get("count").toString());
      extensionCount = Long.valueOf(totalCount.get(3).get("count").toString());
    }
    if (todayNewCount.size() > 0) {
      todayNewScenario = Long.valueOf(todayNewCount.get(0).get("count").toString());
      todayNewAbility = Long.valueOf(todayNewCount.get(1).get("count").toString());
      todayNewDomainService = Long.valueOf(todayNewCount.get(2).get("count").toString());
      todayNewExtension = Long.valueOf(todayNewCount.get(3).get("count").toString());
    }
    if (todayAbiCount.size() > 0) {
      scenarioUsedTotal = Long.valueOf(todayAbiCount.get(0).get("count").toString());
      abilityUsedTotal = Long.valueOf(todayAbiCount.get(1).get("count").toString());
      domainServiceUsedTotal = Long.valueOf(todayAbiCount.get(2).get("count").toString());
    }

    if (extensionCount.equals(0L)) {
      extImplPercent = "0";
    } else {
      float num = (float) extensionCountImpl / (float) extensionCount * 100;
      DecimalFormat df = new DecimalFormat("0");
      if (num > 0) {
        extImplPercent = df.format(num);
      }
    }

    retMap.put("SCENARIO_TOTAL", scenarioCount);
    retMap.put("ABILITY_TOTAL", abilityCount);
    retMap.put("DOMAIN_SERVICE_TOTAL", domainServiceCount);
    retMap.put("EXTENSION_COUNT", extensionCount);
    retMap.put("TODAY_NEW_SCENARIO", todayNewScenario);
    retMap.put("TODAY_NEW_ABILITY", todayNewAbility);
    retMap.put("TODAY_NEW_DOMAIN_SERVICE", todayNewDomainService);
    retMap.put("TODAY_NEW_EXTENSION", todayNewExtension);
    retMap.put("SCENARIO_USED_TOTAL", scenarioUsedTotal);
    retMap.put("ABILITY_USED_TOTAL", abilityUsedTotal);
    retMap.put("DOMAIN_SERVICE_USED_TOTAL", domainServiceUsedTotal);
    retMap.put("RATE", extImplPercent + "%");

    return retMap;
  }

  @Override
  public Map getSceneSort(String userId, String userType) throws Exception {
    Map returnMap = new HashMap();
    List<Map> mapList = new ArrayList<>();
    if (("admin").equals(userType)) {
      List<Scenario> scenario = scenarioQueryService.getAllScenario();
      List<ScenarioCatalog> parentCatalog = scenarioCatalogQueryService.findByParentScenarioCatalogIsNull();
      List<ScenarioCatalog> all = scenarioCatalogQueryService.findAll();
      List<CatalogScenarios> allRel = catalogScenariosQueryService.findAll();

      for (ScenarioCatalog scenarioCatalog : parentCatalog) {
        Map map = new HashMap();
        map.put("SCENARIO_NAME", scenarioCatalog.getName());
        map.put("SCENARIO_CODE", scenarioCatalog.getCode());
        int cnt = 0;
        for (Scenario s : scenario) {
          CatalogScenarios catalogScenarios = allRel.stream().filter(ele -> ele.getScenarioId().equals(s.getScenarioId())).findFirst().orElse(null);
          if (catalogScenarios == null) continue;

          ScenarioCatalog sc = getTopScenarioCatalog(catalogScenarios.getScenarioCatalogId(), all);
          if (sc.getScenarioCatalogId().equals(scenarioCatalog.getScenarioCatalogId())) {
            cnt = cnt + 1;
          }
        }
        map.put("SCENARIO_COUNT", cnt);
        mapList.add(map);
        returnMap.put("resultMap", mapList);
      }
    } else if (("tenant").equals(userType)) {
      List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
      List<Long> tenantIdList = new ArrayList<>();

      List<Map> allUsedList = new ArrayList<>();
      List<Map> scenarioMap = new ArrayList<>();
      List<String> scenarioIdList = new ArrayList<>();
      List<CatalogScenarios> allRel = new ArrayList<CatalogScenarios>();
      List<ScenarioCatalog> all = new ArrayList<ScenarioCatalog>();

      StringBuffer sb = new StringBuffer();
      StringBuffer tenantIdStr = new StringBuffer();
      String tenantIdStrs = "";
      String sqlStr = "";

      if (tenantMapList.size() > 0) {
        for (Map tenangMap : tenantMapList) {
          tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
        }
      }

      for (Long id : tenantIdList) {
        tenantIdStr.append("TENANT_ID='");
        tenantIdStr.append(id);
        tenantIdStr.append("' OR ");
      }

      if (tenantIdList.size() > 0) {
        tenantIdStrs = "AND " + tenantIdStr.substring(0, tenantIdStr.length() - 3);
      }

      if (!StringUtils.equals(tenantIdStrs, "")) {
        scenarioMap = tenantCatalogQueryService.findScenarioIdByTenantIds(tenantIdStrs);
      }

      for (Map scen : scenarioMap) {
        scenarioIdList.add(scen.get("senarioId").toString());
      }

      for (String scenarioId : scenarioIdList) {
        sb.append("SCENARIO_ID='");
        sb.append(scenarioId);
        sb.append("' OR ");
      }

      if (scenarioIdList.size() > 0) {
        sqlStr = "AND (" + sb.substring(0, sb.length() - 3) + ")";
      }

      if (!StringUtils.equals(sqlStr, "")) {
        allUsedList = scenarioCatalogQueryService.getScenarioCatalogByScenarioIds(sqlStr);
        allRel = catalogScenariosQueryService.findAll();
        all = scenarioCatalogQueryService.findAll();
      }

      // 该租户场景相关的场景目录分组集合
      for (Map scenarioCatalogMap : allUsedList) {
        List<Map> mapArrayList = new ArrayList<>();
        Map map = new HashMap();
        map.put("SCENARIO_NAME", scenarioCatalogMap.get("scenarioCatalogName"));
        map.put("SCENARIO_CODE", scenarioCatalogMap.get("scenarioCatalogCode"));
        int cnt = 0;
        for (String s : scenarioIdList) {
          CatalogScenarios catalogScenarios = allRel.stream().filter(ele -> ele.getScenarioId().equals(Long.valueOf(s))).findFirst().orElse(null);
          if (catalogScenarios == null) continue;

          ScenarioCatalog sc = getTopScenarioCatalog(catalogScenarios.getScenarioCatalogId(), all);
          if (sc.getScenarioCatalogId().equals(scenarioCatalogMap.get("scenarioCatalogId"))) {
            cnt = cnt + 1;
          }
        }
        map.put("SCENARIO_COUNT", cnt);
        mapArrayList.add(map);
        mapList.addAll(mapArrayList);
      }
      returnMap.put("resultMap", mapList);
    } else if (("bpTenant").equals(userType)) {
      String tenantId = null;
      List<ScenarioCatalog> all = new ArrayList<ScenarioCatalog>();
      List<Scenario> scenario = new ArrayList<Scenario>();
      List<Map> allUsedList = new ArrayList<Map>();
      List<CatalogScenarios> allRel = new ArrayList<CatalogScenarios>();
      List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
      if (tenantInfoMapList.size() > 0) {
        tenantId = tenantInfoMapList.get(0).get("tenantId").toString();
        all = scenarioCatalogQueryService.findAll();
        scenario = scenarioQueryService.findByTenantId(Long.valueOf(tenantId));
        allUsedList = scenarioCatalogQueryService.getScenarioCatalogByTenantId(tenantId);
        allRel = catalogScenariosQueryService.findAll();
      }

      for (Map scenarioCatalogMap : allUsedList) {
        Map map = new HashMap();
        map.put("SCENARIO_NAME", scenarioCatalogMap.get("scenarioCatalogName"));
        map.put("SCENARIO_CODE", scenarioCatalogMap.get("scenarioCatalogCode"));
        int cnt = 0;
        for (Scenario s : scenario) {
          CatalogScenarios catalogScenarios = allRel.stream().filter(ele -> ele.getScenarioId().equals(s.getScenarioId())).findFirst().orElse(null);
          if (catalogScenarios == null) continue;

          ScenarioCatalog sc = getTopScenarioCatalog(catalogScenarios.getScenarioCatalogId(), all);
          if (sc.getScenarioCatalogId().equals(scenarioCatalogMap.get("scenarioCatalogId"))) {
            cnt = cnt + 1;
          }
        }
        map.put("SCENARIO_COUNT", cnt);
        mapList.add(map);
      }
      returnMap.put("resultMap", mapList);
    }
    return returnMap;
  }

  public List<Tenant> getAllTenantList(String userId, String userType) throws Exception{
    List<Tenant> allTenant = new ArrayList<Tenant>();
    if("admin".equals(userType)){//超级管理员获取所有租户
      allTenant = tenantQueryService.findAllTenant();
    }else if("tenant".equals(userType)){//普通租户只能获取底下用户的
      List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
      List<Long> tenantIdList = new ArrayList<Long>();
      if(tenantMapList.size() > 0){
        for (Map tenangMap : tenantMapList) {
          tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
        }
      }
      List<Tenant> tenants = tenantQueryService.findByTenantIdIsIn(tenantIdList);
      allTenant.addAll(tenants);
    }else if("bpTenant".equals(userType)){//bpTenant只能获取单个租户
      List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
      String tenantId = tenantInfoMapList.get(0).get("tenantId").toString();
      Tenant tenantSingle = tenantQueryService.findByTenantId(Long.valueOf(tenantId));
      allTenant.add(tenantSingle);
    }
    return allTenant;
  }

  public Map<String,Integer> getScenarioRunMap(List<Tenant> allTenant, String dateType) throws Exception{
    Map<String,Integer> scenarioRunMap = new HashMap<String,Integer>();
    Set<String> tenantCodeSet = new HashSet<String>();//租户编码
    for (Tenant tenant : allTenant) {
      tenantCodeSet.add(tenant.getCode());
    }
    List<String> tenantCodeList = new ArrayList<>(tenantCodeSet);
    Calendar calendar = Calendar.getInstance();
    if("month".equals(dateType)){//近30天
      calendar.add(Calendar.DAY_OF_MONTH, -30);
    }else if("week".equals(dateType)){//近7天
      calendar.add(Calendar.DAY_OF_MONTH, -7);
    }else if("day".equals(dateType)){//今日
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
    }

    //查询日志
    List<Map> workflowLogList = workflowRunLogQueryService.findWorkflowRunLogAfterDate(calendar.getTime(),tenantCodeList);
    List<Map> processLogList = processRunLogQueryService.findProcessRunLogAfterDate(calendar.getTime(),tenantCodeList);
    String scenarioCode = null;
    if(CollectionUtils.isNotEmpty(workflowLogList)){//编排
      for (Map map : workflowLogList) {
        scenarioCode = (String) map.get("scenario_code");
        if(scenarioRunMap.containsKey(scenarioCode)){
          scenarioRunMap.put(scenarioCode,scenarioRunMap.get(scenarioCode) + 1);
        }else{
          scenarioRunMap.put(scenarioCode,1);
        }
      }
    }

    if(CollectionUtils.isNotEmpty(processLogList)){//剧本
      Integer runCount = 0;
      for (Map map : processLogList) {
        runCount = (Integer) map.get("run_count");
        scenarioCode = (String) map.get("scenario_code");
        if(scenarioRunMap.containsKey(scenarioCode)){
          scenarioRunMap.put(scenarioCode,scenarioRunMap.get(scenarioCode) + runCount);
        }else{
          scenarioRunMap.put(scenarioCode,runCount);
        }
      }
    }
    return scenarioRunMap;
  }

  @Override
  public Map getSceneSortNew(String dateType, String userId, String userType) throws Exception {
    Map retMap = new HashMap();

    //查询租户
    List<Tenant> allTenant = getAllTenantList(userId,userType);
    if(CollectionUtils.isEmpty(allTenant)){
      retMap.put("resultMap",new HashMap<>());
    }

    //查询日志获取场景运行次数
    Map<String,Integer> scenarioRunMap = getScenarioRunMap(allTenant,dateType);

    //遍历map，按场景编码查询目录名称，并按目录汇总运行次数
    if(MapUtil.isNotEmpty(scenarioRunMap)){
      List scenarioCodeList = new ArrayList<>();
      for (String scenarioCode : scenarioRunMap.keySet()) {
        scenarioCodeList.add(scenarioCode);
      }
      List<Object[]> list = scenarioQueryService.findScenarioCatalogNameByCodeIn(scenarioCodeList);
      Map<String,List<String>> scenarioCodeAndCatalogNameMap = new HashMap<String,List<String>>();
      if (null != list && list.size() > 0) {
        for(Object obj : list){
          if(obj instanceof Object[]) {
            Object[] arr = (Object[]) obj;
            String scenarioCode = arr[0] == null ? "" : arr[0].toString();
            String catalogName = arr[1] == null ? "" : arr[1].toString();
            List<String> scenarioCodes = new ArrayList<>();
            if(scenarioCodeAndCatalogNameMap.containsKey(catalogName)){
              scenarioCodes = scenarioCodeAndCatalogNameMap.get(catalogName);
              scenarioCodes.add(scenarioCode);
              scenarioCodeAndCatalogNameMap.put(catalogName,scenarioCodes);
            }else {
              scenarioCodes.add(scenarioCode);
              scenarioCodeAndCatalogNameMap.put(catalogName,scenarioCodes);
            }
          }
        }
      }

      List<Map> scenarioRunList = new ArrayList<Map>();
      for (String catalogName : scenarioCodeAndCatalogNameMap.keySet()) {
        Map map = new HashMap();
        map.put("SCENARIO_NAME", catalogName);
        List<String> scenarioCodes = scenarioCodeAndCatalogNameMap.get(catalogName);
        Integer scenarioCount = 0;
        for (String scenarioCode : scenarioCodes) {
          scenarioCount += scenarioRunMap.get(scenarioCode);
        }
        map.put("SCENARIO_COUNT",scenarioCount);
        scenarioRunList.add(map);
      }
      retMap.put("resultMap",scenarioRunList);
    }
    return retMap;
  }
}
