/*
 * Saves one metadata operation log within a transaction, after asking LogTableSupport to ensure
 * the current month's DATA_OP_LOG table and after filling any unset audit fields.
 */
package com.ai.bmg.log_record.service;

import com.ai.bmg.log_record.model.DataOpLog;
import com.ai.bmg.log_record.repository.DataOpLogRepository;
import com.ai.bmg.log_record.repository.LogTableSupport;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 元数据操作日志的保存，写入当月表 bp_data_op_log_yyyyMM
 */
@Service
public class DataOpLogService {

    @Autowired
    private DataOpLogRepository dataOpLogRepository;

    @Autowired
    private LogTableSupport logTableSupport;

    @Transactional
    public DataOpLog saveDataOpLog(DataOpLog dataOpLog) {
        logTableSupport.ensureCurrentMonthTable(LogTableSupport.DATA_OP_LOG);
        // createDate defaults to now, and doneDate then copies createDate, so both match when the
        // caller set neither.
        if (dataOpLog.getCreateDate() == null) {
            dataOpLog.setCreateDate(new Date());
        }
        if (dataOpLog.getDoneDate() == null) {
            dataOpLog.setDoneDate(dataOpLog.getCreateDate());
        }
        // dataStatus defaults to "1"; a value the caller already set is kept.
        if (dataOpLog.getDataStatus() == null) {
            dataOpLog.setDataStatus("1");
        }
        return dataOpLogRepository.save(dataOpLog);
    }
}
