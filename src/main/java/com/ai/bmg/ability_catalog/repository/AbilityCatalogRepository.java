/*
 * Spring Data JPA repository for catalogs, whose query methods are derived from their names. Each
 * returns a list sorted by ascending abilityCatalogId, so a caller that takes the first element
 * gets the match with the lowest id.
 */
package com.ai.bmg.ability_catalog.repository;

import com.ai.bmg.ability_catalog.model.AbilityCatalog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AbilityCatalogRepository extends JpaRepository<AbilityCatalog, Long> {

    List<AbilityCatalog> findAllByOrderByAbilityCatalogId();

    List<AbilityCatalog> findByDataStatusOrderByAbilityCatalogId(String dataStatus);

    /**
     * The argument is used as the whole LIKE pattern and no wildcards are added, so callers must
     * supply % themselves.
     */
    List<AbilityCatalog> findByNameLikeOrderByAbilityCatalogId(String name);

    List<AbilityCatalog> findByNameAndParentCatalogIdOrderByAbilityCatalogId(String name, Long parentCatalogId);

    List<AbilityCatalog> findByNameAndParentCatalogIdIsNullOrderByAbilityCatalogId(String name);

    List<AbilityCatalog> findByParentCatalogIdIsNullOrderByAbilityCatalogId();

    List<AbilityCatalog> findByParentCatalogIdIsNotNullOrderByAbilityCatalogId();

    List<AbilityCatalog> findByParentCatalogIdOrderByAbilityCatalogId(Long parentCatalogId);

    /**
     * Fetches the direct children of several parents in one query. The query service uses it to
     * walk the tree one level at a time.
     */
    List<AbilityCatalog> findByParentCatalogIdInOrderByAbilityCatalogId(List<Long> parentCatalogIds);
}
