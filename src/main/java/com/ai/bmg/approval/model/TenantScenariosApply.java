/*
 * Persists a tenant's application to subscribe a scenario in bp_tenant_scenarios_apply: a
 * generated id, the tenant and scenario ids, a description of up to 4000 characters, and a status.
 * The status is the enum STATUS in memory and its one-character code in the column.
 * STATUSConverter maps between the two on every write and load, and uses getByCode for the reverse
 * lookup. Jackson ignores unknown JSON properties and the Hibernate proxy fields when binding or
 * writing this entity.
 */
package com.ai.bmg.approval.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.AttributeConverter;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A tenant's request to subscribe a scenario.
 */
@Entity
@Table(name = "bp_tenant_scenarios_apply")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class TenantScenariosApply extends AbstractEntity {

    // Each constant carries the code stored in the column, so renaming or reordering the constants
    // does not change stored data, but changing a code does.
    public enum STATUS {
        UnApproved("0"), Active("1"), InActive("2");

        private final String code;

        STATUS(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Scans the constants in order. A null or unmatched code such as "9" returns null rather
         * than throwing, because equals against null is false.
         */
        public static STATUS getByCode(String code) {
            for (STATUS status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    @Converter
    public static class STATUSConverter implements AttributeConverter<STATUS, String> {
        @Override
        public String convertToDatabaseColumn(STATUS value) {
            // A null status is stored as SQL NULL; Active, for example, is written as "1".
            return value == null ? null : value.getCode();
        }

        @Override
        public STATUS convertToEntityAttribute(String code) {
            // A column code that matches no constant loads as a null status, just like a NULL
            // column.
            return code == null ? null : STATUS.getByCode(code);
        }
    }

    // IDENTITY means the database assigns applyId on insert, so a new object has a null id until
    // it is saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long applyId;

    private Long tenantId;

    private Long scenarioId;

    @Column(length = 4000)
    private String applyDesc;

    // Stored through STATUSConverter as "0", "1" or "2", not as the enum name or ordinal.
    @Convert(converter = STATUSConverter.class)
    private STATUS status;

    public Long getApplyId() {
        return applyId;
    }

    public void setApplyId(Long applyId) {
        this.applyId = applyId;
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

    public String getApplyDesc() {
        return applyDesc;
    }

    public void setApplyDesc(String applyDesc) {
        this.applyDesc = applyDesc;
    }

    public STATUS getStatus() {
        return status;
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }
}
