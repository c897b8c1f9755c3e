/*
 * Files new scenario applications. Before saving it fills a missing data status with "1" and a
 * missing status with UnApproved, stored as "0", so an application starts out unapproved unless
 * the caller set a status.
 */
package com.ai.bmg.approval.service;

import com.ai.bmg.approval.model.TenantScenariosApply;
import com.ai.bmg.approval.repository.TenantScenariosApplyRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Files a tenant's application for a scenario.
 */
@Service
@Transactional
public class TenantScenariosApplyService {

    @Autowired
    private TenantScenariosApplyRepository tenantScenariosApplyRepository;

    public TenantScenariosApply saveTenantScenariosApply(TenantScenariosApply tenantScenariosApply) throws Exception {
        if (null == tenantScenariosApply.getDataStatus()) {
            tenantScenariosApply.setDataStatus("1");
        }
        if (null == tenantScenariosApply.getStatus()) {
            tenantScenariosApply.setStatus(TenantScenariosApply.STATUS.UnApproved);
        }
        return tenantScenariosApplyRepository.save(tenantScenariosApply);
    }
}
