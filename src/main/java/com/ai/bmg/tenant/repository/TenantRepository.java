/*
 * Spring Data repository for Tenant rows. It has derived finders by data status, code, codes,
 * creation date and id list, plus JPQL filters that keep only valid tenants ('1'), either within
 * an id list or linked through TenantScenarios or TenantAbility.
 */
package com.ai.bmg.tenant.repository;

import com.ai.bmg.tenant.model.Tenant;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantRepository extends JpaRepository<Tenant, Long> {

    List<Tenant> findByDataStatusOrderByTenantId(String dataStatus);

    List<Tenant> findByCodeAndDataStatus(String code, String dataStatus);

    List<Tenant> findByCodeInAndDataStatus(List<String> codes, String dataStatus);

    List<Tenant> findByDataStatusAndCreateDateBetween(String dataStatus, Date start, Date end);

    /**
     * Has no data-status filter, so invalid tenants are returned too.
     */
    List<Tenant> findByTenantIdInOrderByTenantId(List<Long> tenantIds);

    /**
     * An or-filter: a tenant in ids matches when either pattern matches. A null pattern matches
     * nothing, because LIKE with null is never true.
     */
    @Query("select t from Tenant t where (t.name like :name or t.code like :code) and t.tenantId in :ids"
            + " and t.dataStatus = '1' order by t.tenantId")
    List<Tenant> findByNameLikeOrCodeLikeAndTenantIdIn(@Param("name") String name, @Param("code") String code,
                                                      @Param("ids") List<Long> ids);

    /**
     * An and-filter: a null pattern drops its condition. An empty string still applies and only
     * matches an empty value, so pass null to skip a field.
     */
    @Query("select t from Tenant t where (:name is null or t.name like :name) and (:code is null or t.code like :code)"
            + " and t.tenantId in :ids and t.dataStatus = '1' order by t.tenantId")
    List<Tenant> findByNameLikeAndCodeLikeAndTenantIdIn(@Param("name") String name, @Param("code") String code,
                                                       @Param("ids") List<Long> ids);

    /**
     * The subquery filters only on scenarioId, so a tenant counts whatever the status of its
     * subscription row. The in-subquery also returns each tenant once, even with several
     * subscriptions.
     */
    @Query("select t from Tenant t where t.dataStatus = '1' and t.tenantId in"
            + " (select ts.tenantId from TenantScenarios ts where ts.scenarioId = :scenarioId) order by t.tenantId")
    List<Tenant> findTenantUsedByScenarioId(@Param("scenarioId") Long scenarioId);

    /**
     * Like findTenantUsedByScenarioId, but the link is through TenantAbility rows of the given
     * ability, whatever their status.
     */
    @Query("select t from Tenant t where t.dataStatus = '1' and t.tenantId in"
            + " (select ta.tenantId from TenantAbility ta where ta.abilityId = :abilityId) order by t.tenantId")
    List<Tenant> findTenantsByAbilityId(@Param("abilityId") Long abilityId);
}
