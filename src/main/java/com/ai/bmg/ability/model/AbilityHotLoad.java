/*
 * Maps bp_ability_hot_load, where each row stores a block of run code for an ability class along
 * with the ability code, the class name and a version. Several rows may share a class name.
 * AbilityHotLoadService treats the one with the highest id as current and lists the rows with the
 * valid data status in id order.
 */
package com.ai.bmg.ability.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "bp_ability_hot_load")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class AbilityHotLoad extends AbstractEntity {

    // Because the database assigns this id in increasing order, it decides which row for a class
    // name counts as the latest.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long abilityHotLoadId;

    private String abilityCode;

    private String abilityClassName;

    // The run code is stored as longtext, so a large source block fits in one row.
    @Lob
    @Column(columnDefinition = "longtext")
    private String runCode;

    private String version;

    public Long getAbilityHotLoadId() {
        return abilityHotLoadId;
    }

    public void setAbilityHotLoadId(Long abilityHotLoadId) {
        this.abilityHotLoadId = abilityHotLoadId;
    }

    public String getAbilityCode() {
        return abilityCode;
    }

    public void setAbilityCode(String abilityCode) {
        this.abilityCode = abilityCode;
    }

    public String getAbilityClassName() {
        return abilityClassName;
    }

    public void setAbilityClassName(String abilityClassName) {
        this.abilityClassName = abilityClassName;
    }

    public String getRunCode() {
        return runCode;
    }

    public void setRunCode(String runCode) {
        this.runCode = runCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
