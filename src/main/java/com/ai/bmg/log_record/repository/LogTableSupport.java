/*
 * Manages log tables split by month. Each base table has copies named base_yyyyMM, created on
 * demand from the base table's definition, with id ranges that encode the month. A shared
 * concurrent set, filled by ensureMonthTable and existingTails, caches which tables exist, so
 * reads name only existing month tables and missing months are skipped. Static helpers turn
 * free-form date parameters into month lists, day lists and half-open time ranges. query,
 * queryEntities and dailyTotals join the chosen month tables with union all, while update runs one
 * statement per table.
 */
package com.ai.bmg.log_record.repository;

import com.ai.bmg.bmgwebboot.utils.DateUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 日志按月分表的支持：月表的创建(由基表复制)、查询月表的确定、跨月表的查询。
 * 写入由 JPASplitTabInterceptor 改写到当月表；读取在这里按月份参数直接指明表名，
 * 经 Hibernate 的查询在表名后带上 _customize_date_tag 让拦截器不再改写。
 */
@Component
public class LogTableSupport {

    private static final Logger log = LoggerFactory.getLogger(LogTableSupport.class);

    /**
     * These are the base tables. Each month table is named from one of them plus "_" and a yyyyMM
     * tail, as in bp_wf_log_202612.
     */
    public static final String WF_LOG = "bp_wf_log";
    public static final String WF_SRV_LOG = "bp_wf_srv_log";
    public static final String PROCESS_LOG = "bp_process_log";
    public static final String DATA_OP_LOG = "bp_data_op_log";

    public static final String DATE_TAG = "_customize_date_tag";

    /** 每个月表的自增主键从 yyyyMM * ID_SPAN + 1 起，使各月表的主键互不重复 */
    public static final long ID_SPAN = 100000000L;

    /**
     * Used for month-table DDL on a connection of its own; reads and updates go through
     * jdbcTemplate.
     */
    @Autowired
    private DataSource dataSource;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Names of month tables confirmed to exist, shared across threads. Entries are only ever
     * added, so once a table is found it is not checked against the database again.
     */
    private final Set<String> knownTables = ConcurrentHashMap.newKeySet();

    public static String tableName(String base, String tail) {
        return base + "_" + tail;
    }

    /** 当前月表后缀，与 JPASplitTabInterceptor 写入的月表一致 */
    public static String currentMonth() {
        return DateUtil.getTodayMonthTail();
    }

    /** 取月份标志：只留数字的前6位，如 2026-12、202612、20261201 都得 202612 */
    public static String normalizeMonth(String month) {
        if (month == null) {
            return null;
        }
        // Fewer than six digits, as in "2026" or "12", gives null, which existingTails drops.
        String digits = month.replaceAll("[^0-9]", "");
        if (digits.length() < 6) {
            return null;
        }
        return digits.substring(0, 6);
    }

    /**
     * 建当月表(若不存在)，在独立连接上执行，不影响调用方的事务；并先建好下月表：
     * 在已开始读的事务里首次用到刚建的表会报 "Table definition has changed"(1412)
     */
    public String ensureCurrentMonthTable(String base) {
        String table = ensureMonthTable(base, currentMonth());
        // This runs after the current table exists. A failure here is only logged, while a failure
        // for the current month propagates as an IllegalStateException.
        ensureNextMonthTable(base);
        return table;
    }

    private void ensureNextMonthTable(String base) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 1);
        try {
            ensureMonthTable(base, new SimpleDateFormat("yyyyMM").format(c.getTime()));
        } catch (RuntimeException e) {
            log.error("LogTableSupport--{}创建下月表出现异常", e);
        }
    }

    /** 启动时建好当月与下月的日志表，免得首次写入时才在事务中建表 */
    @EventListener(ApplicationReadyEvent.class)
    public void ensureMonthTablesOnStart() {
        // Each base table is handled in its own try, so one failure does not stop the others from
        // being prepared.
        for (String base : new String[]{WF_LOG, WF_SRV_LOG, PROCESS_LOG, DATA_OP_LOG}) {
            try {
                ensureCurrentMonthTable(base);
            } catch (RuntimeException e) {
                log.error("LogTableSupport--{}启动时创建月表出现异常", e);
            }
        }
    }

    /**
     * Synchronized so that two threads missing the cache cannot both check and create the same
     * table. The cache is tested first, so a known table costs no database round trip.
     */
    public synchronized String ensureMonthTable(String base, String tail) {
        String table = tableName(base, tail);
        if (knownTables.contains(table)) {
            return table;
        }
        try (Connection conn = dataSource.getConnection()) {
            boolean exists;
            try (PreparedStatement ps = conn.prepareStatement(
                    "select count(*) from information_schema.tables where table_schema = database() and table_name = ?")) {
                ps.setString(1, table);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    exists = rs.getLong(1) > 0;
                }
            }
            if (!exists) {
                try (Statement st = conn.createStatement()) {
                    // create table ... like copies the base table's columns and indexes. "if not
                    // exists" keeps the statement harmless if the table appeared after the check.
                    st.execute("create table if not exists " + table + " like " + base);
                    // The tail must be numeric. For 202612 the counter starts at 202612 *
                    // 100000000 + 1 = 20261200000001, which monthOfId maps back to 202612. A
                    // non-numeric tail throws, and the error is wrapped below.
                    st.execute("alter table " + table + " auto_increment = " + (Long.parseLong(tail) * ID_SPAN + 1));
                }
                log.info("LogTableSupport--{}创建月表" + table);
            }
            // The name is cached both when the table was found and when it was just created.
            knownTables.add(table);
        } catch (Exception e) {
            // Any SQL or number-parsing failure is rethrown unchecked with the table name, and
            // nothing is cached.
            throw new IllegalStateException("创建月表" + table + "失败: " + e.getMessage(), e);
        }
        return table;
    }

    /** 给定月份中已存在的月表后缀(去重、保持顺序) */
    public List<String> existingTails(String base, Collection<String> tails) {
        List<String> ret = new ArrayList<>();
        if (tails == null) {
            return ret;
        }
        // The LinkedHashSet merges repeated months such as "2026-12" and "202612" and keeps
        // first-seen order, which is also the union order in query.
        Set<String> seen = new LinkedHashSet<>();
        for (String t : tails) {
            String m = normalizeMonth(t);
            if (m != null) {
                seen.add(m);
            }
        }
        for (String m : seen) {
            String table = tableName(base, m);
            if (knownTables.contains(table)) {
                ret.add(m);
                continue;
            }
            // Only a positive result is cached, so a month that is absent now is looked up again
            // on the next call.
            Long cnt = jdbcTemplate.queryForObject(
                    "select count(*) from information_schema.tables where table_schema = database() and table_name = ?",
                    Long.class, table);
            if (cnt != null && cnt > 0) {
                knownTables.add(table);
                ret.add(m);
            }
        }
        return ret;
    }

    /** 两个时间之间(含首尾)所跨的月份 */
    public static List<String> monthsBetween(Date from, Date to) {
        List<String> ret = new ArrayList<>();
        if (from == null || to == null) {
            return ret;
        }
        // Reversed bounds are swapped, so the order of the arguments does not matter.
        if (from.after(to)) {
            Date t = from;
            from = to;
            to = t;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        // Stepping from the first day keeps every step on the first of a month, and the loop stops
        // when the formatted month equals that of to. For example, 2026-11-15 to 2027-01-03 gives
        // 202611, 202612 and 202701.
        c.set(Calendar.DAY_OF_MONTH, 1);
        String last = sdf.format(to);
        for (int i = 0; i < 1200; i++) {
            String m = sdf.format(c.getTime());
            ret.add(m);
            if (m.equals(last)) {
                break;
            }
            c.add(Calendar.MONTH, 1);
        }
        return ret;
    }

    /**
     * 解析时间参数的起点：yyyyMM(月初)、yyyy-MM-dd(当日零点)、yyyy-MM-dd HH:mm:ss 等(只看其中的数字)
     */
    public static Date parseStart(String s) {
        return parse(s, false);
    }

    /** 解析时间参数的终点(不含)：月取下月初，日取次日零点，时刻取下一秒 */
    public static Date parseEndExclusive(String s) {
        return parse(s, true);
    }

    private static Date parse(String s, boolean end) {
        if (s == null) {
            return null;
        }
        // Only digits count, and the longest usable prefix decides the precision: "2026-12-05
        // 10:00:00" is a second, "2026-12-05" is a day and "2026-12" is a month. As end bounds
        // these become 10:00:01, 2026-12-06 00:00 and 2027-01-01 00:00.
        String digits = s.replaceAll("[^0-9]", "");
        try {
            Calendar c = Calendar.getInstance();
            if (digits.length() >= 14) {
                c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(digits.substring(0, 14)));
                if (end) {
                    c.add(Calendar.SECOND, 1);
                }
            } else if (digits.length() >= 8) {
                c.setTime(new SimpleDateFormat("yyyyMMdd").parse(digits.substring(0, 8)));
                if (end) {
                    c.add(Calendar.DATE, 1);
                }
            } else if (digits.length() >= 6) {
                c.setTime(new SimpleDateFormat("yyyyMM").parse(digits.substring(0, 6)));
                if (end) {
                    c.add(Calendar.MONTH, 1);
                }
            } else {
                return null;
            }
            return c.getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /** [from, toExclusive) 间的每一天 yyyy-MM-dd */
    public static List<String> daysBetween(Date from, Date toExclusive) {
        List<String> ret = new ArrayList<>();
        if (from == null || toExclusive == null) {
            return ret;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(from);
        // The start moves to midnight, so 2026-12-01 15:30 up to 2026-12-03 00:00 gives 2026-12-01
        // and 2026-12-02.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 3700 && c.getTime().before(toExclusive); i++) {
            ret.add(sdf.format(c.getTime()));
            c.add(Calendar.DATE, 1);
        }
        return ret;
    }

    /**
     * 在若干月表上做查询：columns 为各月表取出的列，rest 为外层的 where/group by/order by 子句(列取自别名 l)。
     * 没有存在的月表时返回空表。
     */
    public List<Map<String, Object>> query(String base, Collection<String> tails, String columns, String select,
                                           String rest, List<Object> args) {
        // Months without a table are dropped first, so the union never names a missing table.
        List<String> existing = existingTails(base, tails);
        if (existing.isEmpty()) {
            return new ArrayList<>();
        }
        // The statement has the shape select <select> from (select <columns> from t1 union all
        // select <columns> from t2) l <rest>. The arguments bind in order to the placeholders of
        // the whole text. Because columns is repeated once per month table, dailyTotals keeps all
        // its placeholders in rest.
        StringBuilder sql = new StringBuilder("select ").append(select).append(" from (");
        for (int i = 0; i < existing.size(); i++) {
            if (i > 0) {
                sql.append(" union all ");
            }
            sql.append("select ").append(columns).append(" from ").append(tableName(base, existing.get(i)));
        }
        sql.append(") l ");
        if (rest != null) {
            sql.append(rest);
        }
        Object[] params = args == null ? new Object[0] : args.toArray();
        for (int i = 0; i < params.length; i++) {
            // Plain java.util.Date values are wrapped so that each is bound as a JDBC Timestamp
            // carrying the full time.
            if (params[i] instanceof Date && !(params[i] instanceof Timestamp)) {
                params[i] = new Timestamp(((Date) params[i]).getTime());
            }
        }
        return jdbcTemplate.queryForList(sql.toString(), params);
    }

    /** 在若干月表上查实体：where 用命名参数，表名带 _customize_date_tag 以免拦截器改写 */
    @SuppressWarnings("unchecked")
    public <T> List<T> queryEntities(Class<T> entityClass, String base, Collection<String> tails, String where,
                                     Map<String, Object> params) {
        List<String> existing = existingTails(base, tails);
        if (existing.isEmpty()) {
            return new ArrayList<>();
        }
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < existing.size(); i++) {
            if (i > 0) {
                sql.append(" union all ");
            }
            // The where clause is appended to every branch, so its named parameters, bound once
            // below, apply to each month table.
            sql.append("select * from ").append(tableName(base, existing.get(i))).append(DATE_TAG);
            if (where != null && where.length() > 0) {
                sql.append(" where ").append(where);
            }
        }
        Query query = entityManager.createNativeQuery(sql.toString(), entityClass);
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                query.setParameter(e.getKey(), e.getValue());
            }
        }
        return query.getResultList();
    }

    /** 更新若干月表 */
    public int update(String base, Collection<String> tails, String setAndWhere, List<Object> args) {
        int n = 0;
        // Each month table gets its own statement and a fresh parameter array, and adds its
        // updated row count to the total. setAndWhere follows the table name directly, so it
        // starts with set.
        for (String tail : existingTails(base, tails)) {
            Object[] params = args == null ? new Object[0] : args.toArray();
            for (int i = 0; i < params.length; i++) {
                if (params[i] instanceof Date && !(params[i] instanceof Timestamp)) {
                    params[i] = new Timestamp(((Date) params[i]).getTime());
                }
            }
            n += jdbcTemplate.update("update " + tableName(base, tail) + " " + setAndWhere, params);
        }
        return n;
    }

    /** 将日志标记为已统计，按主键所在月份更新各月表 */
    public int markCounted(String base, Date countDate, List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        Map<String, List<Long>> byMonth = new LinkedHashMap<>();
        for (Long id : ids) {
            // An id issued by a month table carries its month: 20270100000005 goes to 202701. Ids
            // below the month range fall back to the current month's table.
            String month = monthOfId(id);
            if (month == null) {
                month = currentMonth();
            }
            byMonth.computeIfAbsent(month, k -> new ArrayList<>()).add(id);
        }
        int n = 0;
        for (Map.Entry<String, List<Long>> e : byMonth.entrySet()) {
            List<Object> args = new ArrayList<>();
            // countDate is added before the ids so that it fills count_date = ? ahead of the in
            // list.
            args.add(countDate);
            String in = in(e.getValue(), args);
            n += update(base, java.util.Collections.singletonList(e.getKey()),
                    "set is_count = '1', count_date = ? where flow_log_id in " + in, args);
        }
        return n;
    }

    /** 主键所在的月份(按 ID_SPAN 编排的主键)，不可判定时为 null */
    public static String monthOfId(Long id) {
        // Ids below 190001 * ID_SPAN cannot come from a month counter and give null. Otherwise
        // integer division drops the per-month sequence: 20261200000042 / 100000000 = 202612.
        if (id == null || id < 190001L * ID_SPAN) {
            return null;
        }
        return String.valueOf(id / ID_SPAN);
    }

    /** 逐日汇总：[left, right] 每天一行 {day, total, failTotal}，没有日志的日子为0 */
    public List<Map> dailyTotals(String base, Collection<String> tails, String countExpr, String where,
                                 List<Object> whereArgs, String left, String right) {
        Date from = parseStart(left);
        Date to = parseEndExclusive(right);
        // A range given backwards is re-parsed with the inputs swapped, each with the right
        // rounding. Left "2026-12-05" and right "2026-12-01" become 2026-12-01 00:00 to 2026-12-06
        // 00:00.
        if (from != null && to != null && !from.before(to)) {
            from = parseStart(right);
            to = parseEndExclusive(left);
        }
        List<Object> args = new ArrayList<>();
        // The two bounds come first because they fill the range placeholders. The caller's where
        // fragment, appended after the range test and so beginning with and, takes the arguments
        // that follow.
        args.add(from);
        args.add(to);
        if (whereArgs != null) {
            args.addAll(whereArgs);
        }
        Map<String, long[]> byDay = new LinkedHashMap<>();
        if (from != null && to != null) {
            // Each month table supplies raw rows with cnt taken from countExpr. The outer select
            // groups them by calendar day across all months, totalling cnt overall and for rows
            // whose is_fail is '1'.
            List<Map<String, Object>> rows = query(base, tails,
                    "create_date, is_fail, tenant_code, scenario_id, flow_template_id, " + countExpr + " as cnt",
                    "date_format(l.create_date, '%Y-%m-%d') as d, sum(l.cnt) as total, "
                            + "sum(case when l.is_fail = '1' then l.cnt else 0 end) as fail_total",
                    "where l.create_date >= ? and l.create_date < ? " + (where == null ? "" : where)
                            + " group by date_format(l.create_date, '%Y-%m-%d')", args);
            for (Map<String, Object> row : rows) {
                byDay.put(String.valueOf(row.get("d")),
                        new long[]{toLong(row.get("total")), toLong(row.get("fail_total"))});
            }
        }
        List<Map> ret = new ArrayList<>();
        // Every day of the range gets a row, even without logs, since days come from daysBetween
        // and missing keys default to 0. An unparseable bound yields no days and so an empty
        // result.
        for (String day : daysBetween(from, to)) {
            long[] v = byDay.get(day);
            Map m = new LinkedHashMap();
            m.put("day", day);
            m.put("total", v == null ? 0L : v[0]);
            m.put("failTotal", v == null ? 0L : v[1]);
            ret.add(m);
        }
        return ret;
    }

    public static long toLong(Object o) {
        if (o == null) {
            return 0L;
        }
        // Numbers use longValue; anything else goes through BigDecimal, so "12.7" gives 12 and
        // non-numeric text gives 0.
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return new java.math.BigDecimal(String.valueOf(o)).longValue();
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** 生成 in (?, ?, ...) 并把值加入参数表 */
    public static String in(Collection<?> values, List<Object> args) {
        // For values 5 and 7 this returns "(?, ?)" and appends 5 and 7 to args, after any
        // arguments already in the list.
        StringBuilder sb = new StringBuilder("(");
        int i = 0;
        for (Object v : values) {
            if (i++ > 0) {
                sb.append(", ");
            }
            sb.append("?");
            args.add(v);
        }
        return sb.append(")").toString();
    }

    /** 按场景名称查场景编码(场景表由 scenario 模块维护) */
    @SuppressWarnings("unchecked")
    public List<String> findScenarioCodesByName(String scenarioName) {
        try {
            // JPQL on the Scenario entity; any runtime failure is logged and gives an empty list.
            return entityManager.createQuery("select s.code from Scenario s where s.name = :name")
                    .setParameter("name", scenarioName).getResultList();
        } catch (RuntimeException e) {
            log.error("LogTableSupport.findScenarioCodesByName--{}查询场景出现异常", e);
            return new ArrayList<>();
        }
    }

    /** 场景编码到场景信息 [scenarioId, code, name] */
    @SuppressWarnings("unchecked")
    public Map<String, Object[]> findScenariosByCodes(Collection<String> codes) {
        Map<String, Object[]> ret = new LinkedHashMap<>();
        if (codes == null || codes.isEmpty()) {
            return ret;
        }
        try {
            List<Object[]> rows = entityManager.createQuery(
                    "select s.scenarioId, s.code, s.name from Scenario s where s.code in :codes")
                    .setParameter("codes", codes).getResultList();
            for (Object[] row : rows) {
                // Rows are keyed by code, the second column, so a repeated code keeps the last row
                // returned.
                ret.put((String) row[1], row);
            }
        } catch (RuntimeException e) {
            log.error("LogTableSupport.findScenariosByCodes--{}查询场景出现异常", e);
        }
        return ret;
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }
}
