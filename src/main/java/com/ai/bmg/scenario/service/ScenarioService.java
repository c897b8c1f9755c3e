/*
 * Transactional entry points for saving and deleting a Scenario. Because scenarioAbilities
 * cascades with orphan removal, the ability rows are written or removed in the same transaction as
 * their scenario.
 */
package com.ai.bmg.scenario.service;

import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.repository.ScenarioRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ScenarioService {

    @Autowired
    private ScenarioRepository scenarioRepository;

    /**
     * 保存业务场景（连同其能力）
     */
    @Transactional
    public Scenario saveScenario(Scenario scenario) throws Exception {
        return scenarioRepository.save(scenario);
    }

    /**
     * 删除业务场景，场景能力级联删除
     */
    @Transactional
    public void delScenario(Long scenarioId) throws Exception {
        // An unknown id does nothing. The entity is loaded before deleting so the cascade reaches
        // its ability rows.
        scenarioRepository.findById(scenarioId).ifPresent(scenarioRepository::delete);
    }
}
