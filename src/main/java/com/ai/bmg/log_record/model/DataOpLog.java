/*
 * JPA entity for one metadata operation log entry: the kind of data touched, what was done to it
 * and the key of the touched row. The mapped name is bp_data_op_log, and
 * DataOpLogService.saveDataOpLog calls ensureCurrentMonthTable before it saves one. The id comes
 * from the identity column.
 */
package com.ai.bmg.log_record.model;

import com.ai.abc.jpa.model.AbstractEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 元数据操作日志，按月分表：写入 bp_data_op_log_yyyyMM
 */
@Entity
@Table(name = "bp_data_op_log")
public class DataOpLog extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long dataOpLogId;

    /** 被操作数据的类型，如1004商业能力 */
    private String opDataType;

    /** 操作类型，如101新增、102修改、103删除 */
    private String opType;

    /** 被操作数据的主键 */
    private Long dataPkId;

    public Long getDataOpLogId() {
        return dataOpLogId;
    }

    public void setDataOpLogId(Long dataOpLogId) {
        this.dataOpLogId = dataOpLogId;
    }

    public String getOpDataType() {
        return opDataType;
    }

    public void setOpDataType(String opDataType) {
        this.opDataType = opDataType;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public Long getDataPkId() {
        return dataPkId;
    }

    public void setDataPkId(Long dataPkId) {
        this.dataPkId = dataPkId;
    }
}
