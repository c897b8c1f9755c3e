/*
 * JPA entity for an aggregated process run record. It carries template, tenant, scenario, instance
 * and channel identifiers, a fail flag with error text, timing, a run count, a day tag, and an
 * isCount/countDate pair. ProcessRunLogService.saveBatchProcessRunLog fills defaults before
 * saving: runCount 1, isCount and isFail "0", and dateTag taken from startTime or else createDate.
 * updateBatchProcessLogIsCount later marks rows as counted. ProcessRunLogRepositoryCustom reads
 * run_count through ifnull(run_count, 1), so a stored null still counts as one run. The Jackson
 * ignore list keeps Hibernate proxy internals out of JSON output.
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
 * 服务流(剧本)运行日志，同一天、同一能力/租户/场景/渠道/成败的运行合并为一条并累计 runCount；
 * 按月分表：读写 bp_process_log_yyyyMM
 */
@Entity
@Table(name = "bp_process_log")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class ProcessRunLog extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long flowLogId;

    private String flowTemplateId;

    private String flowTemplateName;

    private String tenantCode;

    private String tenantName;

    private String scenarioId;

    private String scenarioInstanceId;

    private String channelId;

    // String flag; the save service sets "0" when it is null and keeps any value the caller
    // supplied.
    private String isFail;

    // Mapped as longtext so error messages longer than a default varchar column can be stored.
    @Column(columnDefinition = "longtext")
    private String errorMessage;

    private Date startTime;

    private Date finishTime;

    // Boxed so the column can hold null; getRunCount hides that from callers.
    private Integer runCount;

    /** 运行日期标志 yyyyMMdd */
    private String dateTag;

    /** 统计标志，0为未统计，1为已统计 */
    private String isCount;

    private Date countDate;

    public Long getFlowLogId() {
        return flowLogId;
    }

    public void setFlowLogId(Long flowLogId) {
        this.flowLogId = flowLogId;
    }

    public String getFlowTemplateId() {
        return flowTemplateId;
    }

    public void setFlowTemplateId(String flowTemplateId) {
        this.flowTemplateId = flowTemplateId;
    }

    public String getFlowTemplateName() {
        return flowTemplateName;
    }

    public void setFlowTemplateName(String flowTemplateName) {
        this.flowTemplateName = flowTemplateName;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(String scenarioId) {
        this.scenarioId = scenarioId;
    }

    public String getScenarioInstanceId() {
        return scenarioInstanceId;
    }

    public void setScenarioInstanceId(String scenarioInstanceId) {
        this.scenarioInstanceId = scenarioInstanceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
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

    // Returns primitive 0 for a null count, so callers can test <= 0 without a null check; a fresh
    // entity gives 0, which the save service then raises to 1.
    public int getRunCount() {
        return runCount == null ? 0 : runCount;
    }

    public void setRunCount(Integer runCount) {
        this.runCount = runCount;
    }

    public String getDateTag() {
        return dateTag;
    }

    public void setDateTag(String dateTag) {
        this.dateTag = dateTag;
    }

    public String getIsCount() {
        return isCount;
    }

    public void setIsCount(String isCount) {
        this.isCount = isCount;
    }

    public Date getCountDate() {
        return countDate;
    }

    public void setCountDate(Date countDate) {
        this.countDate = countDate;
    }
}
