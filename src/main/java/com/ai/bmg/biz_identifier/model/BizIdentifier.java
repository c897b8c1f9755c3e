/*
 * Maps a business identifier row in bp_biz_identifier: code, name, a description of up to 2000
 * characters, version, the id of its tenant ability, and its extension implementations. The
 * identifier owns that list through a unidirectional one-to-many with a join column. Saving the
 * identifier cascades every operation to the implementations, writes biz_identifier_id on their
 * rows, and deletes rows dropped from the list. The list loads lazily, and setExtsionImplList
 * keeps a Hibernate-managed list in place instead of swapping it.
 */
package com.ai.bmg.biz_identifier.model;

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

import org.hibernate.collection.spi.PersistentCollection;

/**
 * Business identifier of a tenant's ability, holding the extension implementations made for it.
 */
@Entity
@Table(name = "bp_biz_identifier")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class BizIdentifier extends AbstractEntity {

    // IDENTITY means the database assigns the id on insert, so a new identifier has a null id
    // until saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long bizIdentifierId;

    private String code;

    private String name;

    @Column(length = 2000)
    private String description;

    private String version;

    /** the tenant ability (bp_tenant_ability) the identifier belongs to */
    private Long tenantAbilityId;

    /** extension implementations; the identifier writes their biz_identifier_id */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "biz_identifier_id")
    private List<ExtsionImpl> extsionImplList = new ArrayList<>();

    public Long getBizIdentifierId() {
        return bizIdentifierId;
    }

    public void setBizIdentifierId(Long bizIdentifierId) {
        this.bizIdentifierId = bizIdentifierId;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getTenantAbilityId() {
        return tenantAbilityId;
    }

    public void setTenantAbilityId(Long tenantAbilityId) {
        this.tenantAbilityId = tenantAbilityId;
    }

    // Returns the live list, so an implementation added to it is persisted by the cascade when the
    // identifier is saved.
    public List<ExtsionImpl> getExtsionImplList() {
        return extsionImplList;
    }

    // Example: on a loaded identifier, passing a list of two implementations clears the managed
    // list and adds both. On flush, old rows not in the new list are deleted, and the two are
    // linked. Passing null empties the list.
    public void setExtsionImplList(List<ExtsionImpl> extsionImplList) {
        // a loaded list is refilled rather than replaced, so that orphan removal keeps track of it
        if (this.extsionImplList instanceof PersistentCollection && this.extsionImplList != extsionImplList) {
            // Copies the argument before clear, so an argument backed by the managed list is not
            // emptied along with it.
            List<ExtsionImpl> newList = extsionImplList == null ? new ArrayList<>() : new ArrayList<>(extsionImplList);
            this.extsionImplList.clear();
            this.extsionImplList.addAll(newList);
        } else {
            // A new identifier's plain list, or the same list passed back, is simply assigned; on
            // a new identifier, null leaves the field null.
            this.extsionImplList = extsionImplList;
        }
    }
}
