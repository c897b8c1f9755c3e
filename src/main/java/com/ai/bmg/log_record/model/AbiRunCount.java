/*
 * JPA entity mapped to bp_abi_run_count. Each row holds one tenant's scenario, ability and service
 * run counts for a month and run type. The identity column assigns abiRunCountId on insert, so it
 * stays null until the entity is saved. Audit fields come from AbstractEntity.
 */
package com.ai.bmg.log_record.model;

import com.ai.abc.jpa.model.AbstractEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 租户运行统计：一段时间内运行的场景、能力、服务次数
 */
@Entity
@Table(name = "bp_abi_run_count")
public class AbiRunCount extends AbstractEntity {

    /**
     * Callers leave this null; the database fills it through the identity column when the row is
     * inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long abiRunCountId;

    private String tenantCode;

    /**
     * The counts are boxed Integers and the getters return them raw, so code that adds them must
     * handle null itself; unlike ProcessRunLog.getRunCount, nothing here maps null to 0.
     */
    private Integer scenarioCount;

    private Integer abilityCount;

    private Integer serviceCount;

    /** 统计月份 yyyyMM */
    private String month;

    /**
     * Free String with no format enforced here, unlike month, whose comment names yyyyMM.
     */
    private String monthBalance;

    /** workflow：编排；process：服务流 */
    private String runType;

    public Long getAbiRunCountId() {
        return abiRunCountId;
    }

    public void setAbiRunCountId(Long abiRunCountId) {
        this.abiRunCountId = abiRunCountId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public Integer getScenarioCount() {
        return scenarioCount;
    }

    public void setScenarioCount(Integer scenarioCount) {
        this.scenarioCount = scenarioCount;
    }

    public Integer getAbilityCount() {
        return abilityCount;
    }

    public void setAbilityCount(Integer abilityCount) {
        this.abilityCount = abilityCount;
    }

    public Integer getServiceCount() {
        return serviceCount;
    }

    public void setServiceCount(Integer serviceCount) {
        this.serviceCount = serviceCount;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMonthBalance() {
        return monthBalance;
    }

    public void setMonthBalance(String monthBalance) {
        this.monthBalance = monthBalance;
    }

    public String getRunType() {
        return runType;
    }

    public void setRunType(String runType) {
        this.runType = runType;
    }
}
