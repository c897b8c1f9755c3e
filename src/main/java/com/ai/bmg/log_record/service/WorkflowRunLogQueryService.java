/*
 * Answers workflow run statistics by building SQL fragments and passing them to LogTableSupport
 * together with WF_LOG or WF_SRV_LOG month suffixes. Most public methods are thin wrappers over
 * three private aggregators, countByScenario, countByAbility and successBy. These share rangeArgs
 * for an optional date window and each reads only the one month table named by the caller. The
 * date-based methods instead read every month from a given date to now through monthsBetween.
 * Every clause appends ? placeholders while pushing values onto an args list in the same order,
 * and result rows are reshaped into the map keys each caller expects.
 */
package com.ai.bmg.log_record.service;

import com.ai.bmg.log_record.model.WorkflowRunLog;
import com.ai.bmg.log_record.model.WorkflowSrvRunLog;
import com.ai.bmg.log_record.repository.LogTableSupport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 编排运行日志的查询，按月份参数读对应的月表 bp_wf_log_yyyyMM
 */
@Service
@Transactional(readOnly = true)
public class WorkflowRunLogQueryService {

    /** 各月表取出的列，cnt 为一条日志代表的运行次数 */
    static final String COLUMNS = "flow_log_id, flow_template_id, flow_template_name, tenant_code, tenant_name, "
            + "scenario_id, scenario_instance_id, channel_id, is_fail, create_date, 1 as cnt";

    @Autowired
    private LogTableSupport logTableSupport;

    /** 创建时间在 date 之后的编排日志(读 date 至今所跨的月表) */
    public List<WorkflowRunLog> findByCreateDateAfter(Date date) {
        // The :createDate named parameter is bound through params, and the month span from date to
        // the current time picks which tables queryEntities reads.
        Map<String, Object> params = new HashMap<>();
        params.put("createDate", date);
        return logTableSupport.queryEntities(WorkflowRunLog.class, LogTableSupport.WF_LOG,
                LogTableSupport.monthsBetween(date, new Date()), "create_date > :createDate", params);
    }

    /** 给定编排日志下的服务节点日志(读 monthTail 月表) */
    public List<WorkflowSrvRunLog> findSrvRunLogsByFlowIds(List<Long> flowLogIds, String monthTail) {
        // Null or empty ids return early, which also keeps an empty "in ()" out of the SQL.
        if (flowLogIds == null || flowLogIds.isEmpty()) {
            return new ArrayList<>();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("flowLogIds", flowLogIds);
        // Only the monthTail table is read, so child rows stored under another month are not
        // returned.
        return logTableSupport.queryEntities(WorkflowSrvRunLog.class, LogTableSupport.WF_SRV_LOG,
                Collections.singletonList(monthTail), "flow_log_id in (:flowLogIds)", params);
    }

    /**
     * 租户在 [leftStr, rightStr] 内逐日的编排运行数与失败数，每天一行 {day, total, failTotal}；
     * 读 month 月表及时间段所跨的月表
     */
    public List<Map> findByTenantCodeAndCreateTimeBetween(String month, String tenantCode, String leftStr,
                                                         String rightStr) {
        // The explicit month comes first, followed by every month the parsed range spans.
        List<String> tails = new ArrayList<>();
        tails.add(month);
        tails.addAll(LogTableSupport.monthsBetween(LogTableSupport.parseStart(leftStr),
                LogTableSupport.parseEndExclusive(rightStr)));
        List<Object> args = new ArrayList<>();
        // Unlike the process variant, the tenant clause is always present here; the count
        // expression "1" makes each log row count as one run.
        args.add(tenantCode);
        return logTableSupport.dailyTotals(LogTableSupport.WF_LOG, tails, "1", " and l.tenant_code = ?", args,
                leftStr, rightStr);
    }

    /** date 之后的编排日志，每条一行 {tenant_code, scenario_code, ability_code, is_fail, create_date}；tenantCodes 为 null 时不限租户 */
    public List<Map> findWorkflowRunLogAfterDate(Date date, List<String> tenantCodes) {
        // A null scenarioCode means no scenario filter, so every scenario's logs are returned.
        return findAfterDate(logTableSupport, LogTableSupport.WF_LOG, COLUMNS, date, tenantCodes, null);
    }

    /**
     * date 之后某场景下各能力逐日的运行数与失败数 {day: yyyy-MM-dd, abilityCode, total, failTotal}(Integer)
     */
    public List<Map> findWorkflowRunSuccessAfterDate(Date date, List<String> tenantCodes, String scenarioCode) {
        // Raw rows come back ordered by create_date and are then folded per day and ability in
        // Java.
        return successByDayAndAbility(findAfterDate(logTableSupport, LogTableSupport.WF_LOG, COLUMNS, date,
                tenantCodes, scenarioCode));
    }

    /** base 月表中 date 之后的日志，每条一行(logRow)；tenantCodes 为 null 时不限租户，scenarioCode 为 null 时不限场景 */
    static List<Map> findAfterDate(LogTableSupport support, String base, String columns, Date date,
                                   List<String> tenantCodes, String scenarioCode) {
        List<Map> ret = new ArrayList<>();
        // An empty tenant list returns no rows at once, while null means all tenants; this also
        // keeps an empty "in ()" out of the SQL.
        if (tenantCodes != null && tenantCodes.isEmpty()) {
            return ret;
        }
        List<Object> args = new ArrayList<>();
        // Starting with "where" lets every later condition begin with "and"; date is the first ?
        // argument.
        StringBuilder where = new StringBuilder("where l.create_date > ?");
        args.add(date);
        // in receives args, so the tenant codes land after date and before scenarioCode, matching
        // the placeholder order in the text.
        if (tenantCodes != null) {
            where.append(" and l.tenant_code in ").append(LogTableSupport.in(tenantCodes, args));
        }
        if (scenarioCode != null) {
            where.append(" and l.scenario_id = ?");
            args.add(scenarioCode);
        }
        // The where text also carries the ordering by create_date, and the month span from date to
        // now picks the tables.
        List<Map<String, Object>> rows = support.query(base, LogTableSupport.monthsBetween(date, new Date()), columns,
                "l.*", where + " order by l.create_date", args);
        for (Map<String, Object> row : rows) {
            ret.add(logRow(row));
        }
        return ret;
    }

    /**
     * Renames table columns to the keys callers use: scenario_id becomes scenario_code,
     * flow_template_id becomes ability_code, flow_template_name becomes ability_name, channel_id
     * becomes channel_code, and cnt becomes run_count; with COLUMNS, cnt is the constant 1.
     */
    static Map logRow(Map<String, Object> row) {
        Map m = new HashMap();
        m.put("flow_log_id", row.get("flow_log_id"));
        m.put("tenant_code", row.get("tenant_code"));
        m.put("tenant_name", row.get("tenant_name"));
        m.put("scenario_code", row.get("scenario_id"));
        m.put("ability_code", row.get("flow_template_id"));
        m.put("ability_name", row.get("flow_template_name"));
        m.put("channel_code", row.get("channel_id"));
        m.put("is_fail", row.get("is_fail"));
        m.put("create_date", row.get("create_date"));
        // Narrowed to int because successByDayAndAbility casts run_count to Integer.
        m.put("run_count", (int) LogTableSupport.toLong(row.get("cnt")));
        return m;
    }

    /**
     * Groups logs by the yyyy-MM-dd form of create_date plus ability code, adding run_count to
     * total and, when is_fail is "1", also to failTotal; two rows for ability A on the same day,
     * one failed and each with run_count 1, give total 2 and failTotal 1.
     */
    static List<Map> successByDayAndAbility(List<Map> logs) {
        // A new SimpleDateFormat per call, since the class is not thread-safe; the day uses the
        // JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, Map> byKey = new LinkedHashMap<>();
        for (Map log : logs) {
            Object createDate = log.get("create_date");
            // Rows without a Date in create_date are skipped and count toward nothing.
            if (!(createDate instanceof Date)) {
                continue;
            }
            String day = sdf.format((Date) createDate);
            String abilityCode = (String) log.get("ability_code");
            int cnt = (Integer) log.get("run_count");
            // A null ability code becomes the text "null" in the key, so all null-ability rows of
            // one day share a group.
            String key = day + "&" + abilityCode;
            Map m = byKey.get(key);
            if (m == null) {
                m = new HashMap();
                m.put("day", day);
                m.put("abilityCode", abilityCode);
                m.put("total", 0);
                m.put("failTotal", 0);
                byKey.put(key, m);
            }
            m.put("total", (Integer) m.get("total") + cnt);
            if ("1".equals(log.get("is_fail"))) {
                m.put("failTotal", (Integer) m.get("failTotal") + cnt);
            }
        }
        // LinkedHashMap keeps first-seen order; because the input is ordered by create_date, days
        // come out ascending.
        return new ArrayList<>(byKey.values());
    }

    // ---------------- 按场景统计调用次数 {scenarioId, count} ----------------

    public List<Map> findAllWorkflowRunLogOnMonth(String month) {
        // No date window and no extra condition: every log with a scenario in the month table is
        // counted.
        return countByScenario(month, null, null, null, null);
    }

    /** sqlStr 为调用方拼好的场景条件，如 AND (SCENARIO_ID='a' OR SCENARIO_ID='b') */
    public List<Map> findAllRunLogOnMonthAndScenarioId(String sqlStr, String month) {
        // sqlStr is inserted verbatim with no bound arguments, so it must carry its own literal
        // values and start with a connective such as AND.
        return countByScenario(month, null, null, sqlStr, null);
    }

    public List<Map> findAllWorkflowRunLogOnMonthAndTenantCode(String tenantCode, String month) {
        return countByScenario(month, null, null, " and l.tenant_code = ?", Collections.singletonList(tenantCode));
    }

    public List<Map> findAllWorkflowRunLogOnMonthAndScenarioId(String scenarioId, String month) {
        return countByScenario(month, null, null, " and l.scenario_id = ?", Collections.singletonList(scenarioId));
    }

    /**
     * rangeArgs turns startDate and endDate into a window from the start of startDate up to the
     * exclusive end of endDate.
     */
    public List<Map> findAllWorkflowRunLogOnWeek(String startDate, String endDate, String month) {
        return countByScenario(month, startDate, endDate, null, null);
    }

    /** sqlStr 为调用方拼好的场景条件 */
    public List<Map> findAllWorkflowRunLogOnWeekAndTenantCodes(String startDate, String endDate, String sqlStr,
                                                              String month) {
        return countByScenario(month, startDate, endDate, sqlStr, null);
    }

    public List<Map> findAllWorkflowRunLogOnWeekAndTenantCode(String startDate, String endDate, String tenantCode,
                                                             String month) {
        return countByScenario(month, startDate, endDate, " and l.tenant_code = ?",
                Collections.singletonList(tenantCode));
    }

    public List<Map> findAllWorkflowRunLogOnWeekAndScenarioId(String startDate, String endDate, String scenarioId,
                                                             String month) {
        return countByScenario(month, startDate, endDate, " and l.scenario_id = ?",
                Collections.singletonList(scenarioId));
    }

    public List<Map> findAllWorkflowRunLogOnDay(String day, String month) {
        // Using the same day as start and end gives a one-day window.
        return countByScenario(month, day, day, null, null);
    }

    /** sqlStr 为调用方拼好的场景条件 */
    public List<Map> findAllWorkflowRunLogOnDayAndTenantCodes(String sqlStr, String day, String month) {
        return countByScenario(month, day, day, sqlStr, null);
    }

    public List<Map> findAllWorkflowRunLogOnDayAndTenantCode(String tenantCode, String day, String month) {
        return countByScenario(month, day, day, " and l.tenant_code = ?", Collections.singletonList(tenantCode));
    }

    public List<Map> findAllWorkflowRunLogOnDayAndScenarioId(String day, String scenarioId, String month) {
        return countByScenario(month, day, day, " and l.scenario_id = ?", Collections.singletonList(scenarioId));
    }

    public List<Map> findAllTenantWorkflowRunLogOnDay(String day, String tenantCode, String month) {
        // Runs the same query as findAllWorkflowRunLogOnDayAndTenantCode.
        return countByScenario(month, day, day, " and l.tenant_code = ?", Collections.singletonList(tenantCode));
    }

    /**
     * This method and the two below delegate unchanged to the tenant-filtered month, week and day
     * queries.
     */
    public List<Map> getTenentUsedWorkflowRunLogOnMonth(String tenantCode, String month) {
        return findAllWorkflowRunLogOnMonthAndTenantCode(tenantCode, month);
    }

    public List<Map> getTenentUsedWorkflowRunLogOnWeek(String startDate, String endDate, String tenantCode,
                                                      String month) {
        return findAllWorkflowRunLogOnWeekAndTenantCode(startDate, endDate, tenantCode, month);
    }

    public List<Map> getTenentUsedWorkflowRunLogOnDay(String day, String tenantCode, String month) {
        return findAllTenantWorkflowRunLogOnDay(day, tenantCode, month);
    }

    // ---------------- 按能力统计 ----------------

    /** {abilityId(能力编码), abilityName, count} */
    public List<Map> findAllWorkflowRunLogOfAbilityOnMonth(String month) {
        return countByAbility(month, null, null);
    }

    /** {abilityId, successnum, failnum} */
    public List<Map> findAllWorkflowRunLogOnMonthAndAbilityId(String abilityId, String month) {
        // Grouped by flow_template_id but filtered to one value, so it returns at most one row.
        return successBy("flow_template_id", "abilityId", month, null, null, " and l.flow_template_id = ?",
                Collections.singletonList(abilityId));
    }

    /**
     * The overload without abilityId returns per-ability counts, while the one that takes
     * abilityId returns success and fail numbers for one ability.
     */
    public List<Map> findAllWorkflowRunLogOnWeekAndAbilityId(String startDate, String endDate, String month) {
        return countByAbility(month, startDate, endDate);
    }

    public List<Map> findAllWorkflowRunLogOnWeekAndAbilityId(String startDate, String endDate, String abilityId,
                                                            String month) {
        return successBy("flow_template_id", "abilityId", month, startDate, endDate, " and l.flow_template_id = ?",
                Collections.singletonList(abilityId));
    }

    public List<Map> findAllWorkflowRunLogOnDayAndAbilityId(String day, String month) {
        return countByAbility(month, day, day);
    }

    public List<Map> findAllWorkflowRunLogOnDayAndAbilityId(String day, String abilityId, String month) {
        return successBy("flow_template_id", "abilityId", month, day, day, " and l.flow_template_id = ?",
                Collections.singletonList(abilityId));
    }

    // ---------------- 场景健康度、丰富度、热度 ----------------

    /** 按场景名称的月度成功/失败次数 {scenarioId, successnum, failnum} */
    public List<Map> findAllWorkflowRunLogOnMonthAndScenarioName(String scenarioName, String month) {
        // Names are first resolved to scenario codes; no match returns an empty list before any
        // SQL runs, which keeps an empty "in ()" out.
        List<String> codes = logTableSupport.findScenarioCodesByName(scenarioName);
        if (codes.isEmpty()) {
            return new ArrayList<>();
        }
        List<Object> args = new ArrayList<>();
        // in fills args with the codes; successBy then appends them after its own range arguments,
        // matching the clause order.
        String where = " and l.scenario_id in " + LogTableSupport.in(codes, args);
        return successBy("scenario_id", "scenarioId", month, null, null, where, args);
    }

    /** 场景丰富度：该月该场景下运行过的不同流程(能力)个数 */
    public Long findSceneRichnessOnMonthAndScenarioName(String scenarioName, String month) {
        List<String> codes = logTableSupport.findScenarioCodesByName(scenarioName);
        if (codes.isEmpty()) {
            return 0L;
        }
        List<Object> args = new ArrayList<>();
        // Builds its own where clause instead of calling rangeArgs, so no date window applies.
        String where = "where l.scenario_id in " + LogTableSupport.in(codes, args);
        List<Map<String, Object>> rows = logTableSupport.query(LogTableSupport.WF_LOG,
                Collections.singletonList(month), COLUMNS, "count(distinct l.flow_template_id) as cnt", where, args);
        // No result row yields 0.
        return rows.isEmpty() ? 0L : LogTableSupport.toLong(rows.get(0).get("cnt"));
    }

    /** 场景热度：该月各场景的调用次数 {scenarioId(场景主键), scenarioCode, count}，按次数降序 */
    public List<Map> findSceneHotOnMonthAndScenarioName(String month) {
        // Starts from per-scenario counts, already sorted by count descending, then fetches the
        // scenario records for all codes in one call.
        List<Map> counts = countByScenario(month, null, null, null, null);
        List<String> codes = new ArrayList<>();
        for (Map m : counts) {
            codes.add((String) m.get("scenarioId"));
        }
        Map<String, Object[]> scenarios = logTableSupport.findScenariosByCodes(codes);
        List<Map> ret = new ArrayList<>();
        for (Map m : counts) {
            String code = (String) m.get("scenarioId");
            Object[] scenario = scenarios.get(code);
            Map r = new HashMap();
            // When a scenario is found, its element 0 becomes scenarioId and element 2 becomes
            // scenarioName; when none is found, scenarioId falls back to the code and scenarioName
            // is null, so the row is still kept in the original order.
            r.put("scenarioId", scenario == null ? code : scenario[0]);
            r.put("scenarioCode", code);
            r.put("scenarioName", scenario == null ? null : scenario[2]);
            r.put("count", m.get("count"));
            ret.add(r);
        }
        return ret;
    }

    // ---------------- 内部 ----------------

    private List<Object> rangeArgs(String startDate, String endDate, StringBuilder where) {
        // "where 1 = 1" lets each later condition start with "and". The window is added only when
        // both strings are non-empty and both parse; otherwise the query covers the whole month
        // table.
        List<Object> args = new ArrayList<>();
        where.append("where 1 = 1");
        if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
            Date from = LogTableSupport.parseStart(startDate);
            Date to = LogTableSupport.parseEndExclusive(endDate);
            // Reversed input is swapped: if from is not before to, the range is rebuilt from the
            // start of endDate to the exclusive end of startDate, so ("day5", "day3") covers day3
            // through day5.
            if (from != null && to != null && !from.before(to)) {
                from = LogTableSupport.parseStart(endDate);
                to = LogTableSupport.parseEndExclusive(startDate);
            }
            // The end bound is exclusive, hence < rather than <=.
            if (from != null && to != null) {
                where.append(" and l.create_date >= ? and l.create_date < ?");
                args.add(from);
                args.add(to);
            }
        }
        return args;
    }

    /**
     * Combines the range, an optional condition and a non-null scenario filter, groups by
     * scenario_id and sums cnt; with COLUMNS, cnt is 1 per row, so count equals the number of
     * logs, and rows come back ordered by count(*) descending.
     */
    private List<Map> countByScenario(String month, String startDate, String endDate, String cond,
                                      List<Object> condArgs) {
        StringBuilder where = new StringBuilder();
        List<Object> args = rangeArgs(startDate, endDate, where);
        // A blank cond adds nothing, and its condArgs are then ignored as well; otherwise condArgs
        // follow the range arguments to match the placeholder order.
        if (StringUtils.isNotBlank(cond)) {
            where.append(" ").append(cond);
            if (condArgs != null) {
                args.addAll(condArgs);
            }
        }
        where.append(" and l.scenario_id is not null group by l.scenario_id order by count(*) desc");
        List<Map<String, Object>> rows = logTableSupport.query(LogTableSupport.WF_LOG,
                Collections.singletonList(month), COLUMNS, "l.scenario_id as scenario_id, sum(l.cnt) as cnt",
                where.toString(), args);
        List<Map> ret = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map m = new HashMap();
            m.put("scenarioId", row.get("scenario_id"));
            // toLong turns whatever numeric type the sum comes back as into a Long.
            m.put("count", LogTableSupport.toLong(row.get("cnt")));
            ret.add(m);
        }
        return ret;
    }

    /**
     * Same pattern grouped by flow_template_id; max(flow_template_name) picks one name when an id
     * has several, and SQL gathers null template ids into a single group.
     */
    private List<Map> countByAbility(String month, String startDate, String endDate) {
        StringBuilder where = new StringBuilder();
        List<Object> args = rangeArgs(startDate, endDate, where);
        where.append(" group by l.flow_template_id order by count(*) desc");
        List<Map<String, Object>> rows = logTableSupport.query(LogTableSupport.WF_LOG,
                Collections.singletonList(month), COLUMNS,
                "l.flow_template_id as ability_id, max(l.flow_template_name) as ability_name, sum(l.cnt) as cnt",
                where.toString(), args);
        List<Map> ret = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map m = new HashMap();
            m.put("abilityId", row.get("ability_id"));
            m.put("abilityName", row.get("ability_name"));
            m.put("count", LogTableSupport.toLong(row.get("cnt")));
            ret.add(m);
        }
        return ret;
    }

    /**
     * column is written into the SQL text as a column name for grouping and selection, and key
     * names the map entry holding the group value. A run counts as failed only when is_fail = '1';
     * every other value, null included, goes to successnum, so rows with cnt 1 and is_fail '1',
     * '0' and null give successnum 2 and failnum 1.
     */
    private List<Map> successBy(String column, String key, String month, String startDate, String endDate,
                                String cond, List<Object> condArgs) {
        StringBuilder where = new StringBuilder();
        List<Object> args = rangeArgs(startDate, endDate, where);
        where.append(cond);
        // condArgs go after the range arguments, in the same order as the placeholders in cond.
        args.addAll(condArgs);
        where.append(" group by l.").append(column);
        List<Map<String, Object>> rows = logTableSupport.query(LogTableSupport.WF_LOG,
                Collections.singletonList(month), COLUMNS,
                "l." + column + " as k, sum(case when l.is_fail = '1' then 0 else l.cnt end) as successnum, "
                        + "sum(case when l.is_fail = '1' then l.cnt else 0 end) as failnum",
                where.toString(), args);
        List<Map> ret = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map m = new HashMap();
            m.put(key, row.get("k"));
            // Both sums are converted with toLong, so callers always receive Long values.
            m.put("successnum", LogTableSupport.toLong(row.get("successnum")));
            m.put("failnum", LogTableSupport.toLong(row.get("failnum")));
            ret.add(m);
        }
        return ret;
    }
}
