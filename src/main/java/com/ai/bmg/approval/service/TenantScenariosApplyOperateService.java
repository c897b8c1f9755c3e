/*
 * Saves a scenario application as given, filling only a missing data status with "1". Unlike
 * TenantScenariosApplyService it leaves status untouched, so a caller recording an outcome must
 * set the status itself.
 */
package com.ai.bmg.approval.service;

import com.ai.bmg.approval.model.TenantScenariosApply;
import com.ai.bmg.approval.repository.TenantScenariosApplyRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Records the outcome of a tenant's application for a scenario.
 */
@Service
@Transactional
public class TenantScenariosApplyOperateService {

    @Autowired
    private TenantScenariosApplyRepository tenantScenariosApplyRepository;

    public TenantScenariosApply saveTenantScenariosApply(TenantScenariosApply tenantScenariosApply) throws Exception {
        if (null == tenantScenariosApply.getDataStatus()) {
            tenantScenariosApply.setDataStatus("1");
        }
        return tenantScenariosApplyRepository.save(tenantScenariosApply);
    }
}
