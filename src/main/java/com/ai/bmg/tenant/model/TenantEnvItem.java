/*
 * Maps one configuration item of a tenant environment to a row of bp_tenant_env_item. Items form a
 * tree: each item owns its children through their parentTenantEnvItemId column, and the
 * one-to-many joins of TenantEnv and of the parent item fill both foreign keys. Both foreign-key
 * fields are therefore read-only here. The status is stored as its one-character code through
 * StatusConverter, and the value text goes to the item_value column.
 */
package com.ai.bmg.tenant.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.AttributeConverter;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

@Entity
@Table(name = "bp_tenant_env_item")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class TenantEnvItem extends AbstractEntity {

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
         * An exact equals match over both constants. An unknown code or null gives null, not an
         * exception.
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

    // Null is kept in both directions. A stored code that no constant has is read back as null.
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
    private Long tenantEnvItemId;

    // Not insertable or updatable, so this setter never changes the stored row. The column is
    // written only through the item list of TenantEnv.
    @Column(insertable = false, updatable = false)
    private Long tenantEnvId;

    // Read-only like tenantEnvId. The parent item's children list writes this column.
    @Column(insertable = false, updatable = false)
    private Long parentTenantEnvItemId;

    private Long envSpecId;

    private String envSpecName;

    // The length only shapes generated DDL. The limit actually enforced is the one of the existing
    // column.
    @Column(name = "item_value", length = 4000)
    private String value;

    @Convert(converter = StatusConverter.class)
    private Status status;

    // A self-referencing one-to-many. With cascade ALL and orphanRemoval, the whole subtree is
    // saved and deleted with its root. Dropping a child deletes it, and through the cascade its
    // own children too.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "parentTenantEnvItemId")
    @OrderBy("tenantEnvItemId")
    private List<TenantEnvItem> children = new ArrayList<>();

    public Long getTenantEnvItemId() {
        return tenantEnvItemId;
    }

    public void setTenantEnvItemId(Long tenantEnvItemId) {
        this.tenantEnvItemId = tenantEnvItemId;
    }

    public Long getTenantEnvId() {
        return tenantEnvId;
    }

    public void setTenantEnvId(Long tenantEnvId) {
        this.tenantEnvId = tenantEnvId;
    }

    public Long getParentTenantEnvItemId() {
        return parentTenantEnvItemId;
    }

    public void setParentTenantEnvItemId(Long parentTenantEnvItemId) {
        this.parentTenantEnvItemId = parentTenantEnvItemId;
    }

    public Long getEnvSpecId() {
        return envSpecId;
    }

    public void setEnvSpecId(Long envSpecId) {
        this.envSpecId = envSpecId;
    }

    public String getEnvSpecName() {
        return envSpecName;
    }

    public void setEnvSpecName(String envSpecName) {
        this.envSpecName = envSpecName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public List<TenantEnvItem> getChildren() {
        return children;
    }

    // Swaps the contents in place once Hibernate has loaded the collection, because orphanRemoval
    // forbids replacing it. Null then empties the list and the same list is a no-op; otherwise the
    // field is replaced.
    public void setChildren(List<TenantEnvItem> children) {
        if (this.children instanceof org.hibernate.collection.spi.PersistentCollection && this.children != children) {
            this.children.clear();
            if (children != null) {
                this.children.addAll(children);
            }
        } else {
            this.children = children;
        }
    }
}
