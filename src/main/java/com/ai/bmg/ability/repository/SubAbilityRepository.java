/*
 * Spring Data derives the link-row lookups for both directions: the sub abilities of a parent, or
 * the parents of a sub ability.
 */
package com.ai.bmg.ability.repository;

import com.ai.bmg.ability.model.SubAbility;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SubAbilityRepository extends JpaRepository<SubAbility, Long> {

    List<SubAbility> findByAbilityId(Long abilityId);

    List<SubAbility> findBySubAbilityId(Long subAbilityId);
}
