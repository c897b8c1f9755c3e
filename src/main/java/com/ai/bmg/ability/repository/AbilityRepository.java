/*
 * Spring Data builds every query here from the method name. The filters on dataStatus and doneDate
 * refer to properties Ability inherits, and the status parameters are Ability.Status values that
 * StatusConverter turns into codes.
 */
package com.ai.bmg.ability.repository;

import com.ai.bmg.ability.model.Ability;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AbilityRepository extends JpaRepository<Ability, Long> {

    List<Ability> findByCodeOrderByAbilityIdDesc(String code);

    List<Ability> findByCodeIn(Collection<String> codes);

    List<Ability> findByAbilityIdIn(Collection<Long> abilityIds);

    List<Ability> findByDataStatus(String dataStatus);

    List<Ability> findByDataStatusAndStatus(String dataStatus, Ability.Status status);

    /**
     * Between includes both ends, so changes made exactly at start or at end are returned.
     */
    List<Ability> findByDataStatusAndStatusAndDoneDateBetween(String dataStatus, Ability.Status status, Date start, Date end);

    List<Ability> findByStatusAndDataStatusOrderByDoneDateDesc(Ability.Status status, String dataStatus);
}
