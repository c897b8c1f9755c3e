/*
 * Maps bp_ability_used_service, a link row that records that an ability uses a domain service,
 * together with an activity code. Rows are saved through the cascade from Ability's
 * abilityUsedServiceList or on their own through the repository. The query service looks them up
 * by domain service id to find the abilities that depend on that service.
 */
package com.ai.bmg.ability.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "bp_ability_used_service")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class AbilityUsedService extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long abilityUsedServiceId;

    // Because Ability's join column is marked not insertable and not updatable, this field is what
    // writes ability_id. A row saved with it null is stored but never loads into any ability's
    // list.
    @Column(name = "ability_id")
    private Long abilityId;

    // A plain id with no mapped relation, so deleting the domain service does not touch these rows
    // through JPA.
    private Long domainServiceId;

    private String activityCode;

    public Long getAbilityUsedServiceId() {
        return abilityUsedServiceId;
    }

    public void setAbilityUsedServiceId(Long abilityUsedServiceId) {
        this.abilityUsedServiceId = abilityUsedServiceId;
    }

    public Long getAbilityId() {
        return abilityId;
    }

    public void setAbilityId(Long abilityId) {
        this.abilityId = abilityId;
    }

    public Long getDomainServiceId() {
        return domainServiceId;
    }

    public void setDomainServiceId(Long domainServiceId) {
        this.domainServiceId = domainServiceId;
    }

    public String getActivityCode() {
        return activityCode;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }
}
