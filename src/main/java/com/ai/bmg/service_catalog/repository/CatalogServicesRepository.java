/*
 * Spring Data repository for catalog-service links; both finders are derived queries that return
 * every matching row, or an empty list when none match.
 */
package com.ai.bmg.service_catalog.repository;

import com.ai.bmg.service_catalog.model.CatalogServices;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

import java.util.Collection;
import java.util.List;

@Repository
public interface CatalogServicesRepository extends JpaRepository<CatalogServices, Long> {

    /**
     * Spring Data turns a null argument into an IS NULL match.
     */
    List<CatalogServices> findByDomainServiceId(Long domainServiceId);

    List<CatalogServices> findByServiceCatalogId(Long serviceCatalogId);
}
