/*
 * Spring Data JPA repository for catalog-ability links, with query methods derived from their
 * names.
 */
package com.ai.bmg.ability_catalog.repository;

import com.ai.bmg.ability_catalog.model.CatalogAbilities;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CatalogAbilitiesRepository extends JpaRepository<CatalogAbilities, Long> {

    /**
     * Sorted by descending id so the most recently inserted match comes first. The query service
     * returns only that one.
     */
    List<CatalogAbilities> findByAbilityIdAndDataStatusOrderByCatalogAbilitiesIdDesc(Long abilityId, String dataStatus);

    List<CatalogAbilities> findByAbilityIdIn(Collection<Long> abilityIds);

    List<CatalogAbilities> findByAbilityCatalogId(Long abilityCatalogId);

    List<CatalogAbilities> findByAbilityCatalogIdInAndDataStatus(Collection<Long> abilityCatalogIds, String dataStatus);

    List<CatalogAbilities> findByDataStatus(String dataStatus);
}
