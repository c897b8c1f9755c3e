/*
 * Maps a tenant's use of an ability in a scenario, with a status, a decision document and a lazy
 * list of business identifiers. tenantId, abilityId and scenarioId are plain columns; Tenant's
 * ability list reads rows by this tenantId but never writes it. Status goes through
 * StatusConverter as an Integer code, so the column holds 0, 1 or 2.
 */
package com.ai.bmg.tenant.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.AttributeConverter;
import javax.persistence.CascadeType;
import javax.persistence.ConstraintMode;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "bp_tenant_ability")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class TenantAbility extends AbstractEntity {

    public enum Status {
        Inactive(0), Active(1), Release(2);

        private final Integer code;

        Status(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }

        /**
         * Compares with equals, so Integer codes match by value even outside the small-integer
         * cache; a null or unknown code gives null.
         */
        public static Status getByCode(Integer code) {
            for (Status status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    @Converter
    public static class StatusConverter implements AttributeConverter<Status, Integer> {
        @Override
        public Integer convertToDatabaseColumn(Status status) {
            return status == null ? null : status.getCode();
        }

        @Override
        public Status convertToEntityAttribute(Integer code) {
            // A stored code such as 3 loads as a null status instead of failing.
            return code == null ? null : Status.getByCode(code);
        }
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long tenantAbilityId;

    // This entity writes this column itself, because Tenant's join column on the same name is
    // read-only; if it is not set before saving, the row is stored with no tenant.
    private Long tenantId;

    private Long abilityId;

    private Long scenarioId;

    @Convert(converter = StatusConverter.class)
    private Status status;

    /** decision table (DMN xml) of the tenant's ability */
    @Lob
    @Column(columnDefinition = "longtext")
    private String decisionContent;

    /**
     * business identifiers; each BizIdentifier writes its own tenant_ability_id (the join column is named by its
     * logical name, tenantAbilityId, so that it is the same column as BizIdentifier.tenantAbilityId)
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = false, fetch = FetchType.LAZY)
    @JoinColumn(name = "tenantAbilityId", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private List<BizIdentifier> bizIdentifierList = new ArrayList<>();

    public Long getTenantAbilityId() {
        return tenantAbilityId;
    }

    public void setTenantAbilityId(Long tenantAbilityId) {
        this.tenantAbilityId = tenantAbilityId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public Long getAbilityId() {
        return abilityId;
    }

    public void setAbilityId(Long abilityId) {
        this.abilityId = abilityId;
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

    public String getDecisionContent() {
        return decisionContent;
    }

    public void setDecisionContent(String decisionContent) {
        this.decisionContent = decisionContent;
    }

    public List<BizIdentifier> getBizIdentifierList() {
        return bizIdentifierList;
    }

    public void setBizIdentifierList(List<BizIdentifier> bizIdentifierList) {
        // A plain reference swap; without orphan removal, Hibernate does not require the loaded
        // collection to be kept.
        this.bizIdentifierList = bizIdentifierList;
    }
}
