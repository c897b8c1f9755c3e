/*
 * Maps bp_scenario_catalog, a tree of catalogs where each row points to its parent through
 * parentCatalogId, and a root has null there. Both lists are lazy, read-only views over columns
 * written elsewhere: children over parent_catalog_id, which is written by parentCatalogId, and
 * catalogScenarios over scenario_catalog_id, which is written by CatalogScenarios. Editing either
 * list changes nothing in the database. To move a catalog, set parentCatalogId. To link a
 * scenario, save a CatalogScenarios row.
 */
package com.ai.bmg.scenario.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.PrePersist;
import javax.persistence.Table;

/**
 * 业务场景分类（树：parentCatalogId 指向父分类，children 为子分类）
 */
@Entity
@Table(name = "bp_scenario_catalog")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class ScenarioCatalog extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long scenarioCatalogId;

    private String code;

    private String name;

    // The only writable mapping of parent_catalog_id. The children collection reads the same
    // column.
    @Column(name = "parent_catalog_id")
    private Long parentCatalogId;

    // NO_CONSTRAINT stops schema generation from emitting a foreign key, so a parent id that
    // points at no row is not rejected. Children are serialized, so serializing a catalog walks
    // down its whole subtree through lazy loads.
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(name = "parent_catalog_id", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @OrderBy("scenarioCatalogId")
    private List<ScenarioCatalog> children = new ArrayList<>();

    // JsonIgnore (Jackson) and JSONField(serialize = false) (fastjson) both skip this list, so
    // neither serializer loads or outputs the scenario links.
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(name = "scenario_catalog_id", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @OrderBy("catalogScenariosId")
    @JsonIgnore
    @JSONField(serialize = false)
    private List<CatalogScenarios> catalogScenarios = new ArrayList<>();

    @PrePersist
    protected void prePersist() {
        java.util.Date now = new java.util.Date();
        if (getCreateDate() == null) {
            setCreateDate(now);
        }
        if (getDoneDate() == null) {
            setDoneDate(now);
        }
        if (getDataStatus() == null) {
            setDataStatus("1");
        }
    }

    public Long getScenarioCatalogId() {
        return scenarioCatalogId;
    }

    public void setScenarioCatalogId(Long scenarioCatalogId) {
        this.scenarioCatalogId = scenarioCatalogId;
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

    public List<ScenarioCatalog> getChildren() {
        return children;
    }

    // Replaces the Java list only. Because the join column is neither insertable nor updatable,
    // the database tree is unaffected.
    public void setChildren(List<ScenarioCatalog> children) {
        this.children = children;
    }

    public List<CatalogScenarios> getCatalogScenarios() {
        return catalogScenarios;
    }

    public void setCatalogScenarios(List<CatalogScenarios> catalogScenarios) {
        this.catalogScenarios = catalogScenarios;
    }
}
