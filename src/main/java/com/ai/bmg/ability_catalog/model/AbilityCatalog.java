/*
 * JPA entity for one node of the ability catalog tree, stored in bp_ability_catalog. The tree is
 * held only by the plain parentCatalogId column. The children list and catalogAbilitiesList are
 * lazy, read-only views over foreign key columns that the child rows write themselves, so editing
 * those lists never rewrites a foreign key. The creation date and dataStatus, which the services
 * fill in and filter on, are inherited from AbstractEntity. Saving or deleting a catalog cascades
 * to its ability links but not to its sub catalogs.
 */
package com.ai.bmg.ability_catalog.model;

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
import javax.persistence.Table;

/**
 * Ability catalog, a tree: each catalog keeps the id of its parent (null at the root) and lists its children.
 */
@Entity
@Table(name = "bp_ability_catalog")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class AbilityCatalog extends AbstractEntity {

    // Filled by the database identity column on insert, so it is null until the entity is first
    // saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long abilityCatalogId;

    private String code;

    private String name;

    private String icon;

    private String description;

    // Null marks a root catalog. This field is the only mapping that writes parent_catalog_id, and
    // the repository's tree queries filter on it.
    @Column(name = "parent_catalog_id")
    private Long parentCatalogId;

    /** sub catalogs; each child writes its own parent_catalog_id */
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(name = "parent_catalog_id", insertable = false, updatable = false)
    private List<AbilityCatalog> children = new ArrayList<>();

    /** abilities filed in this catalog; each CatalogAbilities writes its own ability_catalog_id */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = false, fetch = FetchType.LAZY)
    @JoinColumn(name = "ability_catalog_id", insertable = false, updatable = false)
    private List<CatalogAbilities> catalogAbilitiesList = new ArrayList<>();

    public Long getAbilityCatalogId() {
        return abilityCatalogId;
    }

    public void setAbilityCatalogId(Long abilityCatalogId) {
        this.abilityCatalogId = abilityCatalogId;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getParentCatalogId() {
        return parentCatalogId;
    }

    // To reparent a catalog, set this id and save. A children list already loaded for the old or
    // new parent is not refreshed by that.
    public void setParentCatalogId(Long parentCatalogId) {
        this.parentCatalogId = parentCatalogId;
    }

    // Lazy, so it must be read inside an open transaction. Deleting this catalog does not cascade
    // to these rows.
    public List<AbilityCatalog> getChildren() {
        return children;
    }

    public void setChildren(List<AbilityCatalog> children) {
        this.children = children;
    }

    // Lazy like children. Because of cascade ALL, the links held here are persisted and removed
    // together with the catalog, which is how deleting a catalog also deletes its links.
    public List<CatalogAbilities> getCatalogAbilitiesList() {
        return catalogAbilitiesList;
    }

    public void setCatalogAbilitiesList(List<CatalogAbilities> catalogAbilitiesList) {
        this.catalogAbilitiesList = catalogAbilitiesList;
    }
}
