/*
 * Read side for catalogs and their tenant memberships. Most methods wrap one repository query,
 * returning null or an empty list for missing input or empty results, and single-result lookups
 * keep the lowest id. One method instead builds native SQL and runs it through the tenant module's
 * custom repository to list the scenario ids that tenants subscribe to. The class-level
 * transaction keeps a session open while each method runs, so lazy children and memberships can be
 * read inside it.
 */
package com.ai.bmg.tenant_catalog.service;

import com.ai.bmg.tenant.repository.TenantRepositoryCustom;
import com.ai.bmg.tenant_catalog.model.CatalogTenants;
import com.ai.bmg.tenant_catalog.model.TenantCatalog;
import com.ai.bmg.tenant_catalog.repository.CatalogTenantsRepository;
import com.ai.bmg.tenant_catalog.repository.TenantCatalogRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantCatalogQueryService {

    @Autowired
    private TenantCatalogRepository tenantCatalogRepository;

    @Autowired
    private CatalogTenantsRepository catalogTenantsRepository;

    @Autowired
    private TenantRepositoryCustom tenantRepositoryCustom;

    public TenantCatalog findTenantCatalog(Long tenantCatalogId) throws Exception {
        // A null id returns null, since findById rejects a null id.
        if (null == tenantCatalogId) {
            return null;
        }
        return tenantCatalogRepository.findById(tenantCatalogId).orElse(null);
    }

    /** the root catalogs (their children hang below) */
    public List<TenantCatalog> findByParentTenantCatalogIsNull() throws Exception {
        return tenantCatalogRepository.findByParentCatalogIdIsNullOrderByTenantCatalogId();
    }

    public List<TenantCatalog> findByParentTenantCatalogId(Long parentCatalogId) throws Exception {
        // Returns direct children only; deeper levels take one call per level or the lazy children
        // list.
        return tenantCatalogRepository.findByParentCatalogIdOrderByTenantCatalogId(parentCatalogId);
    }

    public TenantCatalog findByCatalogNameAndParentTenantCatalog(String name, Long parentCatalogId) throws Exception {
        // With several same-named siblings the lowest id is returned; no match gives null.
        List<TenantCatalog> list = tenantCatalogRepository.findByNameAndParentCatalogIdOrderByTenantCatalogId(name,
                parentCatalogId);
        return list.isEmpty() ? null : list.get(0);
    }

    public TenantCatalog findByCatalogNameAndParentTenantCatalogIsNull(String name) throws Exception {
        List<TenantCatalog> list = tenantCatalogRepository.findByNameAndParentCatalogIdIsNullOrderByTenantCatalogId(name);
        return list.isEmpty() ? null : list.get(0);
    }

    /** the root catalog of the security tenant */
    public TenantCatalog findBySecTenantIdAndParentCatalogIdIsNull(Long secTenantId) throws Exception {
        // With several roots for the security tenant the lowest id wins; none gives null.
        List<TenantCatalog> list = tenantCatalogRepository
                .findBySecTenantIdAndParentCatalogIdIsNullOrderByTenantCatalogId(secTenantId);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<TenantCatalog> findBySecTenantIdIn(List<Long> secTenantIds) throws Exception {
        // Null or empty input returns an empty list without a query; findByTenantCatalogIdIn uses
        // the same guard.
        if (null == secTenantIds || secTenantIds.isEmpty()) {
            return new ArrayList<>();
        }
        return tenantCatalogRepository.findBySecTenantIdInOrderByTenantCatalogId(secTenantIds);
    }

    /** the tenant memberships of the catalogs */
    public List<CatalogTenants> findByTenantCatalogIdIn(List<Long> tenantCatalogIds) throws Exception {
        if (null == tenantCatalogIds || tenantCatalogIds.isEmpty()) {
            return new ArrayList<>();
        }
        return catalogTenantsRepository.findByTenantCatalogIdInOrderByCatalogTenantsId(tenantCatalogIds);
    }

    /** the tenant's catalog membership */
    public CatalogTenants findByTenantIdAndDataStatus(Long tenantId, String dataStatus) throws Exception {
        // Unlike CatalogTenantQueryService.findByTenantId there is no fallback to other statuses:
        // no row with the given dataStatus yields null.
        List<CatalogTenants> list = catalogTenantsRepository.findByTenantIdAndDataStatusOrderByCatalogTenantsId(tenantId,
                dataStatus);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<CatalogTenants> findCatalogTenantsByTenantCatalogIdAndDataStatus(Long tenantCatalogId, String dataStatus)
            throws Exception {
        return catalogTenantsRepository.findByTenantCatalogIdAndDataStatusOrderByCatalogTenantsId(tenantCatalogId,
                dataStatus);
    }

    /**
     * Scenarios subscribed by tenants; tenantIdCondition is an SQL condition on TENANT_ID starting with AND
     * (e.g. "AND TENANT_ID='1' OR TENANT_ID='2'"). Rows carry the key senarioId.
     */
    public List<Map> findScenarioIdByTenantIds(String tenantIdCondition) throws Exception {
        // A blank condition becomes empty, leaving the subquery's WHERE 1 = 1 to select every row;
        // otherwise the text is appended verbatim after it. The outer query keeps only rows with
        // data_status '1' among those ids, and DISTINCT collapses a scenario subscribed by several
        // tenants into one row, sorted by scenario_id.
        String condition = StringUtils.isBlank(tenantIdCondition) ? "" : tenantIdCondition;
        String sql = "SELECT DISTINCT ts.scenario_id AS senarioId FROM bp_tenant_scenarios ts WHERE ts.data_status = '1'"
                + " AND ts.tenant_scenario_id IN (SELECT tenant_scenario_id FROM bp_tenant_scenarios WHERE 1 = 1 "
                + condition + ") ORDER BY ts.scenario_id";
        return tenantRepositoryCustom.queryForMaps(sql, null);
    }
}
