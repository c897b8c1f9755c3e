package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.bmgwebboot.service.interfaces.IHomePageSV;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.log_record.service.ProcessRunLogQueryService;
import com.ai.bmg.log_record.service.WorkflowRunLogQueryService;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.model.ScenarioCatalog;
import com.ai.bmg.scenario.service.ScenarioCatalogQueryService;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.tenant.model.Tenant;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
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
    private ScenarioQueryService scenarioQueryService;

    @Autowired
    private ScenarioCatalogQueryService scenarioCatalogQueryService;

    @Autowired
    private ProcessRunLogQueryService processRunLogQueryService;

    @Autowired
    private WorkflowRunLogQueryService workflowRunLogQueryService;

    @Override
    public Map getTenantUsedNumNew(String type, String userId, String userType) throws Exception {
        Map returnMap = new HashMap<>();
        Map tenantMap = new HashMap<>();
        List<Map> returnList = new ArrayList<>();
        tenantMap.put("tenants",null);
        tenantMap.put("sceCatalog",null);
        returnList.add(tenantMap);
        returnMap.put("resultMap",tenantMap);

        List<Tenant> allTenant = this.getAllTenantList(userId,userType);
        if (CollectionUtils.isEmpty(allTenant)){
            return returnMap;
        }
        Map<String,String> _tenantMap = new HashMap<>();
        List<Long> tenantIdList = new ArrayList<>();
        Set<String> tenantCodeSet = new HashSet<>();
        for (Tenant tenant : allTenant){
            _tenantMap.put(tenant.getCode(),tenant.getName());
            tenantIdList.add(tenant.getTenantId());
            tenantCodeSet.add(tenant.getCode());
        }

        //查询所有根分类名称
        List<ScenarioCatalog> scenarioCatalogParentList = scenarioCatalogQueryService.findByParentScenarioCatalogIsNull();
        if (null == scenarioCatalogParentList || scenarioCatalogParentList.size()==0 ){
            return returnMap;
        }
        List<String> rootScenarioCataNameList = new ArrayList<>();
        for (ScenarioCatalog scenarioCatalog : scenarioCatalogParentList){
            rootScenarioCataNameList.add(scenarioCatalog.getName());
        }
        tenantMap.put("sceCatalog",rootScenarioCataNameList);

        //查询所有可用场景，包括组织、场景、分类、分类父分类、创建时间等
        List<Map> scenarioMapList = scenarioQueryService.findAllCataScenarioTenantInfoList();
        if (null == scenarioMapList || scenarioMapList.size()==0)
            return returnMap;

        Map<String,ScenarioTenantObj> scenarioTenantObjMap = this.recScenarioList(scenarioMapList);

        List<String> tenantCodeList = null;
        if (!"admin".equals(userType)){
            tenantCodeList = new ArrayList<>(tenantCodeSet);
        }

        //查找使用该租户所参与的场景，参数开始时间
        Calendar calendar = Calendar.getInstance();
        //type: month:近30天,week:近7天,day:当天
        if ("month".equals(type)){
            calendar.add(Calendar.DATE, -30);
        }else  if ("week".equals(type)){
            calendar.add(Calendar.DATE, -7);
        }else if ("day".equals(type)){
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
        }

        List<Map> workflowLogList = workflowRunLogQueryService.findWorkflowRunLogAfterDate(calendar.getTime(),tenantCodeList);
        List<Map> processLogList = processRunLogQueryService.findProcessRunLogAfterDate(calendar.getTime(),tenantCodeList);

        Map<String,Integer> tenantRunTimes = new HashMap<>();//租户运行次数
        Map<String,Map<String,Integer>> tenantScenarioMap = new HashMap<>();//跟租户与场景的对应关系
        Map<String,Integer> _scenarioMap = null;

        String _tenantCode = null;
        String _scenarioCode = null;
        ScenarioTenantObj scenarioTenantObj = null;
        //将工作流和服务流数据累加
        if (CollectionUtils.isNotEmpty(workflowLogList)){
            for (Map map : workflowLogList){
                _tenantCode = (String)map.get("tenant_code");//组织code
                _scenarioCode = (String)map.get("scenario_code");//场景code
                scenarioTenantObj = scenarioTenantObjMap.get(_scenarioCode);
                if (null == scenarioTenantObj){
                    log.error("HomePageSVImpl.getTenantUsedNumNew--{}工作流根据场景编码" + _scenarioCode + "无法找到对应数据!");
                    continue ;
                }
                //根据当前日志中场景编码得到对应的根分类名称
                String rootScenarioCataName = scenarioTenantObj.getRootScenarioCataName();
                if (tenantScenarioMap.containsKey(_tenantCode)){
                    _scenarioMap = tenantScenarioMap.get(_tenantCode);
                    if(_scenarioMap.containsKey(rootScenarioCataName)){
                        //累加场景运行次数
                        _scenarioMap.put(rootScenarioCataName,_scenarioMap.get(rootScenarioCataName)+1);
                    }else{
                        //类别不存在，此场景次数为1
                        _scenarioMap.put(rootScenarioCataName,1);
                    }
                }else{
                    _scenarioMap = new HashMap<>();
                    //没有该租户该场景的运行记录
                    _scenarioMap.put(rootScenarioCataName,1);
                    tenantScenarioMap.put(_tenantCode,_scenarioMap);
                }

                //租户运行次数
                if (tenantRunTimes.containsKey(_tenantCode)){
                    tenantRunTimes.put(_tenantCode,tenantRunTimes.get(_tenantCode)+1);
                }else{
                    tenantRunTimes.put(_tenantCode,1);
                }
            }
        }

        Integer runCount = 0;
        if (CollectionUtils.isNotEmpty(processLogList)){
            for (Map map : processLogList){
                _tenantCode = (String)map.get("tenant_code");//组织code
                runCount = (Integer)map.get("run_count");//服务流运行次数
                _scenarioCode = (String)map.get("scenario_code");//场景code
                scenarioTenantObj = scenarioTenantObjMap.get(_scenarioCode);
                if (null == scenarioTenantObj){
                    log.error("HomePageSVImpl.getTenantUsedNumNew--{}服务流根据场景编码"+ _scenarioCode + "无法找到对应数据!");
                    continue ;
                }
                String rootScenarioCataName = scenarioTenantObj.getRootScenarioCataName();
                if (tenantScenarioMap.containsKey(_tenantCode)){
                    _scenarioMap = tenantScenarioMap.get(_tenantCode);
                    if (_scenarioMap.containsKey(rootScenarioCataName)){
                        _scenarioMap.put(rootScenarioCataName,_scenarioMap.get(rootScenarioCataName)+runCount);
                    }else{
                        _scenarioMap.put(rootScenarioCataName,runCount);
                    }
                }else{
                    _scenarioMap = new HashMap<>();
                    //没有该租户该场景的运行记录
                    _scenarioMap.put(rootScenarioCataName,runCount);
                    tenantScenarioMap.put(_tenantCode,_scenarioMap);
                }

                if (tenantRunTimes.containsKey(_tenantCode)){
                    tenantRunTimes.put(_tenantCode,tenantRunTimes.get(_tenantCode)+runCount);
                }else{
                    tenantRunTimes.put(_tenantCode,runCount);
                }
            }
        }

        if (tenantRunTimes.isEmpty()){
            return returnMap;
        }

        //排序
        List<Map> tenantRunList = new ArrayList<>();
        Map ele = null;
        for (String runTenantCode : tenantRunTimes.keySet()){
            ele = new HashMap();
            ele.put("tenantCode",runTenantCode);
            ele.put("runCount",tenantRunTimes.get(runTenantCode));
            tenantRunList.add(ele);
        }
        Collections.sort(tenantRunList,new Comparator<Map>() {
            @Override
            public int compare(Map map1, Map map2) {
                Integer runCount1 = (Integer)map1.get("runCount");
                Integer runCount2 = (Integer)map2.get("runCount");
                if (runCount1 < runCount2){
                    return 1;
                }else if (runCount1.intValue() == runCount2.intValue()){
                    return 0;
                }else {
                    return -1;
                }
            }
        });

        //取前五
        if (tenantRunList.size() >= 5){
            tenantRunList = tenantRunList.subList(0,5);
        }

        //获取结果
        List<Map> tenants = new ArrayList<>();
        List<Integer> scenarioRunTimeList = null;
        Map eleMap = null;
        String tenantCode = null;
        String tenantName = null;
        Map<String,Integer> inTenantScenarioMap = null;
        for (Map tenantRunMap : tenantRunList){
            tenantCode = (String) tenantRunMap.get("tenantCode");
            tenantName = _tenantMap.get(tenantCode);
            inTenantScenarioMap = tenantScenarioMap.get(tenantCode);
            scenarioRunTimeList = new ArrayList<>();
            for (String _rootScenarioName : rootScenarioCataNameList){
                //跟scenarioCataName的顺序对应
                scenarioRunTimeList.add(null==inTenantScenarioMap.get(_rootScenarioName)?0:inTenantScenarioMap.get(_rootScenarioName));
            }
            eleMap = new HashMap<>();
            eleMap.put("tenantName",tenantName);
            eleMap.put("tenantCode",tenantCode);
            eleMap.put("total",scenarioRunTimeList);
            tenants.add(eleMap);
        }
        tenantMap.put("sceCatalog",rootScenarioCataNameList);//场景根分类名称
        tenantMap.put("tenants",tenants);//租户统计信息
        return returnMap;
    }

    @Override
    public List<Map> getTenantUsedScenarioDetails(String type, String
            scenarioCatalognName, String tenantCode, String scenarioName, String scenarioCode) throws Exception {
        List<Map> returnList = new ArrayList<>();

        List<Scenario> scenarioList = scenarioQueryService.findByNameLikeOrCodeLike(scenarioName,scenarioCode);
        List<String> scenarioCodeList = new ArrayList<>();
        for (Scenario scenario : scenarioList){
            scenarioCodeList.add(scenario.getCode());
        }

        if ("month".equals(type)){
            String dateStr = DateUtils.getCurrentMonth();
            List<Map> allList = workflowRunLogQueryService.getTenentUsedWorkflowRunLogOnMonth(tenantCode,dateStr);
            //合并同流程log数据
            List<Map> countList = new ArrayList<>();
            for (int i=0;i<allList.size();i++) {
                String scenarioId =  String.valueOf(allList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                int flag = 0;
                for (int j=0;j<countList.size();j++) {
                    String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                    int count_ =  Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                    if(scenarioId.equals(scenarioId_)){
                        int sum = count + count_;
                        countList.get(j).put("count", sum);
                        flag =1;
                    }
                }
                if(flag == 0) {
                    countList.add(allList.get(i));
                }
            }
            List list = new ArrayList();
            for (Map proMap : countList) {
                if(scenarioCodeList.contains(proMap.get("scenarioId").toString())){
                    Map map = new HashMap();
                    Scenario scenario = scenarioQueryService.findScenarioByCode(proMap.get("scenarioId").toString());
                    map.put("scenarioCatalogName",scenarioCatalognName);
                    map.put("scenarioName",scenario==null?null:scenario.getName());
                    map.put("scenarioDescription",scenario==null?null:scenario.getDescription());
                    map.put("scenarioCode",scenario==null?null:scenario.getCode());
                    map.put("usedNum",proMap.get("count"));
                    list.add(map);
                }
            }
            returnList.addAll(list);
        }else if ("week".equals(type)){
            String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).toString();
            String endDate = DateUtils.getPastDate(6,dateStr);
            String[] spl1 = dateStr.split(",");
            String endWeekDate =  spl1[spl1.length-1];
            String[] startWeek = dateStr.split("-");
            String sWeek = startWeek[0] + startWeek[1];
            String[] endWeek = endWeekDate.split("-");
            String eDate = endWeek[0] + endWeek[1];
            List<Map> workflowRunLogList = new ArrayList();
            List<Map> workflowRunLogListInfo = new ArrayList();
            if(sWeek.equals(eDate)){
                workflowRunLogList = workflowRunLogQueryService.getTenentUsedWorkflowRunLogOnWeek(dateStr,endDate,tenantCode,sWeek);
            }else{
                workflowRunLogList = workflowRunLogQueryService.getTenentUsedWorkflowRunLogOnWeek(dateStr,endDate,tenantCode,eDate);
                workflowRunLogListInfo = workflowRunLogQueryService.getTenentUsedWorkflowRunLogOnWeek(dateStr,endDate,tenantCode,eDate);
            }
            List<Map> allList = new ArrayList<>();
            allList.addAll(workflowRunLogList);
            allList.addAll(workflowRunLogListInfo);
            //合并同流程log数据
            List<Map> countList = new ArrayList<>();
            for (int i=0;i<allList.size();i++) {
                String scenarioId =  String.valueOf(allList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                int flag = 0;
                for (int j=0;j<countList.size();j++) {
                    String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                    int count_ =  Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                    if(scenarioId.equals(scenarioId_)){
                        int sum = count + count_;
                        countList.get(j).put("count", sum);
                        flag =1;
                    }
                }
                if(flag == 0) {
                    countList.add(allList.get(i));
                }
            }
            List list = new ArrayList();
            for (Map proMap : countList) {
                if(scenarioCodeList.contains(proMap.get("scenarioId").toString())){
                    Map map = new HashMap();
                    Scenario scenario = scenarioQueryService.findScenarioByCode(proMap.get("scenarioId").toString());
                    map.put("scenarioCatalogName",scenarioCatalognName);
                    map.put("scenarioName",scenario==null?null:scenario.getName());
                    map.put("scenarioDescription",scenario==null?null:scenario.getDescription());
                    map.put("scenarioCode",scenario==null?null:scenario.getCode());
                    map.put("usedNum",proMap.get("count"));
                    list.add(map);
                }
            }
            returnList.addAll(list);
        }else if ("day".equals(type)){
            String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String[] startDay = dateStr.split("-");
            String sDay = startDay[0] + startDay[1];
            List<Map> allList = workflowRunLogQueryService.getTenentUsedWorkflowRunLogOnDay(dateStr,tenantCode,sDay);
            //合并同流程log数据
            List<Map> countList = new ArrayList<>();
            for (int i=0;i<allList.size();i++) {
                String scenarioId =  String.valueOf(allList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                int flag = 0;
                for (int j=0;j<countList.size();j++) {
                    String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                    int count_ =  Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                    if(scenarioId.equals(scenarioId_)){
                        int sum = count + count_;
                        countList.get(j).put("count", sum);
                        flag =1;
                    }
                }
                if(flag == 0) {
                    countList.add(allList.get(i));
                }
            }
            List list = new ArrayList();
            for (Map proMap : countList) {
                if(scenarioCodeList.contains(proMap.get("scenarioId").toString())){
                    Map map = new HashMap();
                    Scenario scenario = scenarioQueryService.findScenarioByCode(proMap.get("scenarioId").toString());
                    map.put("scenarioCatalogName",scenarioCatalognName);
                    map.put("scenarioName",scenario==null?null:scenario.getName());
                    map.put("scenarioDescription",scenario==null?null:scenario.getDescription());
                    map.put("scenarioCode",scenario==null?null:scenario.getCode());
                    map.put("usedNum",proMap.get("count"));
                    list.add(map);
                }
            }
            returnList.addAll(list);
        }

        return returnList;
    }
}
