/*
 * Maps a tenant in bp_tenant with two lazy child lists that are managed differently. Abilities are
 * read-only from this side: each TenantAbility writes its own tenantId, and removing one from the
 * list deletes nothing. Characteristics are owned: the tenant's join column fills
 * TenantChar.tenantId, and orphan removal deletes any characteristic dropped from the list, which
 * is why setTenantCharList edits the loaded collection rather than replacing it. Status is stored
 * through StatusConverter as its one-character code.
 */
package com.ai.bmg.tenant.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.AttributeConverter;
import javax.persistence.CascadeType;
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
@Table(name = "bp_tenant")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class Tenant extends AbstractEntity {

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
         * Linear lookup; a null or unknown code such as "2" gives null rather than an exception.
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

    @Converter
    public static class StatusConverter implements AttributeConverter<Status, String> {
        @Override
        public String convertToDatabaseColumn(Status status) {
            // Writes Active as "1" and Inactive as "0"; a null status stays null.
            return status == null ? null : status.getCode();
        }

        @Override
        public Status convertToEntityAttribute(String code) {
            // A column value with no matching code loads as a null status.
            return code == null ? null : Status.getByCode(code);
        }
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long tenantId;

    private String code;

    private String name;

    private String description;

    @Convert(converter = StatusConverter.class)
    private Status status;

    /** the tenant's abilities; each TenantAbility writes its own tenant_id */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = false, fetch = FetchType.LAZY)
    @JoinColumn(name = "tenantId", insertable = false, updatable = false)
    @OrderBy("tenantAbilityId")
    private List<TenantAbility> tenantAbilityList = new ArrayList<>();

    /** characteristics, owned by the tenant (replaced as a whole on edit) */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "tenantId")
    @OrderBy("tenantCharId")
    private List<TenantChar> tenantCharList = new ArrayList<>();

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

    public List<TenantAbility> getTenantAbilityList() {
        return tenantAbilityList;
    }

    public void setTenantAbilityList(List<TenantAbility> tenantAbilityList) {
        this.tenantAbilityList = tenantAbilityList;
    }

    public List<TenantChar> getTenantCharList() {
        return tenantCharList;
    }

    public void setTenantCharList(List<TenantChar> tenantCharList) {
        // Once Hibernate has loaded the list, replacing the reference would orphan its managed
        // collection, which Hibernate rejects when orphanRemoval is on. So the loaded list is
        // cleared and refilled, and any characteristic left out is deleted at flush. The identity
        // check matters because passing the same list back would otherwise clear it and then copy
        // from the now empty list.
        if (this.tenantCharList instanceof org.hibernate.collection.spi.PersistentCollection && this.tenantCharList != tenantCharList) {
            this.tenantCharList.clear();
            // A null argument on a loaded tenant therefore removes every characteristic.
            if (tenantCharList != null) {
                this.tenantCharList.addAll(tenantCharList);
            }
        } else {
            // For a list that Hibernate has not yet wrapped, such as on a new tenant, the
            // reference is simply set.
            this.tenantCharList = tenantCharList;
        }
    }
}
