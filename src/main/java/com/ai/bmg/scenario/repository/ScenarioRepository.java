/*
 * Scenario lookups by code, ids, tenant, name, data status and used ability, plus native count
 * queries for home-page figures. The native SQL reads bp_tenant_scenarios, bp_tenant_ability and
 * bp_ability_used_service directly. findScenarioByRelatedTenantId returns Object[] rows in its
 * select-list order and applies search with LIKE to both name and code, so callers supply any
 * wildcards. Every count shares one date filter: allDates = 1 ignores the dates, while any other
 * value keeps rows whose create_date is between startDate and endDate inclusive. Rows with a null
 * data_status count as live through coalesce.
 */
package com.ai.bmg.scenario.repository;

import com.ai.bmg.scenario.model.Scenario;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ScenarioRepository extends JpaRepository<Scenario, Long>, JpaSpecificationExecutor<Scenario> {

    /**
     * Codes may repeat, so the row with the highest id is returned, which is the latest insert
     * under identity ids. Null is returned when none match.
     */
    Scenario findFirstByCodeOrderByScenarioIdDesc(String code);

    List<Scenario> findByCodeIn(Collection<String> codes);

    List<Scenario> findByScenarioIdIn(Collection<Long> scenarioIds);

    List<Scenario> findByTenantId(Long tenantId);

    List<Scenario> findByNameOrderByScenarioIdAsc(String name);

    List<Scenario> findByDataStatusOrderByDoneDateDesc(String dataStatus);

    /**
     * The join goes through the owned ability collection. distinct stops a scenario that lists the
     * same ability twice from appearing twice.
     */
    @Query("select distinct s from Scenario s join s.scenarioAbilities sa where sa.abilityId = :abilityId order by s.scenarioId")
    List<Scenario> findScenarioUsedByAbilityId(@Param("abilityId") Long abilityId);

    /**
     * 租户关联的场景（bp_tenant_scenarios）：scenario_id, code, name, status, tenant_scenario_id, done_date
     */
    @Query(value = "select s.scenario_id, s.code, s.name, s.status, ts.tenant_scenario_id, ts.done_date"
            + " from bp_scenario s join bp_tenant_scenarios ts on ts.scenario_id = s.scenario_id"
            + " where ts.tenant_id = :tenantId and coalesce(ts.data_status, '1') = '1'"
            + " and (s.name like :search or s.code like :search)"
            + " order by ts.done_date desc, ts.tenant_scenario_id desc", nativeQuery = true)
    List<Object[]> findScenarioByRelatedTenantId(@Param("tenantId") Long tenantId, @Param("search") String search);

    /**
     * 租户（bp_tenant_scenarios）关联的场景
     */
    @Query(value = "select s.* from bp_scenario s where s.scenario_id in (select ts.scenario_id from bp_tenant_scenarios ts"
            + " where ts.tenant_id in (:tenantIds) and coalesce(ts.data_status, '1') = '1')"
            + " order by s.scenario_id", nativeQuery = true)
    List<Scenario> findRelatedScenarioByTenantIdIn(@Param("tenantIds") Collection<Long> tenantIds);

    // ---- figures of the home page: scenario, ability, domain service (outside the given domain), extension ----

    @Query(value = "select count(*) from bp_scenario s where coalesce(s.data_status, '1') = '1'"
            + " and (:allDates = 1 or s.create_date between :startDate and :endDate)", nativeQuery = true)
    Number countScenario(@Param("allDates") int allDates, @Param("startDate") Date startDate, @Param("endDate") Date endDate);

    /**
     * Counts bp_ability rows even though this repository is typed to Scenario. The result is
     * Number because the Java type of a native count depends on the driver, so callers convert
     * with intValue or longValue.
     */
    @Query(value = "select count(*) from bp_ability a where coalesce(a.data_status, '1') = '1'"
            + " and (:allDates = 1 or a.create_date between :startDate and :endDate)", nativeQuery = true)
    Number countAbility(@Param("allDates") int allDates, @Param("startDate") Date startDate, @Param("endDate") Date endDate);

    /**
     * Excludes services of domainId while still counting services with no domain, because
     * domain_id <> x is unknown for null. For example, with domainId 5 and rows in domains 5, 7
     * and null, the count is 2.
     */
    @Query(value = "select count(*) from bp_domain_service ds where coalesce(ds.data_status, '1') = '1'"
            + " and (ds.domain_id is null or ds.domain_id <> :domainId)"
            + " and (:allDates = 1 or ds.create_date between :startDate and :endDate)", nativeQuery = true)
    Number countDomainService(@Param("domainId") Long domainId, @Param("allDates") int allDates, @Param("startDate") Date startDate,
                              @Param("endDate") Date endDate);

    /**
     * An extension is left out only when its service belongs to domainId. Extensions with a null
     * domain_service_id are counted.
     */
    @Query(value = "select count(*) from bp_extension e where coalesce(e.data_status, '1') = '1'"
            + " and (e.domain_service_id is null or e.domain_service_id not in (select ds.domain_service_id"
            + " from bp_domain_service ds where ds.domain_id = :domainId))"
            + " and (:allDates = 1 or e.create_date between :startDate and :endDate)", nativeQuery = true)
    Number countExtension(@Param("domainId") Long domainId, @Param("allDates") int allDates, @Param("startDate") Date startDate,
                          @Param("endDate") Date endDate);

    /**
     * Counts scenarios that a listed tenant owns or links through a live bp_tenant_scenarios row.
     * A scenario matching both ways is still one bp_scenario row and is counted once.
     */
    @Query(value = "select count(*) from bp_scenario s where coalesce(s.data_status, '1') = '1'"
            + " and (s.tenant_id in (:tenantIds) or s.scenario_id in (select ts.scenario_id from bp_tenant_scenarios ts"
            + " where ts.tenant_id in (:tenantIds) and coalesce(ts.data_status, '1') = '1'))"
            + " and (:allDates = 1 or s.create_date between :startDate and :endDate)", nativeQuery = true)
    Number countTenantScenario(@Param("tenantIds") Collection<Long> tenantIds, @Param("allDates") int allDates, @Param("startDate") Date startDate,
                               @Param("endDate") Date endDate);

    /**
     * Unlike the scenario count, only the link table bp_tenant_ability decides membership.
     * Abilities have no owner column here.
     */
    @Query(value = "select count(*) from bp_ability a where coalesce(a.data_status, '1') = '1'"
            + " and a.ability_id in (select ta.ability_id from bp_tenant_ability ta"
            + " where ta.tenant_id in (:tenantIds) and coalesce(ta.data_status, '1') = '1')"
            + " and (:allDates = 1 or a.create_date between :startDate and :endDate)", nativeQuery = true)
    Number countTenantAbility(@Param("tenantIds") Collection<Long> tenantIds, @Param("allDates") int allDates, @Param("startDate") Date startDate,
                              @Param("endDate") Date endDate);

    /**
     * Walks tenants to live ability links, then to the services those abilities use, then drops
     * services of domainId. Only the tenant-ability links are filtered by data status.
     */
    @Query(value = "select count(*) from bp_domain_service ds where coalesce(ds.data_status, '1') = '1'"
            + " and (ds.domain_id is null or ds.domain_id <> :domainId)"
            + " and ds.domain_service_id in (select aus.domain_service_id from bp_ability_used_service aus"
            + " where aus.ability_id in (select ta.ability_id from bp_tenant_ability ta"
            + " where ta.tenant_id in (:tenantIds) and coalesce(ta.data_status, '1') = '1'))"
            + " and (:allDates = 1 or ds.create_date between :startDate and :endDate)", nativeQuery = true)
    Number countTenantDomainService(@Param("domainId") Long domainId, @Param("tenantIds") Collection<Long> tenantIds,
                                    @Param("allDates") int allDates, @Param("startDate") Date startDate, @Param("endDate") Date endDate);

    /**
     * Counts extensions whose service passes the same tenant chain. Extensions with a null
     * domain_service_id never match the IN, unlike in countExtension.
     */
    @Query(value = "select count(*) from bp_extension e where coalesce(e.data_status, '1') = '1'"
            + " and e.domain_service_id in (select ds.domain_service_id from bp_domain_service ds"
            + " where (ds.domain_id is null or ds.domain_id <> :domainId)"
            + " and ds.domain_service_id in (select aus.domain_service_id from bp_ability_used_service aus"
            + " where aus.ability_id in (select ta.ability_id from bp_tenant_ability ta"
            + " where ta.tenant_id in (:tenantIds) and coalesce(ta.data_status, '1') = '1')))"
            + " and (:allDates = 1 or e.create_date between :startDate and :endDate)", nativeQuery = true)
    Number countTenantExtension(@Param("domainId") Long domainId, @Param("tenantIds") Collection<Long> tenantIds,
                                @Param("allDates") int allDates, @Param("startDate") Date startDate, @Param("endDate") Date endDate);
}
