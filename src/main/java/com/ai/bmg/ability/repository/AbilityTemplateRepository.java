/*
 * Spring Data derives the template lookups from the method names. The code and exact-name lookups
 * return the newest id first, and the name pattern lookup returns rows in ascending id order.
 */
package com.ai.bmg.ability.repository;

import com.ai.bmg.ability.model.AbilityTemplate;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AbilityTemplateRepository extends JpaRepository<AbilityTemplate, Long> {

    List<AbilityTemplate> findByCodeOrderByAbilityTemplateIdDesc(String code);

    List<AbilityTemplate> findByNameOrderByAbilityTemplateIdDesc(String name);

    /**
     * Like passes the argument through unchanged, so the caller must supply the % wildcards.
     */
    List<AbilityTemplate> findByNameLikeOrderByAbilityTemplateId(String name);
}
