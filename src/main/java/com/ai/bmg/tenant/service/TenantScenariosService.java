/*
 * Saves batches of tenant scenario subscriptions and deletes a single subscription by id. Both
 * operations tolerate empty or unknown input instead of calling the repository with it.
 */
package com.ai.bmg.tenant.service;

import com.ai.bmg.tenant.model.TenantScenarios;
import com.ai.bmg.tenant.repository.TenantScenariosRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantScenariosService {

    @Autowired
    private TenantScenariosRepository tenantScenariosRepository;

    /** saves the subscriptions and gives them back with their ids */
    public List<TenantScenarios> saveBatchTenantScenariosGetReturn(List<TenantScenarios> tenantScenariosList)
            throws Exception {
        // A null or empty list returns a new empty list, so the caller can always iterate the
        // result.
        if (null == tenantScenariosList || tenantScenariosList.isEmpty()) {
            return new ArrayList<>();
        }
        return tenantScenariosRepository.saveAll(tenantScenariosList);
    }

    public void deleteTenantScenarios(Long tenantScenarioId) throws Exception {
        // The existence check makes a null or unknown id a silent no-op instead of passing it to
        // deleteById.
        if (null != tenantScenarioId && tenantScenariosRepository.existsById(tenantScenarioId)) {
            tenantScenariosRepository.deleteById(tenantScenarioId);
        }
    }
}
