/*
 * JPA entity for one workflow run. It carries the template and instance, a retry count, the
 * outcome and error text, timing, scenario, channel, business object, tenant, and a counted flag
 * with its date. Its srvRunLogs list is a one-directional one-to-many whose join column,
 * flow_log_id, lives in the child table. Every persistence operation cascades to the children.
 * orphanRemoval is off, so dropping a child from the list does not delete its row.
 * WorkflowRunLogQueryService reads these rows through LogTableSupport by month suffix rather than
 * through a repository.
 */
package com.ai.bmg.log_record.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * 编排(工作流)运行日志，按月分表：写入 bp_wf_log_yyyyMM
 */
@Entity
@Table(name = "bp_wf_log")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class WorkflowRunLog extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long flowLogId;

    private String flowTemplateId;

    private String flowTemplateName;

    private String flowInstanceId;

    // Boxed and may be null; nothing in the entity supplies a default.
    private Integer retryCount;

    // Query code treats a run as failed only when this equals "1"; any other value, null included,
    // is summed as a success in successnum and is left out of failTotal.
    private String isFail;

    // longtext lets long error messages fit where a default varchar would not.
    @Column(columnDefinition = "longtext")
    private String errorMessage;

    private Date startTime;

    private Date finishTime;

    private String scenarioId;

    private String scenarioInstanceId;

    private String channelId;

    private String busiObjectType;

    private String busiObjectId;

    private String tenantCode;

    private String tenantName;

    // No default is applied by the entity, so a run saved without it keeps null here.
    private String isCount;

    private Date countDate;

    // Children are linked only by the flow_log_id value; NO_CONSTRAINT stops schema generation
    // from adding a foreign key. LAZY loading means the list is fetched on first access, which
    // needs an open persistence session at that moment.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = false, fetch = FetchType.LAZY)
    @JoinColumn(name = "flow_log_id", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private List<WorkflowSrvRunLog> srvRunLogs = new ArrayList<>();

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

    public String getFlowInstanceId() {
        return flowInstanceId;
    }

    public void setFlowInstanceId(String flowInstanceId) {
        this.flowInstanceId = flowInstanceId;
    }

    public Integer getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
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

    public String getBusiObjectType() {
        return busiObjectType;
    }

    public void setBusiObjectType(String busiObjectType) {
        this.busiObjectType = busiObjectType;
    }

    public String getBusiObjectId() {
        return busiObjectId;
    }

    public void setBusiObjectId(String busiObjectId) {
        this.busiObjectId = busiObjectId;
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

    public List<WorkflowSrvRunLog> getSrvRunLogs() {
        return srvRunLogs;
    }

    public void setSrvRunLogs(List<WorkflowSrvRunLog> srvRunLogs) {
        this.srvRunLogs = srvRunLogs;
    }
}
