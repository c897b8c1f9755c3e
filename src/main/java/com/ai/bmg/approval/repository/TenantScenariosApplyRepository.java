/*
 * Spring Data repository for TenantScenariosApply rows. It adds one JPQL query listing the
 * distinct scenario ids that a tenant has applications for in one status; the enum parameter is
 * bound through STATUSConverter.
 */
package com.ai.bmg.approval.repository;

import com.ai.bmg.approval.model.TenantScenariosApply;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantScenariosApplyRepository extends JpaRepository<TenantScenariosApply, Long> {

    /**
     * distinct collapses repeated applications for the same scenario into one id.
     */
    @Query("select distinct a.scenarioId from TenantScenariosApply a where a.tenantId = :tenantId and a.status = :status")
    List<Long> findScenarioIdsByTenantIdAndStatus(@Param("tenantId") Long tenantId,
                                                 @Param("status") TenantScenariosApply.STATUS status);
}
