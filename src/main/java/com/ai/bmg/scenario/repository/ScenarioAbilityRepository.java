/*
 * Loads a scenario's ability rows by the read-only scenarioId column, in ascending id order, which
 * is the same order as Scenario.scenarioAbilities.
 */
package com.ai.bmg.scenario.repository;

import com.ai.bmg.scenario.model.ScenarioAbility;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ScenarioAbilityRepository extends JpaRepository<ScenarioAbility, Long> {

    List<ScenarioAbility> findByScenarioIdOrderByScenarioAbilityIdAsc(Long scenarioId);
}
