/*
 * Queries over tenant abilities, run in class-level transactions, plus two reports built as lists
 * of maps. The simple lookups pass through to TenantAbilityRepository. For the reports, the
 * service first gathers ids from the ability rows, then fetches the tenants through
 * TenantRepository and the ability codes and names through TenantRepositoryCustom, one batch each.
 * It joins the results in memory and drops rows whose tenant or ability is not found.
 */
package com.ai.bmg.tenant.service;

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.repository.TenantAbilityRepository;
import com.ai.bmg.tenant.repository.TenantRepository;
import com.ai.bmg.tenant.repository.TenantRepositoryCustom;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantAbilityQueryService {

    /**
     * The data-status code of valid rows, the same '1' that the JPQL queries hard-code.
     */
    private static final String VALID = "1";

    @Autowired
    private TenantAbilityRepository tenantAbilityRepository;

    @Autowired
    private TenantRepository tenantRepository;

    @Autowired
    private TenantRepositoryCustom tenantRepositoryCustom;

    public TenantAbility findByTenantAbilityId(Long tenantAbilityId) throws Exception {
        // Guards findById, which rejects null. A missing row gives null.
        if (null == tenantAbilityId) {
            return null;
        }
        return tenantAbilityRepository.findById(tenantAbilityId).orElse(null);
    }

    public List<TenantAbility> findByAbilityId(Long abilityId) throws Exception {
        return tenantAbilityRepository.findByAbilityIdOrderByTenantAbilityId(abilityId);
    }

    public List<TenantAbility> findByDataStatus(String dataStatus) throws Exception {
        return tenantAbilityRepository.findByDataStatusOrderByTenantAbilityId(dataStatus);
    }

    public List<TenantAbility> findByDataStatusAndCreateDateBetween(String dataStatus, Date start, Date end)
            throws Exception {
        return tenantAbilityRepository.findByDataStatusAndCreateDateBetween(dataStatus, start, end);
    }

    public List<TenantAbility> findByTenantId(Long tenantId) throws Exception {
        return tenantAbilityRepository.findByTenantIdOrderByTenantAbilityId(tenantId);
    }

    public TenantAbility findByTenantIdAndAbilityId(Long tenantId, Long abilityId) throws Exception {
        // Several rows may match; the lowest tenantAbilityId wins and the rest are ignored. No
        // match gives null.
        List<TenantAbility> list = tenantAbilityRepository.findByTenantIdAndAbilityIdOrderByTenantAbilityId(tenantId, abilityId);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<TenantAbility> findByTenantIdAndDataStatus(Long tenantId, String dataStatus) throws Exception {
        return tenantAbilityRepository.findByTenantIdAndDataStatusOrderByTenantAbilityId(tenantId, dataStatus);
    }

    public List<TenantAbility> findByTenantIdAndScenarioId(Long tenantId, Long scenarioId) throws Exception {
        return tenantAbilityRepository.findByTenantIdAndScenarioIdOrderByTenantAbilityId(tenantId, scenarioId);
    }

    public List<TenantAbility> findByTenantIdIn(List<Long> tenantIds) throws Exception {
        // Returns an empty list without a query when no tenant ids are given.
        if (null == tenantIds || tenantIds.isEmpty()) {
            return new ArrayList<>();
        }
        return tenantAbilityRepository.findByTenantIdInOrderByTenantAbilityId(tenantIds);
    }

    /**
     * Abilities ranked by the number of tenants using them: ABILITY_ID, ABILITY_CODE, ABILITY_NAME, TENANT_COUNT.
     */
    public List<Map> findByDataStatusGroupByAbilityIdBySql() throws Exception {
        // Each row is [abilityId as Long, count], already sorted by tenant count descending. The
        // ids are unique because the query groups by ability.
        List<Object[]> rows = tenantAbilityRepository.countTenantsGroupByAbilityId();
        Set<Long> abilityIds = new LinkedHashSet<>();
        for (Object[] row : rows) {
            abilityIds.add((Long) row[0]);
        }
        // One batch query for every code and name. An empty set returns an empty map without a
        // query.
        Map<Long, String[]> abilities = tenantRepositoryCustom.findAbilityCodeNames(abilityIds);
        List<Map> ret = new ArrayList<>();
        // The second pass keeps the count order. An ability missing from the lookup is skipped, so
        // counts for abilities 5, 7 and 9 with 7 gone give two maps.
        for (Object[] row : rows) {
            String[] ability = abilities.get((Long) row[0]);
            if (null == ability) {
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("ABILITY_ID", row[0]);
            map.put("ABILITY_CODE", ability[0]);
            map.put("ABILITY_NAME", ability[1]);
            // The count comes back as a Number; longValue gives it as a Long whatever numeric type
            // the provider returns.
            map.put("TENANT_COUNT", ((Number) row[1]).longValue());
            ret.add(map);
        }
        return ret;
    }

    /**
     * Every valid tenant ability with what the run time needs of it: TENANT_ABILITY_ID, TENANT_ID, TENANT_CODE,
     * ABILITY_ID, ABILITY_CODE, SCENARIO_ID, STATUS, DECISION_CONTENT, BIZ_IDENTIFIER_CODES.
     */
    public List<Map> getAllTenantAbilityInfoToRedis() throws Exception {
        List<TenantAbility> tenantAbilities = tenantAbilityRepository.findByDataStatusOrderByTenantAbilityId(VALID);
        // The sets drop repeats, so each tenant and each ability is fetched only once: three
        // abilities of tenant 10 add 10 a single time. Insertion order is kept.
        Set<Long> tenantIds = new LinkedHashSet<>();
        Set<Long> abilityIds = new LinkedHashSet<>();
        for (TenantAbility tenantAbility : tenantAbilities) {
            tenantIds.add(tenantAbility.getTenantId());
            abilityIds.add(tenantAbility.getAbilityId());
        }
        Map<Long, Tenant> tenants = new HashMap<>();
        // This guard is needed because the tenant finder is called directly with the list, whereas
        // findAbilityCodeNames checks for empty input itself.
        if (!tenantIds.isEmpty()) {
            // This finder does not filter on data status, so tenants of any status are found and
            // joined.
            for (Tenant tenant : tenantRepository.findByTenantIdInOrderByTenantId(new ArrayList<>(tenantIds))) {
                tenants.put(tenant.getTenantId(), tenant);
            }
        }
        Map<Long, String[]> abilities = tenantRepositoryCustom.findAbilityCodeNames(abilityIds);
        List<Map> ret = new ArrayList<>();
        for (TenantAbility tenantAbility : tenantAbilities) {
            Tenant tenant = tenants.get(tenantAbility.getTenantId());
            String[] ability = abilities.get(tenantAbility.getAbilityId());
            // Rows whose tenant or ability is not found are left out rather than filled with
            // nulls.
            if (null == tenant || null == ability) {
                continue;
            }
            List<String> bizCodes = new ArrayList<>();
            // A null identifier list leaves bizCodes empty, so BIZ_IDENTIFIER_CODES is never null.
            if (null != tenantAbility.getBizIdentifierList()) {
                for (BizIdentifier bizIdentifier : tenantAbility.getBizIdentifierList()) {
                    bizCodes.add(bizIdentifier.getCode());
                }
            }
            Map<String, Object> map = new HashMap<>();
            map.put("TENANT_ABILITY_ID", tenantAbility.getTenantAbilityId());
            map.put("TENANT_ID", tenant.getTenantId());
            map.put("TENANT_CODE", tenant.getCode());
            map.put("ABILITY_ID", tenantAbility.getAbilityId());
            map.put("ABILITY_CODE", ability[0]);
            map.put("SCENARIO_ID", tenantAbility.getScenarioId());
            // The status goes in as its code string, or null when it is unset.
            map.put("STATUS", null == tenantAbility.getStatus() ? null : tenantAbility.getStatus().getCode());
            map.put("DECISION_CONTENT", tenantAbility.getDecisionContent());
            map.put("BIZ_IDENTIFIER_CODES", bizCodes);
            ret.add(map);
        }
        return ret;
    }
}
