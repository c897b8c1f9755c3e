/*
 * Abstract base for the extension implementations attached to a business identifier, all kept in
 * bp_extsion_impl with a "type" column naming the subclass. Subclasses pass that name to the
 * protected constructor, so the in-memory type matches the discriminator before the row is read
 * back. The type column is written only by the inheritance mapping. The owner's id is a read-only
 * column filled by BizIdentifier's join, and the transient bizIdentifier link keeps the owner in
 * memory without being serialized. Status is stored as an integer code through StatusConverter.
 */
package com.ai.bmg.biz_identifier.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.AttributeConverter;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Implementation of an extension point for a business identifier. The column "type" tells the kind:
 * ClassExtImpl, EnumExtImpl, TextExtImpl or ScriptExtImpl.
 */
@Entity
@Table(name = "bp_extsion_impl")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING, length = 32)
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public abstract class ExtsionImpl extends AbstractEntity {

    // Integer codes are what the column holds: Designed is 0 and Developed is 1.
    public enum Status {
        Designed(0), Developed(1);

        private final Integer code;

        Status(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }

        /**
         * Integer.equals compares by value, so boxed codes outside the small-integer cache still
         * match. A null or unknown code returns null.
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

    @Converter
    public static class StatusConverter implements AttributeConverter<Status, Integer> {
        @Override
        public Integer convertToDatabaseColumn(Status status) {
            // A null status is stored as SQL NULL; Developed is written as 1.
            return status == null ? null : status.getCode();
        }

        @Override
        public Status convertToEntityAttribute(Integer code) {
            // An integer matching no constant loads as a null status.
            return code == null ? null : Status.getByCode(code);
        }
    }

    // IDENTITY means the database assigns the id on insert, so it is null until the implementation
    // is saved.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long extsionImplId;

    private Long extensionId;

    /** written by BizIdentifier.extsionImplList */
    @Column(name = "biz_identifier_id", insertable = false, updatable = false)
    private Long bizIdentifierId;

    // Free text of up to 4000 characters.
    @Column(length = 4000)
    private String implDesc;

    private String classFullName;

    private Long tenantPackgeId;

    // Stored through StatusConverter as 0 or 1, not as the enum name or ordinal.
    @Convert(converter = StatusConverter.class)
    private Status status;

    /** the discriminator value, readable as a property */
    @Column(name = "type", insertable = false, updatable = false)
    private String type;

    // Not persisted and hidden from both JSON libraries, so serializing an identifier with its
    // implementations does not follow the link back to it.
    @Transient
    @JsonIgnore
    @JSONField(serialize = false)
    private BizIdentifier bizIdentifier;

    // No-argument constructor used by JPA; type stays null until the row's type column is loaded.
    protected ExtsionImpl() {
    }

    // Gives a new object its type in memory; since the column is not insertable, the stored kind
    // still comes from @DiscriminatorValue.
    protected ExtsionImpl(String type) {
        this.type = type;
    }

    public Long getExtsionImplId() {
        return extsionImplId;
    }

    public void setExtsionImplId(Long extsionImplId) {
        this.extsionImplId = extsionImplId;
    }

    public Long getExtensionId() {
        return extensionId;
    }

    public void setExtensionId(Long extensionId) {
        this.extensionId = extensionId;
    }

    public Long getBizIdentifierId() {
        return bizIdentifierId;
    }

    // Changes only the in-memory value; the column is not updatable from this entity.
    public void setBizIdentifierId(Long bizIdentifierId) {
        this.bizIdentifierId = bizIdentifierId;
    }

    public String getImplDesc() {
        return implDesc;
    }

    public void setImplDesc(String implDesc) {
        this.implDesc = implDesc;
    }

    public String getClassFullName() {
        return classFullName;
    }

    public void setClassFullName(String classFullName) {
        this.classFullName = classFullName;
    }

    public Long getTenantPackgeId() {
        return tenantPackgeId;
    }

    public void setTenantPackgeId(Long tenantPackgeId) {
        this.tenantPackgeId = tenantPackgeId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    // Changes only the in-memory value; the stored kind cannot be changed through this property.
    public void setType(String type) {
        this.type = type;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public BizIdentifier getBizIdentifier() {
        return bizIdentifier;
    }

    /** keeps the owning identifier in memory; null detaches the implementation from it */
    public void setBizIdentifier(BizIdentifier bizIdentifier) {
        this.bizIdentifier = bizIdentifier;
        // Reads the owner's id at call time, so an owner not yet saved gives null here.
        this.bizIdentifierId = bizIdentifier == null ? null : bizIdentifier.getBizIdentifierId();
    }
}
