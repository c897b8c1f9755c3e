/*
 * Spring Data repository for TenantAbility rows. It offers derived finders by ability, tenant,
 * scenario, data status and creation date, one tenant-count aggregate per ability, and a bulk
 * delete by id.
 */
package com.ai.bmg.tenant.repository;

import com.ai.bmg.tenant.model.TenantAbility;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantAbilityRepository extends JpaRepository<TenantAbility, Long> {

    List<TenantAbility> findByAbilityIdOrderByTenantAbilityId(Long abilityId);

    List<TenantAbility> findByDataStatusOrderByTenantAbilityId(String dataStatus);

    /**
     * Between includes both end dates, and this finder sets no order.
     */
    List<TenantAbility> findByDataStatusAndCreateDateBetween(String dataStatus, Date start, Date end);

    List<TenantAbility> findByTenantIdOrderByTenantAbilityId(Long tenantId);

    List<TenantAbility> findByTenantIdAndAbilityIdOrderByTenantAbilityId(Long tenantId, Long abilityId);

    List<TenantAbility> findByTenantIdAndDataStatusOrderByTenantAbilityId(Long tenantId, String dataStatus);

    List<TenantAbility> findByTenantIdAndScenarioIdOrderByTenantAbilityId(Long tenantId, Long scenarioId);

    List<TenantAbility> findByTenantIdInOrderByTenantAbilityId(List<Long> tenantIds);

    /**
     * Each row is [abilityId, number of distinct tenants] over rows with data status '1'; a tenant
     * holding the same ability twice counts once. Rows are sorted by count descending, then by
     * abilityId.
     */
    @Query("select ta.abilityId, count(distinct ta.tenantId) from TenantAbility ta where ta.dataStatus = '1'"
            + " group by ta.abilityId order by count(distinct ta.tenantId) desc, ta.abilityId")
    List<Object[]> countTenantsGroupByAbilityId();

    /**
     * A JPQL bulk delete needs a running transaction. It skips cascades and leaves already loaded
     * instances untouched, and it returns the number of rows deleted.
     */
    @Modifying
    @Query("delete from TenantAbility ta where ta.tenantAbilityId = :tenantAbilityId")
    int deleteByTenantAbilityId(@Param("tenantAbilityId") Long tenantAbilityId);
}
