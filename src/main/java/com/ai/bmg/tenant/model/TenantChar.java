/*
 * Maps one characteristic of a tenant; it is owned by Tenant and in turn owns its chosen values.
 * tenantId is read-only here because Tenant's join column writes it; in the same way, this
 * entity's join column fills each TenantCharValue's tenantCharId. Values load ordered by their
 * sort field, and setTenantCharValueList keeps a loaded list's identity so that orphan removal can
 * delete dropped values.
 */
package com.ai.bmg.tenant.model;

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
 * A characteristic of a tenant (value of a TenantCharSpec): a text value, or a list of chosen values.
 */
@Entity
@Table(name = "bp_tenant_char")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class TenantChar extends AbstractEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long tenantCharId;

    // Filled through Tenant.tenantCharList's join column, so setting it here has no effect on the
    // stored row.
    @Column(insertable = false, updatable = false)
    private Long tenantId;

    private Long tenantCharSpecId;

    private String tenantCharSpecName;

    private String charTextValue;

    // orphanRemoval deletes a value removed from the list at flush, and deleting the
    // characteristic deletes all its values.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "tenantCharId")
    @OrderBy("sort")
    private List<TenantCharValue> tenantCharValueList = new ArrayList<>();

    public Long getTenantCharId() {
        return tenantCharId;
    }

    public void setTenantCharId(Long tenantCharId) {
        this.tenantCharId = tenantCharId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Long getTenantCharSpecId() {
        return tenantCharSpecId;
    }

    public void setTenantCharSpecId(Long tenantCharSpecId) {
        this.tenantCharSpecId = tenantCharSpecId;
    }

    public String getTenantCharSpecName() {
        return tenantCharSpecName;
    }

    public void setTenantCharSpecName(String tenantCharSpecName) {
        this.tenantCharSpecName = tenantCharSpecName;
    }

    public String getCharTextValue() {
        return charTextValue;
    }

    public void setCharTextValue(String charTextValue) {
        this.charTextValue = charTextValue;
    }

    public List<TenantCharValue> getTenantCharValueList() {
        return tenantCharValueList;
    }

    public void setTenantCharValueList(List<TenantCharValue> tenantCharValueList) {
        // Follows the same pattern as Tenant.setTenantCharList: a loaded collection is cleared and
        // refilled instead of replaced, the identity check stops the same list from being cleared
        // before it is copied, and null empties it.
        if (this.tenantCharValueList instanceof org.hibernate.collection.spi.PersistentCollection && this.tenantCharValueList != tenantCharValueList) {
            this.tenantCharValueList.clear();
            if (tenantCharValueList != null) {
                this.tenantCharValueList.addAll(tenantCharValueList);
            }
        } else {
            this.tenantCharValueList = tenantCharValueList;
        }
    }
}
