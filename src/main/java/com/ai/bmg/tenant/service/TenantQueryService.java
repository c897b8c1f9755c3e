/*
 * Read-side queries for tenants and the data hanging off them: abilities, characteristics,
 * environments, custom packages with their import logs, and the catalog tree that groups tenants
 * under a security tenant. Many lookups filter on data status VALID, and several return null or an
 * empty list for a null or empty key instead of querying. Catalog data comes from
 * TenantRepositoryCustom.findTenantsWithCatalog, whose rows are read as tenant, catalog id and
 * security tenant id, and is reshaped into maps. findTenantScenarioAbiList loads ability rows,
 * batch-loads their tenants and the code/name pairs of abilities and scenarios, and joins them in
 * memory.
 */
package com.ai.bmg.tenant.service;

import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.model.TenantChar;
import com.ai.bmg.tenant.model.TenantCharValue;
import com.ai.bmg.tenant.model.TenantCustImplPkg;
import com.ai.bmg.tenant.model.TenantCustPkgImportLog;
import com.ai.bmg.tenant.model.TenantEnv;
import com.ai.bmg.tenant.model.TenantEnvItem;
import com.ai.bmg.tenant.repository.TenantAbilityRepository;
import com.ai.bmg.tenant.repository.TenantCharRepository;
import com.ai.bmg.tenant.repository.TenantCharValueRepository;
import com.ai.bmg.tenant.repository.TenantCustImplPkgRepository;
import com.ai.bmg.tenant.repository.TenantCustPkgImportLogRepository;
import com.ai.bmg.tenant.repository.TenantEnvItemRepository;
import com.ai.bmg.tenant.repository.TenantEnvRepository;
import com.ai.bmg.tenant.repository.TenantRepository;
import com.ai.bmg.tenant.repository.TenantRepositoryCustom;
import com.ai.bmg.tenant_catalog.model.CatalogTenants;
import com.ai.bmg.tenant_catalog.model.TenantCatalog;
import com.ai.bmg.tenant_catalog.repository.CatalogTenantsRepository;
import com.ai.bmg.tenant_catalog.repository.TenantCatalogRepository;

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
public class TenantQueryService {

    /**
     * Data status of live rows, used both in repository filters and in
     * findTenantPkgByTenantPackageId's check.
     */
    private static final String VALID = "1";

    @Autowired
    private TenantRepository tenantRepository;

    @Autowired
    private TenantAbilityRepository tenantAbilityRepository;

    @Autowired
    private TenantCharRepository tenantCharRepository;

    @Autowired
    private TenantCharValueRepository tenantCharValueRepository;

    @Autowired
    private TenantEnvRepository tenantEnvRepository;

    @Autowired
    private TenantEnvItemRepository tenantEnvItemRepository;

    @Autowired
    private TenantCustImplPkgRepository tenantCustImplPkgRepository;

    @Autowired
    private TenantCustPkgImportLogRepository tenantCustPkgImportLogRepository;

    @Autowired
    private CatalogTenantsRepository catalogTenantsRepository;

    @Autowired
    private TenantCatalogRepository tenantCatalogRepository;

    @Autowired
    private TenantRepositoryCustom tenantRepositoryCustom;

    /**
     * Spring Data's findById rejects a null id, so null is answered first. No data-status check is
     * made, so an invalidated tenant is still returned.
     */
    public Tenant findTenant(Long tenantId) throws Exception {
        if (null == tenantId) {
            return null;
        }
        return tenantRepository.findById(tenantId).orElse(null);
    }

    /**
     * Same result as findTenant, under a second name.
     */
    public Tenant findByTenantId(Long tenantId) throws Exception {
        return findTenant(tenantId);
    }

    /** all valid tenants */
    public List<Tenant> findAllTenant() throws Exception {
        return tenantRepository.findByDataStatusOrderByTenantId(VALID);
    }

    /**
     * Unlike findAllTenant, the caller chooses the status, so invalid tenants can be listed with
     * "0".
     */
    public List<Tenant> findByDataStatus(String dataStatus) throws Exception {
        return tenantRepository.findByDataStatusOrderByTenantId(dataStatus);
    }

    /** valid tenants of the code */
    public List<Tenant> findByCode(String code) throws Exception {
        return tenantRepository.findByCodeAndDataStatus(code, VALID);
    }

    /**
     * A null or empty code list returns an empty list rather than running an IN query with no
     * values.
     */
    public List<Tenant> findByCodeIsIn(List<String> codes) throws Exception {
        if (null == codes || codes.isEmpty()) {
            return new ArrayList<>();
        }
        return tenantRepository.findByCodeInAndDataStatus(codes, VALID);
    }

    public List<Tenant> findByDataStatusAndCreateDateBetween(String dataStatus, Date start, Date end) throws Exception {
        return tenantRepository.findByDataStatusAndCreateDateBetween(dataStatus, start, end);
    }

    /**
     * Ordered by tenant id, with no data-status filter. A null or empty list yields an empty list
     * without querying.
     */
    public List<Tenant> findByTenantIdIn(List<Long> tenantIds) throws Exception {
        if (null == tenantIds || tenantIds.isEmpty()) {
            return new ArrayList<>();
        }
        return tenantRepository.findByTenantIdInOrderByTenantId(tenantIds);
    }

    /**
     * Same result as findByTenantIdIn, under a second name.
     */
    public List<Tenant> findByTenantIdIsIn(List<Long> tenantIds) throws Exception {
        return findByTenantIdIn(tenantIds);
    }

    /**
     * Valid tenants among the ids whose name or code is like the patterns.
     */
    public List<Tenant> findByNameLikeOrCodeLikeAndTenantIdsIn(String name, String code, List<Long> tenantIds)
            throws Exception {
        // With no candidate ids there is nothing to match, so the pattern arguments are never
        // looked at.
        if (null == tenantIds || tenantIds.isEmpty()) {
            return new ArrayList<>();
        }
        return tenantRepository.findByNameLikeOrCodeLikeAndTenantIdIn(name, code, tenantIds);
    }

    /**
     * Valid tenants among the ids whose name and code are like the patterns (a null pattern matches all).
     */
    public List<Tenant> findByNameLikeAndCodeLikeAndTenantIdsIn(String name, String code, List<Long> tenantIds)
            throws Exception {
        // Same guard as the Or variant. The patterns are passed through as given, without adding
        // wildcards.
        if (null == tenantIds || tenantIds.isEmpty()) {
            return new ArrayList<>();
        }
        return tenantRepository.findByNameLikeAndCodeLikeAndTenantIdIn(name, code, tenantIds);
    }

    /** valid tenants that subscribed the scenario */
    public List<Tenant> findTenantUsedByScenarioId(Long scenarioId) throws Exception {
        return tenantRepository.findTenantUsedByScenarioId(scenarioId);
    }

    /** the security tenant (zone) of the catalog the tenant belongs to */
    public Long findSecTenantIdByTenantId(Long tenantId) throws Exception {
        // Walks the tenant's valid catalog memberships in membership-id order and returns the
        // security tenant of the first catalog that has one. For example, memberships in catalog A
        // (no security tenant) and then catalog B (security tenant 7) yield 7. The result is null
        // when no catalog has one.
        List<CatalogTenants> catalogTenantsList = catalogTenantsRepository
                .findByTenantIdAndDataStatusOrderByCatalogTenantsId(tenantId, VALID);
        for (CatalogTenants catalogTenants : catalogTenantsList) {
            // One catalog lookup per membership. Memberships whose catalog row is missing are
            // skipped.
            TenantCatalog tenantCatalog = tenantCatalogRepository.findById(catalogTenants.getTenantCatalogId()).orElse(null);
            if (null != tenantCatalog && null != tenantCatalog.getSecTenantId()) {
                return tenantCatalog.getSecTenantId();
            }
        }
        return null;
    }

    /** ids of the valid tenants in the catalogs of the security tenant */
    public List<Long> findTenantIdsBySecTenantId(Long secTenantId) throws Exception {
        // The LinkedHashSet keeps one id for a tenant listed in several catalogs and preserves the
        // query's row order.
        Set<Long> ids = new LinkedHashSet<>();
        if (null == secTenantId) {
            return new ArrayList<>();
        }
        for (Object[] row : tenantRepositoryCustom.findTenantsWithCatalog(secTenantId, null)) {
            // Only the first column of each row, the Tenant, is used here.
            ids.add(((Tenant) row[0]).getTenantId());
        }
        return new ArrayList<>(ids);
    }

    /**
     * Tenants of the catalogs of the security tenant, as nodes of the catalog tree (catalogId "T" + tenantId,
     * parentCatalogId = id of the tenant's catalog).
     */
    public List<Map> findTenantBasicInfosBySecTenantId(Long secTenantId) throws Exception {
        if (null == secTenantId) {
            return new ArrayList<>();
        }
        // Unlike findTenantIdsBySecTenantId, duplicates are kept: a tenant in two catalogs becomes
        // two nodes, one under each parent.
        return toCatalogNodes(tenantRepositoryCustom.findTenantsWithCatalog(secTenantId, null));
    }

    /**
     * The tenant (all tenants when the id is null) as nodes of the catalog tree.
     */
    public List<Map> findTenantBasicInfosByTenantId(Long tenantId) throws Exception {
        // No null guard; a null id is passed straight to the custom query.
        return toCatalogNodes(tenantRepositoryCustom.findTenantsWithCatalog(null, tenantId));
    }

    /**
     * Builds one map per row. For example, tenant 12 with code "ACME" in catalog 3 under security
     * tenant 7 gives catalogId "T12", catalogCode and tenantCode "ACME", parentCatalogId "3",
     * secTenantId "7" and tenantId 12 as a Long. catalogType is fixed to "0" for every tenant
     * node.
     */
    private List<Map> toCatalogNodes(List<Object[]> rows) {
        List<Map> ret = new ArrayList<>();
        for (Object[] row : rows) {
            Tenant tenant = (Tenant) row[0];
            Map<String, Object> node = new HashMap<>();
            node.put("catalogId", "T" + tenant.getTenantId());
            node.put("catalogCode", tenant.getCode());
            node.put("catalogName", tenant.getName());
            node.put("catalogType", "0");
            // String.valueOf turns a null catalog id into the text "null". secTenantId, by
            // contrast, is kept as a real null.
            node.put("parentCatalogId", String.valueOf(row[1]));
            node.put("secTenantId", null == row[2] ? null : String.valueOf(row[2]));
            node.put("tenantCode", tenant.getCode());
            node.put("tenantId", tenant.getTenantId());
            ret.add(node);
        }
        return ret;
    }

    /**
     * Returns the first match by tenant ability id, or null. No data-status filter is applied.
     */
    public TenantAbility findTenantAbilityByTenantIdAndAbilityId(Long tenantId, Long abilityId) throws Exception {
        List<TenantAbility> list = tenantAbilityRepository.findByTenantIdAndAbilityIdOrderByTenantAbilityId(tenantId, abilityId);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<TenantChar> findTenantCharByCharSpecId(Long tenantCharSpecId) throws Exception {
        return tenantCharRepository.findByTenantCharSpecId(tenantCharSpecId);
    }

    public List<TenantCharValue> findTenantCharValueByCharValueSpecId(Long tenantCharValueSpecId) throws Exception {
        return tenantCharValueRepository.findByTenantCharValueSpecId(tenantCharValueSpecId);
    }

    /**
     * A null or empty id list returns an empty list; otherwise only valid packages are returned,
     * ordered by package id.
     */
    public List<TenantCustImplPkg> findTenantCustPkgByTenantIds(List<Long> tenantIds) throws Exception {
        if (null == tenantIds || tenantIds.isEmpty()) {
            return new ArrayList<>();
        }
        return tenantCustImplPkgRepository.findByTenantIdInAndDataStatusOrderByTenantPackageId(tenantIds, VALID);
    }

    /**
     * Returns the first valid package with the code in package-id order, or null.
     */
    public TenantCustImplPkg findTenantPkgByCode(String code) throws Exception {
        List<TenantCustImplPkg> list = tenantCustImplPkgRepository.findByCodeAndDataStatusOrderByTenantPackageId(code, VALID);
        return list.isEmpty() ? null : list.get(0);
    }

    /** valid packages whose code, name or jar name contains the search (all when empty) */
    public List<TenantCustImplPkg> findTenantPkgBySearch(String search) throws Exception {
        // likeOf adds the wildcards and trims the search, so the repository receives a complete
        // LIKE pattern.
        return tenantCustImplPkgRepository.findBySearch(likeOf(search));
    }

    public TenantCustImplPkg findTenantPkgByTenantPackageId(Long tenantPackageId) throws Exception {
        if (null == tenantPackageId) {
            return null;
        }
        TenantCustImplPkg pkg = tenantCustImplPkgRepository.findById(tenantPackageId).orElse(null);
        // A package that exists but is not VALID is reported as absent, just like a missing one.
        return (null != pkg && VALID.equals(pkg.getDataStatus())) ? pkg : null;
    }

    public List<TenantCustPkgImportLog> findTenantPkgLogByTenantPackageId(Long tenantPackageId) throws Exception {
        // Newest log first, by descending log id.
        return tenantCustPkgImportLogRepository.findByTenantPackageIdOrderByServiceImportLogIdDesc(tenantPackageId);
    }

    /**
     * Returns the first valid environment with the code in environment-id order, or null.
     */
    public TenantEnv findTenantEnvByCode(String code) throws Exception {
        List<TenantEnv> list = tenantEnvRepository.findByCodeAndDataStatusOrderByTenantEnvId(code, VALID);
        return list.isEmpty() ? null : list.get(0);
    }

    /** valid environments whose code, name or description contains the search (all when empty) */
    public List<TenantEnv> findTenantEnvBySearch(String search) throws Exception {
        return tenantEnvRepository.findBySearch(likeOf(search));
    }

    public TenantEnv findTenantEnvByTenantEnvId(Long tenantEnvId) throws Exception {
        if (null == tenantEnvId) {
            return null;
        }
        // Unlike the package lookup by id, the environment is returned whatever its data status.
        return tenantEnvRepository.findById(tenantEnvId).orElse(null);
    }

    public List<TenantEnvItem> findTenantItemByEnvSpecId(Long envSpecId) throws Exception {
        return tenantEnvItemRepository.findByEnvSpecIdOrderByTenantEnvItemId(envSpecId);
    }

    /**
     * The abilities tenants use through subscribed scenarios (of one tenant and scenario, or all when null):
     * TENANT_ID, TENANT_CODE, SCENARIO_ID, SCENARIO_CODE, ABILITY_ID, ABILITY_CODE, TENANT_ABILITY_ID.
     */
    public List<Map> findTenantScenarioAbiList(Long tenantId, Long scenarioId) throws Exception {
        // Picks the narrowest query: tenant and scenario, then tenant only, else every valid
        // ability. A scenario id given without a tenant id falls to the last branch and is
        // filtered in the loop below.
        List<TenantAbility> tenantAbilities = new ArrayList<>();
        if (null != tenantId && null != scenarioId) {
            tenantAbilities = tenantAbilityRepository.findByTenantIdAndScenarioIdOrderByTenantAbilityId(tenantId, scenarioId);
        } else if (null != tenantId) {
            tenantAbilities = tenantAbilityRepository.findByTenantIdOrderByTenantAbilityId(tenantId);
        } else {
            tenantAbilities = tenantAbilityRepository.findByDataStatusOrderByTenantAbilityId(VALID);
        }
        // The distinct ids feed one batch lookup each, instead of one query per row.
        Set<Long> tenantIds = new LinkedHashSet<>();
        Set<Long> abilityIds = new LinkedHashSet<>();
        Set<Long> scenarioIds = new LinkedHashSet<>();
        List<TenantAbility> used = new ArrayList<>();
        for (TenantAbility tenantAbility : tenantAbilities) {
            // Rows without a scenario are not scenario-derived and are dropped. The status check
            // matters for the two tenant-based queries, which do not filter on status themselves.
            if (null == tenantAbility.getScenarioId() || !VALID.equals(tenantAbility.getDataStatus())) {
                continue;
            }
            // Applies the scenario filter in the case where only a scenario id was given.
            if (null != scenarioId && !scenarioId.equals(tenantAbility.getScenarioId())) {
                continue;
            }
            used.add(tenantAbility);
            tenantIds.add(tenantAbility.getTenantId());
            abilityIds.add(tenantAbility.getAbilityId());
            scenarioIds.add(tenantAbility.getScenarioId());
        }
        List<Map> ret = new ArrayList<>();
        // With no usable rows, the three batch lookups are skipped.
        if (used.isEmpty()) {
            return ret;
        }
        Map<Long, Tenant> tenants = new HashMap<>();
        // All needed tenants are fetched in one query and indexed by id for the join below.
        for (Tenant tenant : tenantRepository.findByTenantIdInOrderByTenantId(new ArrayList<>(tenantIds))) {
            tenants.put(tenant.getTenantId(), tenant);
        }
        // Each array holds the code at index 0; only the code is copied into the result.
        Map<Long, String[]> abilities = tenantRepositoryCustom.findAbilityCodeNames(abilityIds);
        Map<Long, String[]> scenarios = tenantRepositoryCustom.findScenarioCodeNames(scenarioIds);
        for (TenantAbility tenantAbility : used) {
            Tenant tenant = tenants.get(tenantAbility.getTenantId());
            String[] ability = abilities.get(tenantAbility.getAbilityId());
            String[] scenario = scenarios.get(tenantAbility.getScenarioId());
            // A row whose tenant, ability or scenario was not found is dropped. For example, 5
            // used rows with one unknown ability give 4 maps.
            if (null == tenant || null == ability || null == scenario) {
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("TENANT_ABILITY_ID", tenantAbility.getTenantAbilityId());
            map.put("TENANT_ID", tenant.getTenantId());
            map.put("TENANT_CODE", tenant.getCode());
            map.put("SCENARIO_ID", tenantAbility.getScenarioId());
            map.put("SCENARIO_CODE", scenario[0]);
            map.put("ABILITY_ID", tenantAbility.getAbilityId());
            map.put("ABILITY_CODE", ability[0]);
            ret.add(map);
        }
        return ret;
    }

    /**
     * For example, "  pay " becomes "%pay%", and a null or blank search becomes "%%", which LIKE
     * matches against any non-null value.
     */
    private static String likeOf(String search) {
        return "%" + (null == search ? "" : search.trim()) + "%";
    }
}
