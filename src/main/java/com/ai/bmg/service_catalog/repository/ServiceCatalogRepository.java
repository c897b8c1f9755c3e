/*
 * Derived-query repository over ServiceCatalog. The IsNull and IsNotNull finders separate root
 * catalogs from child catalogs. The findFirst methods return one row or null. The Like methods
 * take a pattern whose % wildcards the caller must supply.
 */
package com.ai.bmg.service_catalog.repository;

import com.ai.bmg.service_catalog.model.ServiceCatalog;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

import java.util.Collection;
import java.util.List;

@Repository
public interface ServiceCatalogRepository extends JpaRepository<ServiceCatalog, Long> {

    /**
     * Among catalogs that share a code, picks the one with the highest id.
     */
    ServiceCatalog findFirstByCodeOrderByServiceCatalogIdDesc(String code);

    /**
     * dataStatus is not declared in ServiceCatalog, so this queries a property the entity
     * inherits.
     */
    List<ServiceCatalog> findByDataStatus(String dataStatus);

    List<ServiceCatalog> findByParentCatalogId(Long parentCatalogId);

    List<ServiceCatalog> findByParentCatalogIdAndNameLike(Long parentCatalogId, String name);

    ServiceCatalog findFirstByParentCatalogIdIsNotNullAndName(String name);

    List<ServiceCatalog> findByParentCatalogIdIsNotNullAndNameLike(String name);

    List<ServiceCatalog> findByParentCatalogIdIsNull();

    ServiceCatalog findFirstByParentCatalogIdIsNullAndName(String name);
}
