/*
 * Root entity for extension points. Every subclass maps into the single table bp_extension, and
 * rows are told apart by a 64-character type column that holds each class's discriminator value;
 * plain Extension rows store 'Extension'. Each row refers to a domain service and a class
 * interface by id only, and carries a code, a name, a long description and validity dates. getType
 * returns the same string as the discriminator, so callers can tell the kind without checking the
 * Java class.
 */
package com.ai.bmg.domain.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import javax.persistence.*;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Entity
@Table(name = "bp_extension")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING, length = 64)
@DiscriminatorValue("Extension")
public class Extension extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long extensionId;

    private String code;

    private String name;

    // columnDefinition goes verbatim into generated DDL, so schema generation needs a database
    // that knows the longtext type, such as MySQL.
    @Column(columnDefinition = "longtext")
    private String description;

    // Both insertable and updatable are false, so this field is filled only when a row is loaded,
    // and saving an Extension never writes domain_service_id from it. ExtensionRepository and
    // EnumValueRepository filter and delete by it.
    @Column(name = "domain_service_id", insertable = false, updatable = false)
    private Long domainServiceId;

    // Unlike domainServiceId, this is an ordinary writable column. DomainClassQueryService joins
    // on it to find classes whose interfaces carry extension points.
    private Long domainClassInterfaceId;

    private Date validDate;

    private Date expireDate;

    public Long getExtensionId() {
        return extensionId;
    }

    public void setExtensionId(Long extensionId) {
        this.extensionId = extensionId;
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

    public Long getDomainServiceId() {
        return domainServiceId;
    }

    public void setDomainServiceId(Long domainServiceId) {
        this.domainServiceId = domainServiceId;
    }

    public Long getDomainClassInterfaceId() {
        return domainClassInterfaceId;
    }

    public void setDomainClassInterfaceId(Long domainClassInterfaceId) {
        this.domainClassInterfaceId = domainClassInterfaceId;
    }

    public Date getValidDate() {
        return validDate;
    }

    public void setValidDate(Date validDate) {
        this.validDate = validDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    /** The kind of extension point: ClassExtension, EnumExtension or TextExtension (the discriminator value). */
    public String getType() {
        // Each subclass overrides this with its own discriminator string. When adding a kind, keep
        // the two strings equal.
        return "Extension";
    }

}
