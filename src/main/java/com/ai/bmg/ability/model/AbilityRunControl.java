/*
 * Maps bp_ability_run_control, where each row pairs a tenant, a scenario and a channel, each kept
 * as both a code and a name, with a status and a description. The codes and names are plain copied
 * columns with no mapped relation, so nothing in this entity keeps a name in step with its code
 * when the source record changes. The repository finds rows by the tenant code and scenario code
 * together, by a set of ids, or by data status. The JSON settings on the class let payloads with
 * extra fields, or Hibernate proxies, pass through Jackson.
 */
package com.ai.bmg.ability.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "bp_ability_run_control")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class AbilityRunControl extends AbstractEntity {

    // Assigned by the database on insert; the repository's id lookup matches against this value.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long abilityRunControlId;

    // The lookup by tenant and scenario compares this code by equality; the tenantName next to it
    // plays no part in any query.
    private String tenantCode;

    private String tenantName;

    private String scenarioCode;

    private String scenarioName;

    private String channelCode;

    private String channelName;

    // Unlike Ability's status, this is a free string with no converter or enum, so any value the
    // caller sets is stored and compared as given.
    private String status;

    private String description;

    public Long getAbilityRunControlId() {
        return abilityRunControlId;
    }

    public void setAbilityRunControlId(Long abilityRunControlId) {
        this.abilityRunControlId = abilityRunControlId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getScenarioCode() {
        return scenarioCode;
    }

    public void setScenarioCode(String scenarioCode) {
        this.scenarioCode = scenarioCode;
    }

    public String getScenarioName() {
        return scenarioName;
    }

    public void setScenarioName(String scenarioName) {
        this.scenarioName = scenarioName;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
