/*
 * Spring Data derives both queries from the method names: rows for a class name with the newest id
 * first, and rows of one data status in ascending id order, which the hot-load service uses for
 * the valid blocks.
 */
package com.ai.bmg.ability.repository;

import com.ai.bmg.ability.model.AbilityHotLoad;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AbilityHotLoadRepository extends JpaRepository<AbilityHotLoad, Long> {

    List<AbilityHotLoad> findByAbilityClassNameOrderByAbilityHotLoadIdDesc(String abilityClassName);

    List<AbilityHotLoad> findByDataStatusOrderByAbilityHotLoadId(String dataStatus);
}
