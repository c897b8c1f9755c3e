/*
 * Maps bp_scenario: a business scenario with a code, name, description, process XML, version,
 * tags, an owning tenant and a three-value status. It owns its ScenarioAbility rows through a
 * one-directional one-to-many joined on scenario_id, with cascade ALL and orphan removal. Saving
 * or deleting a Scenario therefore writes or removes its abilities, and dropping an element from
 * the list deletes that row. For this reason setScenarioAbilities refills the existing list rather
 * than replacing it. A new row that has no status is stored as Inactive.
 */
package com.ai.bmg.scenario.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.AttributeConverter;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.PrePersist;
import javax.persistence.Table;

/**
 * 业务场景
 */
@Entity
@Table(name = "bp_scenario")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class Scenario extends AbstractEntity {

    /**
     * 场景状态：0 未激活，1 激活，2 待审批（见 BmgBootConstants.SCENARIO_STATUS）
     */
    public enum Status {
        Inactive(0), Active(1), UnApproved(2);

        private final Integer code;

        Status(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }

        /**
         * Linear lookup by code: 2 gives UnApproved, while null or an unlisted code such as 3
         * gives null.
         */
        public static Status getByCode(Integer code) {
            if (code == null) {
                return null;
            }
            for (Status status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    /**
     * 创建者类型：tenant 专区创建，bpTenant 租户创建
     */
    public enum CreateTenantType {
        /**
         * The field below is stored with EnumType.STRING, so the constant names themselves are the
         * column values, and renaming a constant leaves existing rows unreadable.
         */
        tenant, bpTenant
    }

    // Stores Status as its integer code, passing null through unchanged. Unknown codes are read
    // back as null.
    @Converter
    public static class StatusConverter implements AttributeConverter<Status, Integer> {
        @Override
        public Integer convertToDatabaseColumn(Status attribute) {
            return attribute == null ? null : attribute.getCode();
        }

        @Override
        public Status convertToEntityAttribute(Integer dbData) {
            return Status.getByCode(dbData);
        }
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long scenarioId;

    @Column(length = 255)
    private String code;

    @Column(length = 255)
    private String name;

    @Column(length = 2000)
    private String description;

    // The column type is given literally as longtext, so the process XML has no length limit of
    // its own. That type name is database specific.
    @Lob
    @Column(columnDefinition = "longtext")
    private String processXml;

    @Convert(converter = StatusConverter.class)
    private Status status;

    private String version;

    // Plain strings of up to 1000 characters. Any list format inside them is decided by the code
    // that writes them.
    @Column(length = 1000)
    private String authChannelList;

    @Column(length = 1000)
    private String tags;

    private Long tenantId;

    @Enumerated(EnumType.STRING)
    @Column(length = 32)
    private CreateTenantType createTenantType;

    // This side writes scenario_id for each ability, because ScenarioAbility maps that column
    // read-only. OrderBy loads the list by ascending ability-row id. The list is lazy, so it must
    // be touched inside an open persistence session.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "scenario_id")
    @OrderBy("scenarioAbilityId")
    private List<ScenarioAbility> scenarioAbilities = new ArrayList<>();

    // Same defaulting as the other entities, except that the status falls back to Inactive (code
    // 0).
    @PrePersist
    protected void prePersist() {
        java.util.Date now = new java.util.Date();
        if (getCreateDate() == null) {
            setCreateDate(now);
        }
        if (getDoneDate() == null) {
            setDoneDate(now);
        }
        if (getDataStatus() == null) {
            setDataStatus("1");
        }
        if (status == null) {
            status = Status.Inactive;
        }
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProcessXml() {
        return processXml;
    }

    public void setProcessXml(String processXml) {
        this.processXml = processXml;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAuthChannelList() {
        return authChannelList;
    }

    public void setAuthChannelList(String authChannelList) {
        this.authChannelList = authChannelList;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public CreateTenantType getCreateTenantType() {
        return createTenantType;
    }

    public void setCreateTenantType(CreateTenantType createTenantType) {
        this.createTenantType = createTenantType;
    }

    public List<ScenarioAbility> getScenarioAbilities() {
        return scenarioAbilities;
    }

    /**
     * Keeps the managed collection instance (orphan removal needs it) and replaces its content.
     */
    public void setScenarioAbilities(List<ScenarioAbility> scenarioAbilities) {
        // If there is no current list, there is no managed instance to keep, and the same instance
        // needs no change, so the argument is simply assigned.
        if (this.scenarioAbilities == null || this.scenarioAbilities == scenarioAbilities) {
            this.scenarioAbilities = scenarioAbilities;
            return;
        }
        // The incoming elements are copied before clear() so the source list is not touched, and a
        // null argument becomes an empty list. For example, current [A,B] and new [B,C] end as
        // [B,C], and A, now orphaned, is deleted on flush. Passing null removes every ability.
        List<ScenarioAbility> newAbilities = scenarioAbilities == null ? new ArrayList<>() : new ArrayList<>(scenarioAbilities);
        this.scenarioAbilities.clear();
        this.scenarioAbilities.addAll(newAbilities);
    }
}
