/*
 * Maps one row of bp_catalog_scenarios, which links a scenario catalog to a scenario by their two
 * ids and carries an Active/Inactive status stored as an integer. StatusConverter moves the status
 * through the column, and Status.getByCode resolves stored codes. The prePersist hook fills
 * creation values only where they are still unset, so values set before the first save are kept.
 * ScenarioCatalog reads these rows through its catalogScenarios list, joined on the same
 * scenario_catalog_id column.
 */
package com.ai.bmg.scenario.model;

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
import javax.persistence.PrePersist;
import javax.persistence.Table;

/**
 * 场景分类与业务场景的关联
 */
@Entity
@Table(name = "bp_catalog_scenarios")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class CatalogScenarios extends AbstractEntity {

    public enum Status {
        Inactive(0), Active(1);

        private final Integer code;

        Status(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }

        /**
         * Scans the constants in declaration order and compares with equals, so boxed Integers
         * match by value. A null code or an unknown code such as 5 yields null rather than an
         * exception.
         */
        public static Status getByCode(Integer code) {
            if (code == null) {
                return null;
            }
            for (Status status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    // Writes the enum's code (Active becomes 1) and reads it back through getByCode, so a null
    // status is stored as null and an unknown stored code loads as a null status.
    @Converter
    public static class StatusConverter implements AttributeConverter<Status, Integer> {
        @Override
        public Integer convertToDatabaseColumn(Status attribute) {
            return attribute == null ? null : attribute.getCode();
        }

        @Override
        public Status convertToEntityAttribute(Integer dbData) {
            return Status.getByCode(dbData);
        }
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long catalogScenariosId;

    // ScenarioCatalog.catalogScenarios joins on this same column name, so renaming it here breaks
    // that collection.
    @Column(name = "scenario_catalog_id")
    private Long scenarioCatalogId;

    private Long scenarioId;

    @Convert(converter = StatusConverter.class)
    private Status status;

    // Runs only before the first insert. One Date instance feeds both timestamps, so a new row has
    // equal createDate and doneDate. The "1" data status is the value the native count queries
    // treat as live. A new link defaults to Active, whereas a new Scenario defaults to Inactive.
    @PrePersist
    protected void prePersist() {
        java.util.Date now = new java.util.Date();
        if (getCreateDate() == null) {
            setCreateDate(now);
        }
        if (getDoneDate() == null) {
            setDoneDate(now);
        }
        if (getDataStatus() == null) {
            setDataStatus("1");
        }
        if (status == null) {
            status = Status.Active;
        }
    }

    public Long getCatalogScenariosId() {
        return catalogScenariosId;
    }

    public void setCatalogScenariosId(Long catalogScenariosId) {
        this.catalogScenariosId = catalogScenariosId;
    }

    public Long getScenarioCatalogId() {
        return scenarioCatalogId;
    }

    public void setScenarioCatalogId(Long scenarioCatalogId) {
        this.scenarioCatalogId = scenarioCatalogId;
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
