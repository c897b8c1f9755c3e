/*
 * Spring Data queries over catalog rows, all ordered by catalog id; the IsNull variants select
 * root catalogs, either overall, by name, or for one security tenant.
 */
package com.ai.bmg.tenant_catalog.repository;

import com.ai.bmg.tenant_catalog.model.TenantCatalog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantCatalogRepository extends JpaRepository<TenantCatalog, Long> {

    List<TenantCatalog> findByParentCatalogIdIsNullOrderByTenantCatalogId();

    List<TenantCatalog> findByNameAndParentCatalogIdOrderByTenantCatalogId(String name, Long parentCatalogId);

    List<TenantCatalog> findByNameAndParentCatalogIdIsNullOrderByTenantCatalogId(String name);

    List<TenantCatalog> findByParentCatalogIdOrderByTenantCatalogId(Long parentCatalogId);

    List<TenantCatalog> findBySecTenantIdAndParentCatalogIdIsNullOrderByTenantCatalogId(Long secTenantId);

    List<TenantCatalog> findBySecTenantIdInOrderByTenantCatalogId(List<Long> secTenantIds);
}
