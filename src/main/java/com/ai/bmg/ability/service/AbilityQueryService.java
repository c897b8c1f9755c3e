/*
 * Answers read-only Ability lookups in three ways: derived repository queries, JPQL assembled
 * clause by clause with named parameters and run through the private query helper, and MySQL
 * native SQL whose Object[] rows are copied into maps with fixed keys. Every optional filter
 * appends its clause and puts its parameter in the same step, so the JPQL text and the parameter
 * map stay in agreement. When a required id or status list comes out empty, the methods return an
 * empty list instead of querying. The class-level read-only transaction keeps the persistence
 * context open during each call, and lazy child lists of the returned entities need a caller-side
 * transaction to be read afterwards.
 */
package com.ai.bmg.ability.service;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.ability.repository.AbilityRepository;
import com.ai.bmg.ability.repository.AbilityUsedServiceRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class AbilityQueryService {

    /**
     * The data status literal for valid rows. The native queries below repeat it as '1' in their
     * SQL, so changing it here does not change them.
     */
    private static final String VALID = "1";

    @Autowired
    private AbilityRepository abilityRepository;

    @Autowired
    private AbilityUsedServiceRepository abilityUsedServiceRepository;

    @Autowired
    private TenantOpsCfgService tenantOpsCfgService;

    /**
     * A container-managed, transaction-bound EntityManager, used for the dynamic JPQL and the
     * native SQL that the repositories cannot express.
     */
    @PersistenceContext
    private EntityManager entityManager;

    /**
     * The null guard is needed because Spring Data's findById rejects a null id with an
     * IllegalArgumentException.
     */
    public Ability findAbility(Long abilityId) {
        if (abilityId == null) {
            return null;
        }
        return abilityRepository.findById(abilityId).orElse(null);
    }

    /**
     * Of the rows sharing the code, the one with the highest id wins. For example, if ids 3 and 8
     * both carry the code, ability 8 is returned.
     */
    public Ability findAbilityByCode(String code) {
        if (code == null) {
            return null;
        }
        List<Ability> abilities = abilityRepository.findByCodeOrderByAbilityIdDesc(code);
        return abilities.isEmpty() ? null : abilities.get(0);
    }

    /**
     * A null or empty id list returns a new empty list without hitting the database.
     */
    public List<Ability> findByAbilityIdIn(List<Long> abilityIds) {
        if (abilityIds == null || abilityIds.isEmpty()) {
            return new ArrayList<>();
        }
        return abilityRepository.findByAbilityIdIn(abilityIds);
    }

    public List<Ability> findByCodeIn(List<String> codes) {
        if (codes == null || codes.isEmpty()) {
            return new ArrayList<>();
        }
        return abilityRepository.findByCodeIn(codes);
    }

    public List<Ability> findByDataStatus(String dataStatus) {
        return abilityRepository.findByDataStatus(dataStatus);
    }

    /** the valid, released abilities (the ones whose run information is kept in Redis) */
    public List<Ability> findByDataStatusAndStatus() {
        // Unlike the repository method it wraps, this takes no arguments and fixes the data status
        // to VALID and the status to Release.
        return abilityRepository.findByDataStatusAndStatus(VALID, Ability.Status.Release);
    }

    /** abilities of the given data status whose status is the one of the given example and changed in [start, end] */
    public List<Ability> findByDataStatusAndStatusAndDoneDateBetween(String dataStatus, Ability ability, Date start, Date end) {
        // Only the example's status is read, so ability must not be null.
        return abilityRepository.findByDataStatusAndStatusAndDoneDateBetween(dataStatus, ability.getStatus(), start, end);
    }

    /** abilities with the status of the given example, latest change first */
    public List<Ability> findByStatusAndDataStatusOrderByDoneDateDesc(Ability ability, String dataStatus) {
        return abilityRepository.findByStatusAndDataStatusOrderByDoneDateDesc(ability.getStatus(), dataStatus);
    }

    /** abilities that use the given domain service */
    public List<Ability> findAbilityUsedByDomainServiceId(Long domainServiceId) {
        // The LinkedHashSet drops repeated ability ids and null ones. For example, usages with
        // ability ids 5, 5, null and 2 query ids [5, 2]. The order of the result comes from the
        // repository query, not from this set.
        List<AbilityUsedService> usedServices = abilityUsedServiceRepository.findByDomainServiceId(domainServiceId);
        Set<Long> abilityIds = new LinkedHashSet<>();
        for (AbilityUsedService usedService : usedServices) {
            if (usedService.getAbilityId() != null) {
                abilityIds.add(usedService.getAbilityId());
            }
        }
        return findByAbilityIdIn(new ArrayList<>(abilityIds));
    }

    /** abilities whose name contains name and whose code contains code (an empty value matches all) */
    public List<Ability> findByNameLikeAndCodeLike(String name, String code) {
        // Passing null ids leaves out the exclusion clause entirely.
        return findByNameLikeAndCodeLikeAndAbilityIdsNotIn(name, code, null);
    }

    public List<Ability> findByNameLikeAndCodeLikeAndAbilityIdsNotIn(String name, String code, List<Long> abilityIds) {
        // "where 1 = 1" lets every optional clause start with " and ", whichever of them end up
        // appended.
        StringBuilder jpql = new StringBuilder("select a from Ability a where 1 = 1");
        Map<String, Object> params = new HashMap<>();
        if (StringUtils.isNotEmpty(name)) {
            jpql.append(" and a.name like :name");
            // Wrapping the value in % makes a contains match, so "pay" becomes "%pay%". Any % or _
            // in the input still acts as a wildcard.
            params.put("name", "%" + name + "%");
        }
        if (StringUtils.isNotEmpty(code)) {
            jpql.append(" and a.code like :code");
            params.put("code", "%" + code + "%");
        }
        // An empty exclusion list is treated like null, so no "not in ()" clause is ever
        // generated.
        if (abilityIds != null && !abilityIds.isEmpty()) {
            jpql.append(" and a.abilityId not in :ids");
            params.put("ids", abilityIds);
        }
        jpql.append(" order by a.abilityId");
        return query(jpql.toString(), params);
    }

    /**
     * abilities among abilityIds whose name or code is like search (a pattern with its own %), with the status of
     * the given example when it has one
     */
    public List<Ability> findByNameLikeOrCodeLikeAndStatusAndAbilityIdsIn(String search, Ability ability, List<Long> abilityIds) {
        // Here the id restriction is mandatory, so a null or empty list means no result at all,
        // not every ability.
        if (abilityIds == null || abilityIds.isEmpty()) {
            return new ArrayList<>();
        }
        StringBuilder jpql = new StringBuilder("select a from Ability a where a.abilityId in :ids");
        Map<String, Object> params = new HashMap<>();
        params.put("ids", abilityIds);
        if (StringUtils.isNotEmpty(search)) {
            jpql.append(" and (a.name like :search or a.code like :search)");
            // Unlike the other search methods, search is bound as given without added %, so the
            // caller's pattern decides the match. For example, "pay%" matches only prefixes.
            params.put("search", search);
        }
        // A null example, or one without a status, means no status filter.
        if (ability != null && ability.getStatus() != null) {
            jpql.append(" and a.status = :status");
            params.put("status", ability.getStatus());
        }
        jpql.append(" order by a.abilityId");
        return query(jpql.toString(), params);
    }

    /**
     * The ability list: name or code containing search, status code among statuses, within abilityIds when given
     * (null: all catalogs), of the queue when given ("" or "all": any), of the flow type when given (null or
     * negative: any), and with the given isSubProcess flag when given (null: any).
     */
    public List<Ability> findByNameLikeOrCodeLikeAndStatusInAndAbilityIdInAndQueueIdIsAndFlowTypeIs(String search,
            List<Integer> statuses, List<Long> abilityIds, String queueId, Integer flowType, String isSubProcess) {
        StringBuilder jpql = new StringBuilder("select a from Ability a where 1 = 1");
        Map<String, Object> params = new HashMap<>();
        if (StringUtils.isNotEmpty(search)) {
            jpql.append(" and (a.name like :search or a.code like :search)");
            params.put("search", "%" + search + "%");
        }
        if (statuses != null && !statuses.isEmpty()) {
            // Each code is translated to its enum constant, and unknown codes are dropped. For
            // example, [1, 9] filters on Active only.
            List<Ability.Status> statusList = new ArrayList<>();
            for (Integer code : statuses) {
                Ability.Status status = Ability.Status.getByCode(code);
                if (status != null) {
                    statusList.add(status);
                }
            }
            // If every code was unknown, such as [9], the method returns an empty list instead of
            // silently dropping the status filter and returning everything.
            if (statusList.isEmpty()) {
                return new ArrayList<>();
            }
            jpql.append(" and a.status in :statuses");
            params.put("statuses", statusList);
        }
        // Null means no catalog restriction, but an empty list means no abilities are allowed, so
        // the method returns an empty list before querying.
        if (abilityIds != null) {
            if (abilityIds.isEmpty()) {
                return new ArrayList<>();
            }
            jpql.append(" and a.abilityId in :ids");
            params.put("ids", abilityIds);
        }
        // The queue filter is skipped for null, "", "all" in any case, and "-1"; any other value
        // must match exactly.
        if (StringUtils.isNotEmpty(queueId) && !"all".equalsIgnoreCase(queueId) && !"-1".equals(queueId)) {
            jpql.append(" and a.queueId = :queueId");
            params.put("queueId", queueId);
        }
        // A negative flowType, such as -1, counts as "any", the same as null.
        if (flowType != null && flowType >= 0) {
            jpql.append(" and a.flowType = :flowType");
            params.put("flowType", flowType);
        }
        // Rows with a null isSubProcess match whatever flag is given, so a filter of "0" returns
        // both "0" rows and null rows.
        if (isSubProcess != null) {
            jpql.append(" and (a.isSubProcess = :isSubProcess or a.isSubProcess is null)");
            params.put("isSubProcess", isSubProcess);
        }
        // Newest change first, with abilityId descending breaking ties so that rows sharing a
        // doneDate come back in a stable order.
        jpql.append(" order by a.doneDate desc, a.abilityId desc");
        return query(jpql.toString(), params);
    }

    /** abilities whose name or code contains search and whose status is not the given one */
    public List<Ability> findByNameLikeOrCodeLikeAndStatusNotInactive(String search, Ability.Status status) {
        // The explicit null check keeps abilities that have no status, because in SQL, null <>
        // value is unknown and would drop those rows.
        StringBuilder jpql = new StringBuilder("select a from Ability a where (a.status is null or a.status <> :status)");
        Map<String, Object> params = new HashMap<>();
        params.put("status", status);
        if (StringUtils.isNotEmpty(search)) {
            jpql.append(" and (a.name like :search or a.code like :search)");
            params.put("search", "%" + search + "%");
        }
        jpql.append(" order by a.abilityId");
        return query(jpql.toString(), params);
    }

    /** abilities of the queue (null: any) whose code is like codePattern, of the flow type (null: any) */
    public List<Ability> findByQueueIdAndCodeLikeAndFlowType(String queueId, String codePattern, Integer flowType) {
        StringBuilder jpql = new StringBuilder("select a from Ability a where 1 = 1");
        Map<String, Object> params = new HashMap<>();
        // Only null skips the queue filter here. Unlike the list query, "" or "all" are matched
        // literally.
        if (queueId != null) {
            jpql.append(" and a.queueId = :queueId");
            params.put("queueId", queueId);
        }
        // codePattern is bound as given, so the caller supplies any % wildcards.
        if (StringUtils.isNotEmpty(codePattern)) {
            jpql.append(" and a.code like :code");
            params.put("code", codePattern);
        }
        // Only null skips the flow-type filter; a negative value here is matched literally.
        if (flowType != null) {
            jpql.append(" and a.flowType = :flowType");
            params.put("flowType", flowType);
        }
        jpql.append(" order by a.abilityId");
        return query(jpql.toString(), params);
    }

    /** one row per valid ability changed on the day (yyyy-MM-dd): STATUS (Integer) */
    public List<Map> findByDayAndDataStatusBySql(String day) {
        // done_date is formatted as yyyy-MM-dd and compared as text, so day must use exactly that
        // zero-padded form. Rows with a null done_date never match.
        List<Object[]> rows = entityManager.createNativeQuery(
                "select ability_id, status from bp_ability where data_status = '1' and date_format(done_date, '%Y-%m-%d') = ?1")
                .setParameter(1, day).getResultList();
        List<Map> ret = new ArrayList<>();
        for (Object[] row : rows) {
            Map map = new HashMap();
            // toLong and toInteger accept whatever Number subtype the JDBC driver returns for the
            // column.
            map.put("ABILITY_ID", toLong(row[0]));
            map.put("STATUS", toInteger(row[1]));
            ret.add(map);
        }
        return ret;
    }

    /** valid abilities of the current year counted by month of change and status: DATE ("01".."12"), STATUS, COUNT (Integer) */
    public List<Map> findByMonthAndDataStatusBySql() {
        // The year comes from the JVM's default calendar. The result only has rows for months that
        // had changes, so if only March and May did, the DATE values are "03" and "05", with no
        // zero rows for the other months.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        List<Object[]> rows = entityManager.createNativeQuery(
                "select date_format(done_date, '%m') as d, status, count(*) from bp_ability where data_status = '1'"
                        + " and year(done_date) = ?1 group by date_format(done_date, '%m'), status order by d")
                .setParameter(1, year).getResultList();
        return toDateStatusCount(rows);
    }

    /** valid abilities counted by year of change and status: DATE ("yyyy"), STATUS, COUNT (Integer) */
    public List<Map> findByYearAndDataStatusBySql() {
        // Rows without a done_date are excluded, so every DATE key is a formatted year.
        List<Object[]> rows = entityManager.createNativeQuery(
                "select date_format(done_date, '%Y') as d, status, count(*) from bp_ability where data_status = '1'"
                        + " and done_date is not null group by date_format(done_date, '%Y'), status order by d")
                .getResultList();
        return toDateStatusCount(rows);
    }

    /**
     * ability information with its catalog: abilityId, abilityCode, abilityName, abilityDesc, abilitySource,
     * abilityVersion, abilityStatus, catalogId, catalogName
     */
    public List<Map> findAbilityInfoByIdIn(List<Long> abilityIds) {
        List<Map> ret = new ArrayList<>();
        if (abilityIds == null || abilityIds.isEmpty()) {
            return ret;
        }
        // The left joins keep abilities that have no valid catalog link, and those rows carry a
        // null catalogId and catalogName. The id list is bound to the single positional parameter
        // inside the in clause.
        List<Object[]> rows = entityManager.createNativeQuery(
                "select a.ability_id, a.code, a.name, a.description, a.source, a.version, a.status,"
                        + " c.ability_catalog_id, c.name as catalog_name from bp_ability a"
                        + " left join bp_catalog_abilities ca on ca.ability_id = a.ability_id and ca.data_status = '1'"
                        + " left join bp_ability_catalog c on c.ability_catalog_id = ca.ability_catalog_id"
                        + " where a.ability_id in (?1) order by a.ability_id")
                .setParameter(1, abilityIds).getResultList();
        // An ability in several catalogs produces one joined row per catalog. The set keeps only
        // the first row for each ability id, so just one catalog is reported, and the SQL orders
        // only by ability id, not by catalog.
        Set<Long> seen = new LinkedHashSet<>();
        for (Object[] row : rows) {
            Long abilityId = toLong(row[0]);
            if (!seen.add(abilityId)) {
                continue;
            }
            Map map = new HashMap();
            map.put("abilityId", abilityId);
            map.put("abilityCode", row[1] == null ? null : row[1].toString());
            map.put("abilityName", row[2] == null ? null : row[2].toString());
            map.put("abilityDesc", row[3] == null ? null : row[3].toString());
            map.put("abilitySource", toInteger(row[4]));
            map.put("abilityVersion", row[5] == null ? null : row[5].toString());
            map.put("abilityStatus", toInteger(row[6]));
            map.put("catalogId", toLong(row[7]));
            map.put("catalogName", row[8] == null ? null : row[8].toString());
            ret.add(map);
        }
        return ret;
    }

    /** the abilities of a scenario: ABILITY_ID, CODE, NAME */
    public List<Map> findabilityInfoByScenario(Long scenarioId) {
        // distinct collapses repeated scenario links to the same ability, and a link with a null
        // data_status counts as valid.
        List<Object[]> rows = entityManager.createNativeQuery(
                "select distinct a.ability_id, a.code, a.name from bp_ability a"
                        + " join bp_scenario_ability sa on sa.ability_id = a.ability_id"
                        + " where sa.scenario_id = ?1 and (sa.data_status is null or sa.data_status = '1')"
                        + " order by a.ability_id")
                .setParameter(1, scenarioId).getResultList();
        List<Map> ret = new ArrayList<>();
        for (Object[] row : rows) {
            Map map = new HashMap();
            map.put("ABILITY_ID", toLong(row[0]));
            map.put("CODE", row[1] == null ? null : row[1].toString());
            map.put("NAME", row[2] == null ? null : row[2].toString());
            ret.add(map);
        }
        return ret;
    }

    /** the ops configurations set for exactly this tenant / ability / scenario combination (null: not set) */
    public List<Map> getOpsCfgsByCondition(Long tenantId, Long abilityId, Long scenarioId) {
        return tenantOpsCfgService.findTenantOpsCfgMapsExact(tenantId, abilityId, scenarioId);
    }

    /**
     * Binds every map entry by name. A name missing from the JPQL makes JPA throw an
     * IllegalArgumentException, which is why each clause and its parameter are always added
     * together.
     */
    private List<Ability> query(String jpql, Map<String, Object> params) {
        TypedQuery<Ability> query = entityManager.createQuery(jpql, Ability.class);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
        return query.getResultList();
    }

    private static List<Map> toDateStatusCount(List<Object[]> rows) {
        List<Map> ret = new ArrayList<>();
        for (Object[] row : rows) {
            Map map = new HashMap();
            // A null month or year becomes "" rather than null, so callers can treat DATE as a
            // string without a null check.
            map.put("DATE", row[0] == null ? "" : row[0].toString());
            map.put("STATUS", toInteger(row[1]));
            map.put("COUNT", toInteger(row[2]));
            ret.add(map);
        }
        return ret;
    }

    /**
     * Shared conversion for native-query columns. Null passes through unchanged, and a non-numeric
     * value throws ClassCastException.
     */
    static Long toLong(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }

    static Integer toInteger(Object value) {
        return value == null ? null : ((Number) value).intValue();
    }
}
