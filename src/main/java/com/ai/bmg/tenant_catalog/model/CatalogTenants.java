/*
 * Maps a row of bp_catalog_tenants that links a tenant id to a catalog id and carries its own
 * Status, separate from the inherited dataStatus that the services filter on. The Status enum and
 * its converter store the state as the code "0" or "1". The lazy back reference to the catalog is
 * read-only and hidden from JSON, so the link changes only through tenantCatalogId.
 */
package com.ai.bmg.tenant_catalog.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.AttributeConverter;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Membership of a tenant in a tenant catalog.
 */
@Entity
@Table(name = "bp_catalog_tenants")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class CatalogTenants extends AbstractEntity {

    public enum Status {
        Inactive("0"), Active("1");

        private final String code;

        Status(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Linear scan over the constants; an unknown code, or null, yields null.
         */
        public static Status getByCode(String code) {
            for (Status status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    // Writes Inactive as "0" and Active as "1"; null stays null both ways, and a stored code other
    // than these loads as a null status rather than failing.
    @Converter
    public static class StatusConverter implements AttributeConverter<Status, String> {
        @Override
        public String convertToDatabaseColumn(Status value) {
            return value == null ? null : value.getCode();
        }

        @Override
        public Status convertToEntityAttribute(String code) {
            return code == null ? null : Status.getByCode(code);
        }
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long catalogTenantsId;

    // Writable copy of the join column; setting it is the only way this entity changes which
    // catalog it belongs to.
    private Long tenantCatalogId;

    private Long tenantId;

    @Convert(converter = StatusConverter.class)
    private Status status;

    // Read-only and lazily loaded; skipped by both Jackson and fastjson, so serializing a
    // membership neither loads the catalog nor loops back through the catalog's membership list.
    @JsonIgnore
    @JSONField(serialize = false)
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "tenantCatalogId", insertable = false, updatable = false)
    private TenantCatalog tenantCatalog;

    public Long getCatalogTenantsId() {
        return catalogTenantsId;
    }

    public void setCatalogTenantsId(Long catalogTenantsId) {
        this.catalogTenantsId = catalogTenantsId;
    }

    public Long getTenantCatalogId() {
        return tenantCatalogId;
    }

    public void setTenantCatalogId(Long tenantCatalogId) {
        this.tenantCatalogId = tenantCatalogId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public TenantCatalog getTenantCatalog() {
        return tenantCatalog;
    }

    public void setTenantCatalog(TenantCatalog tenantCatalog) {
        this.tenantCatalog = tenantCatalog;
    }
}
