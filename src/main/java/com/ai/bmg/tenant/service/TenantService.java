/*
 * Write-side operations on tenants and their parts, plus catalog lookups keyed by user ids given
 * as strings. Tenants and packages are soft-deleted by setting data status "0" and a done date,
 * while environments and tenant abilities are removed outright. saveTenant saves the tenant, fills
 * in missing tenant ids on its abilities, flushes, and then calls linkBizIdentifiers, which
 * TenantAbilityService also uses. The string-keyed lookups answer blank or non-numeric input with
 * an empty list and reshape the rows of findTenantsWithCatalog (tenant, catalog id, security
 * tenant id) into maps.
 */
package com.ai.bmg.tenant.service;

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.model.TenantCustImplPkg;
import com.ai.bmg.tenant.model.TenantCustPkgImportLog;
import com.ai.bmg.tenant.model.TenantEnv;
import com.ai.bmg.tenant.repository.TenantAbilityRepository;
import com.ai.bmg.tenant.repository.TenantCustImplPkgRepository;
import com.ai.bmg.tenant.repository.TenantCustPkgImportLogRepository;
import com.ai.bmg.tenant.repository.TenantEnvRepository;
import com.ai.bmg.tenant.repository.TenantRepository;
import com.ai.bmg.tenant.repository.TenantRepositoryCustom;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantService {

    private static final String VALID = "1";

    private static final String INVALID = "0";

    @Autowired
    private TenantRepository tenantRepository;

    @Autowired
    private TenantAbilityRepository tenantAbilityRepository;

    @Autowired
    private TenantEnvRepository tenantEnvRepository;

    @Autowired
    private TenantCustImplPkgRepository tenantCustImplPkgRepository;

    @Autowired
    private TenantCustPkgImportLogRepository tenantCustPkgImportLogRepository;

    @Autowired
    private TenantRepositoryCustom tenantRepositoryCustom;

    /**
     * Saves the tenant with its characteristics and abilities (and the abilities' new business identifiers).
     */
    public Tenant saveTenant(Tenant tenant) throws Exception {
        // The returned entity, not the argument, is used from here on, so the tenant id and
        // ability list come from it.
        Tenant saved = tenantRepository.save(tenant);
        if (null != saved.getTenantAbilityList()) {
            for (TenantAbility tenantAbility : saved.getTenantAbilityList()) {
                // Only missing tenant ids are filled, using the id set on the saved tenant.
                // Abilities that already carry a tenant id keep it.
                if (null == tenantAbility.getTenantId()) {
                    tenantAbility.setTenantId(saved.getTenantId());
                }
            }
        }
        // The flush writes the tenant and the ability changes just made before any business
        // identifier is linked.
        tenantRepository.flush();
        if (null != saved.getTenantAbilityList()) {
            for (TenantAbility tenantAbility : saved.getTenantAbilityList()) {
                linkBizIdentifiers(tenantAbility);
            }
        }
        return saved;
    }

    /** gives the business identifiers held by a tenant ability the id of their tenant ability */
    static void linkBizIdentifiers(TenantAbility tenantAbility) {
        List<BizIdentifier> bizIdentifiers = tenantAbility.getBizIdentifierList();
        // With no identifier list, or an ability that has no id yet, there is nothing to copy.
        if (null == bizIdentifiers || null == tenantAbility.getTenantAbilityId()) {
            return;
        }
        for (BizIdentifier bizIdentifier : bizIdentifiers) {
            // Only identifiers holding a different id are changed. For example, for ability 40
            // with identifiers holding 40 and null, only the second is set.
            if (!tenantAbility.getTenantAbilityId().equals(bizIdentifier.getTenantAbilityId())) {
                bizIdentifier.setTenantAbilityId(tenantAbility.getTenantAbilityId());
            }
        }
    }

    /** invalidates the tenant */
    public void deleteTenant(Long tenantId) throws Exception {
        // A missing tenant makes this a no-op.
        Tenant tenant = tenantRepository.findById(tenantId).orElse(null);
        if (null == tenant) {
            return;
        }
        // Soft delete: the row stays, but VALID-filtered queries no longer return it.
        tenant.setDataStatus(INVALID);
        tenant.setStatus(Tenant.Status.Inactive);
        tenant.setDoneDate(new Date());
        tenantRepository.save(tenant);
    }

    public int deleteTenantAbilityByTenantAbilityId(Long tenantAbilityId) throws Exception {
        // Returns the number of rows the repository reports deleted, which is 0 when the id is
        // unknown.
        return tenantAbilityRepository.deleteByTenantAbilityId(tenantAbilityId);
    }

    public TenantEnv addTenantEnv(Long tenantId, TenantEnv tenantEnv) throws Exception {
        // A null tenantId keeps the environment's own tenant id. The data status defaults to VALID
        // only when it is unset.
        if (null != tenantId) {
            tenantEnv.setTenantId(tenantId);
        }
        if (null == tenantEnv.getDataStatus()) {
            tenantEnv.setDataStatus(VALID);
        }
        return tenantEnvRepository.save(tenantEnv);
    }

    public void deleteTenantEnv(Long tenantId, Long tenantEnvId) throws Exception {
        TenantEnv tenantEnv = tenantEnvRepository.findById(tenantEnvId).orElse(null);
        if (null == tenantEnv) {
            return;
        }
        // Refuses to delete another tenant's environment. For example, tenant 5 asking for an
        // environment of tenant 6 deletes nothing; the check is skipped when either id is null.
        if (null != tenantId && null != tenantEnv.getTenantId() && !tenantId.equals(tenantEnv.getTenantId())) {
            return;
        }
        tenantEnvRepository.delete(tenantEnv);
    }

    public TenantCustImplPkg saveTenantCustPackage(TenantCustImplPkg tenantCustImplPkg) throws Exception {
        return tenantCustImplPkgRepository.save(tenantCustImplPkg);
    }

    /** invalidates the package */
    public void deleteTenantCustPackage(Long tenantPackageId) throws Exception {
        // Soft delete, like deleteTenant: the package disappears from VALID-filtered lookups but
        // its row is kept.
        TenantCustImplPkg pkg = tenantCustImplPkgRepository.findById(tenantPackageId).orElse(null);
        if (null == pkg) {
            return;
        }
        pkg.setDataStatus(INVALID);
        pkg.setDoneDate(new Date());
        tenantCustImplPkgRepository.save(pkg);
    }

    public TenantCustPkgImportLog saveTenantCustPkgImportLog(TenantCustPkgImportLog log) throws Exception {
        return tenantCustPkgImportLogRepository.save(log);
    }

    /**
     * Tenants of the catalogs of a security tenant (the user id of a "tenant" user): tenantId, code, name.
     */
    public List<Map> findTenantBySecTenantId(String secTenantId) throws Exception {
        List<Map> ret = new ArrayList<>();
        // isNumeric admits only digits, so signs and decimals are rejected, but a digit string
        // beyond the long range still makes Long.valueOf throw NumberFormatException.
        if (StringUtils.isBlank(secTenantId) || !StringUtils.isNumeric(secTenantId.trim())) {
            return ret;
        }
        // The LinkedHashMap keeps the first row of each tenant in query order. A tenant listed in
        // several catalogs reports only the first catalog id and security tenant id.
        Map<Long, Map> byId = new LinkedHashMap<>();
        for (Object[] row : tenantRepositoryCustom.findTenantsWithCatalog(Long.valueOf(secTenantId.trim()), null)) {
            Tenant tenant = (Tenant) row[0];
            if (!byId.containsKey(tenant.getTenantId())) {
                byId.put(tenant.getTenantId(), toInfo(tenant, row[1], row[2]));
            }
        }
        ret.addAll(byId.values());
        return ret;
    }

    /**
     * The tenant bound to a business-partner user (the user id is the tenant id): tenantId, code, name,
     * tenantCatalogId, secTenantId.
     */
    public List<Map> findTenantInfoBySecTenantId(String tenantId) throws Exception {
        List<Map> ret = new ArrayList<>();
        if (StringUtils.isBlank(tenantId) || !StringUtils.isNumeric(tenantId.trim())) {
            return ret;
        }
        Long id = Long.valueOf(tenantId.trim());
        List<Object[]> rows = tenantRepositoryCustom.findTenantsWithCatalog(null, id);
        // The first catalog row wins. Otherwise a valid tenant outside any catalog is still
        // returned, with null catalog and security tenant ids.
        if (!rows.isEmpty()) {
            Object[] row = rows.get(0);
            ret.add(toInfo((Tenant) row[0], row[1], row[2]));
            return ret;
        }
        Tenant tenant = tenantRepository.findById(id).orElse(null);
        if (null != tenant && VALID.equals(tenant.getDataStatus())) {
            ret.add(toInfo(tenant, null, null));
        }
        return ret;
    }

    /**
     * Returns a map with the keys tenantId, code, name, tenantCatalogId and secTenantId. The
     * catalog values are stored as given, so they may be null.
     */
    private Map toInfo(Tenant tenant, Object tenantCatalogId, Object secTenantId) {
        Map<String, Object> map = new HashMap<>();
        map.put("tenantId", tenant.getTenantId());
        map.put("code", tenant.getCode());
        map.put("name", tenant.getName());
        map.put("tenantCatalogId", tenantCatalogId);
        map.put("secTenantId", secTenantId);
        return map;
    }

    /**
     * Valid tenants that use the ability: TENANT_ID, CODE, NAME.
     */
    public List<Map> findTenantsByAbilityId(Long abilityId) throws Exception {
        // Uses upper-case keys, unlike toInfo, so callers must read TENANT_ID, CODE and NAME.
        List<Map> ret = new ArrayList<>();
        for (Tenant tenant : tenantRepository.findTenantsByAbilityId(abilityId)) {
            Map<String, Object> map = new HashMap<>();
            map.put("TENANT_ID", tenant.getTenantId());
            map.put("CODE", tenant.getCode());
            map.put("NAME", tenant.getName());
            ret.add(map);
        }
        return ret;
    }
}
