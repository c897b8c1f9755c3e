/*
 * Fills in default timestamps and flags on a batch of workflow run logs and their service-node
 * logs, then saves them all through the repository in one transaction; it also marks workflow logs
 * as counted. Both monthly log tables are passed to ensureCurrentMonthTable before any entity is
 * touched, so those two calls stay ahead of saveAll.
 */
package com.ai.bmg.log_record.service;

import com.ai.bmg.log_record.model.WorkflowRunLog;
import com.ai.bmg.log_record.model.WorkflowSrvRunLog;
import com.ai.bmg.log_record.repository.LogTableSupport;
import com.ai.bmg.log_record.repository.WorkflowRunLogRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 编排运行日志(含服务节点日志)的保存，写入当月表 bp_wf_log_yyyyMM、bp_wf_srv_log_yyyyMM
 */
@Service
public class WorkflowRunLogService {

    @Autowired
    private WorkflowRunLogRepository workflowRunLogRepository;

    @Autowired
    private LogTableSupport logTableSupport;

    /**
     * The defaulting and the save share one transaction, and the returned list is whatever saveAll
     * gives back.
     */
    @Transactional
    public List<WorkflowRunLog> saveBatchWorkflowRunLog(List<WorkflowRunLog> workflowRunLogs) {
        if (workflowRunLogs == null || workflowRunLogs.isEmpty()) {
            // A null or empty batch returns a fresh empty list without touching the tables or the
            // repository.
            return new ArrayList<>();
        }
        logTableSupport.ensureCurrentMonthTable(LogTableSupport.WF_LOG);
        logTableSupport.ensureCurrentMonthTable(LogTableSupport.WF_SRV_LOG);
        // One timestamp is shared by the whole batch, so every date defaulted in one call is
        // identical.
        Date now = new Date();
        for (WorkflowRunLog workflowRunLog : workflowRunLogs) {
            if (workflowRunLog.getCreateDate() == null) {
                workflowRunLog.setCreateDate(now);
            }
            // doneDate is always overwritten, unlike createDate, which is kept when already set.
            workflowRunLog.setDoneDate(now);
            if (workflowRunLog.getDataStatus() == null) {
                workflowRunLog.setDataStatus("1");
            }
            if (workflowRunLog.getIsCount() == null) {
                workflowRunLog.setIsCount("0");
            }
            if (workflowRunLog.getIsFail() == null) {
                workflowRunLog.setIsFail("0");
            }
            // Only createDate and dataStatus are defaulted on node logs; their other fields are
            // left as given.
            if (workflowRunLog.getSrvRunLogs() != null) {
                for (WorkflowSrvRunLog srvRunLog : workflowRunLog.getSrvRunLogs()) {
                    if (srvRunLog.getCreateDate() == null) {
                        srvRunLog.setCreateDate(now);
                    }
                    if (srvRunLog.getDataStatus() == null) {
                        srvRunLog.setDataStatus("1");
                    }
                }
            }
        }
        return workflowRunLogRepository.saveAll(workflowRunLogs);
    }

    /** 将编排日志标记为已统计 */
    @Transactional
    public int updateBatchWfLogIsCount(Date countDate, List<Long> ids) {
        // Delegates to markCounted on the workflow log table with the given date and ids, and
        // returns the count that call reports.
        return logTableSupport.markCounted(LogTableSupport.WF_LOG, countDate, ids);
    }
}
