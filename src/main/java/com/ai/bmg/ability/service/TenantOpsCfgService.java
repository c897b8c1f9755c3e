/*
 * Creates, saves, deletes and queries tenant ops configurations, returning results as entities, id
 * sets or flat maps. There are two filter styles. The condition search treats null or negative
 * arguments as "any", while the exact lookups turn a null id into an is-null test, so they match
 * only configurations set for exactly that combination. Both styles build JPQL strings over rows
 * with data status "1", collect named parameters in a map, and share query for binding and toMaps
 * for building the map rows.
 */
package com.ai.bmg.ability.service;

import com.ai.bmg.ability.model.TenantOpsCfg;
import com.ai.bmg.ability.repository.TenantOpsCfgRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

/**
 * Tenant ops configurations: which ops ability (code and version, by API type) serves a tenant / ability /
 * scenario combination. Rows: ID, API_TYPE, OPS_ABI_CODE, OPS_ABI_VERSION, TENANT_ID, TENANT_CODE, ABILITY_ID,
 * ABILITY_CODE, SCENARIO_ID, SCENARIO_CODE, DONE_DATE.
 */
@Service
public class TenantOpsCfgService {

    @Autowired
    private TenantOpsCfgRepository tenantOpsCfgRepository;

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * The ids come first (tenant, ability, scenario), followed by the codes for the same three, in
     * that order.
     */
    @Transactional
    public TenantOpsCfg createTenantOpsCfg(int apiType, String code, String version, Long tenantId, Long abilityId,
            Long scenarioId, String tenantCode, String abilityCode, String scenarioCode) {
        // Create and done dates share one timestamp, and the row starts with data status "1", the
        // value the queries filter on.
        Date now = new Date();
        TenantOpsCfg cfg = new TenantOpsCfg();
        cfg.setApiType(apiType);
        cfg.setOpsAbiCode(code);
        cfg.setOpsAbiVersion(version);
        cfg.setTenantId(tenantId);
        cfg.setTenantCode(tenantCode);
        cfg.setAbilityId(abilityId);
        cfg.setAbilityCode(abilityCode);
        cfg.setScenarioId(scenarioId);
        cfg.setScenarioCode(scenarioCode);
        cfg.setDataStatus("1");
        cfg.setCreateDate(now);
        cfg.setDoneDate(now);
        return tenantOpsCfgRepository.save(cfg);
    }

    @Transactional
    public TenantOpsCfg saveTenantOpscfg(TenantOpsCfg tenantOpsCfg) {
        // Only a missing create date and data status are filled in; done date is left as given.
        if (tenantOpsCfg.getCreateDate() == null) {
            tenantOpsCfg.setCreateDate(new Date());
        }
        if (tenantOpsCfg.getDataStatus() == null) {
            tenantOpsCfg.setDataStatus("1");
        }
        return tenantOpsCfgRepository.save(tenantOpsCfg);
    }

    @Transactional
    public void delTenantOpsCfg(Long id) {
        // An unknown id is ignored.
        tenantOpsCfgRepository.findById(id).ifPresent(tenantOpsCfgRepository::delete);
    }

    public TenantOpsCfg getTenantOpsCfgById(Long id) {
        if (id == null) {
            return null;
        }
        return tenantOpsCfgRepository.findById(id).orElse(null);
    }

    /** ids of the configurations set for exactly this tenant / ability / scenario combination */
    public Set<Long> getTenantOpsCfgByConditionExact(Long tenantId, Long abilityId, Long scenarioId) {
        // A LinkedHashSet keeps the ascending id order of the query and drops any repeats.
        Set<Long> ids = new LinkedHashSet<>();
        for (TenantOpsCfg cfg : findExact(tenantId, abilityId, scenarioId)) {
            ids.add(cfg.getTenantOpsCfgId());
        }
        return ids;
    }

    /** maps of the configurations set for exactly this tenant / ability / scenario combination */
    public List<Map> findTenantOpsCfgMapsExact(Long tenantId, Long abilityId, Long scenarioId) {
        return toMaps(findExact(tenantId, abilityId, scenarioId));
    }

    /**
     * configurations by condition: code and version are like-patterns (empty: any), apiType and the ids are
     * matched when given (null or negative: any)
     */
    public List<Map> getTenantOpsCfgByCondition(int apiType, String code, String version, Long tenantId,
            Long abilityId, Long scenarioId) {
        StringBuilder jpql = new StringBuilder("select c from TenantOpsCfg c where c.dataStatus = '1'");
        Map<String, Object> params = new HashMap<>();
        // apiType is a primitive, so a negative value such as -1 stands for any type, while 0 is a
        // real filter.
        if (apiType >= 0) {
            jpql.append(" and c.apiType = :apiType");
            params.put("apiType", apiType);
        }
        if (StringUtils.isNotEmpty(code)) {
            jpql.append(" and c.opsAbiCode like :code");
            // Code and version are bound as given, with no % added. So "OPS%" matches codes that
            // start with OPS, while "OPS" matches only that exact code.
            params.put("code", code);
        }
        if (StringUtils.isNotEmpty(version)) {
            jpql.append(" and c.opsAbiVersion like :version");
            params.put("version", version);
        }
        // A null or negative id leaves that id unfiltered, while 0 does filter.
        if (tenantId != null && tenantId >= 0) {
            jpql.append(" and c.tenantId = :tenantId");
            params.put("tenantId", tenantId);
        }
        if (abilityId != null && abilityId >= 0) {
            jpql.append(" and c.abilityId = :abilityId");
            params.put("abilityId", abilityId);
        }
        if (scenarioId != null && scenarioId >= 0) {
            jpql.append(" and c.scenarioId = :scenarioId");
            params.put("scenarioId", scenarioId);
        }
        jpql.append(" order by c.tenantOpsCfgId");
        return toMaps(query(jpql.toString(), params));
    }

    /**
     * Every id is always constrained. For tenant 5 with null ability and scenario, the text gains
     * "c.tenantId = :tenantId and c.abilityId is null and c.scenarioId is null", so only
     * configurations set for that tenant alone are matched.
     */
    private List<TenantOpsCfg> findExact(Long tenantId, Long abilityId, Long scenarioId) {
        StringBuilder jpql = new StringBuilder("select c from TenantOpsCfg c where c.dataStatus = '1'");
        Map<String, Object> params = new HashMap<>();
        appendExact(jpql, params, "tenantId", tenantId);
        appendExact(jpql, params, "abilityId", abilityId);
        appendExact(jpql, params, "scenarioId", scenarioId);
        jpql.append(" order by c.tenantOpsCfgId");
        return query(jpql.toString(), params);
    }

    /**
     * field is inserted into the JPQL as both the attribute name and the parameter name, so it
     * must be an attribute of TenantOpsCfg; the callers here pass fixed names. A null value adds
     * no parameter, which keeps the map in step with the text.
     */
    private static void appendExact(StringBuilder jpql, Map<String, Object> params, String field, Long value) {
        if (value == null) {
            jpql.append(" and c.").append(field).append(" is null");
        } else {
            jpql.append(" and c.").append(field).append(" = :").append(field);
            params.put(field, value);
        }
    }

    private List<TenantOpsCfg> query(String jpql, Map<String, Object> params) {
        // Each entry in the map is bound by name. A key with no matching :name in the text, or a
        // :name with no key, makes the query fail.
        TypedQuery<TenantOpsCfg> query = entityManager.createQuery(jpql, TenantOpsCfg.class);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
        return query.getResultList();
    }

    private static List<Map> toMaps(List<TenantOpsCfg> cfgs) {
        // A new formatter is made on each call, since SimpleDateFormat instances must not be
        // shared between threads. A missing done date becomes an empty string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map> ret = new ArrayList<>();
        for (TenantOpsCfg cfg : cfgs) {
            Map map = new HashMap();
            map.put("ID", cfg.getTenantOpsCfgId());
            map.put("API_TYPE", cfg.getApiType());
            map.put("OPS_ABI_CODE", cfg.getOpsAbiCode());
            map.put("OPS_ABI_VERSION", cfg.getOpsAbiVersion());
            map.put("TENANT_ID", cfg.getTenantId());
            map.put("TENANT_CODE", cfg.getTenantCode());
            map.put("ABILITY_ID", cfg.getAbilityId());
            map.put("ABILITY_CODE", cfg.getAbilityCode());
            map.put("SCENARIO_ID", cfg.getScenarioId());
            map.put("SCENARIO_CODE", cfg.getScenarioCode());
            map.put("DONE_DATE", cfg.getDoneDate() == null ? "" : format.format(cfg.getDoneDate()));
            ret.add(map);
        }
        return ret;
    }
}
