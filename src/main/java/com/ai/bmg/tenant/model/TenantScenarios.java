/*
 * Maps a tenant's subscription to one scenario as a row of bp_tenant_scenarios. The tenant and
 * scenario are linked only by their id values, with no JPA relationship. The status is stored as
 * its one-character code through StatusConverter.
 */
package com.ai.bmg.tenant.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.AttributeConverter;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A scenario subscribed by a tenant.
 */
@Entity
@Table(name = "bp_tenant_scenarios")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class TenantScenarios extends AbstractEntity {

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
         * An exact equals match against each constant's code. An unmatched or null code returns
         * null.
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

    // Nulls pass through in both directions. A code that no constant carries is read as null.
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

    // Assigned by the database on insert, and null until the entity is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long tenantScenarioId;

    private Long tenantId;

    // A plain id column. The subquery of TenantRepository.findTenantUsedByScenarioId matches on it
    // to find subscribed tenants.
    private Long scenarioId;

    @Convert(converter = StatusConverter.class)
    private Status status;

    public Long getTenantScenarioId() {
        return tenantScenarioId;
    }

    public void setTenantScenarioId(Long tenantScenarioId) {
        this.tenantScenarioId = tenantScenarioId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
