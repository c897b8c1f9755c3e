/*
 * Reads tenant scenario subscriptions: one by id, the valid ones (data status "1") of a scenario
 * ordered by subscription id, and the ids of the scenarios a tenant subscribed, taken directly
 * from a repository query.
 */
package com.ai.bmg.tenant.service;

import com.ai.bmg.tenant.model.TenantScenarios;
import com.ai.bmg.tenant.repository.TenantScenariosRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantScenariosQueryService {

    @Autowired
    private TenantScenariosRepository tenantScenariosRepository;

    public TenantScenarios findTenantScenarios(Long tenantScenarioId) throws Exception {
        // Spring Data's findById rejects a null id, so null is returned without querying.
        if (null == tenantScenarioId) {
            return null;
        }
        return tenantScenariosRepository.findById(tenantScenarioId).orElse(null);
    }

    /** valid subscriptions of the scenario */
    public List<TenantScenarios> findByScenarioId(Long scenarioId) throws Exception {
        // Invalid subscriptions are excluded by the "1" status filter.
        return tenantScenariosRepository.findByScenarioIdAndDataStatusOrderByTenantScenarioId(scenarioId, "1");
    }

    /** ids of the scenarios the tenant subscribed */
    public List<Long> findScenarioByTenantId(Long tenantId) throws Exception {
        return tenantScenariosRepository.findScenarioIdsByTenantId(tenantId);
    }
}
