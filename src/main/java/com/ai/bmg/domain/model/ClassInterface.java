/*
 * JPA entity for bp_class_interface, one row per interface in a domain class, with a
 * database-generated key. Its link to the parent is written through DomainClass's classInterface
 * list, so here it is only read. Parameter, output and mapping descriptions are kept as long text.
 * The two dates give a validity window, which this class stores but does not check.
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
@Table(name = "bp_class_interface")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class ClassInterface extends AbstractEntity {

    // The identity column assigns the key on insert, so it stays null until the entity has been
    // persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long domainClassInterfaceId;

    // Read-only mapping of the column that DomainClass's classInterface join writes, so setting it
    // moves nothing; add the entity to another DomainClass's list instead. It reflects the stored
    // link after loading.
    @Column(name = "domain_class_id", insertable = false, updatable = false)
    private Long domainClassId;

    private String code;

    private String name;

    // The longtext definition lets these three columns hold long text, unlike the plain string
    // columns, which get the provider's default length.
    @Column(columnDefinition = "longtext")
    private String parameters;

    @Column(columnDefinition = "longtext")
    private String outputType;

    private String restType;

    @Column(columnDefinition = "longtext")
    private String inoutMapKey;

    private Date validDate;

    private Date expireDate;

    public Long getDomainClassInterfaceId() {
        return domainClassInterfaceId;
    }

    public void setDomainClassInterfaceId(Long domainClassInterfaceId) {
        this.domainClassInterfaceId = domainClassInterfaceId;
    }

    public Long getDomainClassId() {
        return domainClassId;
    }

    public void setDomainClassId(Long domainClassId) {
        this.domainClassId = domainClassId;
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

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }

    public String getRestType() {
        return restType;
    }

    public void setRestType(String restType) {
        this.restType = restType;
    }

    public String getInoutMapKey() {
        return inoutMapKey;
    }

    public void setInoutMapKey(String inoutMapKey) {
        this.inoutMapKey = inoutMapKey;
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

}
