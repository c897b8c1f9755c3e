/*
 * Saves tenant run-count rows and reads them back for one day, either as whole entities or as
 * three summed counters. Each day query turns a date string into a half-open range [start, end)
 * using LogTableSupport.parseStart and parseEndExclusive. If either bound is null, the query
 * returns an empty list or zero counts. The three public count methods differ only in the extra
 * JPQL condition and parameters they pass to the private sum method. That method runs one
 * aggregate query through the injected EntityManager and builds the fixed three-row result.
 */
package com.ai.bmg.log_record.service;

import com.ai.bmg.log_record.model.AbiRunCount;
import com.ai.bmg.log_record.repository.AbiRunCountRepository;
import com.ai.bmg.log_record.repository.LogTableSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 租户运行统计(bp_abi_run_count)的保存与汇总
 */
@Service
public class AbiRunCountService {

    @Autowired
    private AbiRunCountRepository abiRunCountRepository;

    @PersistenceContext
    private EntityManager entityManager;

    @Autowired
    private LogTableSupport logTableSupport;

    /**
     * Saves the whole list in one transaction, so a runtime failure on any row rolls back the
     * batch.
     */
    @Transactional
    public List<AbiRunCount> saveBatch(List<AbiRunCount> abiRunCounts) {
        return abiRunCountRepository.saveAll(abiRunCounts);
    }

    /** 某天(yyyyMMdd)生成的服务流统计记录 */
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<AbiRunCount> queryProcessAbiRunCountByDateTag(String dateTag) {
        Date from = LogTableSupport.parseStart(dateTag);
        Date to = LogTableSupport.parseEndExclusive(dateTag);
        // When either bound comes back null, an empty list is returned instead of querying without
        // a date range.
        if (from == null || to == null) {
            return new ArrayList<>();
        }
        return entityManager.createQuery("select a from AbiRunCount a where a.runType = 'process' "
                + "and a.createDate >= :from and a.createDate < :to order by a.abiRunCountId")
                .setParameter("from", from).setParameter("to", to).getResultList();
    }

    /**
     * 某天(yyyy-MM-dd)全部租户运行的场景、能力、服务次数
     * @return 三行 {name, count}，依次为场景、能力、服务
     */
    @Transactional(readOnly = true)
    public List<Map> countScenarioEtcInfoByCurrentDate(String currentDate) {
        // An empty condition with an empty parameter map sums over every tenant, whereas a null
        // condition would make sum skip the query and return zeros.
        return sum("", new HashMap<>(), currentDate);
    }

    /**
     * 某天给定租户们的运行次数，tenantIdStrs 形如 AND TENANT_ID='1' OR TENANT_ID='2'
     */
    @Transactional(readOnly = true)
    public List<Map> countScenarioEtcInfoByCurrentDateTenantInfos(String tenantIdStrs, String currentDate) {
        List<Long> tenantIds = new ArrayList<>();
        if (tenantIdStrs != null) {
            // Only the numeric ids are taken from the fragment, and the fragment itself is never
            // added to the query text. For example, "AND TENANT_ID='1' OR TENANT_ID='2'" gives [1,
            // 2]; the match ignores case, spaces around '=' and the quotes.
            Matcher m = Pattern.compile("(?i)TENANT_ID\\s*=\\s*'?(\\d+)'?").matcher(tenantIdStrs);
            while (m.find()) {
                tenantIds.add(Long.valueOf(m.group(1)));
            }
        }
        if (tenantIds.isEmpty()) {
            // No tenant id was found, so a null condition makes sum return three zero rows rather
            // than counting every tenant.
            return sum(null, null, currentDate);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("tenantIds", tenantIds);
        // Tenant ids are turned into tenant codes by a subquery on Tenant, because the count rows
        // are matched on tenantCode.
        return sum(" and a.tenantCode in (select t.code from Tenant t where t.tenantId in :tenantIds)", params,
                currentDate);
    }

    /** 某天某租户的运行次数 */
    @Transactional(readOnly = true)
    public List<Map> countScenarioEtcInfoByCurrentDateTenantInfo(String tenantCode, String tenantId,
                                                                 String currentDate) {
        Map<String, Object> params = new HashMap<>();
        params.put("tenantCode", tenantCode);
        return sum(" and a.tenantCode = :tenantCode", params, currentDate);
    }

    /**
     * cond is appended as is after the date range, so it must begin with " and", and each named
     * parameter it uses must be in params. A null cond, or a null date bound, skips the query and
     * leaves all three counts at 0.
     */
    private List<Map> sum(String cond, Map<String, Object> params, String currentDate) {
        long scenario = 0L;
        long ability = 0L;
        long service = 0L;
        Date from = LogTableSupport.parseStart(currentDate);
        Date to = LogTableSupport.parseEndExclusive(currentDate);
        if (cond != null && from != null && to != null) {
            Query query = entityManager.createQuery("select sum(a.scenarioCount), sum(a.abilityCount), "
                    + "sum(a.serviceCount) from AbiRunCount a where a.createDate >= :from and a.createDate < :to"
                    + cond);
            query.setParameter("from", from).setParameter("to", to);
            for (Map.Entry<String, Object> e : params.entrySet()) {
                query.setParameter(e.getKey(), e.getValue());
            }
            // An aggregate without group by returns exactly one row holding the three sums, and
            // each sum is converted with LogTableSupport.toLong.
            Object[] row = (Object[]) query.getSingleResult();
            scenario = LogTableSupport.toLong(row[0]);
            ability = LogTableSupport.toLong(row[1]);
            service = LogTableSupport.toLong(row[2]);
        }
        // The order is fixed as scenario, ability, service, whatever the filter.
        List<Map> ret = new ArrayList<>();
        ret.add(countRow("scenario", scenario));
        ret.add(countRow("ability", ability));
        ret.add(countRow("service", service));
        return ret;
    }

    /**
     * Builds a raw map with the keys name and count, where count is boxed as a Long.
     */
    private static Map countRow(String name, long count) {
        Map m = new HashMap();
        m.put("name", name);
        m.put("count", count);
        return m;
    }
}
