/*
 * Read-only lookups of scenario-to-catalog links, each passing straight to a derived repository
 * query ordered by ascending link id.
 */
package com.ai.bmg.scenario.service;

import com.ai.bmg.scenario.model.CatalogScenarios;
import com.ai.bmg.scenario.repository.CatalogScenariosRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CatalogScenariosQueryService {

    @Autowired
    private CatalogScenariosRepository catalogScenariosRepository;

    public List<CatalogScenarios> findAll() throws Exception {
        return catalogScenariosRepository.findAllByOrderByCatalogScenariosIdAsc();
    }

    public List<CatalogScenarios> findByScenarioCatalogId(Long scenarioCatalogId) throws Exception {
        return catalogScenariosRepository.findByScenarioCatalogIdOrderByCatalogScenariosIdAsc(scenarioCatalogId);
    }

    /**
     * 场景所属分类的关联（一个场景属于一个分类），无则 null
     */
    public CatalogScenarios findByScenarioId(Long scenarioId) throws Exception {
        // Only the first link by ascending id is returned, so when several links exist the
        // earliest one wins; no link gives null.
        List<CatalogScenarios> list = catalogScenariosRepository.findByScenarioIdOrderByCatalogScenariosIdAsc(scenarioId);
        return list.isEmpty() ? null : list.get(0);
    }

    public CatalogScenarios findByScenarioIdAndDataStatus(Long scenarioId, String dataStatus) throws Exception {
        // Also filters on data status and returns the first match by ascending link id.
        return catalogScenariosRepository.findFirstByScenarioIdAndDataStatusOrderByCatalogScenariosIdAsc(scenarioId, dataStatus);
    }
}
