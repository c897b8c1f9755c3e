/*
 * Maps a characteristic spec to bp_tenant_char_spec, together with the value specs it owns. The
 * value specs live in their own table and are linked only from this side, through the
 * tenantCharSpecId join column. Saving or deleting a spec therefore cascades to them, and dropping
 * one from the list deletes its row. The setter keeps Hibernate's managed list in place, so an
 * incoming list can replace the children of a loaded entity.
 */
package com.ai.bmg.tenantCharSpec.model;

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
 * Specification of a tenant characteristic; type 1: free text, type 2: chosen among its value specs.
 */
@Entity
@Table(name = "bp_tenant_char_spec")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class TenantCharSpec extends AbstractEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long tenantCharSpecId;

    private String code;

    private String name;

    private String type;

    // Loaded on first access, in ascending value-spec id order; with orphanRemoval, removing an
    // element from this list deletes that value-spec row at flush.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "tenantCharSpecId")
    @OrderBy("tenantCharValueSpecId")
    private List<TenantCharValueSpec> tenantCharValueSpecs = new ArrayList<>();

    public Long getTenantCharSpecId() {
        return tenantCharSpecId;
    }

    public void setTenantCharSpecId(Long tenantCharSpecId) {
        this.tenantCharSpecId = tenantCharSpecId;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<TenantCharValueSpec> getTenantCharValueSpecs() {
        return tenantCharValueSpecs;
    }

    public void setTenantCharValueSpecs(List<TenantCharValueSpec> tenantCharValueSpecs) {
        // On a loaded entity the list is a Hibernate-managed collection, and replacing that
        // reference on an orphanRemoval association makes Hibernate fail at flush, so the contents
        // are swapped in place instead. The same-instance check matters because clear would also
        // empty the argument before addAll copies it. A null argument just empties the managed
        // list, while on a new entity it is stored as null.
        if (this.tenantCharValueSpecs instanceof org.hibernate.collection.spi.PersistentCollection && this.tenantCharValueSpecs != tenantCharValueSpecs) {
            this.tenantCharValueSpecs.clear();
            if (tenantCharValueSpecs != null) {
                this.tenantCharValueSpecs.addAll(tenantCharValueSpecs);
            }
        } else {
            this.tenantCharValueSpecs = tenantCharValueSpecs;
        }
    }
}
