package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.bmgwebboot.service.interfaces.IHomePageSV;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.log_record.service.ProcessRunLogQueryService;
import com.ai.bmg.log_record.service.WorkflowRunLogQueryService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.service.TenantQueryService;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

// Builds home page statistics for a tenant: call-ability success rates by branch and scenario top-5 rankings
// over day, week and month ranges.
@Service
@Transactional
public class HomePageSVImpl implements IHomePageSV{

    @Autowired
    private TenantQueryService tenantQueryService;

    @Autowired
    private ProcessRunLogQueryService processRunLogQueryService;

    @Autowired
    private WorkflowRunLogQueryService workflowRunLogQueryService;


    @Override
    public List<Map> getCallAbilitySuccessRateByBranch(Long tenantId) throws Exception {
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        String tenantCode = tenant.getCode();
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        // 获取到7天前
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 6);
        Date last7Date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String last7DateStr = sdf.format(last7Date);
        String leftStr = last7DateStr;
        String rightStr = sdf.format(today);
        // 开始处理
        List<Map> processRunLogs = new ArrayList<>();
        List<Map> workflowRunLogs = new ArrayList<>();
        if (date < 7) {
            if (month == 1) {
                // 1月
                String lastDateStr = year - 1  + "" + 12;
                String dateStr = year + "0" + month;
                processRunLogs = processRunLogQueryService.findByTenantCodeAndCreateTimeBetween(lastDateStr,tenantCode,leftStr,rightStr);
                processRunLogs.addAll(processRunLogQueryService.findByTenantCodeAndCreateTimeBetween(dateStr,tenantCode,leftStr,rightStr));
                workflowRunLogs = workflowRunLogQueryService.findByTenantCodeAndCreateTimeBetween(lastDateStr,tenantCode,leftStr,rightStr);
                workflowRunLogs.addAll(workflowRunLogQueryService.findByTenantCodeAndCreateTimeBetween(dateStr,tenantCode,leftStr,rightStr));
            }else {
                // 2-12
                String lastDateStr = "";
                String dateStr = "";
                if (month <= 9) {
                    lastDateStr = year + "0" + (month - 1);
                    dateStr = year + "0" + month;
                }else if (month == 10){
                    lastDateStr = year + "" + "09";
                    dateStr = year + "" + month;
                }else {
                    lastDateStr = year + "" + (month - 1);
                    dateStr = year + "" + month;
                }
                processRunLogs = processRunLogQueryService.findByTenantCodeAndCreateTimeBetween(lastDateStr,tenantCode,leftStr,rightStr);
                processRunLogs.addAll(processRunLogQueryService.findByTenantCodeAndCreateTimeBetween(dateStr,tenantCode,leftStr,rightStr));
                workflowRunLogs = workflowRunLogQueryService.findByTenantCodeAndCreateTimeBetween(lastDateStr,tenantCode,leftStr,rightStr);
                workflowRunLogs.addAll(workflowRunLogQueryService.findByTenantCodeAndCreateTimeBetween(dateStr,tenantCode,leftStr,rightStr));
            }
        }else {
            String dateStr = "";
            if (month <= 9) {
                dateStr = year + "0" + month;
            }else {
                dateStr = year + "" + month;
            }
            processRunLogs.addAll(processRunLogQueryService.findByTenantCodeAndCreateTimeBetween(dateStr,tenantCode,leftStr,rightStr));
            workflowRunLogs.addAll(workflowRunLogQueryService.findByTenantCodeAndCreateTimeBetween(dateStr,tenantCode,leftStr,rightStr));
        }
        List<Map> mapList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Map obj = new HashMap();
            Map p = processRunLogs.get(i);
            Map w = workflowRunLogs.get(i);
            String day = ObjectUtils.getStringByObj(p.get("day"));
            Long total1 = ObjectUtils.getLongByObj(p.get("total"));
            Long failTotal1 = ObjectUtils.getLongByObj(p.get("failTotal"));
            Long total2 = ObjectUtils.getLongByObj(w.get("total"));
            Long failTotal2 = ObjectUtils.getLongByObj(w.get("failTotal"));
            //{"day":"05-19","total":2,"successTotal":0,"failTotal":2},
            obj.put("day",day.substring(5));
            Long total = total1 + total2;
            Long failTotal = failTotal1 + failTotal2;
            Long successTotal = total - failTotal;
            obj.put("total",total);
            obj.put("failTotal",failTotal);
            obj.put("successTotal",successTotal);
            if (total == 0){
                obj.put("rate","0");
            }else {
                Double num = ((double)successTotal/total.longValue()) * 100;
                DecimalFormat df = new DecimalFormat("0");//格式化小数
                String rate = df.format(num);//返回的是String类型的
                obj.put("rate",rate);
            }
            mapList.add(obj);
        }
        return mapList;
    }

    /**
     * type: day: 每天14，至今  week：每周6，至今   month: 6-12月至今
     * @param tenantId
     * @param type
     * @return
     * @throws Exception
     */
    @Override
    public Map getScenarioTop5ByBranch(Long tenantId, String type) throws Exception {
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        String tenantCode = tenant.getCode();
        Map map = new HashMap();
        if (type.equals("day")) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            //获取年月日
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int date = calendar.get(Calendar.DAY_OF_MONTH);
            //获取昨天
            Date yesterday = calendar.getTime();
            // 获取到14天前
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 14);
            Date last14Date = calendar.getTime();
            List<String> time = new ArrayList<>();
            //当前至14天前的时间段
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
            while (true){
                calendar.add(Calendar.DATE, 1);
                Date time1 = calendar.getTime();
                if (yesterday.after(time1)) {
                    time.add(simpleDateFormat.format(time1));
                } else {
                    break;
                }
            }
            time.add(simpleDateFormat.format(yesterday));
            map.put("time",time);
            String last14DateStr = sdf.format(last14Date);
            String leftStr = last14DateStr + " 00:00:00";
            String rightStr = sdf.format(yesterday) + " 23:59:59";
            // 开始处理
            List<String> tableSuffixes = new ArrayList<>();
            if (date < 14) {
                if (month == 1) {
                    // 1月
                    tableSuffixes.add(year - 1  + "" + 12);
                    tableSuffixes.add(year + "0" + month);
                }else {
                    // 2-12月
                    if (month <= 9) {
                        tableSuffixes.add(year + "0" + (month - 1));
                        tableSuffixes.add(year + "0" + month);
                    }else if (month == 10){
                        tableSuffixes.add(year + "" + "09");
                        tableSuffixes.add(year + "" + month);
                    }else {
                        tableSuffixes.add(year + "" + (month - 1));
                        tableSuffixes.add(year + "" + month);
                    }
                }
            }else {
                if (month <= 9) {
                    tableSuffixes.add(year + "0" + month);
                }else {
                    tableSuffixes.add(year + "" + month);
                }
            }
            List<Map> top5Header = processRunLogQueryService.findTop5Header(tableSuffixes,tenantCode,leftStr,rightStr);
            map.put("header",top5Header);
            for (int i = 0; i < top5Header.size(); i++) {
                String scenarioId = ObjectUtils.getStringByObj(top5Header.get(i).get("scenario_code"));
                List<Map> top5ByScenario = processRunLogQueryService.find14DayTop5ByScenario(tableSuffixes,scenarioId,tenantCode,leftStr,rightStr);
                List<Long> simpleTop5ByScenario = new ArrayList<>();
                for (Map m : top5ByScenario) {
                    simpleTop5ByScenario.add(ObjectUtils.getLongByObj(m.get("count")));
                }
                switch (i){
                    case 0:
                        map.put("one",simpleTop5ByScenario);
                        break;
                    case 1:
                        map.put("two",simpleTop5ByScenario);
                        break;
                    case 2:
                        map.put("three",simpleTop5ByScenario);
                        break;
                    case 3:
                        map.put("four",simpleTop5ByScenario);
                        break;
                    case 4:
                        map.put("five",simpleTop5ByScenario);
                        break;
                }
            }
            return map;
        }else if (type.equals("week")) {
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            int nowYear = calendar.get(Calendar.YEAR);
            int nowMonth = calendar.get(Calendar.MONTH) + 1;
            int nowDate = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            // 6周中第一周的周一
            calendar.add(Calendar.DATE, -35);
            int year = calendar.get(Calendar.YEAR);
            int lastMonth = calendar.get(Calendar.MONTH) + 1;
            Date last = calendar.getTime();
            String leftStr = sdf.format(last) + " 00:00:00";
            String rightStr = sdf.format(now) + " 23:59:59";
            // 前段显示用
            List<Map> weeksStartAndEndTime = DateUtil.get6WeeksStartAndEndTime(new SimpleDateFormat("MM-dd"));
            List<String> weeksDay = new ArrayList<>();
            for (int i = weeksStartAndEndTime.size() - 1; i >= 0; i--) {
                String start = (String)weeksStartAndEndTime.get(i).get("start");
                String end = (String)weeksStartAndEndTime.get(i).get("end");
                weeksDay.add(start + "~" + end);
            }
            map.put("time",weeksDay);
            List<String> tableSuffixes = new ArrayList<>();
            // 从起始周一所在月份到当前月份，逐月生成表后缀
            while (true) {
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH) + 1;
                if (mm < 10) {
                    tableSuffixes.add(yy + "0" + mm);
                }else {
                    tableSuffixes.add(yy + "" + mm);
                }
                if (yy == nowYear && mm == nowMonth) {
                    break;
                }
                calendar.add(Calendar.MONTH,1);
            }
            List<Map> top5Header = processRunLogQueryService.findTop5Header(tableSuffixes,tenantCode,leftStr,rightStr);
            map.put("header",top5Header);
            for (int i = 0; i < top5Header.size(); i++) {
                String scenarioId = ObjectUtils.getStringByObj(top5Header.get(i).get("scenario_code"));
                List<Map> top5ByScenario = processRunLogQueryService.findSixWeekTop5ByScenario(tableSuffixes,scenarioId,tenantCode,leftStr,rightStr);
                List<Long> simpleTop5ByScenario = new ArrayList<>();
                for (int index = 0; index < 5; index++) {
                    Long monday = ((BigDecimal) top5ByScenario.get(0 + index * 7).get("count")).longValue();
                    Long tuesday = ((BigDecimal) top5ByScenario.get(1 + index * 7).get("count")).longValue();
                    Long wednesday = ((BigDecimal) top5ByScenario.get(2 + index * 7).get("count")).longValue();
                    Long thursday = ((BigDecimal) top5ByScenario.get(3 + index * 7).get("count")).longValue();
                    Long friday= ((BigDecimal) top5ByScenario.get(4 + index * 7).get("count")).longValue();
                    Long saturday= ((BigDecimal) top5ByScenario.get(5 + index * 7).get("count")).longValue();
                    Long sunday= ((BigDecimal) top5ByScenario.get(6 + index * 7).get("count")).longValue();
                    simpleTop5ByScenario.add(monday + tuesday + wednesday + thursday + friday + saturday + sunday);
                }
                Long cnt = 0L;
                for (int i1 = 7 * 5; i1 < top5ByScenario.size(); i1++) {
                    cnt += ((BigDecimal) top5ByScenario.get(i1).get("count")).longValue();
                }
                simpleTop5ByScenario.add(cnt);
                switch (i){
                    case 0:
                        map.put("one",simpleTop5ByScenario);
                        break;
                    case 1:
                        map.put("two",simpleTop5ByScenario);
                        break;
                    case 2:
                        map.put("three",simpleTop5ByScenario);
                        break;
                    case 3:
                        map.put("four",simpleTop5ByScenario);
                        break;
                    case 4:
                        map.put("five",simpleTop5ByScenario);
                        break;
                }
            }

        }else if (type.equals("month")) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            String before_six = "";
            String timePrefix = "";
            //获取6个月前的年和月
            if (month > 6) {
                //当前月份为7-12月
                before_six = year + "0" + (month - 5);
                timePrefix = year + "-0" + (month - 5);
            } else if (month == 6){
                before_six = year + "01";
                timePrefix = year + "-01";
            }else {
                //当前月份为1-5月
                int m = 12 + month - 6 + 1;
                if (m < 10) {
                    before_six = (year - 1) + "0" + m;
                    timePrefix = (year - 1) + "-0" + m;
                }else {
                    before_six = (year - 1) + "" + m;
                    timePrefix = (year - 1) + "-" + m;
                }
            }
            ArrayList<String> tableSuffixes = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
            Calendar min = Calendar.getInstance();
            Calendar max = Calendar.getInstance();
            min.setTime(sdf.parse(before_six));
            min.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), 1);
            max.setTime(sdf.parse(sdf.format(new Date())));
            max.set(max.get(Calendar.YEAR), max.get(Calendar.MONTH), 2);
           //前端展示
            Calendar curr = min;
            List<String> tableString = new ArrayList<>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
            //前6个月的年和月
            while (curr.before(max)) {
                tableSuffixes.add(sdf.format(curr.getTime()));
                tableString.add(simpleDateFormat.format(curr.getTime()));
                curr.add(Calendar.MONTH, 1);
            }
            map.put("time",tableString);
            String leftStr = timePrefix + "-01 00:00:00";
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            String rightStr = s.format(new Date()) + " 23:59:59";
            List<Map> top5Header = processRunLogQueryService.findTop5Header(tableSuffixes,tenantCode,leftStr,rightStr);
            map.put("header",top5Header);
            for (int i = 0; i < top5Header.size(); i++) {
                String scenarioId = ObjectUtils.getStringByObj(top5Header.get(i).get("scenario_code"));
                List<Map> top5ByScenario = processRunLogQueryService.findSixMonthTop5ByScenario(tableSuffixes,scenarioId,tenantCode,leftStr,rightStr);
                List<Long> simpleTop5ByScenario = new ArrayList<>();
                for (Map m : top5ByScenario) {
                    simpleTop5ByScenario.add(ObjectUtils.getLongByObj(m.get("count")));
                }
                switch (i){
                    case 0:
                        map.put("one",simpleTop5ByScenario);
                        break;
                    case 1:
                        map.put("two",simpleTop5ByScenario);
                        break;
                    case 2:
                        map.put("three",simpleTop5ByScenario);
                        break;
                    case 3:
                        map.put("four",simpleTop5ByScenario);
                        break;
                    case 4:
                        map.put("five",simpleTop5ByScenario);
                        break;
                }
            }
        }
        return map;
    }
}
