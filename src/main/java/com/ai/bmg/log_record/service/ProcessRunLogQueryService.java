/*
 * Read-only queries over process run logs, which are split across monthly tables. They serve daily
 * lists, filtered searches, counts per scenario, per ability and per month, and domain usage. Each
 * method first picks the month table suffixes to read, then builds a where fragment with
 * positional or named parameters. Both go to LogTableSupport, which runs the select over those
 * tables with COLUMNS as the inner projection seen through alias l. Day series are delegated to
 * ProcessRunLogRepositoryCustom and after-date listings to static helpers in
 * WorkflowRunLogQueryService. Scenario names, scenario codes and the entity manager come from
 * LogTableSupport. The class-level read-only transaction covers every public method.
 */
package com.ai.bmg.log_record.service;

import com.ai.bmg.log_record.model.ProcessRunLog;
import com.ai.bmg.log_record.repository.LogTableSupport;
import com.ai.bmg.log_record.repository.ProcessRunLogRepositoryCustom;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 服务流运行日志的查询，按月份参数(表后缀、日期)读对应的月表 bp_process_log_yyyyMM
 */
@Service
@Transactional(readOnly = true)
public class ProcessRunLogQueryService {

    private static final Logger log = LoggerFactory.getLogger(ProcessRunLogQueryService.class);

    /**
     * Inner projection read from every month table. The run count expression is exposed as cnt, so
     * outer aggregates in this class sum l.cnt.
     */
    static final String COLUMNS = "flow_log_id, flow_template_id, flow_template_name, tenant_code, tenant_name, "
            + "scenario_id, scenario_instance_id, channel_id, is_fail, create_date, date_tag, is_count, "
            + ProcessRunLogRepositoryCustom.RUN_COUNT + " as cnt";

    @Autowired
    private LogTableSupport logTableSupport;

    @Autowired
    private ProcessRunLogRepositoryCustom processRunLogRepositoryCustom;

    /** 某天(yyyyMMdd)的服务流日志，读该日所在月表至当月表(日志写入其入库时的月表，可晚于运行日所在月) */
    public List<ProcessRunLog> findByDateTag(String dateTag) {
        // A null or empty tag returns an empty list without reading any table.
        if (StringUtils.isEmpty(dateTag)) {
            return new ArrayList<>();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("dateTag", dateTag);
        // Rows are matched on date_tag rather than create_date, and tables are read from the tag's
        // month up to now, so a log stored in a later month is still found.
        return logTableSupport.queryEntities(ProcessRunLog.class, LogTableSupport.PROCESS_LOG,
                LogTableSupport.monthsBetween(LogTableSupport.parseStart(dateTag), new Date()), "date_tag = :dateTag",
                params);
    }

    /** 尚未统计(isCount 非1)且创建于 date 之前的日志，读上月与当月表 */
    public List<ProcessRunLog> findLogByIsNotCount(Date date) {
        Calendar c = Calendar.getInstance();
        // A null date means now. The calendar is then moved back one month so the table range
        // starts at the previous month.
        c.setTime(date == null ? new Date() : date);
        Date to = c.getTime();
        c.add(Calendar.MONTH, -1);
        Map<String, Object> params = new HashMap<>();
        // The unshifted cutoff is bound. create_date <= makes the cutoff inclusive, and a null
        // is_count counts as not yet counted.
        params.put("date", to);
        return logTableSupport.queryEntities(ProcessRunLog.class, LogTableSupport.PROCESS_LOG,
                LogTableSupport.monthsBetween(c.getTime(), to),
                "(is_count is null or is_count <> '1') and create_date <= :date", params);
    }

    /**
     * 条件查询：flowTemplateId(能力编码，模糊)、tenantName(模糊)、status(是否失败 0/1)、searchMonths(月份列表，缺省当月)
     */
    public List<ProcessRunLog> findAllProcessRunLogByCondition(Map condition) {
        Map<String, Object> params = new HashMap<>();
        // Starts with 1 = 1 so that each optional filter can be appended with a leading and.
        StringBuilder where = new StringBuilder("1 = 1");
        Object flowTemplateId = condition == null ? null : condition.get("flowTemplateId");
        // Blank values add no filter. Non-blank values are trimmed and wrapped in % for a contains
        // match, e.g. " AB " becomes %AB%.
        if (flowTemplateId != null && StringUtils.isNotBlank(flowTemplateId.toString())) {
            where.append(" and flow_template_id like :flowTemplateId");
            params.put("flowTemplateId", "%" + flowTemplateId.toString().trim() + "%");
        }
        Object tenantName = condition == null ? null : condition.get("tenantName");
        if (tenantName != null && StringUtils.isNotBlank(tenantName.toString())) {
            where.append(" and tenant_name like :tenantName");
            params.put("tenantName", "%" + tenantName.toString().trim() + "%");
        }
        Object status = condition == null ? null : condition.get("status");
        if (status != null && StringUtils.isNotBlank(status.toString())) {
            // Only '1' selects failed logs; any other non-blank status selects rows whose is_fail
            // is null or not '1'.
            if ("1".equals(status.toString().trim())) {
                where.append(" and is_fail = '1'");
            } else {
                where.append(" and (is_fail is null or is_fail <> '1')");
            }
        }
        List<String> months = new ArrayList<>();
        Object searchMonths = condition == null ? null : condition.get("searchMonths");
        // searchMonths may be a collection or a single value, and each element is split on commas.
        // For example, ["202401,202402", "202403"] gives three months. Null elements are skipped,
        // and the parts are used as given.
        if (searchMonths instanceof Collection) {
            for (Object m : (Collection) searchMonths) {
                if (m != null) {
                    for (String s : m.toString().split(",")) {
                        months.add(s);
                    }
                }
            }
        } else if (searchMonths != null) {
            for (String s : searchMonths.toString().split(",")) {
                months.add(s);
            }
        }
        if (months.isEmpty()) {
            // With no months given, only the current month's table is read.
            months.add(LogTableSupport.currentMonth());
        }
        List<ProcessRunLog> list = new ArrayList<>(logTableSupport.queryEntities(ProcessRunLog.class,
                LogTableSupport.PROCESS_LOG, months, where.toString(), params));
        // Sorts newest first by createDate and puts null dates last, e.g. [null, Jan 2, Jan 5]
        // becomes [Jan 5, Jan 2, null].
        list.sort((a, b) -> {
            Date da = a.getCreateDate();
            Date db = b.getCreateDate();
            if (da == null || db == null) {
                return da == null ? (db == null ? 0 : 1) : -1;
            }
            return db.compareTo(da);
        });
        return list;
    }

    /** 租户逐日运行数与失败数 {day, total, failTotal}，读 month 月表及时间段所跨月表 */
    public List<Map> findByTenantCodeAndCreateTimeBetween(String month, String tenantCode, String leftStr,
                                                         String rightStr) {
        List<String> tails = new ArrayList<>();
        // The month argument goes first, followed by every month the left/right range spans. The
        // list is passed on as built, so month appears twice if it also lies inside the range.
        tails.add(month);
        tails.addAll(LogTableSupport.monthsBetween(LogTableSupport.parseStart(leftStr),
                LogTableSupport.parseEndExclusive(rightStr)));
        return processRunLogRepositoryCustom.findByTenantCodeAndScenarioIdAndFlowTemplateId(tails, tenantCode, null,
                null, leftStr, rightStr);
    }

    /** 场景下能力逐日运行数与失败数 {day, total, failTotal} */
    public List<Map> findByScenarioIdAndFlowTemplateId(List<String> tableSuffixes, String scenarioCode,
                                                      String abilityCode, String leftStr, String rightStr) {
        return processRunLogRepositoryCustom.findByScenarioIdAndFlowTemplateId(tableSuffixes, scenarioCode,
                abilityCode, leftStr, rightStr);
    }

    /** 时间段内租户调用次数最多的5个场景 {scenario_code, scenario_name, count} */
    public List<Map> findTop5Header(List<String> tableSuffixes, String tenantCode, String leftStr, String rightStr) {
        List<Object> args = new ArrayList<>();
        // Positional arguments are added in the same order as the ? markers: range bounds first,
        // then the tenant code.
        StringBuilder where = rangeWhere(leftStr, rightStr, args);
        // A null tenantCode counts every tenant.
        if (tenantCode != null) {
            where.append(" and l.tenant_code = ?");
            args.add(tenantCode);
        }
        where.append(" group by l.scenario_id order by sum(l.cnt) desc limit 5");
        // Groups by scenario_id across the given month tables, orders by the summed cnt and keeps
        // five rows.
        List<Map<String, Object>> rows = logTableSupport.query(LogTableSupport.PROCESS_LOG, tableSuffixes, COLUMNS,
                "l.scenario_id as scenario_code, sum(l.cnt) as cnt", where.toString(), args);
        List<String> codes = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            codes.add((String) row.get("scenario_code"));
        }
        // Scenario details for all returned codes are fetched in one lookup. Element 2 of each
        // array is used as the name, and a code with no match uses the code itself as its name.
        Map<String, Object[]> scenarios = logTableSupport.findScenariosByCodes(codes);
        List<Map> ret = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            String code = (String) row.get("scenario_code");
            Object[] scenario = scenarios.get(code);
            Map m = new HashMap();
            m.put("scenario_code", code);
            m.put("scenario_name", scenario == null ? code : scenario[2]);
            // Counts are reported as BigDecimal.
            m.put("count", BigDecimal.valueOf(LogTableSupport.toLong(row.get("cnt"))));
            ret.add(m);
        }
        return ret;
    }

    /** 场景逐日调用次数 {day, count(BigDecimal)}，[leftStr, rightStr] 每天一行 */
    public List<Map> find14DayTop5ByScenario(List<String> tableSuffixes, String scenarioId, String tenantCode,
                                             String leftStr, String rightStr) {
        // Gives the same daily series as findSixWeekTop5ByScenario; the two differ only in the
        // range the caller passes.
        return dailyCount(tableSuffixes, scenarioId, tenantCode, leftStr, rightStr);
    }

    /** 场景逐日调用次数 {day, count(BigDecimal)}，自起始周一起每天一行 */
    public List<Map> findSixWeekTop5ByScenario(List<String> tableSuffixes, String scenarioId, String tenantCode,
                                               String leftStr, String rightStr) {
        return dailyCount(tableSuffixes, scenarioId, tenantCode, leftStr, rightStr);
    }

    /** 场景逐月调用次数 {month: yyyyMM, count(BigDecimal)}，每个表后缀一行 */
    public List<Map> findSixMonthTop5ByScenario(List<String> tableSuffixes, String scenarioId, String tenantCode,
                                                String leftStr, String rightStr) {
        List<Object> args = new ArrayList<>();
        StringBuilder where = rangeWhere(leftStr, rightStr, args);
        where.append(" and l.scenario_id = ?");
        args.add(scenarioId);
        if (tenantCode != null) {
            where.append(" and l.tenant_code = ?");
            args.add(tenantCode);
        }
        where.append(" group by date_format(l.create_date, '%Y%m')");
        // Sums cnt for each calendar month of create_date, with the month returned as yyyyMM text
        // under key m.
        List<Map<String, Object>> rows = logTableSupport.query(LogTableSupport.PROCESS_LOG, tableSuffixes, COLUMNS,
                "date_format(l.create_date, '%Y%m') as m, sum(l.cnt) as cnt", where.toString(), args);
        // Month-to-total lookup, so that months with no rows can still be reported.
        Map<String, Long> byMonth = new HashMap<>();
        for (Map<String, Object> row : rows) {
            byMonth.put(String.valueOf(row.get("m")), LogTableSupport.toLong(row.get("cnt")));
        }
        List<Map> ret = new ArrayList<>();
        // One output row per distinct normalized suffix, in the order given. Suffixes that
        // normalize to null are dropped, and months without data report 0. For example, suffixes
        // [202401, 202402] with data only in 202402 give 202401 → 0 and 202402 → its sum.
        Set<String> months = new LinkedHashSet<>();
        for (String t : tableSuffixes) {
            String m = LogTableSupport.normalizeMonth(t);
            if (m != null) {
                months.add(m);
            }
        }
        for (String m : months) {
            Map r = new HashMap();
            r.put("month", m);
            Long v = byMonth.get(m);
            r.put("count", BigDecimal.valueOf(v == null ? 0L : v));
            ret.add(r);
        }
        return ret;
    }

    private List<Map> dailyCount(List<String> tableSuffixes, String scenarioId, String tenantCode, String leftStr,
                                 String rightStr) {
        // Sets the scenario filter and leaves the ability filter null. Each returned day map
        // carries day and total.
        List<Map> days = processRunLogRepositoryCustom.findByTenantCodeAndScenarioIdAndFlowTemplateId(tableSuffixes,
                tenantCode, scenarioId, null, leftStr, rightStr);
        List<Map> ret = new ArrayList<>();
        for (Map d : days) {
            Map r = new HashMap();
            r.put("day", d.get("day"));
            // total must be a non-null Long, because it is unboxed for BigDecimal.valueOf. Only
            // day and total are copied to the result.
            r.put("count", BigDecimal.valueOf((Long) d.get("total")));
            ret.add(r);
        }
        return ret;
    }

    /** date 之后的服务流日志 {tenant_code, scenario_code, ability_code, run_count(Integer), is_fail, create_date}；tenantCodes 为 null 时不限租户 */
    public List<Map> findProcessRunLogAfterDate(Date date, List<String> tenantCodes) {
        // Calls the shared static helper with the process log table prefix and this class's
        // COLUMNS, with no scenario filter.
        return WorkflowRunLogQueryService.findAfterDate(logTableSupport, LogTableSupport.PROCESS_LOG, COLUMNS, date,
                tenantCodes, null);
    }

    /** date 之后某场景下各能力逐日的运行数与失败数 {day, abilityCode, total, failTotal}(Integer) */
    public List<Map> findProcessRunSuccessAfterDate(Date date, List<String> tenantCodes, String scenarioCode) {
        // The same helper lists rows limited to scenarioCode, then successByDayAndAbility groups
        // them by day and ability.
        return WorkflowRunLogQueryService.successByDayAndAbility(WorkflowRunLogQueryService.findAfterDate(
                logTableSupport, LogTableSupport.PROCESS_LOG, COLUMNS, date, tenantCodes, scenarioCode));
    }

    /** 场景定制化：startMonth 至 endMonth 各月中该场景运行过的不同流程(能力)个数 */
    public Long findSceneCustomizationProcessOnMonthAndScenarioName(String scenarioName, String startMonth,
                                                                    String endMonth) {
        // The scenario name is resolved to codes before any log table is read. When no code
        // matches, 0 is returned without querying.
        List<String> codes = logTableSupport.findScenarioCodesByName(scenarioName);
        if (codes.isEmpty()) {
            return 0L;
        }
        List<Object> args = new ArrayList<>();
        String where = "where l.scenario_id in " + LogTableSupport.in(codes, args);
        // Reads the month tables from parseStart(startMonth) to parseStart(endMonth). The
        // aggregate yields one row, and an empty result gives 0.
        List<Map<String, Object>> rows = logTableSupport.query(LogTableSupport.PROCESS_LOG,
                LogTableSupport.monthsBetween(LogTableSupport.parseStart(startMonth),
                        LogTableSupport.parseStart(endMonth)),
                COLUMNS, "count(distinct l.flow_template_id) as cnt", where, args);
        return rows.isEmpty() ? 0L : LogTableSupport.toLong(rows.get(0).get("cnt"));
    }

    /** 场景复用：该月该场景流程被调用的次数 */
    public Long findSceneReuseProcessOnMonthAndScenarioName(String scenarioName, String month) {
        List<String> codes = logTableSupport.findScenarioCodesByName(scenarioName);
        if (codes.isEmpty()) {
            return 0L;
        }
        List<Object> args = new ArrayList<>();
        String where = "where l.scenario_id in " + LogTableSupport.in(codes, args);
        // Reads only the single table named by month.
        List<Map<String, Object>> rows = logTableSupport.query(LogTableSupport.PROCESS_LOG,
                Collections.singletonList(month), COLUMNS, "sum(l.cnt) as cnt", where, args);
        return rows.isEmpty() ? 0L : LogTableSupport.toLong(rows.get(0).get("cnt"));
    }

    /** [firstday, lastday] 内各域被调用的次数 {DOMAIN_CODE, DOMAIN_NAME, COUNT} */
    public List<Map> findDomainusedlistOnWeek(String firstday, String lastday) {
        return domainUsed(firstday, lastday);
    }

    /** 某天(yyyyMMdd)各域被调用的次数 {DOMAIN_CODE, DOMAIN_NAME, COUNT} */
    public List<Map> findDomainusedlistOnDay(String createdate) {
        return domainUsed(createdate, createdate);
    }

    @SuppressWarnings("unchecked")
    private List<Map> domainUsed(String first, String last) {
        // Counts per ability for the range come first. When there were no calls, the domain query
        // is skipped and the list is empty.
        Map<String, Long> abilityCounts = countByAbility(first, last, null);
        List<Map> ret = new ArrayList<>();
        if (abilityCounts.isEmpty()) {
            return ret;
        }
        List<Object[]> rows;
        try {
            // Joins ability to domain through the services the ability uses. distinct keeps one
            // (ability, domain) pair even when an ability reaches the same domain through several
            // services.
            rows = logTableSupport.getEntityManager().createQuery(
                    "select distinct a.code, d.code, d.name from Ability a, AbilityUsedService aus, "
                            + "com.ai.bmg.domain.model.DomainService ds, Domain d "
                            + "where aus.abilityId = a.abilityId and ds.domainServiceId = aus.domainServiceId "
                            + "and d.domainId = ds.domainId and a.code in :codes")
                    .setParameter("codes", abilityCounts.keySet()).getResultList();
        } catch (RuntimeException e) {
            // A failing lookup is logged and an empty list is returned instead of throwing.
            log.error("ProcessRunLogQueryService.domainUsed--{}查询能力所用的域出现异常", e);
            return ret;
        }
        Map<String, Map> byDomain = new LinkedHashMap<>();
        for (Object[] row : rows) {
            String domainCode = (String) row[1];
            Map m = byDomain.get(domainCode);
            if (m == null) {
                m = new HashMap();
                m.put("DOMAIN_CODE", domainCode);
                m.put("DOMAIN_NAME", row[2]);
                m.put("COUNT", 0L);
                byDomain.put(domainCode, m);
            }
            // An ability linked to several domains adds its full count to each one. For example,
            // ability A with 10 calls in domains D1 and D2 gives D1 10 and D2 10.
            Long cnt = abilityCounts.get((String) row[0]);
            m.put("COUNT", (Long) m.get("COUNT") + (cnt == null ? 0L : cnt));
        }
        ret.addAll(byDomain.values());
        // Sorts by total, highest first.
        ret.sort((a, b) -> Long.compare((Long) b.get("COUNT"), (Long) a.get("COUNT")));
        return ret;
    }

    /** 各能力在时间段内被调用的次数，按次数降序 */
    private Map<String, Long> countByAbility(String start, String end, Collection<String> abilityCodes) {
        // LinkedHashMap keeps the query's descending-count order, and
        // findTop5CalledOfDayWeekOrMonth relies on that order to take the first five.
        Map<String, Long> ret = new LinkedHashMap<>();
        Date from = LogTableSupport.parseStart(start);
        Date to = LogTableSupport.parseEndExclusive(end);
        // An unusable start or end gives an empty map.
        if (from == null || to == null) {
            return ret;
        }
        List<Object> args = new ArrayList<>();
        StringBuilder where = new StringBuilder("where l.create_date >= ? and l.create_date < ?");
        args.add(from);
        args.add(to);
        // null means all abilities. An empty collection means none, so the method returns early
        // instead of building an empty in-list.
        if (abilityCodes != null) {
            if (abilityCodes.isEmpty()) {
                return ret;
            }
            where.append(" and l.flow_template_id in ").append(LogTableSupport.in(abilityCodes, args));
        }
        where.append(" group by l.flow_template_id order by sum(l.cnt) desc");
        // The upper month is taken one millisecond before the exclusive end, so an end falling
        // exactly on a month's first instant does not add that month's table.
        List<Map<String, Object>> rows = logTableSupport.query(LogTableSupport.PROCESS_LOG,
                LogTableSupport.monthsBetween(from, new Date(to.getTime() - 1)), COLUMNS,
                "l.flow_template_id as ability_code, sum(l.cnt) as cnt", where.toString(), args);
        for (Map<String, Object> row : rows) {
            ret.put((String) row.get("ability_code"), LogTableSupport.toLong(row.get("cnt")));
        }
        return ret;
    }

    /**
     * 一个时间段(月 yyyyMM；周、日 yyyy-MM-dd[,]HH:mm:ss)内被调用最多的5个能力，或给定能力(abilitys 形如 'a','b')的调用次数
     * @return {ABILITY_CODE, COUNT}
     */
    public List<Map> findTop5CalledOfDayWeekOrMonth(String type, String startTime, String endTime, String abilitys) {
        // codes stays null when abilitys is null, which selects top-five mode; otherwise every
        // listed code is counted with no limit.
        List<String> codes = null;
        if (abilitys != null) {
            codes = new ArrayList<>();
            for (String s : abilitys.split(",")) {
                String code = s.trim();
                // Surrounding single quotes are stripped and doubled quotes are unescaped, e.g.
                // 'a','o''k' gives [a, o'k]. Empty entries are dropped.
                if (code.startsWith("'") && code.endsWith("'") && code.length() >= 2) {
                    code = code.substring(1, code.length() - 1).replace("''", "'");
                }
                if (code.length() > 0) {
                    codes.add(code);
                }
            }
        }
        String start = startTime;
        String end = endTime;
        // For day and week, only the first 10 characters are kept, e.g. 2024-01-05 10:00:00
        // becomes 2024-01-05. Month values pass through unchanged.
        if (!"month".equals(type)) {
            start = startTime == null || startTime.length() < 10 ? startTime : startTime.substring(0, 10);
            end = endTime == null || endTime.length() < 10 ? endTime : endTime.substring(0, 10);
        }
        Map<String, Long> counts = countByAbility(start, end, codes);
        List<Map> ret = new ArrayList<>();
        for (Map.Entry<String, Long> e : counts.entrySet()) {
            // The cap of five applies only in top-five mode, and the counts already arrive sorted
            // in descending order.
            if (codes == null && ret.size() >= 5) {
                break;
            }
            Map m = new HashMap();
            m.put("ABILITY_CODE", e.getKey());
            m.put("COUNT", e.getValue());
            ret.add(m);
        }
        return ret;
    }

    /**
     * Each bound is optional and added only when it parses to a non-null date. args receives the
     * values in the order of the ? markers, start before end.
     */
    private StringBuilder rangeWhere(String leftStr, String rightStr, List<Object> args) {
        StringBuilder where = new StringBuilder("where 1 = 1");
        Date from = LogTableSupport.parseStart(leftStr);
        Date to = LogTableSupport.parseEndExclusive(rightStr);
        if (from != null) {
            where.append(" and l.create_date >= ?");
            args.add(from);
        }
        if (to != null) {
            where.append(" and l.create_date < ?");
            args.add(to);
        }
        return where;
    }

    /**
     * Creates a new formatter on each call, since SimpleDateFormat instances are not thread-safe.
     * The output is yyyyMMdd in the default time zone.
     */
    static String dayOf(Date date) {
        return new SimpleDateFormat("yyyyMMdd").format(date);
    }
}
