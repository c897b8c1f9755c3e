/*
 * Read side for scenario applications: fetches one by id, or lists the distinct scenario ids that
 * a tenant has applications for in a given status code.
 */
package com.ai.bmg.approval.service;

import com.ai.bmg.approval.model.TenantScenariosApply;
import com.ai.bmg.approval.repository.TenantScenariosApplyRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantScenariosApplyQueryService {

    @Autowired
    private TenantScenariosApplyRepository tenantScenariosApplyRepository;

    public TenantScenariosApply queryTenantScenariosApplyById(Long applyId) throws Exception {
        // A null id returns null without a query; an unknown id also gives null.
        if (null == applyId) {
            return null;
        }
        return tenantScenariosApplyRepository.findById(applyId).orElse(null);
    }

    /** ids of the scenarios the tenant applied for, with applications in the status of the code */
    public List<Long> findApplyScenarioByTenantId(Long tenantId, String statusCode) throws Exception {
        // The code is turned into the enum with getByCode, so "1" selects Active. An unknown code
        // becomes a null status parameter that the query compares with "=".
        return tenantScenariosApplyRepository.findScenarioIdsByTenantIdAndStatus(tenantId,
                TenantScenariosApply.STATUS.getByCode(statusCode));
    }
}
