/*
 * Maps a catalog node to bp_tenant_catalog; the tree is stored only as parentCatalogId on each
 * child. The children and membership lists are read-only, lazily loaded views over other rows'
 * foreign keys, ordered by id and without cascade. Saving or deleting a catalog therefore never
 * touches them. To move a node or add a tenant, callers change the child's parentCatalogId or save
 * a CatalogTenants row, rather than editing these lists.
 */
package com.ai.bmg.tenant_catalog.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * A tenant catalog (a tree by parentCatalogId); secTenantId is the security tenant (zone) it belongs to.
 */
@Entity
@Table(name = "bp_tenant_catalog")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class TenantCatalog extends AbstractEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long tenantCatalogId;

    private String code;

    private String name;

    // Null marks a root catalog; the repository's IsNull queries select roots by this field.
    private Long parentCatalogId;

    private Long secTenantId;

    private String remarks;

    // Self-join on parentCatalogId; because it is not insertable or updatable, adding to this list
    // is never persisted.
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(name = "parentCatalogId", insertable = false, updatable = false)
    @OrderBy("tenantCatalogId")
    private List<TenantCatalog> children = new ArrayList<>();

    // Rows of bp_catalog_tenants whose tenantCatalogId is this catalog, whatever their dataStatus
    // or status.
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(name = "tenantCatalogId", insertable = false, updatable = false)
    @OrderBy("catalogTenantsId")
    private List<CatalogTenants> catalogTenantsList = new ArrayList<>();

    public Long getTenantCatalogId() {
        return tenantCatalogId;
    }

    public void setTenantCatalogId(Long tenantCatalogId) {
        this.tenantCatalogId = tenantCatalogId;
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

    public Long getSecTenantId() {
        return secTenantId;
    }

    public void setSecTenantId(Long secTenantId) {
        this.secTenantId = secTenantId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<TenantCatalog> getChildren() {
        return children;
    }

    public void setChildren(List<TenantCatalog> children) {
        // Replaces only the in-memory reference; the read-only association writes nothing to the
        // database.
        this.children = children;
    }

    public List<CatalogTenants> getCatalogTenantsList() {
        return catalogTenantsList;
    }

    public void setCatalogTenantsList(List<CatalogTenants> catalogTenantsList) {
        this.catalogTenantsList = catalogTenantsList;
    }
}
