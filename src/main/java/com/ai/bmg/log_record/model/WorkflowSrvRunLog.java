/*
 * JPA entity for one service-node step inside a workflow run: task instance, service code,
 * outcome, error text and timing. Its flow_log_id column is written through the parent
 * WorkflowRunLog's join mapping, not through this field.
 * WorkflowRunLogQueryService.findSrvRunLogsByFlowIds loads these rows by a list of parent ids from
 * one month table.
 */
package com.ai.bmg.log_record.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 编排运行日志下的服务节点日志，按月分表：写入 bp_wf_srv_log_yyyyMM
 */
@Entity
@Table(name = "bp_wf_srv_log")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class WorkflowSrvRunLog extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long srvLogId;

    // Read-only mapping: insertable and updatable are false, so setFlowLogId changes only the Java
    // object, and the stored value comes from the parent's srvRunLogs association when it is
    // saved.
    @Column(name = "flow_log_id", insertable = false, updatable = false)
    private Long flowLogId;

    private String taskInstanceId;

    private String serviceCode;

    // Kept as a String flag with no default applied here.
    private String isFail;

    // longtext so long error messages fit.
    @Column(columnDefinition = "longtext")
    private String errorMessage;

    private Date startTime;

    private Date finishTime;

    public Long getSrvLogId() {
        return srvLogId;
    }

    public void setSrvLogId(Long srvLogId) {
        this.srvLogId = srvLogId;
    }

    public Long getFlowLogId() {
        return flowLogId;
    }

    public void setFlowLogId(Long flowLogId) {
        this.flowLogId = flowLogId;
    }

    public String getTaskInstanceId() {
        return taskInstanceId;
    }

    public void setTaskInstanceId(String taskInstanceId) {
        this.taskInstanceId = taskInstanceId;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getIsFail() {
        return isFail;
    }

    public void setIsFail(String isFail) {
        this.isFail = isFail;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Date finishTime) {
        this.finishTime = finishTime;
    }
}
