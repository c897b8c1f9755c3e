/*
 * Maps bp_sub_ability, a link row from a parent ability, by abilityId, to an ability it uses as a
 * sub process, by subAbilityId, under its own generated id. The repository looks rows up from
 * either side, parent or child.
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
@Table(name = "bp_sub_ability")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class SubAbility extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long subAbilityRelId;

    // Like AbilityUsedService.abilityId, this field alone writes the ability_id column, so it must
    // hold the parent's id for the row to show up in usedSubAbilityList.
    @Column(name = "ability_id")
    private Long abilityId;

    // A plain id of the used ability with no mapped relation. findBySubAbilityId uses it to find
    // the parents of a given ability.
    private Long subAbilityId;

    public Long getSubAbilityRelId() {
        return subAbilityRelId;
    }

    public void setSubAbilityRelId(Long subAbilityRelId) {
        this.subAbilityRelId = subAbilityRelId;
    }

    public Long getAbilityId() {
        return abilityId;
    }

    public void setAbilityId(Long abilityId) {
        this.abilityId = abilityId;
    }

    public Long getSubAbilityId() {
        return subAbilityId;
    }

    public void setSubAbilityId(Long subAbilityId) {
        this.subAbilityId = subAbilityId;
    }
}
