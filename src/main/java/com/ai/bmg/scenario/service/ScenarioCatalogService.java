/*
 * Wraps the scenario catalog repository in two transactional writes, save and delete, and catches
 * no exceptions from either.
 */
package com.ai.bmg.scenario.service;

import com.ai.bmg.scenario.model.ScenarioCatalog;
import com.ai.bmg.scenario.repository.ScenarioCatalogRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ScenarioCatalogService {

    @Autowired
    private ScenarioCatalogRepository scenarioCatalogRepository;

    @Transactional
    public ScenarioCatalog saveScenarioCatalog(ScenarioCatalog scenarioCatalog) throws Exception {
        return scenarioCatalogRepository.save(scenarioCatalog);
    }

    @Transactional
    public void deleteScenarioCatalog(Long scenarioCatalogId) throws Exception {
        // The id is looked up before deleting, so an id with no stored catalog leaves nothing to
        // delete.
        scenarioCatalogRepository.findById(scenarioCatalogId).ifPresent(scenarioCatalogRepository::delete);
    }
}
