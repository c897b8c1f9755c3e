/*
 * Maps bp_tenant_ops_cfg. Each row ties an ops ability, given by code and version, and an API type
 * to a tenant, an ability and a scenario. The tenant, ability and scenario are each stored as both
 * an id and a code, in plain columns with no mapped relation, so the two forms are not kept
 * consistent here and both need setting. AbilityQueryService reaches these rows through
 * TenantOpsCfgService, matching on the tenant, ability and scenario ids exactly. The repository
 * adds no queries beyond the standard JpaRepository ones.
 */
package com.ai.bmg.ability.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "bp_tenant_ops_cfg")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class TenantOpsCfg extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long tenantOpsCfgId;

    private Integer apiType;

    // Together with opsAbiVersion, this names the ops ability by code and version rather than by
    // an entity reference.
    private String opsAbiCode;

    private String opsAbiVersion;

    // Because these ids are unmapped columns, deleting the tenant, ability or scenario they point
    // to leaves this row in place.
    private Long tenantId;

    private String tenantCode;

    private Long abilityId;

    private String abilityCode;

    private Long scenarioId;

    private String scenarioCode;

    public Long getTenantOpsCfgId() {
        return tenantOpsCfgId;
    }

    public void setTenantOpsCfgId(Long tenantOpsCfgId) {
        this.tenantOpsCfgId = tenantOpsCfgId;
    }

    public Integer getApiType() {
        return apiType;
    }

    public void setApiType(Integer apiType) {
        this.apiType = apiType;
    }

    public String getOpsAbiCode() {
        return opsAbiCode;
    }

    public void setOpsAbiCode(String opsAbiCode) {
        this.opsAbiCode = opsAbiCode;
    }

    public String getOpsAbiVersion() {
        return opsAbiVersion;
    }

    public void setOpsAbiVersion(String opsAbiVersion) {
        this.opsAbiVersion = opsAbiVersion;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public Long getAbilityId() {
        return abilityId;
    }

    public void setAbilityId(Long abilityId) {
        this.abilityId = abilityId;
    }

    public String getAbilityCode() {
        return abilityCode;
    }

    public void setAbilityCode(String abilityCode) {
        this.abilityCode = abilityCode;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
    }

    public String getScenarioCode() {
        return scenarioCode;
    }

    public void setScenarioCode(String scenarioCode) {
        this.scenarioCode = scenarioCode;
    }
}
