/*
 * Maps one allowed value of a characteristic spec to bp_tenant_char_value_spec; it is written
 * through the parent spec's cascade, which also fills in its link column.
 */
package com.ai.bmg.tenantCharSpec.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "bp_tenant_char_value_spec")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class TenantCharValueSpec extends AbstractEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long tenantCharValueSpecId;

    // Read-only mirror of the join column that the parent's association writes, so setting it has
    // no effect on the stored link; the link is set only when the row is saved from the parent
    // spec's list.
    @Column(insertable = false, updatable = false)
    private Long tenantCharSpecId;

    private String code;

    private String name;

    public Long getTenantCharValueSpecId() {
        return tenantCharValueSpecId;
    }

    public void setTenantCharValueSpecId(Long tenantCharValueSpecId) {
        this.tenantCharValueSpecId = tenantCharValueSpecId;
    }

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
}
