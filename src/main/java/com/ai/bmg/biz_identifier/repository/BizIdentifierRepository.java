/*
 * Spring Data repository for business identifiers whose queries are derived from the method names:
 * lookups by code, data status, creation-date range and tenant ability, with each OrderBy suffix
 * fixing the order of results.
 */
package com.ai.bmg.biz_identifier.repository;

import com.ai.bmg.biz_identifier.model.BizIdentifier;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface BizIdentifierRepository extends JpaRepository<BizIdentifier, Long> {

    List<BizIdentifier> findByCodeOrderByBizIdentifierId(String code);

    /**
     * BizIdentifierQueryService skips this call for a null or empty list and returns an empty list
     * instead.
     */
    List<BizIdentifier> findByCodeIn(Collection<String> codes);

    List<BizIdentifier> findByDataStatus(String dataStatus);

    /**
     * Between includes both the start and the end date.
     */
    List<BizIdentifier> findByDataStatusAndCreateDateBetween(String dataStatus, Date start, Date end);

    List<BizIdentifier> findByTenantAbilityIdOrderByBizIdentifierId(Long tenantAbilityId);

    List<BizIdentifier> findByTenantAbilityIdOrderByCode(Long tenantAbilityId);

    List<BizIdentifier> findByTenantAbilityIdAndCodeOrderByBizIdentifierId(Long tenantAbilityId, String code);

    /**
     * As with findByCodeIn, the query service returns early on a null or empty list.
     */
    List<BizIdentifier> findByTenantAbilityIdIn(Collection<Long> tenantAbilityIds);
}
