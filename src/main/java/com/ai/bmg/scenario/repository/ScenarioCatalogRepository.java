/*
 * Derived queries over the catalog tree: roots (null parent), non-root catalogs with the newest
 * doneDate first, the children of one parent, and name lookups under the root level or under a
 * given parent.
 */
package com.ai.bmg.scenario.repository;

import com.ai.bmg.scenario.model.ScenarioCatalog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ScenarioCatalogRepository extends JpaRepository<ScenarioCatalog, Long> {

    List<ScenarioCatalog> findByParentCatalogIdIsNullOrderByScenarioCatalogIdAsc();

    List<ScenarioCatalog> findByParentCatalogIdIsNotNullOrderByDoneDateDesc();

    List<ScenarioCatalog> findByParentCatalogIdOrderByScenarioCatalogIdAsc(Long parentCatalogId);

    /**
     * When several roots share a name, the one with the lowest id is returned. Null is returned
     * when none match.
     */
    ScenarioCatalog findFirstByNameAndParentCatalogIdIsNullOrderByScenarioCatalogIdAsc(String name);

    ScenarioCatalog findFirstByNameAndParentCatalogIdOrderByScenarioCatalogIdAsc(String name, Long parentCatalogId);

    List<ScenarioCatalog> findAllByOrderByScenarioCatalogIdAsc();
}
