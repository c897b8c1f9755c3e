/*
 * Writes scenario-to-catalog links: it saves one link, or removes every link of a scenario within
 * one transaction.
 */
package com.ai.bmg.scenario.service;

import com.ai.bmg.scenario.model.CatalogScenarios;
import com.ai.bmg.scenario.repository.CatalogScenariosRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CatalogScenariosService {

    @Autowired
    private CatalogScenariosRepository catalogScenariosRepository;

    @Transactional
    public CatalogScenarios saveCatalogScenarios(CatalogScenarios catalogScenarios) throws Exception {
        return catalogScenariosRepository.save(catalogScenarios);
    }

    /**
     * 删除业务场景与分类的关联
     */
    @Transactional
    public void deleteCatalogScenariosByScenarioId(Long scenarioId) throws Exception {
        // All links of the scenario are loaded and deleted together, so a scenario in several
        // catalogs loses every one of them. Nothing is deleted when there are none.
        List<CatalogScenarios> list = catalogScenariosRepository.findByScenarioIdOrderByCatalogScenariosIdAsc(scenarioId);
        if (!list.isEmpty()) {
            catalogScenariosRepository.deleteAll(list);
        }
    }
}
