/*
 * Persists tenant abilities and deletes batches of them. Saving flushes first and then passes the
 * result to TenantService.linkBizIdentifiers, which does nothing while the ability has no id.
 * Deletion treats a null or empty list as nothing to do.
 */
package com.ai.bmg.tenant.service;

import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.repository.TenantAbilityRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantAbilityService {

    @Autowired
    private TenantAbilityRepository tenantAbilityRepository;

    public TenantAbility saveTenantAbility(TenantAbility tenantAbility) throws Exception {
        // The flush writes the row in the current transaction before the ability's business
        // identifiers are given its id.
        TenantAbility saved = tenantAbilityRepository.saveAndFlush(tenantAbility);
        TenantService.linkBizIdentifiers(saved);
        return saved;
    }

    /** deletes the tenant abilities with their business identifiers */
    public void deleteBatchTenantAbility(List<TenantAbility> tenantAbilities) throws Exception {
        if (null == tenantAbilities || tenantAbilities.isEmpty()) {
            return;
        }
        tenantAbilityRepository.deleteAll(tenantAbilities);
    }
}
