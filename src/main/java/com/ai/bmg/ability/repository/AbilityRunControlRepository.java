/*
 * Spring Data derives these lookups from the method names: by data status, by a collection of ids,
 * and by tenant code and scenario code matched together by equality.
 */
package com.ai.bmg.ability.repository;

import com.ai.bmg.ability.model.AbilityRunControl;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AbilityRunControlRepository extends JpaRepository<AbilityRunControl, Long> {

    List<AbilityRunControl> findByDataStatus(String dataStatus);

    List<AbilityRunControl> findByAbilityRunControlIdIn(Collection<Long> ids);

    List<AbilityRunControl> findByTenantCodeAndScenarioCode(String tenantCode, String scenarioCode);
}
