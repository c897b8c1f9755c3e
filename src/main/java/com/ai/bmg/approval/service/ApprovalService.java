/*
 * Writes approvals. saveApproval fills a missing data status with "1", the value the query service
 * filters on, before saving. setApprovalReadByIds turns a comma-separated id list into one bulk
 * update that flags those approvals as Read.
 */
package com.ai.bmg.approval.service;

import com.ai.bmg.approval.model.Approval;
import com.ai.bmg.approval.repository.ApprovalRepository;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ApprovalService {

    @Autowired
    private ApprovalRepository approvalRepository;

    public Approval saveApproval(Approval approval) throws Exception {
        if (null == approval.getDataStatus()) {
            approval.setDataStatus("1");
        }
        return approvalRepository.save(approval);
    }

    /**
     * Marks the approvals (ids separated by commas) as read; gives the number of approvals marked.
     */
    public int setApprovalReadByIds(String approvalIds) throws Exception {
        List<Long> ids = new ArrayList<>();
        if (StringUtils.isNotBlank(approvalIds)) {
            // Blank and non-numeric parts are skipped, so "3, x,,7" marks ids 3 and 7. An input
            // with no valid id returns 0 without touching the database.
            for (String id : approvalIds.split(",")) {
                if (StringUtils.isNotBlank(id) && StringUtils.isNumeric(id.trim())) {
                    ids.add(Long.valueOf(id.trim()));
                }
            }
        }
        if (ids.isEmpty()) {
            return 0;
        }
        // Returns the count of rows the database changed, so a repeated id such as "3,3" counts
        // once.
        return approvalRepository.updateIsReadResultByIds(Approval.IS_READ_RESULT.Read, ids);
    }
}
