/*
 * Write side for catalogs and memberships: each save fills in missing audit fields and then
 * persists one entity, and deletes do nothing for ids that match no row. Nothing cascades here, so
 * saving or deleting a catalog leaves its children and membership rows untouched.
 */
package com.ai.bmg.tenant_catalog.service;

import com.ai.bmg.tenant_catalog.model.CatalogTenants;
import com.ai.bmg.tenant_catalog.model.TenantCatalog;
import com.ai.bmg.tenant_catalog.repository.CatalogTenantsRepository;
import com.ai.bmg.tenant_catalog.repository.TenantCatalogRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantCatalogService {

    @Autowired
    private TenantCatalogRepository tenantCatalogRepository;

    @Autowired
    private CatalogTenantsRepository catalogTenantsRepository;

    public TenantCatalog saveTenantCatalog(TenantCatalog tenantCatalog) throws Exception {
        Date now = new Date();
        if (null == tenantCatalog.getCreateDate()) {
            tenantCatalog.setCreateDate(now);
        }
        // Unlike the characteristic-spec service, doneDate is set only when missing, so re-saving
        // keeps the earlier value.
        if (null == tenantCatalog.getDoneDate()) {
            tenantCatalog.setDoneDate(now);
        }
        if (null == tenantCatalog.getDataStatus()) {
            tenantCatalog.setDataStatus("1");
        }
        return tenantCatalogRepository.save(tenantCatalog);
    }

    public void deleteTenantCatalog(Long tenantCatalogId) throws Exception {
        // Null or unknown ids return quietly instead of reaching deleteById.
        if (null != tenantCatalogId && tenantCatalogRepository.existsById(tenantCatalogId)) {
            tenantCatalogRepository.deleteById(tenantCatalogId);
        }
    }

    public CatalogTenants saveCatalogTenants(CatalogTenants catalogTenants) throws Exception {
        // Only dataStatus gets a default here; createDate and doneDate are left as given.
        if (null == catalogTenants.getDataStatus()) {
            catalogTenants.setDataStatus("1");
        }
        return catalogTenantsRepository.save(catalogTenants);
    }

    /** removes a tenant from a catalog */
    public void deleteCatalogTenants(Long tenantCatalogId, Long catalogTenantsId) throws Exception {
        CatalogTenants catalogTenants = catalogTenantsRepository.findById(catalogTenantsId).orElse(null);
        // A null catalog id skips the ownership check; otherwise the membership is deleted only if
        // it belongs to that catalog, so a mismatched pair does nothing. A null catalogTenantsId
        // makes findById throw.
        if (null != catalogTenants
                && (null == tenantCatalogId || tenantCatalogId.equals(catalogTenants.getTenantCatalogId()))) {
            catalogTenantsRepository.delete(catalogTenants);
        }
    }
}
