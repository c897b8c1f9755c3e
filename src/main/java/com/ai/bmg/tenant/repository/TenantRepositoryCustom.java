package com.ai.bmg.tenant.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.Tuple;
import javax.persistence.TupleElement;

import org.springframework.stereotype.Repository;

/**
 * Queries of the tenant modules that reach over several entities (also those of the ability and scenario
 * modules, by entity name) or run native SQL.
 */
@Repository
public class TenantRepositoryCustom {

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Tenants (valid) that belong to catalogs of the given security tenant, with their catalog:
     * rows of [Tenant, tenantCatalogId, secTenantId].
     */
    @SuppressWarnings("unchecked")
    public List<Object[]> findTenantsWithCatalog(Long secTenantId, Long tenantId) {
        StringBuilder jpql = new StringBuilder("select t, ct.tenantCatalogId, c.secTenantId from Tenant t, CatalogTenants ct,"
                + " TenantCatalog c where ct.tenantId = t.tenantId and c.tenantCatalogId = ct.tenantCatalogId"
                + " and t.dataStatus = '1' and ct.dataStatus = '1'");
        if (null != secTenantId) {
            jpql.append(" and c.secTenantId = :secTenantId");
        }
        if (null != tenantId) {
            jpql.append(" and t.tenantId = :tenantId");
        }
        jpql.append(" order by t.tenantId");
        Query query = entityManager.createQuery(jpql.toString());
        if (null != secTenantId) {
            query.setParameter("secTenantId", secTenantId);
        }
        if (null != tenantId) {
            query.setParameter("tenantId", tenantId);
        }
        return query.getResultList();
    }

    /**
     * Codes and names of abilities: abilityId -> [code, name].
     */
    public Map<Long, String[]> findAbilityCodeNames(Collection<Long> abilityIds) {
        return findCodeNames("select a.abilityId, a.code, a.name from Ability a where a.abilityId in :ids", abilityIds);
    }

    /**
     * Codes and names of scenarios: scenarioId -> [code, name].
     */
    public Map<Long, String[]> findScenarioCodeNames(Collection<Long> scenarioIds) {
        return findCodeNames("select s.scenarioId, s.code, s.name from Scenario s where s.scenarioId in :ids", scenarioIds);
    }

    /**
     * Codes and names of domain services: domainServiceId -> [code, name].
     */
    public Map<Long, String[]> findDomainServiceCodeNames(Collection<Long> domainServiceIds) {
        return findCodeNames("select d.domainServiceId, d.code, d.name from DomainService d where d.domainServiceId in :ids",
                domainServiceIds);
    }

    @SuppressWarnings("unchecked")
    private Map<Long, String[]> findCodeNames(String jpql, Collection<Long> ids) {
        Map<Long, String[]> ret = new HashMap<>();
        if (null == ids || ids.isEmpty()) {
            return ret;
        }
        List<Object[]> rows = entityManager.createQuery(jpql).setParameter("ids", new ArrayList<>(ids)).getResultList();
        for (Object[] row : rows) {
            ret.put(((Number) row[0]).longValue(), new String[]{(String) row[1], (String) row[2]});
        }
        return ret;
    }

    /**
     * Runs a native query and gives each row as a (modifiable) map keyed by the column labels.
     */
    @SuppressWarnings("unchecked")
    public List<Map> queryForMaps(String sql, Map<String, Object> params) {
        Query query = entityManager.createNativeQuery(sql, Tuple.class);
        if (null != params) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                query.setParameter(entry.getKey(), entry.getValue());
            }
        }
        List<Tuple> tuples = query.getResultList();
        List<Map> ret = new ArrayList<>();
        for (Tuple tuple : tuples) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (TupleElement<?> element : tuple.getElements()) {
                row.put(element.getAlias(), tuple.get(element));
            }
            ret.add(row);
        }
        return ret;
    }
}
