/*
 * Tests the home-page controller's figures, system information, notices and messages against data
 * built once for the whole class. A guarded @BeforeEach stores the setup in static fields. It adds
 * two tenants under a branch, a scenario catalog with three scenarios and subscriptions, and
 * today's workflow and process logs. The tests then read the figures and compare them with the
 * counts that data yields. U and SEC make every code and the branch unique to this run.
 */
package com.ai.bmg.bmgwebboot;

import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.log_record.model.ProcessRunLog;
import com.ai.bmg.log_record.service.ProcessRunLogService;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Home-page figures, system information, notices and messages. The run-log figures are checked against
 * logs this class stores (workflow logs through bmgLogController, process logs through the log service) for
 * tenants and scenarios with codes of its own, so logs left in the month tables by other runs do not count.
 */
class HomePageControllerTest extends BmgTestBase {

    private static final String H = "/bmgWebBoot/homePageController/";
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * This is a run-unique suffix: the nanosecond clock modulo 10^9, written in base 36, and
     * appended to every code and name the class creates.
     */
    private static final String U = Long.toString(System.nanoTime() % 1000000000L, 36);
    /** the branch (secTenantId) whose tenant catalog holds the two tenants */
    private static final String SEC = String.valueOf(900000 + System.nanoTime() % 90000);
    /**
     * These ids are static so they outlive the per-test instances JUnit creates; a null tenantId
     * means the setup has not run yet.
     */
    private static Long tenantId;
    private static Long tenant2Id;
    private static Long catalogId;
    private static Long scenarioId;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ProcessRunLogService processRunLogService;

    private Long id(String sql, String arg) {
        return jdbc.queryForObject(sql, Long.class, arg);
    }

    private Map map(String json) throws Exception {
        return JSON.readValue(json, Map.class);
    }

    private List<Map> list(String json) throws Exception {
        return JSON.readValue(json, List.class);
    }

    /**
     * Once: a tenant catalog of branch SEC with tenants T1, T2; scenario catalog SC with scenarios S1, S2 of T1,
     * S3 without catalog; S1, S2 subscribed by T1. Today's logs of T1: workflow S1 x1, S2 x1; process S1 3 rows
     * of run count 2, one failed. So today T1 ran 8 times, 2 failed; S1 ran 7 times, S2 once.
     */
    @BeforeEach
    void data() throws Exception {
        // @BeforeEach runs before every test on a new instance, so this guard makes the setup
        // happen only once per class.
        if (tenantId != null) {
            return;
        }
        postJson("/bmgWebBoot/catalogController/operateCatalog",
                "{\"operType\":\"ADD\",\"catalogType\":\"0\",\"catalogName\":\"TC" + U + "\",\"secTenantId\":" + SEC + "}");
        // Catalogs are looked up by their run-unique name to get their generated id.
        Long tenantCatalogId = id("select tenant_catalog_id from bp_tenant_catalog where name=?", "TC" + U);
        for (int i = 1; i <= 2; i++) {
            assertThat(postJson("/bmgWebBoot/tenantController/operateTenantInfos", "{\"OPER_TYPE\":\"ADD\",\"TENANT_CODE\":\"T"
                    + i + U + "\",\"TENANT_NAME\":\"tn" + i + U + "\",\"CATALOG_ID\":" + tenantCatalogId + ",\"OP_ID\":\"1\"}")).isEqualTo("ok");
        }
        // Each tenant id is read back by its code, which is unique through U.
        tenantId = id("select tenant_id from bp_tenant where code=?", "T1" + U);
        tenant2Id = id("select tenant_id from bp_tenant where code=?", "T2" + U);
        postJson("/bmgWebBoot/catalogController/operateCatalog",
                "{\"operType\":\"ADD\",\"catalogType\":\"2\",\"catalogName\":\"SC" + U + "\"}");
        catalogId = id("select scenario_catalog_id from bp_scenario_catalog where name=?", "SC" + U);
        for (int i = 1; i <= 3; i++) {
            // Only S1 and S2 get the scenario catalog; S3 is saved without one.
            String catalog = i < 3 ? ",\"catalogId\":\"" + catalogId + "\"" : "";
            assertThat(postJson("/bmgWebBoot/scenarioController/saveScenario", "{\"opId\":\"1\",\"secTenantId\":0,\"tenantId\":"
                    + tenantId + ",\"name\":\"sn" + i + U + "\",\"code\":\"S" + i + U + "\",\"authChannels\":\"c1\"" + catalog + "}"))
                    .contains("\"RESULT_CODE\":\"1\"");
        }
        scenarioId = id("select scenario_id from bp_scenario where code=?", "S1" + U);
        Long s2 = id("select scenario_id from bp_scenario where code=?", "S2" + U);
        // The scenario ids are sent as one comma-separated string, subscribing T1 to S1 and S2.
        postJson("/bmgWebBoot/scenarioController/saveTenantScenarioBiz", "{\"opId\":\"1\",\"tenantId\":\"" + tenantId
                + "\",\"scenarioIds\":\"" + scenarioId + "," + s2 + "\",\"channelMap\":{}}");
        // Both workflow logs use the current time as their start and finish, so they fall into
        // today's slot of every figure.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        StringBuilder wf = new StringBuilder("[");
        for (int i = 1; i <= 2; i++) {
            // This builds a JSON array of two workflow logs, w1 and w2, for ability A and tenant
            // T1, with one log on S1 and one on S2.
            wf.append(i > 1 ? "," : "").append("{\"workflowId\":\"w").append(i).append(U).append("\",\"abilityCode\":\"A")
                    .append(U).append("\",\"tenantCode\":\"T1").append(U).append("\",\"scenarioCode\":\"S").append(i).append(U)
                    .append("\",\"createDate\":\"").append(now).append("\",\"finishDate\":\"").append(now).append("\"}");
        }
        assertThat(postJson("/bmgWebBoot/bmgLogController/saveWfBmgLog", wf.append("]").toString())).isEqualTo("1");
        List<ProcessRunLog> logs = new ArrayList<>();
        // Three process rows for S1 on channels c0 to c2 are added, each with run count 2, and
        // only the first is marked failed. That makes 6 process runs with 2 failed, and with the 2
        // workflow runs gives the 8 runs noted above.
        for (int i = 0; i < 3; i++) {
            ProcessRunLog log = new ProcessRunLog();
            log.setFlowTemplateId("A" + U);
            log.setTenantCode("T1" + U);
            log.setScenarioId("S1" + U);
            log.setChannelId("c" + i);
            log.setIsFail(i == 0 ? "1" : "0");
            log.setRunCount(2);
            log.setDateTag(new SimpleDateFormat("yyyyMMdd").format(new Date()));
            logs.add(log);
        }
        processRunLogService.saveBatchProcessRunLog(logs);
    }

    @Test
    void operationsFiguresCountTheNewTenants() throws Exception {
        Map counts = map(postJson(H + "getAnalysisCount", "{}"));
        assertThat(counts.get("RESULT_CODE")).isEqualTo("1");
        // TENANTCOUNT covers other tenants in the database too, so only a lower bound holds.
        assertThat((Integer) counts.get("TENANTCOUNT")).isGreaterThanOrEqualTo(2);
        String perTenant = postJson(H + "getTenantAbilityCount", "{}");
        assertThat(perTenant).contains("\"TENANT_NAME\":\"tn1" + U + "\"", "\"TENANT_NAME\":\"tn2" + U + "\"");
        assertThat(map(postJson(H + "getAbilitiyUserInfo", "{\"tenantId\":\"" + tenantId + "\"}")).get("RESULT_CODE")).isEqualTo("1");
        for (String url : new String[]{"getAbilitiyOnlineInfo", "getExtentionApplyInfo", "getAbilityTypeCount"}) {
            assertThat(map(postJson(H + url, "{\"type\":\"year\"}")).get("RESULT_CODE")).isEqualTo("1");
        }
        assertThat(map(getWith(H + "getTenantAnalysisCount"))).containsKey("ABILITYCOUNT");
        assertThat(map(getWith(H + "abilityUserInfo", "tenantIds", tenantId + "," + tenant2Id))).containsKeys("associatedDatas", "notassociatedDatas");
        // The two new tenants have nothing waiting to be published.
        assertThat(list(getWith(H + "getWaitPublished", "tenantIds", tenantId + "," + tenant2Id))).isEmpty();
        assertThat(getWith(H + "getAbilityRanking")).startsWith("[");
        assertThat(getWith(H + "getNewAbility")).startsWith("[");

        // a released ability made today counts as online, as in the month and year figures
        Map before = map(postJson(H + "getAbilityTypeCount", "{\"type\":\"day\"}"));
        // The ability is inserted directly with done_date set to now(). Its run-unique code keeps
        // it apart from the rows of other runs.
        jdbc.update("insert into bp_ability (code, name, status, source, flow_type, version, is_sub_process, data_status, done_date)"
                + " values (?, 'r', 2, 0, 1, '0', '0', '1', now())", "R" + U);
        Map after = map(postJson(H + "getAbilityTypeCount", "{\"type\":\"day\"}"));
        // Comparing before and after cancels out abilities from other runs: only the new ability
        // raises today's online count by one.
        assertThat(today(after, "onlineAbilityData")).isEqualTo(today(before, "onlineAbilityData") + 1);
        assertThat(today(after, "outlineAbilityData")).isEqualTo(today(before, "outlineAbilityData"));
    }

    private static int today(Map figure, String key) {
        // The figure is a list of per-slot counts whose last entry is taken as today's, for
        // example [3, 0, 5] gives 5.
        List<Integer> values = (List<Integer>) figure.get(key);
        return values.get(values.size() - 1);
    }

    @Test
    void successRateOfTheBranchComesFromItsStoredLogs() throws Exception {
        List<Map> days = list(getWith(H + "getCallAbilitySuccessRateByBranch", "tenantId", String.valueOf(tenantId)));
        // There is one entry for each of seven days, the last one being today with an MM-dd label.
        assertThat(days).hasSize(7);
        Map today = days.get(6);
        assertThat(today.get("day")).isEqualTo(new SimpleDateFormat("MM-dd").format(new Date()));
        // 8 runs with 2 failed leave 6 successes, and 6 * 100 / 8 gives the rate "75", returned as
        // a string.
        assertThat(today).containsEntry("total", 8).containsEntry("failTotal", 2).containsEntry("successTotal", 6).containsEntry("rate", "75");
        // an unknown tenant is refused with no figures
        assertThat(getWith(H + "getCallAbilitySuccessRateByBranch", "tenantId", "-1")).isEmpty();
    }

    @Test
    void scenarioFiguresOfTheBranch() throws Exception {
        // S3 was saved without a catalog: it is left out, and does not break the figure
        List<Map> catalogs = list(getWith(H + "getScenarioCatalogByBranch", "tenantId", String.valueOf(tenantId)));
        assertThat(catalogs).filteredOn(m -> ("SC" + U).equals(m.get("SCENARIO_NAME")))
                .singleElement().satisfies(m -> assertThat(m.get("SCENARIO_COUNT")).isEqualTo(2));
        Map week = map(getWith(H + "getScenarioTop5ByBranch", "tenantId", String.valueOf(tenantId), "type", "week"));
        // For the week, only S1 appears, with count 6, which equals its three process rows of run
        // count 2. The "one" series holds six values and ends with that 6.
        assertThat((List<Map>) week.get("header")).singleElement()
                .satisfies(m -> assertThat(m).containsEntry("scenario_code", "S1" + U).containsEntry("count", 6));
        assertThat((List<Integer>) week.get("one")).hasSize(6).last().isEqualTo(6);
        // Today's usage per scenario adds workflow and process runs: S1 has 1 + 6 = 7 and S2 has
        // 1.
        List<Map> details = list(getWith(H + "findTenantUsedScenarioDetails", "scenarioCatalogName", "SC" + U, "type", "day",
                "tenantCode", "T1" + U, "scenarioName", "", "scenarioCode", ""));
        assertThat(details).extracting(m -> m.get("scenarioCode") + "=" + m.get("usedNum"))
                .containsExactlyInAnyOrder("S1" + U + "=7", "S2" + U + "=1");
        // Every log is from today, so the day, week and month ranges all give the same counts.
        for (String type : new String[]{"day", "week", "month"}) {
            Map sort = map(getWith(H + "getSceneSortNew", "dateType", type, "userId", SEC, "userType", "tenant"));
            // The branch SEC has one scenario catalog in use, and its 8 runs are the whole of
            // today's data.
            assertThat((List<Map>) sort.get("resultMap")).singleElement()
                    .satisfies(m -> assertThat(m).containsEntry("SCENARIO_NAME", "SC" + U).containsEntry("SCENARIO_COUNT", 8));
            // containsExactly also expects the order: S1 with 7 runs comes before S2 with 1.
            assertThat(list(getWith(H + "getBusinessSceneUsedTopNew", "dateType", type, "userId", SEC, "userType", "tenant")))
                    .extracting(m -> m.get("SCENARIO_CODE") + "=" + m.get("RUN_COUNT")).containsExactly("S1" + U + "=7", "S2" + U + "=1");
            assertThat(getWith(H + "findBusinessSceneUsedTop", "type", type, "userId", SEC, "userType", "tenant")).contains("\"scenCode\":\"S1" + U + "\"");
        }
        // the last slot, which holds today's runs, carries today's label and that of the week the data ends with
        String thisWeek = DateUtils.getWeekBetween(1).get(0);
        Map<String, String> todayLabel = Map.of("day", DateUtils.getBeforeMonthDay(0).get(0),
                "week", thisWeek.substring(5, 10) + "~" + thisWeek.substring(16));
        for (String type : todayLabel.keySet()) {
            Map used = (Map) map(getWith(H + "findBusinessSceneUsedTop", "type", type, "userId", SEC, "userType", "tenant")).get("resultMap");
            List<String> dates = (List<String>) used.get("dates");
            // Each tenant series has one value per date label.
            assertThat((List) ((List<Map>) used.get("lists")).get(0).get("tenantUsedScenData")).hasSameSizeAs(dates);
            assertThat(dates.get(dates.size() - 1)).isEqualTo(todayLabel.get(type));
        }
        // The success-rate figure for a week also has seven labels and ends with the current
        // week's label.
        List<String> rateDates = (List<String>) ((Map) map(getWith(H + "findBusinessUsedSuccessRate", "type", "week")).get("resultMap")).get("dates");
        assertThat(rateDates).hasSize(7).last().isEqualTo(todayLabel.get("week"));
    }

    /** The tenant rankings count a tenant's workflow runs under the root catalog of their scenarios. */
    @Test
    void tenantUsageIsCountedUnderTheScenarioCatalog() throws Exception {
        for (String type : new String[]{"day", "week", "month"}) {
            // The catalog's position in sceCatalog is the index into each tenant's total list.
            Map result = (Map) map(getWith(H + "findTenantUsedNum", "type", type, "userId", SEC, "userType", "tenant")).get("resultMap");
            int index = ((List) result.get("sceCatalog")).indexOf("SC" + U);
            // This figure counts only workflow runs, so T1 has 2. T2 has no logs and shows 0.
            assertThat((List<Map>) result.get("tenants")).extracting(m -> m.get("tenantCode") + "=" + ((List) m.get("total")).get(index))
                    .containsExactlyInAnyOrder("T1" + U + "=2", "T2" + U + "=0");
            // The newer figure lists a single tenant, whose total of 8 takes in the process runs
            // as well.
            Map newer = (Map) map(getWith(H + "findTenantUsedNumNew", "dateType", type, "userId", SEC, "userType", "tenant")).get("resultMap");
            assertThat((List<Map>) newer.get("tenants")).singleElement()
                    .satisfies(m -> assertThat(((List) m.get("total")).get(index)).isEqualTo(8));
            assertThat(map(getWith(H + "findScreenTenantUsedNum", "type", type))).containsKey("resultMap");
        }
    }

    @Test
    void dashboardFiguresOfAScenario() throws Exception {
        // S1 has one workflow log and no failed one in this month.
        assertThat(map(getWith(H + "findSceneHealth", "scenarioName", "sn1" + U, "type", "thisMonth")))
                .containsEntry("successNum", 1).containsEntry("failnum", 0);
        // With this data the richness score is expected to be exactly 82.
        assertThat(map(getWith(H + "findSceneRichness", "scenarioName", "sn1" + U, "type", "thisMonth"))).containsEntry("score", 82);
        for (String url : new String[]{"findSceneHot", "findSceneCustomization", "findSceneReuse"}) {
            assertThat(map(getWith(H + url, "scenarioName", "sn1" + U, "type", "thisMonth"))).containsKey("score");
        }
        // the five most called abilities of all logs in the month tables (which outlive a run): only the shape
        Map called = map(getWith(H + "findAbilityCalledTimes", "type", "day"));
        // Each ability has one series in lists, paired by position with abilityName.
        assertThat((List) called.get("lists")).isNotEmpty().hasSameSizeAs((List) called.get("abilityName"));
        for (String url : new String[]{"findBusinessUsedSuccessRate", "findDomainUsedNum1"}) {
            assertThat(getWith(H + url, "type", "month")).startsWith("{\"result");
        }
        Map monitor = map(getWith(H + "findListAbilityMonitorInfoByScenarioCode", "scenarioCode", "S1" + U));
        assertThat(monitor).containsEntry("scenario_name", "sn1" + U);
        // An unknown scenario code is answered with RESULT_CODE 0.
        assertThat(map(getWith(H + "findListAbilityMonitorInfoByScenarioCode", "scenarioCode", "none" + U))).containsEntry("RESULT_CODE", "0");
    }

    @Test
    void systemInformationOfTheBranch() throws Exception {
        Map info = map(getWith(H + "findSystemInfoByUserId", "userId", SEC, "userType", "tenant"));
        // All three scenarios belong to a tenant of branch SEC and were saved today. S3 counts
        // here even though it has no catalog.
        assertThat(info).containsEntry("SCENARIO_TOTAL", 3).containsEntry("TODAY_NEW_SCENARIO", 3);
        Map screen = map(getWith(H + "findSystemInfoOfScreen", "userId", SEC));
        // The screen-wide total covers every branch, so only a lower bound holds.
        assertThat((Integer) screen.get("SCENARIO_TOTAL")).isGreaterThanOrEqualTo(3);
    }

    @Test
    void noticesAndMessages() throws Exception {
        // The %s slot takes the notice title; the validity window is wide enough that the notice
        // is in force while the test runs.
        String body = "{\"noticeTitle\":\"%s\",\"noticeContent\":\"c\",\"validDate\":\"2026-01-01 00:00:00\",\"expireDate\":\"2099-01-01 00:00:00\",\"opId\":\"1\",\"examineStatus\":1}";
        Map first = map(postJson(H + "saveNotice", String.format(body, "na" + U)));
        assertThat(map(postJson(H + "saveNotice", String.format(body, "nb" + U)))).containsEntry("RESULT_CODE", "1");
        // A blank title is expected to be refused.
        assertThat(map(postJson(H + "saveNotice", String.format(body, "")))).containsEntry("RESULT_CODE", "0");
        Object noticeId = first.get("NOTICE_ID");
        // A lookup by the run-unique title finds exactly the first notice, under the NOTICE_ID its
        // save returned.
        assertThat(list(getWith(H + "getNoticeInfos", "noticeId", "0", "noticeTitle", "na" + U, "status", ""))).singleElement()
                .satisfies(m -> assertThat(m).containsEntry("NOTICE_ID", noticeId));
        // The notice is renamed to nc, so the next lookup uses the new title.
        assertThat(map(postJson(H + "modifyNotice", "{\"noticeId\":" + noticeId + ",\"noticeTitle\":\"nc" + U
                + "\",\"noticeContent\":\"d\",\"validDate\":\"2026-01-01 00:00:00\",\"expireDate\":\"2099-01-01 00:00:00\",\"examineStatus\":\"1\"}")))
                .containsEntry("RESULT_CODE", "1");
        assertThat(list(getWith(H + "getNoticeInfos", "noticeId", "0", "noticeTitle", "nc" + U, "status", ""))).hasSize(1);
        assertThat(getWith(H + "getNoticeAndMessageTop5", "userType", "admin", "userId", "1")).contains("NOTICE_TOP");
        assertThat(map(postJson(H + "deleteNotice", "{\"noticeId\":" + noticeId + "}"))).containsEntry("RESULT_CODE", "1");
        // deleting lets the notice expire at once
        assertThat(list(getWith(H + "getNoticeInfos", "noticeId", "0", "noticeTitle", "nc" + U, "status", ""))).singleElement()
                .satisfies(m -> assertThat(m).containsEntry("EXAMINE_STATUS", 4));

        String approver = "ap" + U;
        // Each application for S1 and S2 names the same approver, so that approver gets two
        // messages.
        for (String s : new String[]{"S1", "S2"}) {
            postJson("/bmgWebBoot/tenantController/applyForScenario", "{\"userId\":\"u" + U + "\",\"approvalOpId\":\"" + approver
                    + "\",\"scenarioId\":\"" + id("select scenario_id from bp_scenario where code=?", s + U) + "\",\"desc\":\"d\"}");
        }
        Map top = map(getWith(H + "getMessageTop5", "userType", "tenant", "userId", approver));
        assertThat(top).containsEntry("TOTAL", 2);
        assertThat(list(getWith(H + "getMessageList", "userType", "tenant", "userId", approver, "search", "", "status", "",
                "type", "", "startDate", "", "endDate", ""))).hasSize(2);
        Object approvalId = ((List<Map>) top.get("DATAS")).get(0).get("APPROVAL_ID");
        // Marking one approval as read drops TOTAL from 2 to 1, so TOTAL counts only unread
        // messages.
        assertThat(map(postJson(H + "setMessageRead", "{\"approvalIds\":\"" + approvalId + "\"}"))).containsEntry("RESULT_CODE", "1");
        assertThat(map(getWith(H + "getMessageTop5", "userType", "tenant", "userId", approver))).containsEntry("TOTAL", 1);
        // MESSAGE_TOP is read as a Map, whose toString writes entries as key=value.
        assertThat(map(getWith(H + "getNoticeAndMessageTop5", "userType", "tenant", "userId", approver)).get("MESSAGE_TOP").toString()).contains("TOTAL=1");
    }
}
