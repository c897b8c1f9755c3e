/*
 * Maps bp_scenario_ability: one ability entry of a scenario, holding the ability id and code and
 * the scenario's code. The scenario_id column is written only through Scenario.scenarioAbilities.
 * Here it is mapped read-only, so setScenarioId changes the in-memory value and nothing in the
 * database. prePersist fills the timestamps and data status where they are unset.
 */
package com.ai.bmg.scenario.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;

/**
 * 场景包含的能力；scenario_id 由 Scenario.scenarioAbilities 维护
 */
@Entity
@Table(name = "bp_scenario_ability")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class ScenarioAbility extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long scenarioAbilityId;

    // insertable and updatable are false so that only one mapping writes scenario_id, namely
    // Scenario's join column. The value seen here is whatever was read from the row.
    @Column(name = "scenario_id", insertable = false, updatable = false)
    private Long scenarioId;

    // Stored separately from Scenario.code, and nothing in this class keeps the two in step.
    private String scenarioCode;

    private Long abilityId;

    private String abilityCode;

    // This entity has no status field, so only the audit values get defaults.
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
    }

    public Long getScenarioAbilityId() {
        return scenarioAbilityId;
    }

    public void setScenarioAbilityId(Long scenarioAbilityId) {
        this.scenarioAbilityId = scenarioAbilityId;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
    }

    public String getScenarioCode() {
        return scenarioCode;
    }

    public void setScenarioCode(String scenarioCode) {
        this.scenarioCode = scenarioCode;
    }

    public Long getAbilityId() {
        return abilityId;
    }

    public void setAbilityId(Long abilityId) {
        this.abilityId = abilityId;
    }

    public String getAbilityCode() {
        return abilityCode;
    }

    public void setAbilityCode(String abilityCode) {
        this.abilityCode = abilityCode;
    }
}
