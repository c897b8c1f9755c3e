/*
 * Spring Data repository for TenantScenarios rows: the subscriptions of a scenario, and the
 * scenario ids a tenant subscribes to.
 */
package com.ai.bmg.tenant.repository;

import com.ai.bmg.tenant.model.TenantScenarios;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantScenariosRepository extends JpaRepository<TenantScenarios, Long> {

    List<TenantScenarios> findByScenarioIdAndDataStatusOrderByTenantScenarioId(Long scenarioId, String dataStatus);

    /**
     * distinct removes repeats when a tenant has the same scenario on several valid rows. The
     * result has no defined order.
     */
    @Query("select distinct ts.scenarioId from TenantScenarios ts where ts.tenantId = :tenantId and ts.dataStatus = '1'")
    List<Long> findScenarioIdsByTenantId(@Param("tenantId") Long tenantId);
}
