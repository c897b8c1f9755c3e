/*
 * JPA entity for bp_domain_service: a service that belongs to a domain, refers to class interfaces
 * by plain id, and owns a list of Extension rows. It writes its own domain_id column, which Domain
 * only reads, so a service is moved to another domain by setting domainId. The interface ids are
 * plain Long columns with no relationship mapping, so JPA neither loads nor checks the interfaces
 * they name. customProperties is transient: it lives only in memory and is empty again after a
 * reload.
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
import java.util.HashMap;
import java.util.Map;

@Entity
@Table(name = "bp_domain_service")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class DomainService extends AbstractEntity {

    // The identity column assigns the key on insert; Extension rows get their domain_service_id
    // from it when saved with the service.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long domainServiceId;

    private String code;

    private String name;

    private String description;

    // A writable column; Domain's domainServiceList maps the same column read-only, so this field
    // is the only place JPA sets a service's domain.
    @Column(name = "domain_id")
    private Long domainId;

    // Plain ids with no join to ClassInterface, so a value can point at a row that does not exist
    // and nothing here loads that interface.
    private Long domainClassInterfaceId;

    private Long httpCallClassInterfaceId;

    @Column(columnDefinition = "longtext")
    private String parameterNames;

    private String tags;

    private Long source;

    // Stored as the constant name (InActive, Active, UnApproved); the numeric code is not
    // persisted.
    @Enumerated(EnumType.STRING)
    private STATUS status;

    private String esbCode;

    private String servType;

    private Date validDate;

    private Date expireDate;

    // Unlike the other child lists, orphanRemoval is true: removing an Extension from this list
    // deletes its row on flush, and cascade ALL saves new ones with the service. This side writes
    // the domain_service_id column.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "domain_service_id")
    private List<Extension> extensionList = new ArrayList<>();

    // @Transient keeps the map out of the table; each instance starts with an empty map and its
    // contents are lost when the entity is reloaded.
    @Transient
    private Map<String, Object> customProperties = new HashMap<>();

    public Long getDomainServiceId() {
        return domainServiceId;
    }

    public void setDomainServiceId(Long domainServiceId) {
        this.domainServiceId = domainServiceId;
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

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public Long getDomainClassInterfaceId() {
        return domainClassInterfaceId;
    }

    public void setDomainClassInterfaceId(Long domainClassInterfaceId) {
        this.domainClassInterfaceId = domainClassInterfaceId;
    }

    public Long getHttpCallClassInterfaceId() {
        return httpCallClassInterfaceId;
    }

    public void setHttpCallClassInterfaceId(Long httpCallClassInterfaceId) {
        this.httpCallClassInterfaceId = httpCallClassInterfaceId;
    }

    public String getParameterNames() {
        return parameterNames;
    }

    public void setParameterNames(String parameterNames) {
        this.parameterNames = parameterNames;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Long getSource() {
        return source;
    }

    public void setSource(Long source) {
        this.source = source;
    }

    public STATUS getStatus() {
        return status;
    }

    public void setStatus(STATUS status) {
        this.status = status;
    }

    public String getEsbCode() {
        return esbCode;
    }

    public void setEsbCode(String esbCode) {
        this.esbCode = esbCode;
    }

    public String getServType() {
        return servType;
    }

    public void setServType(String servType) {
        this.servType = servType;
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

    public List<Extension> getExtensionList() {
        return extensionList;
    }

    // Because orphanRemoval is true, Hibernate can reject a flush after the collection instance of
    // a managed entity is replaced; changing the existing list in place avoids that.
    public void setExtensionList(List<Extension> extensionList) {
        this.extensionList = extensionList;
    }

    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(Map<String, Object> customProperties) {
        this.customProperties = customProperties;
    }

    // Only the constant names are persisted, and no lookup by code exists here.
    public enum STATUS {
        InActive(0), Active(1), UnApproved(2);

        private final int code;

        STATUS(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

}
