/*
 * Serializable DTO for one run-log entry kept as JSON in Redis; unknown properties are ignored
 * when Jackson reads it. The exception travels only as its message: the throwable accessors are
 * excluded from both fastjson and Jackson, so errorMessage is the only part of it that survives
 * serialization.
 */
package com.ai.bmg.logger.api;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 运行态留在 Redis 中的一条服务流运行日志：content 中有 abilityCode、tenantCode、scenarioCode、
 * scenarioInsId、channelCode；status 为 log_exception 时表示运行失败，errorMessage 为异常信息。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BmgLoggerInfo implements Serializable {

    /**
     * Status values compared against status; only these two constants are declared here.
     */
    public static final String STATUS_NORMAL = "log_normal";

    public static final String STATUS_EXCEPTION = "log_exception";

    private String logId;

    /**
     * Raw map that setContent never leaves null, because a null argument is replaced by an empty
     * map.
     */
    private Map content = new HashMap();

    private Long startTime;

    private Long endTime;

    private String status;

    private String errorMessage;

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public Map getContent() {
        return content;
    }

    public void setContent(Map content) {
        this.content = content == null ? new HashMap() : content;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** 运行异常；没有异常时为不带信息的 Throwable(getMessage() 为 null) */
    @JSONField(serialize = false, deserialize = false)
    @JsonIgnore
    public Throwable getThrowable() {
        // A new Throwable is built on every call, so the original exception type and stack trace
        // are never available from here.
        return new Throwable(errorMessage);
    }

    @JSONField(serialize = false, deserialize = false)
    @JsonIgnore
    public void setThrowable(Throwable throwable) {
        // Only the message is kept; a null throwable, or one without a message, leaves
        // errorMessage null.
        this.errorMessage = throwable == null ? null : throwable.getMessage();
    }
}
