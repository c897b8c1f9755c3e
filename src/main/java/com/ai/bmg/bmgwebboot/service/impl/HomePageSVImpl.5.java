package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.bmgwebboot.service.interfaces.IHomePageSV;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.log_record.service.WorkflowRunLogQueryService;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.tenant.service.TenantService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class HomePageSVImpl implements IHomePageSV {
    @Autowired
    private ScenarioQueryService scenarioQueryService;
    @Autowired
    private TenantService tenantService;
    @Autowired
    private WorkflowRunLogQueryService workflowRunLogQueryService;

    /**
     * 业务场景使用top
     * 租户：下面的场景使用量
     * 管理员：所有场景的使用量
     * <p>
     * 提供日，周，月的相关数据
     */
    @Override
    public Map getBusinessSceneUsedTop(String type, String userId, String userType) throws Exception {
        Map returnMap = new HashMap();
        //取最近月的数据
        if("month".equals(type)){
            List<String> last7Months = DateUtils.getLast7Months();
            List<Map> totalList = new ArrayList();
            //管理员
            if("admin".equals(userType)){
                //取所有月日志记录
                for(String month:last7Months){
                    List<Map> allUsedList = workflowRunLogQueryService.findAllWorkflowRunLogOnMonth(month);
                    //当前月的所有处理数据
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0;i < allUsedList.size();i++){
                        String scenarioId = String.valueOf(allUsedList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allUsedList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for(int j = 0;j < countList.size();j++){
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countList.add(allUsedList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }
            }else if("tenant".equals(userType)){
                //取租户旗下场景列表
                List<Long> tenantIdList = new ArrayList<>();           //租户ID列表
                List<String> scenarioIdList = new ArrayList<>();
                StringBuffer sb = new StringBuffer();
                String sqlStr = "";
                //取租户列表
                List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
                if(tenantMapList.size() > 0){
                    for(Map tenangMap: tenantMapList){
                        tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
                    }
                }
                List<Scenario> scenario = scenarioQueryService.getAllScenarioByTenantIds(tenantIdList);
                //循环迭代取出租户旗下场景ID
                for(Scenario scen: scenario ){
                    if(!scenarioIdList.contains(scen.getCode())){
                        scenarioIdList.add(scen.getCode());
                    }
                }
                //拼接（单引号转义）
                for(String scenarioId:scenarioIdList){
                    sb.append("SCENARIO_ID='");
                    sb.append(scenarioId == null ? null : scenarioId.replace("'", "''"));
                    sb.append("' OR ");
                }
                if(scenarioIdList.size() > 0){
                    sqlStr = "AND ("+ sb.substring(0,sb.length()-3) +")";
                }
                //当租户下场景不为空
                if(!StringUtils.equals(sqlStr,"")){
                    //根据月，以及场景ID取日志记录
                    for(String month:last7Months){
                        List<Map> allUsedList = workflowRunLogQueryService.findAllRunLogOnMonthAndScenarioId(sqlStr,month);
                        List<Map> countList = new ArrayList();
                        //相同的场景ID的日志记录进行累加
                        for (int i = 0;i < allUsedList.size();i++){
                            String scenarioId = String.valueOf(allUsedList.get(i).get("scenarioId"));
                            int count = Integer.parseInt(String.valueOf(allUsedList.get(i).get("count")));
                            int flag = 0;
                            for(int j = 0;j < countList.size();j++){
                                String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                                int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                                if(scenarioId.equals(scenarioId_)){
                                    int sum = count+count_;
                                    countList.get(j).put("count",sum);
                                    flag = 1;
                                }
                            }
                            if(flag == 0){
                                countList.add(allUsedList.get(i));
                            }
                        }
                        totalList.addAll(countList);
                    }
                }
            }else if("bpTenant".equals(userType)){
                //取租户编码
                List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
                String tenantCode = tenantInfoMapList.get(0).get("code").toString();
                //根据月，以及租户编码取日志记录
                for(String month:last7Months) {
                    List<Map> allUsedList = workflowRunLogQueryService.findAllWorkflowRunLogOnMonthAndTenantCode(tenantCode, month);
                    //当前月的所有处理数据
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0; i < allUsedList.size(); i++) {
                        String scenarioId = String.valueOf(allUsedList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allUsedList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for (int j = 0; j < countList.size(); j++) {
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if (scenarioId.equals(scenarioId_)) {
                                int sum = count + count_;
                                countList.get(j).put("count", sum);
                                flag = 1;
                            }
                        }
                        if (flag == 0) {
                            countList.add(allUsedList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }
            }
            //累加相同场景ID的日志记录
            List<Map> countArrayList = new ArrayList();
            for (int i = 0;i < totalList.size();i++){
                String  scenarioId = String.valueOf(totalList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(totalList.get(i).get("count")));
                int flag = 0;
                for(int j = 0;j < countArrayList.size();j++){
                    String  scenarioId_ = String.valueOf(countArrayList.get(j).get("scenarioId"));
                    int count_ = Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
                    if(scenarioId.equals(scenarioId_)){
                        int sum = count+count_;
                        countArrayList.get(j).put("count",sum);
                        flag = 1;
                    }
                }
                if(flag == 0){
                    countArrayList.add(totalList.get(i));
                }
            }
            //按照日志记录数降序排序
            Collections.sort(countArrayList, new Comparator<Map>() {
                public int compare(Map o1, Map o2) {
                    Integer value1 = Integer.valueOf(o1.get("count").toString());
                    Integer value2 = Integer.valueOf(o2.get("count").toString());
                    return value2.compareTo(value1);
                }
            });
            //取前5场景ID
            List<String> alist = new ArrayList();
            for (int i = 0; i < countArrayList.size(); i++) {
                if (i < 5) {
                    alist.add(countArrayList.get(i).get("scenarioId").toString());
                }
            }
            //取相关场景计数
            List<Map> tenantUsedScenList = new ArrayList<>();
            Map mapFin = new HashMap();
            for(String scenarioIdStr: alist){
                List scenarioIdStrList= new ArrayList();
                for(String strMonth :last7Months){
                    List<Map> countInfoList = new ArrayList();
                    List<Map> allInfoList = workflowRunLogQueryService.findAllWorkflowRunLogOnMonthAndScenarioId(scenarioIdStr,strMonth);
                    for (int i = 0;i < allInfoList.size();i++){
                        String scenarioId = String.valueOf(allInfoList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allInfoList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for(int j = 0;j < countInfoList.size();j++){
                            String scenarioId_ = String.valueOf(countInfoList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countInfoList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countInfoList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countInfoList.add(allInfoList.get(i));
                        }
                    }
                    if(countInfoList.size() > 0){
                        scenarioIdStrList.add(countInfoList.get(0).get("count"));
                    }else{
                        scenarioIdStrList.add(0);
                    }
                }
                Map map = new HashMap();
                Scenario scenario = scenarioQueryService.findScenarioByCode(scenarioIdStr);
                map.put("scenCode",scenario == null ? null : scenario.getCode());
                map.put("tenantUsedScenData",scenarioIdStrList);
                map.put("scenName",scenario == null ? null : scenario.getName());
                tenantUsedScenList.add(map);
            }
            mapFin.put("lists",tenantUsedScenList);
            mapFin.put("dates",DateUtils.getLastMonths(7));
            returnMap.put("resultMap",mapFin);
        }else if("week".equals(type)){
            //取最近7周的数据
            List<String> weekBetween = DateUtils.getWeekBetween(7);
            List<Map> totalList = new ArrayList();
            //管理员
            if("admin".equals(userType)){
                for(String strWeek:weekBetween){
                    String[] spl = strWeek.split(",");
                    String startWeekDate = spl[0];
                    String endWeekDate = spl[spl.length - 1];
                    String[] startWeek = startWeekDate.split("-");
                    String sWeek = startWeek[0] + startWeek[1];
                    String[] endWeek = endWeekDate.split("-");
                    String eDate = endWeek[0] + endWeek[1];
                    List<Map> workflowRunLogList = new ArrayList<>();
                    List<Map> workflowRunLogListInfo = new ArrayList<>();
                    if(sWeek.equals(eDate)){
                        workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeek(startWeekDate, endWeekDate, sWeek);
                    }else{
                        workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeek(startWeekDate, endWeekDate, sWeek);
                        workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeek(startWeekDate, endWeekDate, eDate);
                    }
                    List<Map> allList = new ArrayList<>();
                    allList.addAll(workflowRunLogList);
                    allList.addAll(workflowRunLogListInfo);
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0;i < allList.size();i++){
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        for(int j = 0;j < countList.size();j++){
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countList.add(allList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }
            }else if("tenant".equals(userType)){
                //取租户旗下场景列表
                List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
                List<Long> tenantIdList = new ArrayList<>();
                if(tenantMapList.size() > 0){
                    for(Map tenangMap: tenantMapList){
                        tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
                    }
                }
                List<Scenario> scenario = scenarioQueryService.getAllScenarioByTenantIds(tenantIdList);
                //循环迭代取出租户旗下场景ID
                List<String> scenarioIdList = new ArrayList<>();
                for(Scenario scen: scenario ){
                    if(!scenarioIdList.contains(scen.getCode())){
                        scenarioIdList.add(scen.getCode());
                    }
                }
                //拼接（单引号转义）
                StringBuffer sb = new StringBuffer();
                String sqlStr = "";
                for(String scenarioId:scenarioIdList){
                    sb.append("SCENARIO_ID='");
                    sb.append(scenarioId == null ? null : scenarioId.replace("'", "''"));
                    sb.append("' OR ");
                }
                if(scenarioIdList.size() > 0){
                    sqlStr = "AND ("+ sb.substring(0,sb.length()-3) +")";
                }
                //当租户下场景不为空
                if(!StringUtils.equals(sqlStr,"")){
                    //根据周，以及场景ID取日志记录
                    for(String strWeek:weekBetween){
                        String[] spl = strWeek.split(",");
                        String startWeekDate = spl[0];
                        String endWeekDate = spl[spl.length - 1];
                        String[] startWeek = startWeekDate.split("-");
                        String sWeek = startWeek[0] + startWeek[1];
                        String[] endWeek = endWeekDate.split("-");
                        String eDate = endWeek[0] + endWeek[1];
                        List<Map> workflowRunLogList = new ArrayList<>();
                        List<Map> workflowRunLogListInfo = new ArrayList<>();
                        if(sWeek.equals(eDate)){
                            workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCodes(startWeekDate, endWeekDate, sqlStr,sWeek);
                        }else{
                            workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCodes(startWeekDate, endWeekDate, sqlStr,sWeek);
                            workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCodes(startWeekDate, endWeekDate, sqlStr,eDate);
                        }
                        List<Map> allList = new ArrayList<>();
                        allList.addAll(workflowRunLogList);
                        allList.addAll(workflowRunLogListInfo);
                        List<Map> countList = new ArrayList();
                        //相同的场景ID的日志记录进行累加
                        for (int i = 0;i < allList.size();i++){
                            String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                            int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                            int flag = 0;
                            for(int j = 0;j < countList.size();j++){
                                String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                                int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                                if(scenarioId.equals(scenarioId_)){
                                    int sum = count+count_;
                                    countList.get(j).put("count",sum);
                                    flag = 1;
                                }
                            }
                            if(flag == 0){
                                countList.add(allList.get(i));
                            }
                        }
                        totalList.addAll(countList);
                    }
                }
            }else if("bpTenant".equals(userType)){
                //取租户编码
                List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
                String tenantCode = tenantInfoMapList.get(0).get("code").toString();
                //根据周，以及租户编码取日志记录
                for (String strWeek : weekBetween) {
                    String[] spl = strWeek.split(",");
                    String startWeekDate = spl[0];
                    String endWeekDate = spl[spl.length - 1];
                    String[] startWeek = startWeekDate.split("-");
                    String sWeek = startWeek[0] + startWeek[1];
                    String[] endWeek = endWeekDate.split("-");
                    String eDate = endWeek[0] + endWeek[1];
                    List<Map> workflowRunLogList = new ArrayList<>();
                    List<Map> workflowRunLogListInfo = new ArrayList<>();
                    if(sWeek.equals(eDate)){
                        workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate, endWeekDate, tenantCode,sWeek);
                    }else {
                        workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate, endWeekDate, tenantCode,sWeek);
                        workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate, endWeekDate, tenantCode,eDate);
                    }
                    List<Map> allList = new ArrayList<>();
                    allList.addAll(workflowRunLogList);
                    allList.addAll(workflowRunLogListInfo);
                    //当前周的所有处理数据
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0; i < allList.size(); i++) {
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for (int j = 0; j < countList.size(); j++) {
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if (scenarioId.equals(scenarioId_)) {
                                int sum = count + count_;
                                countList.get(j).put("count", sum);
                                flag = 1;
                            }
                        }
                        if (flag == 0) {
                            countList.add(allList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }

            }
            //累加相同场景ID的日志记录
            List<Map> countArrayList = new ArrayList();
            for (int i = 0;i < totalList.size();i++){
                String  scenarioId = String.valueOf(totalList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(totalList.get(i).get("count")));
                int flag = 0;
                for(int j = 0;j < countArrayList.size();j++){
                    String  scenarioId_ = String.valueOf(countArrayList.get(j).get("scenarioId"));
                    int count_ = Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
                    if(scenarioId.equals(scenarioId_)){
                        int sum = count+count_;
                        countArrayList.get(j).put("count",sum);
                        flag = 1;
                    }
                }
                if(flag == 0){
                    countArrayList.add(totalList.get(i));
                }
            }
            //按照日志记录数降序排序
            Collections.sort(countArrayList, new Comparator<Map>() {
                public int compare(Map o1, Map o2) {
                    Integer value1 = Integer.valueOf(o1.get("count").toString());
                    Integer value2 = Integer.valueOf(o2.get("count").toString());
                    return value2.compareTo(value1);
                }
            });
            //取前5场景ID
            List<String> alist = new ArrayList();
            for (int i = 0; i < countArrayList.size(); i++) {
                if (i < 5) {
                    alist.add(countArrayList.get(i).get("scenarioId").toString());
                }
            }
            List<Map> tenantUsedScenList = new ArrayList<>();
            Map mapFin = new HashMap();
            for(String scenarioIdStr:alist) {
                List scenarioIdStrlist= new ArrayList();
                for(String strWeek:weekBetween){
                    String[] spl = strWeek.split(",");
                    String startWeekDate = spl[0];
                    String endWeekDate = spl[spl.length - 1];
                    String[] startWeek = startWeekDate.split("-");
                    String sWeek = startWeek[0] + startWeek[1];
                    String[] endWeek = endWeekDate.split("-");
                    String eDate = endWeek[0] + endWeek[1];
                    List<Map> workflowRunLogList = new ArrayList<>();
                    List<Map> workflowRunLogListInfo = new ArrayList<>();
                    if(sWeek.equals(eDate)){
                        workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndScenarioId(startWeekDate, endWeekDate,scenarioIdStr,sWeek);
                    }else{
                        workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndScenarioId(startWeekDate, endWeekDate,scenarioIdStr,sWeek);
                        workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndScenarioId(startWeekDate, endWeekDate,scenarioIdStr,eDate);
                    }
                    List<Map> countInfoList = new ArrayList();
                    List<Map> allList = new ArrayList<>();
                    allList.addAll(workflowRunLogList);
                    allList.addAll(workflowRunLogListInfo);
                    for (int i = 0;i < allList.size();i++){
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for(int j = 0;j < countInfoList.size();j++){
                            String scenarioId_ = String.valueOf(countInfoList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countInfoList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countInfoList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countInfoList.add(allList.get(i));
                        }
                    }
                    if(countInfoList.size() > 0){
                        scenarioIdStrlist.add(countInfoList.get(0).get("count"));
                    }else{
                        scenarioIdStrlist.add(0);
                    }
                }
                Map map = new HashMap();
                Scenario scenario = scenarioQueryService.findScenarioByCode(scenarioIdStr);
                map.put("scenCode",scenario == null ? null : scenario.getCode());
                map.put("tenantUsedScenData",scenarioIdStrlist);
                map.put("scenName",scenario == null ? null : scenario.getName());
                tenantUsedScenList.add(map);
            }
            mapFin.put("lists",tenantUsedScenList);
            mapFin.put("dates",DateUtils.getWeekBetweenNoYear(7));
            returnMap.put("resultMap",mapFin);

        }
        //取7天的数据
        else if("day".equals(type)){
            List<String> dayBetween = DateUtils.getBeforeYearMonthDay(7);
            List<Map> totalList = new ArrayList();
            //管理员
            if("admin".equals(userType)){
                for(String strDay:dayBetween){
                    String[] startDay = strDay.split("-");
                    String sDay = startDay[0] + startDay[1] ;
                    List<Map> allList = workflowRunLogQueryService.findAllWorkflowRunLogOnDay(strDay,sDay);
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0;i < allList.size();i++){
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        for(int j = 0;j < countList.size();j++){
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countList.add(allList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }
            }else if("tenant".equals(userType)){
                List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
                List<Long> tenantIdList = new ArrayList<>();
                if(tenantMapList.size() > 0){
                    for(Map tenangMap: tenantMapList){
                        tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
                    }
                }
                List<Scenario> scenario = scenarioQueryService.getAllScenarioByTenantIds(tenantIdList);
                //循环迭代取出租户旗下场景ID
                List<String> scenarioIdList = new ArrayList<>();
                for(Scenario scen: scenario ){
                    if(!scenarioIdList.contains(scen.getCode())){
                        scenarioIdList.add(scen.getCode());
                    }
                }
                //拼接（单引号转义）
                StringBuffer sb = new StringBuffer();
                String sqlStr = "";
                for(String scenarioId:scenarioIdList){
                    sb.append("SCENARIO_ID='");
                    sb.append(scenarioId == null ? null : scenarioId.replace("'", "''"));
                    sb.append("' OR ");
                }
                if(scenarioIdList.size() > 0){
                    sqlStr = "AND ("+ sb.substring(0,sb.length()-3) +")";
                }
                //根据日，以及场景ID取日志记录
                for(String strDay:dayBetween){
                    String[] startDay = strDay.split("-");
                    String sDay = startDay[0] + startDay[1] ;
                    List<Map> allList = workflowRunLogQueryService.findAllWorkflowRunLogOnDayAndTenantCodes(sqlStr,strDay,sDay);
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0;i < allList.size();i++){
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        for(int j = 0;j < countList.size();j++){
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countList.add(allList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }
            }else if("bpTenant".equals(userType)){
                //取租户编码
                List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
                String tenantCode = tenantInfoMapList.get(0).get("code").toString();
                //根据日，以及租户编码取日志记录
                for(String strDay:dayBetween) {
                    String[] startDay = strDay.split("-");
                    String sDay = startDay[0] + startDay[1];
                    List<Map> allList = workflowRunLogQueryService.findAllWorkflowRunLogOnDayAndTenantCode(tenantCode, strDay, sDay);
                    //当天的所有处理数据
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0; i < allList.size(); i++) {
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for (int j = 0; j < countList.size(); j++) {
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if (scenarioId.equals(scenarioId_)) {
                                int sum = count + count_;
                                countList.get(j).put("count", sum);
                                flag = 1;
                            }
                        }
                        if (flag == 0) {
                            countList.add(allList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }
            }
            //累加相同场景ID的日志记录
            List<Map> countArrayList = new ArrayList();
            for (int i = 0;i < totalList.size();i++){
                String  scenarioId = String.valueOf(totalList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(totalList.get(i).get("count")));
                int flag = 0;
                for(int j = 0;j < countArrayList.size();j++){
                    String  scenarioId_ = String.valueOf(countArrayList.get(j).get("scenarioId"));
                    int count_ = Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
                    if(scenarioId.equals(scenarioId_)){
                        int sum = count+count_;
                        countArrayList.get(j).put("count",sum);
                        flag = 1;
                    }
                }
                if(flag == 0){
                    countArrayList.add(totalList.get(i));
                }
            }
            //按照日志记录数降序排序
            Collections.sort(countArrayList, new Comparator<Map>() {
                public int compare(Map o1, Map o2) {
                    Integer value1 = Integer.valueOf(o1.get("count").toString());
                    Integer value2 = Integer.valueOf(o2.get("count").toString());
                    return value2.compareTo(value1);
                }
            });
            //取前5场景ID
            List<String> alist = new ArrayList();
            for (int i = 0; i < countArrayList.size(); i++) {
                if (i < 5) {
                    alist.add(countArrayList.get(i).get("scenarioId").toString());
                }
            }
            List<Map> enantUsedScenReturnList = new ArrayList<>();
            Map mapFin = new HashMap();
            for(String scenarioIdStr:alist) {
                List scenarioIdStrList= new ArrayList();
                for(String strDay:dayBetween){
                    List<Map> countInfoList = new ArrayList();
                    String[] startDay = strDay.split("-");
                    String sDay = startDay[0] + startDay[1] ;
                    List<Map> allList = workflowRunLogQueryService.findAllWorkflowRunLogOnDayAndScenarioId(strDay, scenarioIdStr,sDay);
                    for (int i = 0;i < allList.size();i++){
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for(int j = 0;j < countInfoList.size();j++){
                            String scenarioId_ = String.valueOf(countInfoList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countInfoList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countInfoList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countInfoList.add(allList.get(i));
                        }
                    }
                    if(countInfoList.size() > 0){
                        scenarioIdStrList.add(countInfoList.get(0).get("count"));
                    }else{
                        scenarioIdStrList.add(0);
                    }
                }
                Map map = new HashMap();
                Scenario scenario = scenarioQueryService.findScenarioByCode(scenarioIdStr);
                map.put("scenCode",scenario == null ? null : scenario.getCode());
                map.put("tenantUsedScenData",scenarioIdStrList);
                map.put("scenName",scenario == null ? null : scenario.getName());
                enantUsedScenReturnList.add(map);
            }
            mapFin.put("lists",enantUsedScenReturnList);
            mapFin.put("dates",DateUtils.getBeforeMonthDay(6));
            returnMap.put("resultMap",mapFin);
        }
        return  returnMap;
    }
}
