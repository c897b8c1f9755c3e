/*
 * Maps a catalog row in bp_service_catalog. parentCatalogId points at another catalog, and a null
 * value marks a top-level catalog, which the repository's IsNull and IsNotNull queries rely on.
 * The catalog's service links are exposed through catalogServicesList, which is read from
 * bp_catalog_services through the shared service_catalog_id column.
 */
package com.ai.bmg.service_catalog.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import javax.persistence.*;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Entity
@Table(name = "bp_service_catalog")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class ServiceCatalog extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long serviceCatalogId;

    private String code;

    private String name;

    // A plain id, not an association, so the parent is never loaded with the catalog; null makes
    // this a root catalog.
    private Long parentCatalogId;

    // Read-only and lazy: because the join column is not insertable or updatable and there is no
    // cascade, adding or removing elements here writes nothing, so links must be saved through
    // CatalogServicesRepository. Reading the list needs an open session.
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(name = "service_catalog_id", insertable = false, updatable = false)
    private List<CatalogServices> catalogServicesList = new ArrayList<>();

    public Long getServiceCatalogId() {
        return serviceCatalogId;
    }

    public void setServiceCatalogId(Long serviceCatalogId) {
        this.serviceCatalogId = serviceCatalogId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getParentCatalogId() {
        return parentCatalogId;
    }

    public void setParentCatalogId(Long parentCatalogId) {
        this.parentCatalogId = parentCatalogId;
    }

    public List<CatalogServices> getCatalogServicesList() {
        return catalogServicesList;
    }

    public void setCatalogServicesList(List<CatalogServices> catalogServicesList) {
        this.catalogServicesList = catalogServicesList;
    }

}
