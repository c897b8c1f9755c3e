package com.ai.bmg.log_record.service;

import com.ai.bmg.log_record.model.WorkflowRunLog;
import com.ai.bmg.log_record.model.WorkflowSrvRunLog;
import com.ai.bmg.log_record.repository.LogTableSupport;
import com.ai.bmg.log_record.repository.WorkflowRunLogRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    @Transactional
    public List<WorkflowRunLog> saveBatchWorkflowRunLog(List<WorkflowRunLog> workflowRunLogs) {
        if (workflowRunLogs == null || workflowRunLogs.isEmpty()) {
            return new ArrayList<>();
        }
        logTableSupport.ensureCurrentMonthTable(LogTableSupport.WF_LOG);
        logTableSupport.ensureCurrentMonthTable(LogTableSupport.WF_SRV_LOG);
        Date now = new Date();
        for (WorkflowRunLog workflowRunLog : workflowRunLogs) {
            if (workflowRunLog.getCreateDate() == null) {
                workflowRunLog.setCreateDate(now);
            }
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
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        Map<String, List<Long>> byMonth = new LinkedHashMap<>();
        for (Long id : ids) {
            String month = LogTableSupport.monthOfId(id);
            if (month == null) {
                month = LogTableSupport.currentMonth();
            }
            byMonth.computeIfAbsent(month, k -> new ArrayList<>()).add(id);
        }
        int n = 0;
        for (Map.Entry<String, List<Long>> e : byMonth.entrySet()) {
            List<Object> args = new ArrayList<>();
            args.add(countDate);
            String in = LogTableSupport.in(e.getValue(), args);
            n += logTableSupport.update(LogTableSupport.WF_LOG, Collections.singletonList(e.getKey()),
                    "set is_count = '1', count_date = ? where flow_log_id in " + in, args);
        }
        return n;
    }
}
