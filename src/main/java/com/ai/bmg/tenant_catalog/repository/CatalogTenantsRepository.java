/*
 * Spring Data queries over catalog memberships, all ordered by membership id so callers that take
 * the first row get the oldest; the DataStatus variants filter on the inherited status column.
 */
package com.ai.bmg.tenant_catalog.repository;

import com.ai.bmg.tenant_catalog.model.CatalogTenants;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CatalogTenantsRepository extends JpaRepository<CatalogTenants, Long> {

    List<CatalogTenants> findByTenantCatalogIdInOrderByCatalogTenantsId(List<Long> tenantCatalogIds);

    List<CatalogTenants> findByTenantCatalogIdAndDataStatusOrderByCatalogTenantsId(Long tenantCatalogId, String dataStatus);

    List<CatalogTenants> findByTenantIdAndDataStatusOrderByCatalogTenantsId(Long tenantId, String dataStatus);

    List<CatalogTenants> findByTenantIdOrderByCatalogTenantsId(Long tenantId);
}
