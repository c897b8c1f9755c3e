/*
 * Batch-saves process run logs in one transaction after ensuring the current month's PROCESS_LOG
 * table, and marks logs as counted through LogTableSupport.markCounted. Before saving, each unset
 * or non-positive field gets a default so later aggregation can rely on it.
 */
package com.ai.bmg.log_record.service;

import com.ai.bmg.log_record.model.ProcessRunLog;
import com.ai.bmg.log_record.repository.LogTableSupport;
import com.ai.bmg.log_record.repository.ProcessRunLogRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 服务流运行日志的保存，写入当月表 bp_process_log_yyyyMM(由拦截器改写表名)
 */
@Service
public class ProcessRunLogService {

    @Autowired
    private ProcessRunLogRepository processRunLogRepository;

    @Autowired
    private LogTableSupport logTableSupport;

    @Transactional
    public List<ProcessRunLog> saveBatchProcessRunLog(List<ProcessRunLog> processRunLogs) {
        // Null or empty input returns a new empty list without the table check or a repository
        // call.
        if (processRunLogs == null || processRunLogs.isEmpty()) {
            return new ArrayList<>();
        }
        logTableSupport.ensureCurrentMonthTable(LogTableSupport.PROCESS_LOG);
        // One timestamp serves the whole batch, so every defaulted createDate and doneDate in a
        // single call is equal.
        Date now = new Date();
        for (ProcessRunLog processRunLog : processRunLogs) {
            if (processRunLog.getCreateDate() == null) {
                processRunLog.setCreateDate(now);
            }
            if (processRunLog.getDoneDate() == null) {
                processRunLog.setDoneDate(now);
            }
            if (processRunLog.getDataStatus() == null) {
                processRunLog.setDataStatus("1");
            }
            // getRunCount maps null to 0, so null, zero and negative counts all become 1; a
            // runCount of -3 is saved as 1.
            if (processRunLog.getRunCount() <= 0) {
                processRunLog.setRunCount(1);
            }
            if (processRunLog.getIsCount() == null) {
                processRunLog.setIsCount("0");
            }
            if (processRunLog.getIsFail() == null) {
                processRunLog.setIsFail("0");
            }
            // Must run after the createDate default above, since it falls back to createDate when
            // startTime is null, so runDate is never null here.
            if (processRunLog.getDateTag() == null) {
                Date runDate = processRunLog.getStartTime() != null ? processRunLog.getStartTime()
                        : processRunLog.getCreateDate();
                processRunLog.setDateTag(ProcessRunLogQueryService.dayOf(runDate));
            }
        }
        return processRunLogRepository.saveAll(processRunLogs);
    }

    /** 将日志标记为已统计 */
    @Transactional
    public int updateBatchProcessLogIsCount(Date countDate, List<Long> ids) {
        // Hands countDate and the ids to markCounted unchanged and returns its int result.
        return logTableSupport.markCounted(LogTableSupport.PROCESS_LOG, countDate, ids);
    }
}
