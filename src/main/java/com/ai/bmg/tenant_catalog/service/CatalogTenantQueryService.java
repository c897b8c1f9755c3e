/*
 * Resolves which catalog membership a tenant has, through the membership repository.
 */
package com.ai.bmg.tenant_catalog.service;

import com.ai.bmg.tenant_catalog.model.CatalogTenants;
import com.ai.bmg.tenant_catalog.repository.CatalogTenantsRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CatalogTenantQueryService {

    @Autowired
    private CatalogTenantsRepository catalogTenantsRepository;

    /** the tenant's catalog membership (a valid one first) */
    public CatalogTenants findByTenantId(Long tenantId) throws Exception {
        // Memberships with dataStatus "1" are preferred, and any status is accepted only when none
        // exists; e.g. rows 5 (status "0") and 9 (status "1") give 9, while row 5 alone gives 5.
        List<CatalogTenants> list = catalogTenantsRepository.findByTenantIdAndDataStatusOrderByCatalogTenantsId(tenantId, "1");
        if (list.isEmpty()) {
            list = catalogTenantsRepository.findByTenantIdOrderByCatalogTenantsId(tenantId);
        }
        return list.isEmpty() ? null : list.get(0);
    }
}
