/*
 * Checks how the log controller stores run logs. Workflow logs posted as JSON go to the month
 * tables bp_wf_log_ and bp_wf_srv_log_. Process logs reach bp_process_log_ either through an
 * hourly in-memory queue in BmgLogQueueFactory, which syncBmgLog2DB writes out only for hours
 * already over, or through BmgLoggerInfo entries saved in Redis, which saveProcessBmgLog drains.
 * saveAbiRunCount then totals the stored runs into bp_abi_run_count per tenant and run type, and
 * findProcessRunLogList searches the process table. Each test uses random tenant and ability codes
 * and reads results through JdbcTemplate.
 */
package com.ai.bmg.bmgwebboot;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.repository.AbilityRepository;
import com.ai.bmg.bmgwebboot.queue.BmgLogQueueFactory;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.redis.service.LoadBmgMetaData;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.repository.TenantRepository;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentMap;

import static org.assertj.core.api.Assertions.assertThat;

/** Run logs in (workflow, process by queue and by Redis), run counts and the process log search. */
class BmgLogControllerTest extends BmgTestBase {

    private static final String URL = "/bmgWebBoot/bmgLogController/";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    private TenantRepository tenantRepository;

    @Autowired
    private AbilityRepository abilityRepository;

    @Autowired
    private LoadBmgMetaData loadBmgMetaData;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private static String uid(String prefix) {
        // Prefix plus the first ten hex digits of a random UUID; the codes never clash with other
        // tests' rows.
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    private static String now() {
        // Same text format as the createDate and finishDate fields of the posted workflow logs.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String tenant(String code) {
        // Saved straight to the repository; the returned name ("租户" plus code) is what the stored
        // logs are expected to copy into tenant_name.
        Tenant tenant = new Tenant();
        tenant.setCode(code);
        tenant.setName("租户" + code);
        tenant.setDataStatus("1");
        tenantRepository.save(tenant);
        return tenant.getName();
    }

    private String ability(String code) {
        // The returned name ("能力" plus code) is what the logs are expected to carry as
        // flow_template_name.
        Ability ability = new Ability();
        ability.setCode(code);
        ability.setName("能力" + code);
        ability.setDataStatus("1");
        abilityRepository.save(ability);
        return ability.getName();
    }

    private void redisLog(String ability, String tenant, String scenarioInsId, String error) {
        redisLog(ability, tenant, scenarioInsId, error, System.currentTimeMillis());
    }

    private void redisLog(String ability, String tenant, String scenarioInsId, String error, long start) {
        // The content map carries the codes the stored row is keyed on. The end time is 10 ms
        // after the start. A null error gives normal status; any text gives exception status and
        // becomes the error message.
        BmgLoggerInfo info = new BmgLoggerInfo();
        Map content = new HashMap();
        content.put("abilityCode", ability);
        content.put("tenantCode", tenant);
        content.put("scenarioCode", "sc");
        content.put("scenarioInsId", scenarioInsId);
        content.put("channelCode", "web");
        info.setContent(content);
        info.setStartTime(start);
        info.setEndTime(start + 10);
        info.setStatus(error == null ? BmgLoggerInfo.STATUS_NORMAL : BmgLoggerInfo.STATUS_EXCEPTION);
        info.setErrorMessage(error);
        loadBmgMetaData.saveBmgLoggerInfo(info);
    }

    private List<Map<String, Object>> processLogs(String ability) {
        // Reads the current month's table, whose suffix comes from DateUtil. Ordering by is_fail
        // first puts successful rows ("0") before failed ones ("1").
        return jdbcTemplate.queryForList("select * from bp_process_log_" + DateUtil.getTodayMonthTail()
                + " where flow_template_id = ? order by is_fail, flow_log_id", ability);
    }

    private List<Map<String, Object>> runCounts(String tenant, String runType) {
        return jdbcTemplate.queryForList("select * from bp_abi_run_count where tenant_code = ? and run_type = ?"
                + " order by abi_run_count_id", tenant, runType);
    }

    private JsonNode search(String ability, String tenantName, String status, String... months) throws Exception {
        // Query parameters go as alternating name and value; months are comma-joined, so passing
        // none sends an empty searchMonths.
        List<String> params = new ArrayList<>(Arrays.asList("flowTemplateId", ability, "tenantName", tenantName,
                "status", status, "searchMonths", String.join(",", months)));
        return MAPPER.readTree(getWith(URL + "findProcessRunLogList", params.toArray(new String[0])));
    }

    /** Moves the queue being filled this hour under another hour of today, as if the hour had passed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void closeCurrentHour() throws Exception {
        // L2Cache is a static map from yyyyMMddHH keys to queued log maps. It is reached by
        // reflection because the test must make the current hour look finished.
        Field f = BmgLogQueueFactory.class.getDeclaredField("L2Cache");
        f.setAccessible(true);
        ConcurrentMap<String, ConcurrentLinkedDeque<Map>> cache = (ConcurrentMap) f.get(null);
        String current = DateUtil.getNowDate_yyyyMMddHH();
        int hour = Integer.parseInt(current.substring(8));
        // Key ending "14" moves to "13". At hour "00", one less would leave the day, so "01" is
        // used instead.
        String other = current.substring(0, 8) + String.format("%02d", hour == 0 ? 1 : hour - 1);
        // A queue must already exist under the current hour, so each caller posts logs just before
        // calling this.
        ConcurrentLinkedDeque<Map> queue = cache.remove(current);
        cache.computeIfAbsent(other, k -> new ConcurrentLinkedDeque<>()).addAll(queue);
    }

    private void syncAndWait(String ability, int expectedRunCount) throws Exception {
        // The sync answers before writing is done, so the loop polls up to 100 times at 100 ms
        // intervals. It stops once the ability's run_count total matches and the pre-queue is
        // empty. On timeout it returns quietly, and the assertions that follow fail.
        assertThat(getWith(URL + "syncBmgLog2DB")).isEqualTo("执行结束");
        for (int i = 0; i < 100; i++) {
            int sum = processLogs(ability).stream().mapToInt(r -> ((Number) r.get("run_count")).intValue()).sum();
            if (sum == expectedRunCount && BmgLogQueueFactory.getInstance().getPreQueue().isEmpty()) {
                return;
            }
            Thread.sleep(100);
        }
    }

    @Test
    void workflowRunLogsAreStoredWithNamesAndServiceNodes() throws Exception {
        String ten = uid("t");
        String abi = uid("a");
        String tenantName = tenant(ten);
        String abilityName = ability(abi);
        String wfId = uid("wf");
        // The first workflow has a start task and two service tasks; the second has no task list
        // and errorCount 2.
        String body = "[{\"workflowId\":\"" + wfId + "1\",\"abilityCode\":\"" + abi + "\",\"tenantCode\":\"" + ten
                + "\",\"scenarioCode\":\"sc\",\"scenarioInsId\":\"si1\",\"channelCode\":\"web\",\"createDate\":\""
                + now() + "\",\"finishDate\":\"" + now() + "\",\"errorCount\":0,\"TASK_LIST\":["
                + "{\"taskId\":\"k0\",\"taskType\":\"csf_start\",\"taskTag\":\"start\"},"
                + "{\"taskId\":\"k1\",\"taskType\":\"csf\",\"taskTag\":\"srvA\",\"createDate\":\"" + now() + "\"},"
                + "{\"taskId\":\"k2\",\"taskType\":\"csf\",\"taskTag\":\"srvB\",\"createDate\":\"" + now() + "\"}]},"
                + "{\"workflowId\":\"" + wfId + "2\",\"abilityCode\":\"" + abi + "\",\"tenantCode\":\"" + ten
                + "\",\"scenarioCode\":\"sc\",\"scenarioInsId\":\"si1\",\"createDate\":\"" + now()
                + "\",\"errorCount\":2}]";
        assertThat(postJson(URL + "saveWfBmgLog", body)).isEqualTo("1");

        String tail = DateUtil.getTodayMonthTail();
        // Rows are ordered by instance id, so wfId+"1" comes first.
        List<Map<String, Object>> flows = jdbcTemplate.queryForList("select * from bp_wf_log_" + tail
                + " where tenant_code = ? order by flow_instance_id", ten);
        assertThat(flows).hasSize(2);
        assertThat(flows.get(0)).containsEntry("flow_template_name", abilityName).containsEntry("tenant_name", tenantName)
                .containsEntry("flow_instance_id", wfId + "1");
        // errorCount is stored as retry_count.
        assertThat(((Number) flows.get(1).get("retry_count")).intValue()).isEqualTo(2);
        List<String> services = jdbcTemplate.queryForList("select service_code from bp_wf_srv_log_" + tail
                + " where flow_log_id = ? order by service_code", String.class, flows.get(0).get("flow_log_id"));
        // Only the two csf tasks are stored as services; the csf_start task is not.
        assertThat(services).containsExactly("srvA", "srvB");
        // An empty array is accepted and answers "1".
        assertThat(postJson(URL + "saveWfBmgLog", "[]")).isEqualTo("1");
    }

    @Test
    void queuedProcessLogsAreMergedPerDayAndKeyWhenTheHourIsOver() throws Exception {
        String ten = uid("t");
        String abi = uid("a");
        String tenantName = tenant(ten);
        // One queued item per run; %s takes isFail. Each posted array is three items: two
        // successes and one failure.
        String item = "{\"abilityCode\":\"" + abi + "\",\"tenantCode\":\"" + ten
                + "\",\"scenarioCode\":\"sc\",\"channelCode\":\"web\",\"isFail\":\"%s\"}";
        String ok = String.format(item, "0");
        String fail = String.format(item, "1");
        assertThat(postJson(URL + "saveProcessBmgLogDB", "[" + ok + "," + ok + "," + fail + "]")).isEqualTo("1");
        assertThat(postJson(URL + "saveProcessBmgLogDB", "[]")).isEqualTo("1");

        // the hour still being filled is not written
        assertThat(getWith(URL + "syncBmgLog2DB")).isEqualTo("执行结束");
        // Gives any asynchronous write time to happen before asserting that nothing was written.
        Thread.sleep(500);
        assertThat(processLogs(abi)).isEmpty();

        closeCurrentHour();
        syncAndWait(abi, 3);
        List<Map<String, Object>> rows = processLogs(abi);
        // Merged by key and fail flag: the two successes give one row with run_count 2, and the
        // failure gives a row with 1. date_tag is the yyyyMMdd part of the hour key.
        assertThat(rows).hasSize(2);
        assertThat(rows.get(0)).containsEntry("is_fail", "0").containsEntry("tenant_name", tenantName)
                .containsEntry("date_tag", DateUtil.getNowDate_yyyyMMddHH().substring(0, 8));
        assertThat(((Number) rows.get(0).get("run_count")).intValue()).isEqualTo(2);
        assertThat(((Number) rows.get(1).get("run_count")).intValue()).isEqualTo(1);

        // a later hour of the same day adds to the stored row instead of making another
        assertThat(postJson(URL + "saveProcessBmgLogDB", "[" + ok + "]")).isEqualTo("1");
        closeCurrentHour();
        syncAndWait(abi, 4);
        rows = processLogs(abi);
        assertThat(rows).hasSize(2);
        assertThat(((Number) rows.get(0).get("run_count")).intValue()).isEqualTo(3);
        assertThat(BmgLogQueueFactory.getInstance().getPreQueue()).isEmpty();
    }

    @Test
    void redisProcessLogsAreStoredOnceAndRemovedFromRedis() throws Exception {
        String ten = uid("t");
        String abi = uid("a");
        String tenantName = tenant(ten);
        String abilityName = ability(abi);
        // One successful and one failed run under different scenario instances; the failure
        // carries a per-ability error text.
        redisLog(abi, ten, "si1", null);
        redisLog(abi, ten, "si2", "boom " + abi);
        assertThat(postJson(URL + "saveProcessBmgLog", "")).isEqualTo("1");

        List<Map<String, Object>> rows = processLogs(abi);
        assertThat(rows).hasSize(2);
        assertThat(rows.get(0)).containsEntry("is_fail", "0").containsEntry("scenario_instance_id", "si1")
                .containsEntry("flow_template_name", abilityName).containsEntry("tenant_name", tenantName);
        assertThat(rows.get(0).get("error_message")).isNull();
        assertThat(rows.get(1)).containsEntry("is_fail", "1").containsEntry("error_message", "boom " + abi);
        // After storing, Redis holds no more entries for this ability.
        assertThat(loadBmgMetaData.getBmgLoggerInfos()).noneMatch(i -> abi.equals(i.getContent().get("abilityCode")));

        // nothing left in Redis: a second call stores nothing more
        assertThat(postJson(URL + "saveProcessBmgLog", "")).isEqualTo("1");
        assertThat(processLogs(abi)).hasSize(2);
    }

    @Test
    void runCountsSumEachTenantsWorkflowAndProcessRuns() throws Exception {
        String ten = uid("t");
        String abi = uid("a");
        // Three workflows for the tenant: w1 and w2 share scenario instance si1, w3 has none, and
        // only w1 has a service task. The counts expected below are 2 scenarios, 3 abilities and 1
        // service.
        String flows = "[{\"workflowId\":\"w1\",\"abilityCode\":\"" + abi + "\",\"tenantCode\":\"" + ten
                + "\",\"scenarioInsId\":\"si1\",\"createDate\":\"" + now() + "\",\"errorCount\":0,\"TASK_LIST\":["
                + "{\"taskId\":\"k1\",\"taskType\":\"csf\",\"taskTag\":\"srvA\"}]},"
                + "{\"workflowId\":\"w2\",\"abilityCode\":\"" + abi + "\",\"tenantCode\":\"" + ten
                + "\",\"scenarioInsId\":\"si1\",\"createDate\":\"" + now() + "\",\"errorCount\":0},"
                + "{\"workflowId\":\"w3\",\"abilityCode\":\"" + abi + "\",\"tenantCode\":\"" + ten
                + "\",\"createDate\":\"" + now() + "\",\"errorCount\":0}]";
        assertThat(postJson(URL + "saveWfBmgLog", flows)).isEqualTo("1");
        redisLog(abi, ten, "p1", null);
        redisLog(abi, ten, "p2", "bad");
        assertThat(postJson(URL + "saveProcessBmgLog", "")).isEqualTo("1");

        assertThat(getWith(URL + "saveAbiRunCount")).isEqualTo("1");
        List<Map<String, Object>> wf = runCounts(ten, "workflow");
        // Reads the tenant's latest workflow count row.
        Map<String, Object> last = wf.get(wf.size() - 1);
        assertThat(((Number) last.get("scenario_count")).intValue()).isEqualTo(2);
        assertThat(((Number) last.get("ability_count")).intValue()).isEqualTo(3);
        assertThat(((Number) last.get("service_count")).intValue()).isEqualTo(1);
        assertThat(last).containsEntry("month", DateUtil.getTodayMonthTail());
        List<Map<String, Object>> process = runCounts(ten, "process");
        assertThat(process).hasSize(1);
        // Both process runs count, the failed one included. Each counted row is then flagged
        // is_count "1".
        assertThat(((Number) process.get(0).get("ability_count")).intValue()).isEqualTo(2);
        assertThat(processLogs(abi)).allMatch(r -> "1".equals(r.get("is_count")));

        // a later run of the same day updates the tenant's process count instead of adding a row
        redisLog(abi, ten, "p3", null);
        assertThat(postJson(URL + "saveProcessBmgLog", "")).isEqualTo("1");
        assertThat(getWith(URL + "saveAbiRunCount")).isEqualTo("1");
        process = runCounts(ten, "process");
        assertThat(process).hasSize(1);
        assertThat(((Number) process.get(0).get("ability_count")).intValue()).isEqualTo(3);
    }

    @Test
    void processRunCountsAreKeptPerRunDay() throws Exception {
        String ten = uid("t");
        String abi = uid("a");
        Calendar c = Calendar.getInstance();
        // otherDay is yesterday, or tomorrow when today is the 1st, so it stays in the current
        // month; on the 15th it is the 14th. Going back to day 1 and one more day gives the last
        // day of the previous month.
        c.add(Calendar.DATE, c.get(Calendar.DAY_OF_MONTH) == 1 ? 1 : -1);
        long otherDay = c.getTimeInMillis();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DATE, -1);
        long lastMonth = c.getTimeInMillis();
        redisLog(abi, ten, "d1", null, otherDay);
        redisLog(abi, ten, "d2", null);
        redisLog(abi, ten, "d3", null);
        // run last month, stored only now in this month's table
        redisLog(abi, ten, "d4", null, lastMonth);
        assertThat(postJson(URL + "saveProcessBmgLog", "")).isEqualTo("1");

        assertThat(getWith(URL + "saveAbiRunCount")).isEqualTo("1");
        // One process row per run day: today with d2 and d3 gives 2, the other day gives 1, and
        // last month's day gives 1.
        assertThat(runCounts(ten, "process")).extracting(r -> ((Number) r.get("ability_count")).intValue())
                .containsExactlyInAnyOrder(1, 2, 1);
        assertThat(processLogs(abi)).allMatch(r -> "1".equals(r.get("is_count")));
    }

    @Test
    void processRunLogsAreSearchedByAbilityTenantStatusAndMonths() throws Exception {
        String ten = uid("t");
        String abi = uid("a");
        String tenantName = tenant(ten);
        redisLog(abi, ten, "s1", null);
        redisLog(abi, ten, "s2", null);
        redisLog(abi, ten, "s3", "err");
        assertThat(postJson(URL + "saveProcessBmgLog", "")).isEqualTo("1");
        String month = DateUtil.getTodayMonthTail();
        // The tenant name is not plain ASCII, so the test URL-encodes it before sending it as a
        // query value.
        String encodedName = URLEncoder.encode(tenantName, "UTF-8");

        // Empty tenant name and status match every row, giving all three runs.
        assertThat(search(abi, "", "", month)).hasSize(3);
        // Status "1" keeps only the failed run. Adding an old month with no data beside the
        // current one does not change the result.
        JsonNode failed = search(abi, encodedName, "1", month, "190001");
        assertThat(failed).hasSize(1);
        assertThat(failed.get(0).get("errorMessage").asText()).isEqualTo("err");
        // With no months given, both successful runs of this month are still expected.
        assertThat(search(abi, encodedName, "0")).hasSize(2);
        // Searching only an old month finds nothing, and so does a tenant name no tenant has.
        assertThat(search(abi, "", "", "190001")).isEmpty();
        assertThat(search(abi, "nobody" + abi, "", month)).isEmpty();
    }
}
