package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.approval.model.Notice;
import com.ai.bmg.approval.service.NoticeQueryService;
import com.ai.bmg.approval.service.NoticeService;
import com.ai.bmg.bmgwebboot.service.interfaces.IHomePageSV;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.log_record.service.ProcessRunLogQueryService;
import com.ai.bmg.log_record.service.WorkflowRunLogQueryService;
import com.ai.bmg.scenario.model.ScenarioCatalog;
import com.ai.bmg.scenario.service.ScenarioCatalogQueryService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.service.TenantQueryService;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class HomePageSVImpl implements IHomePageSV {

    @Autowired
    private TenantQueryService tenantQueryService;
    @Autowired
    private AbilityQueryService abilityQueryService;
    @Autowired
    private ScenarioCatalogQueryService scenarioCatalogQueryService;
    @Autowired
    private ProcessRunLogQueryService processRunLogQueryService;
    @Autowired
    private WorkflowRunLogQueryService workflowRunLogQueryService;

    @Autowired
    private NoticeQueryService noticeQueryService;
    @Autowired
    private NoticeService noticeService;

    @Override
    public Map getScreenTenantUsedNum(String type) throws Exception {
        List<Map> returnList = new ArrayList<>();
        Map returnMap = new HashMap();
        List<Map> tenantList = new ArrayList<>();
        Map tenantMap = new HashMap();

        List<Tenant> newAllTenant = new ArrayList<>();
        List<ScenarioCatalog> scenarioCatalogParentList = scenarioCatalogQueryService.findByParentScenarioCatalogIsNull();
        List<String> scenarioCatalogNameList = new ArrayList<>();
        List<Long> scenarioCatalogIdList = new ArrayList<>();
        for (ScenarioCatalog scenarioCatalog : scenarioCatalogParentList) {
            scenarioCatalogNameList.add(scenarioCatalog.getName());
            scenarioCatalogIdList.add(scenarioCatalog.getScenarioCatalogId());
        }
        List<Tenant> allTenant = tenantQueryService.findAllTenant();
        if (allTenant.size() > 5) {
            newAllTenant = allTenant.subList(0, 5);
        } else {
            newAllTenant = allTenant;
        }
        if ("month".equals(type)) {
            for (Tenant tenant : newAllTenant) {
                String currentMonth = DateUtils.getCurrentMonth();
				List<Map> allList = workflowRunLogQueryService
						.findAllWorkflowRunLogOnMonthAndTenantCode(tenant.getCode(), currentMonth);
                List<Map> countList = new ArrayList<>();
                for (int i = 0; i < allList.size(); i++) {
                    String tenantIdStr = String.valueOf(allList.get(i).get("scenarioId"));
                    int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                    int flag = 0;
                    for (int j = 0; j < countList.size(); j++) {
                        String tenantId_ = String.valueOf(countList.get(j).get("scenarioId"));
                        int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                        if (tenantIdStr.equals(tenantId_)) {
                            int sum = count + count_;
                            countList.get(j).put("count", sum);
                            flag = 1;
                        }
                    }
                    if (flag == 0) {
                        countList.add(allList.get(i));
                    }
                }
                List tenantUsedScenData = new ArrayList();
                for(Long scenarioCatalogId : scenarioCatalogIdList){
                    int sum = 0;
                    List tenantUsedList = new ArrayList();
                    if(countList.size() > 0){
                        List<Map> scenarioCatalogIdMapList = scenarioCatalogQueryService.findScenarioCatalogIdAndParentCatalogIdByScenarioCatalogId(scenarioCatalogId);
                        for(Map map:scenarioCatalogIdMapList){
                            tenantUsedList.add(Long.valueOf(map.get("scenarioId").toString()));
                        }
                    }
                    for(Map map : countList){
                        if(tenantUsedList.contains(Long.valueOf(map.get("scenarioId").toString()))){
                            int countNum = 0;
                            countNum = Integer.parseInt(String.valueOf(map.get("count")));
                            sum += countNum;
                        }
                    }
                    tenantUsedScenData.add(sum);
                }
                Map tenantUsedScenMap = new HashMap<>();
                tenantUsedScenMap.put("total",tenantUsedScenData);
                String tenantName = tenant.getName();
                String tenantCode = tenant.getCode();
                tenantUsedScenMap.put("tenantName", tenantName);
                tenantUsedScenMap.put("tenantCode", tenantCode);
                tenantList.add(tenantUsedScenMap);
            }
            tenantMap.put("tenants",tenantList);
            tenantMap.put("sceCatalog",scenarioCatalogNameList);
            returnList.add(tenantMap);
            returnMap.put("resultMap",tenantMap);
        } else if ("week".equals(type)) {
            List<String> weekBetween = DateUtils.getWeekBetween(1);
            for (Tenant tenant : newAllTenant) {
                String[] spl = weekBetween.get(0).split(",");
                String startWeekDate = spl[0];
                String endWeekDate = spl[spl.length - 1];

                String[] startWeek = startWeekDate.split("-");
                String sWeek = startWeek[0] + startWeek[1];
                String[] endWeek = endWeekDate.split("-");
                String eDate = endWeek[0] + endWeek[1];
                List<Map> workflowRunLogList = new ArrayList<>();
                List<Map> workflowRunLogListInfo = new ArrayList<>();
                if (sWeek.equals(eDate)) {
                    workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate, endWeekDate, tenant.getCode(), sWeek);
                } else {
                    workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate, endWeekDate, tenant.getCode(), sWeek);
                    workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate, endWeekDate, tenant.getCode(), eDate);
                }
                List<Map> allList = new ArrayList<>();
                allList.addAll(workflowRunLogList);
                allList.addAll(workflowRunLogListInfo);
                List<Map> countList = new ArrayList<>();
                for (int i = 0; i < allList.size(); i++) {
                    String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                    int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                    int flag = 0;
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
                List tenantUsedScenData = new ArrayList();
                for(Long scenarioCatalogId : scenarioCatalogIdList){
                    int sum = 0;
                    List tenantUsedList = new ArrayList();
                    if(countList.size() > 0){
                        List<Map> scenarioCatalogIdMapList = scenarioCatalogQueryService.findScenarioCatalogIdAndParentCatalogIdByScenarioCatalogId(scenarioCatalogId);
                        for(Map map:scenarioCatalogIdMapList){
                            tenantUsedList.add(Long.valueOf(map.get("scenarioId").toString()));
                        }
                    }
                    for(Map map : countList){
                        if(tenantUsedList.contains(Long.valueOf(map.get("scenarioId").toString()))){
                            int countNum = 0;
                            countNum = Integer.parseInt(String.valueOf(map.get("count")));
                            sum += countNum;
                        }
                    }
                    tenantUsedScenData.add(sum);
                }
                Map tenantUsedScenMap = new HashMap<>();
                tenantUsedScenMap.put("total",tenantUsedScenData);
                String tenantName = tenant.getName();
                String tenantCode = tenant.getCode();
                tenantUsedScenMap.put("tenantName", tenantName);
                tenantUsedScenMap.put("tenantCode", tenantCode);
                tenantList.add(tenantUsedScenMap);
            }
            tenantMap.put("tenants",tenantList);
            tenantMap.put("sceCatalog",scenarioCatalogNameList);
            returnList.add(tenantMap);
            returnMap.put("resultMap",tenantMap);
        } else if ("day".equals(type)) {
            for (Tenant tenant : newAllTenant) {
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String strDay = dateFormat.format(date);
                String[] startDay = strDay.split("-");
                String sDay = startDay[0] + startDay[1];
                String tenantCode = tenant.getCode();
                List<Map> allList = workflowRunLogQueryService.findAllTenantWorkflowRunLogOnDay(strDay, tenantCode, sDay);
                List<Map> countList = new ArrayList<>();
                for (int i = 0; i < allList.size(); i++) {
                    String tenantIdStr = String.valueOf(allList.get(i).get("scenarioId"));
                    int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                    int flag = 0;
                    for (int j = 0; j < countList.size(); j++) {
                        String tenantId_ = String.valueOf(countList.get(j).get("scenarioId"));
                        int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                        if (tenantIdStr.equals(tenantId_)) {
                            int sum = count + count_;
                            countList.get(j).put("count", sum);
                            flag = 1;
                        }
                    }
                    if (flag == 0) {
                        countList.add(allList.get(i));
                    }
                }
                List tenantUsedScenData = new ArrayList();
                for(Long scenarioCatalogId : scenarioCatalogIdList){
                    int sum = 0;
                    List tenantUsedList = new ArrayList();
                    if(countList.size() > 0){
                        List<Map> scenarioCatalogIdMapList = scenarioCatalogQueryService.findScenarioCatalogIdAndParentCatalogIdByScenarioCatalogId(scenarioCatalogId);
                        for(Map map:scenarioCatalogIdMapList){
                            tenantUsedList.add(Long.valueOf(map.get("scenarioId").toString()));
                        }
                    }
                    for(Map map : countList){
                        if(tenantUsedList.contains(Long.valueOf(map.get("scenarioId").toString()))){
                            int countNum = 0;
                            countNum = Integer.parseInt(String.valueOf(map.get("count")));
                            sum += countNum;
                        }
                    }
                    tenantUsedScenData.add(sum);
                }
                Map tenantUsedScenMap = new HashMap<>();
                tenantUsedScenMap.put("total",tenantUsedScenData);
                String tenantName = tenant.getName();
                String tenantCode_ = tenant.getCode();
                tenantUsedScenMap.put("tenantName", tenantName);
                tenantUsedScenMap.put("tenantCode", tenantCode_);
                tenantList.add(tenantUsedScenMap);
            }
            tenantMap.put("tenants",tenantList);
            tenantMap.put("sceCatalog",scenarioCatalogNameList);
            returnList.add(tenantMap);
            returnMap.put("resultMap",tenantMap);
        }
        return returnMap;
    }

    @Override
    public List<Map> getNoticeInfos(long noticeId, String noticeTitle, String status) throws Exception {
        List<Notice> noticeList = noticeQueryService.findNoticeInfos(noticeId, noticeTitle, status);
        List datas = new ArrayList();
        if (CollectionUtils.isNotEmpty(noticeList)) {
            Timestamp now = DateUtils.getDefaultSysDate();
            for (Notice notice : noticeList) {
                Map m = new HashMap();
                m.put("NOTICE_ID", notice.getId());
                m.put("NOTICE_TITLE", notice.getNoticeTitle());
                m.put("NOTICE_CONTENT", notice.getNoticeContent());
                m.put("RECEIVER_TYPE", notice.getReceiverType());
                m.put("EXAMINE_ID", notice.getExamineId());
                m.put("EXAMINE_STATUS", notice.getExamineStatus().getStatus());
                m.put("EXAMINE_COMMENTS", notice.getExamineComments());
                m.put("VALID_DATE", DateUtils.getFormatDate(notice.getValidDate(), "yyyy-MM-dd HH:mm:ss"));
                m.put("EXPIRE_DATE", DateUtils.getFormatDate(notice.getExpireDate(), "yyyy-MM-dd HH:mm:ss"));
                if (Notice.EXAMINESTATUS.Active.getStatus() == notice.getExamineStatus().getStatus()) { //调整实时状态
                    if (notice.getValidDate().after(now)) {
                        m.put("EXAMINE_STATUS", Integer.parseInt("3")); //尚未开始
                    } else if (notice.getExpireDate().before(now)) {
                        m.put("EXAMINE_STATUS", Integer.parseInt("4")); //已失效
                    }
                }
                datas.add(m);
            }
        }
        return datas;
    }

    @Override
    public long saveNotice(String noticeTitle, String noticeContent, String receiverType, String examineId, String validDate, String expireDate, String opId, String orgId, Integer examineStatus) throws Exception {
        Notice notice = new Notice();
        notice.setNoticeTitle(noticeTitle);
        notice.setNoticeContent(noticeContent);
        notice.setExamineId(examineId);
        notice.setValidDate(DateUtils.getFormatDate(validDate, "yyyy-MM-dd HH:mm:ss"));
        notice.setExpireDate(DateUtils.getFormatDate(expireDate, "yyyy-MM-dd HH:mm:ss"));
        notice.setExamineStatus(Notice.EXAMINESTATUS.Active);
        notice.setCreateOpId(opId);
        notice.setOpId(opId);
        notice.setCreateOrgId(orgId);
        notice.setOrgId(orgId);
        notice.setCreateDate(DateUtils.getDefaultSysDate());
        notice.setDoneDate(notice.getCreateDate());

        notice = noticeService.saveNotice(notice);
        return notice.getId();
    }

    @Override
    public Map getNoticeAndMessageTop5(String userType, String userId) throws Exception {
        Map retMap = new HashMap();

        Map msgMap = getMessageTop5(userType, userId);
        msgMap.remove("RESULT_CODE");
        msgMap.remove("RESULT_MSG");
        retMap.put("MESSAGE_TOP", msgMap);

        DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd HH:mm:ss");
        List<Map> noticeList = getNoticeInfos(-1l, null, "1");
        Map noticeMap = new HashMap();
        noticeMap.put("TOTAL", 0);
        noticeMap.put("DATAS", new ArrayList());
        if (CollectionUtils.isNotEmpty(noticeList)) {
            noticeMap.put("DATAS", noticeList.size() > 5 ? noticeList.subList(0, 5) : noticeList); //只显示前5条
            noticeMap.put("TOTAL", noticeList.size());
        }
        retMap.put("NOTICE_TOP", noticeMap);

        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }

    @Override
    public long modifyNotice(long noticeId, String noticeTitle, String noticeContent, String validDate, String expireDate, String status) throws Exception {
        Notice notice = noticeQueryService.findById(noticeId);

        notice.setNoticeTitle(noticeTitle);
        notice.setNoticeContent(noticeContent);
        notice.setExamineStatus(Notice.EXAMINESTATUS.getStatusByCode(Integer.parseInt(status)));
        notice.setValidDate(DateUtils.getFormatDate(validDate, "yyyy-MM-dd HH:mm:ss"));
        notice.setExpireDate(DateUtils.getFormatDate(expireDate, "yyyy-MM-dd HH:mm:ss"));

        notice = noticeService.saveNotice(notice);
        return notice.getId();
    }

    @Override
    public void deleteNotice(Long noticeId) throws Exception {
        Notice notice = noticeQueryService.findById(noticeId);
        notice.setExpireDate(new Date());//立即失效
        noticeService.saveNotice(notice);
    }

    @Override
    public Map getDomainUsedNum1(String type) throws Exception {
        Map returnMap = new HashMap();
        if ("month".equals(type)) {
            List<String> daylist = DateUtils.getBeforeYearMonthDay(29);
            String firstday = daylist.get(0);
            String lastday = daylist.get(29);
            List<Map> domainusedlist = processRunLogQueryService.findDomainusedlistOnWeek(firstday, lastday);
            returnMap.put("resultmap", domainusedlist);
        } else if ("day".equals(type)) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String createdate = sdf.format(date);
            List<Map> domainusedlist = processRunLogQueryService.findDomainusedlistOnDay(createdate);
            returnMap.put("resultmap", domainusedlist);
        } else if ("week".equals(type)) {
            int days = 7;
            List<String> daylist = DateUtils.getBeforeYearMonthDay(days - 1);
            String firstday = daylist.get(0);
            String lastday = daylist.get(6);
            List<Map> domainusedlist = processRunLogQueryService.findDomainusedlistOnWeek(firstday, lastday);
            returnMap.put("resultmap", domainusedlist);
        }
        return returnMap;
    }

    @Override
    public Map findAbilityCalledTimes(String type) throws Exception {
        Map returnMap = new HashMap();
        //当前时间段
        String startTimestr = "";
        String endTimestr = "";
        //查询时间段
        List<String> timeRange = null;
        if("month".equals(type)){
            timeRange = DateUtils.getLast7Months().subList(2,7);
            startTimestr = timeRange.get(4);
            endTimestr = timeRange.get(4);
        }else if("week".equals(type)){
            timeRange = DateUtils.getWeekBetween(5);
            startTimestr = timeRange.get(4).substring(0,10) + ",00:00:00";
            endTimestr = timeRange.get(4).substring(11) + ",23:59:59";
        }else if("day".equals(type)){
            timeRange = DateUtils.getBeforeYearMonthDay(4);
            startTimestr = timeRange.get(4) + ",00:00:00";
            endTimestr = timeRange.get(4) + ",23:59:59";
        }
        //处理时间段
        List<String> times = new ArrayList<>();
        if("day".equals(type)){
            times = timeRange;
        }else if("month".equals(type)){
            for (String month:timeRange) {
                times.add(month.substring(0,4) + "-" + month.substring(4,6));
            }
        }else{
            for (int i = 4;i>0;i--) {
                times.add("前"+i+"周");
            }
            times.add("本周");
        }
        returnMap.put("dates", times);

        List<Map> processRunLogList = processRunLogQueryService.findTop5CalledOfDayWeekOrMonth(type, startTimestr, endTimestr, null);
        if(processRunLogList.size() == 0){
            return returnMap;
        }
        List<int[]> datas = new ArrayList<>();
        List<String> abilityCodes = new ArrayList<>();
        StringBuilder abilitys = new StringBuilder();
        Map<String, Integer> abilityIndex = new HashMap<>();
        int index = 0;
        for(Map data : processRunLogList){
            String abilityCode = ObjectUtils.getStringByObj(data.get("ABILITY_CODE"));
            abilityCodes.add(abilityCode);
            abilitys.append(",").append("'").append(abilityCode).append("'");
            abilityIndex.put(abilityCode, index++);
            int[] abilityCallTimes = new int[5];
            datas.add(abilityCallTimes);
            abilityCallTimes[4] = Integer.parseInt(ObjectUtils.getStringByObj(data.get("COUNT")));
        }
        for(int i = 3 ;i >= 0;i--){
            if("month".equals(type)){
                startTimestr = timeRange.get(i);
                endTimestr = timeRange.get(i);
            }else if("week".equals(type)){
                startTimestr = timeRange.get(i).substring(0,10) + "00:00:00";
                endTimestr = timeRange.get(i).substring(11) + "23:59:59";
            }else if("day".equals(type)){
                startTimestr = timeRange.get(i) + "00:00:00";
                endTimestr = timeRange.get(i) + "23:59:59";
            }
            List<Map> processRunLogCount = processRunLogQueryService.findTop5CalledOfDayWeekOrMonth(type, startTimestr, endTimestr,
                    abilitys.toString().substring(1));
            for(Map data : processRunLogCount){
                String abilityCode = ObjectUtils.getStringByObj(data.get("ABILITY_CODE"));
                int tmpIndex = abilityIndex.get(abilityCode);
                datas.get(tmpIndex)[i] = Integer.parseInt(ObjectUtils.getStringByObj(data.get("COUNT")));
            }
        }

        Map<String, String> abilityCodeAndName = new HashMap<>();
        List<Ability> abilityList = abilityQueryService.findByCodeIn(abilityCodes);
        if(null != abilityList && abilityList.size() > 0){
            for(Ability ability : abilityList){
                abilityCodeAndName.put(ability.getCode(), ability.getName());
            }
        }
        List<String> abilityNames = new ArrayList<>();
        for(String code : abilityCodes){
            abilityNames.add(abilityCodeAndName.containsKey(code) ? abilityCodeAndName.get(code) : code);
        }
        returnMap.put("lists", datas);
        returnMap.put("abilityName", abilityNames);
        return returnMap;
    }



}
