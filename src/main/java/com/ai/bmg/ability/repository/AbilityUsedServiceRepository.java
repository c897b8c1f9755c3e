/*
 * Spring Data derives the link-row lookups from either side: by the ability that uses the service,
 * or by the domain service being used.
 */
package com.ai.bmg.ability.repository;

import com.ai.bmg.ability.model.AbilityUsedService;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AbilityUsedServiceRepository extends JpaRepository<AbilityUsedService, Long> {

    List<AbilityUsedService> findByAbilityId(Long abilityId);

    List<AbilityUsedService> findByDomainServiceId(Long domainServiceId);
}
