/*
 * Maps one chosen value of a TenantChar, naming the value spec by both id and name and carrying a
 * sort position. Its parent link tenantCharId is read-only here: the owning TenantChar's join
 * column writes it, and that list's @OrderBy reads sort.
 */
package com.ai.bmg.tenant.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "bp_tenant_char_value")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class TenantCharValue extends AbstractEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long tenantCharValueId;

    // Setting this field changes nothing in the database; add the value to its TenantChar's list
    // instead.
    @Column(insertable = false, updatable = false)
    private Long tenantCharId;

    private Long tenantCharValueSpecId;

    private String tenantCharValueSpecName;

    // A characteristic's values load in ascending sort order, so sorts 3, 1, 2 come back as 1, 2,
    // 3.
    private Integer sort;

    public Long getTenantCharValueId() {
        return tenantCharValueId;
    }

    public void setTenantCharValueId(Long tenantCharValueId) {
        this.tenantCharValueId = tenantCharValueId;
    }

    public Long getTenantCharId() {
        return tenantCharId;
    }

    public void setTenantCharId(Long tenantCharId) {
        this.tenantCharId = tenantCharId;
    }

    public Long getTenantCharValueSpecId() {
        return tenantCharValueSpecId;
    }

    public void setTenantCharValueSpecId(Long tenantCharValueSpecId) {
        this.tenantCharValueSpecId = tenantCharValueSpecId;
    }

    public String getTenantCharValueSpecName() {
        return tenantCharValueSpecName;
    }

    public void setTenantCharValueSpecName(String tenantCharValueSpecName) {
        this.tenantCharValueSpecName = tenantCharValueSpecName;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
}
