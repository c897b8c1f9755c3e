/*
 * Maps a tenant's environment to a row of bp_tenant_env and owns the TenantEnvItem rows joined to
 * it by their tenantEnvId column. Saving or removing the environment cascades to those items, and
 * an item dropped from the list is deleted as an orphan when the session flushes. The status is
 * stored as the one-character code of its enum: JPA calls StatusConverter on each write and read
 * of that column. The item list is loaded lazily and ordered by tenantEnvItemId.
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

/**
 * An environment of a tenant; its items (top level) hang on tenant_env_id, nested items on their parent item.
 */
@Entity
@Table(name = "bp_tenant_env")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class TenantEnv extends AbstractEntity {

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
         * Scans both constants with equals, so the match is exact: "1" gives Active, while " 1",
         * an unknown code or null give null rather than an exception.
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

    // Null passes through in both directions. A stored code that matches no constant is also read
    // as null, so such a row loads with no status.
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

    // The database assigns the id on insert, so it stays null on a new instance until it is
    // persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long tenantEnvId;

    private Long tenantId;

    private String code;

    private String name;

    private String description;

    @Convert(converter = StatusConverter.class)
    private Status status;

    // The JoinColumn puts the foreign key on this side, so the provider writes each item's
    // tenantEnvId from this list; TenantEnvItem's own field is read-only.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "tenantEnvId")
    @OrderBy("tenantEnvItemId")
    private List<TenantEnvItem> tenantEnvItemList = new ArrayList<>();

    public Long getTenantEnvId() {
        return tenantEnvId;
    }

    public void setTenantEnvId(Long tenantEnvId) {
        this.tenantEnvId = tenantEnvId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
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

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public List<TenantEnvItem> getTenantEnvItemList() {
        return tenantEnvItemList;
    }

    // Hibernate rejects replacing a collection mapped with orphanRemoval once it is loaded as a
    // PersistentCollection, so its contents are swapped in place. In that case null empties the
    // list and passing the same list changes nothing. Before loading, the field is simply
    // replaced.
    public void setTenantEnvItemList(List<TenantEnvItem> tenantEnvItemList) {
        if (this.tenantEnvItemList instanceof org.hibernate.collection.spi.PersistentCollection && this.tenantEnvItemList != tenantEnvItemList) {
            this.tenantEnvItemList.clear();
            if (tenantEnvItemList != null) {
                this.tenantEnvItemList.addAll(tenantEnvItemList);
            }
        } else {
            this.tenantEnvItemList = tenantEnvItemList;
        }
    }
}
