/*
 * Maps the bp_ability table to a JPA entity that holds an ability's code, name, lifecycle status,
 * source, process XML and run settings, plus two lazily loaded child lists of used domain services
 * and sub abilities. The nested enums carry explicit integer codes, and the nested converters
 * store those codes and read them back, so a stored value depends only on its code and not on the
 * order of the constants. Saving an Ability cascades to both child lists, and removing an element
 * from either list deletes its row. Each child row's ability_id comes from the child's own
 * abilityId field.
 */
package com.ai.bmg.ability.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.AttributeConverter;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * ignoreUnknown lets JSON with extra fields bind without error. The two named properties are ones
 * Hibernate adds to lazy proxies, and leaving them out makes a proxy serialize like a plain
 * entity.
 */
@Entity
@Table(name = "bp_ability")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class Ability extends AbstractEntity {

    // The codes are what StatusConverter writes to the column. Changing a code changes how
    // existing rows read, while reordering constants or adding new ones does not.
    public enum Status {
        Inactive(0), Active(1), Release(2), Unapprovaled(3);

        private final Integer code;

        Status(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }

        /**
         * Scans the constants linearly and returns null, not an exception, when nothing matches. A
         * null argument also yields null because Integer.equals(null) is false. For example,
         * getByCode(2) gives Release and getByCode(9) gives null.
         */
        public static Status getByCode(Integer code) {
            for (Status status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    // The same code scheme as Status, kept in the column by SourceConverter.
    public enum Source {
        Create(0), Vob(1), Scan(2);

        private final Integer code;

        Source(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }

        public static Source getByCode(Integer code) {
            for (Source source : values()) {
                if (source.code.equals(code)) {
                    return source;
                }
            }
            return null;
        }
    }

    // Applied to the status field through @Convert, so the JPQL in the query service binds Status
    // values for a.status, not raw codes. A stored code with no matching constant loads as a null
    // status, and saving that entity again writes null over it.
    @Converter
    public static class StatusConverter implements AttributeConverter<Status, Integer> {
        @Override
        public Integer convertToDatabaseColumn(Status status) {
            return status == null ? null : status.getCode();
        }

        @Override
        public Status convertToEntityAttribute(Integer code) {
            return code == null ? null : Status.getByCode(code);
        }
    }

    // Works like StatusConverter, but for the source column.
    @Converter
    public static class SourceConverter implements AttributeConverter<Source, Integer> {
        @Override
        public Integer convertToDatabaseColumn(Source source) {
            return source == null ? null : source.getCode();
        }

        @Override
        public Source convertToEntityAttribute(Integer code) {
            return code == null ? null : Source.getByCode(code);
        }
    }

    // The database assigns this id on insert, so it stays null until the entity is persisted and
    // flushed. Lookups by code use the highest id as the newest row.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long abilityId;

    // Not unique in this mapping: several rows may share a code. findAbilityByCode returns the one
    // with the highest abilityId.
    private String code;

    private String name;

    // Limited to 2000 characters in the generated schema; longer text fails on write rather than
    // being truncated here.
    @Column(length = 2000)
    private String description;

    @Convert(converter = StatusConverter.class)
    private Status status;

    @Convert(converter = SourceConverter.class)
    private Source source;

    private String version;

    private String engineType;

    /** 0 workflow, 1 service flow, 2 single service */
    private Integer flowType = 0;

    /** "1" when another ability uses this one as a sub process */
    private String isSubProcess = "0";

    // Kept as a LOB in a longtext column, because a process definition can exceed an ordinary
    // varchar.
    @Lob
    @Column(columnDefinition = "longtext")
    private String processXml;

    // The ability list query matches this by exact equality, and there "all", "-1" or an empty
    // value mean any queue.
    private String queueId;

    @Column(length = 2000)
    private String tags;

    private Long timeout;

    private Date expireDate;

    /** domain services the ability uses; each AbilityUsedService writes its own ability_id */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "ability_id", insertable = false, updatable = false)
    private List<AbilityUsedService> abilityUsedServiceList = new ArrayList<>();

    /** sub abilities the ability uses; each SubAbility writes its own ability_id */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "ability_id", insertable = false, updatable = false)
    private List<SubAbility> usedSubAbilityList = new ArrayList<>();

    public Long getAbilityId() {
        return abilityId;
    }

    public void setAbilityId(Long abilityId) {
        this.abilityId = abilityId;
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

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public Integer getFlowType() {
        return flowType;
    }

    public void setFlowType(Integer flowType) {
        this.flowType = flowType;
    }

    public String getIsSubProcess() {
        return isSubProcess;
    }

    public void setIsSubProcess(String isSubProcess) {
        this.isSubProcess = isSubProcess;
    }

    public String getProcessXml() {
        return processXml;
    }

    public void setProcessXml(String processXml) {
        this.processXml = processXml;
    }

    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Long getTimeout() {
        return timeout;
    }

    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    // Returns the live list, so adding or removing elements changes what is cascaded or
    // orphan-deleted at the next flush. Reading it first needs an open persistence context,
    // because the list loads lazily.
    public List<AbilityUsedService> getAbilityUsedServiceList() {
        return abilityUsedServiceList;
    }

    // On a managed entity, Hibernate tracks the original collection for orphan removal. Clearing
    // and refilling the list returned by the getter keeps that tracking, while swapping in a new
    // list instance can make Hibernate reject the flush.
    public void setAbilityUsedServiceList(List<AbilityUsedService> abilityUsedServiceList) {
        this.abilityUsedServiceList = abilityUsedServiceList;
    }

    // Behaves like getAbilityUsedServiceList: a live, lazily loaded list whose removals delete
    // SubAbility rows.
    public List<SubAbility> getUsedSubAbilityList() {
        return usedSubAbilityList;
    }

    public void setUsedSubAbilityList(List<SubAbility> usedSubAbilityList) {
        this.usedSubAbilityList = usedSubAbilityList;
    }
}
