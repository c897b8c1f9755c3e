/*
 * Lists the ability links of one scenario, in ascending link-id order, through a derived
 * repository query.
 */
package com.ai.bmg.scenario.service;

import com.ai.bmg.scenario.model.ScenarioAbility;
import com.ai.bmg.scenario.repository.ScenarioAbilityRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScenarioAbilityQueryService {

    @Autowired
    private ScenarioAbilityRepository scenarioAbilityRepository;

    public List<ScenarioAbility> findByScenarioId(Long scenarioId) throws Exception {
        return scenarioAbilityRepository.findByScenarioIdOrderByScenarioAbilityIdAsc(scenarioId);
    }
}
