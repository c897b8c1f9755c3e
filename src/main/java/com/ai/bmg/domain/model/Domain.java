/*
 * JPA entity for bp_domain, the root of a tree in which a domain owns domain classes, which own
 * class interfaces, while its domain services are linked to it. The two child lists write the link
 * differently. domainClassList owns the domain_id column of its classes. domainServiceList is
 * read-only and each DomainService sets domain_id itself. State and InterFaceType are stored by
 * constant name, so their numeric codes are never persisted and renaming a constant leaves
 * existing rows unreadable. Both lists are lazy and start empty for a new instance.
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
@Table(name = "bp_domain")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class Domain extends AbstractEntity {

    // The identity column assigns the key on insert, so it is null before the domain is persisted;
    // children that link to it get the value only after that.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long domainId;

    private String code;

    private String name;

    private String description;

    private String version;

    private Long source;

    @Enumerated(EnumType.STRING)
    private State state;

    // Stored as the constant name; getByCode maps a number to a constant when code-based input has
    // to be converted.
    @Enumerated(EnumType.STRING)
    private InterFaceType interFaceType;

    private String groupId;

    private String artifactId;

    private String jarPackageName;

    private String serviceFactoryType;

    private String customServClassName;

    private String httpIpPort;

    private Date validDate;

    private Date expireDate;

    // With cascade ALL, saving or deleting a domain does the same to its classes. With
    // orphanRemoval false, removing a class from this list unlinks it without deleting its row.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = false, fetch = FetchType.LAZY)
    @JoinColumn(name = "domain_id")
    private List<DomainClass> domainClassList = new ArrayList<>();

    /** The domain's services; read only on the key (each service writes its own domain_id), so saving a domain built from a form keeps them. */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "domain_id", insertable = false, updatable = false)
    @JsonIgnore
    @JSONField(serialize = false)
    private List<DomainService> domainServiceList = new ArrayList<>();

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Long getSource() {
        return source;
    }

    public void setSource(Long source) {
        this.source = source;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public InterFaceType getInterFaceType() {
        return interFaceType;
    }

    public void setInterFaceType(InterFaceType interFaceType) {
        this.interFaceType = interFaceType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getJarPackageName() {
        return jarPackageName;
    }

    public void setJarPackageName(String jarPackageName) {
        this.jarPackageName = jarPackageName;
    }

    public String getServiceFactoryType() {
        return serviceFactoryType;
    }

    public void setServiceFactoryType(String serviceFactoryType) {
        this.serviceFactoryType = serviceFactoryType;
    }

    public String getCustomServClassName() {
        return customServClassName;
    }

    public void setCustomServClassName(String customServClassName) {
        this.customServClassName = customServClassName;
    }

    public String getHttpIpPort() {
        return httpIpPort;
    }

    public void setHttpIpPort(String httpIpPort) {
        this.httpIpPort = httpIpPort;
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

    public List<DomainClass> getDomainClassList() {
        return domainClassList;
    }

    public void setDomainClassList(List<DomainClass> domainClassList) {
        this.domainClassList = domainClassList;
    }

    // There is no setter; JPA fills this lazy list on load, so reading it outside an open
    // persistence context may fail, and callers receive the live list.
    public List<DomainService> getDomainServiceList() {
        return domainServiceList;
    }

    // Only the constant names reach the database, so code is extra data the mapping never uses,
    // and unlike InterFaceType there is no lookup by code.
    public enum State {
        Inactive(0), Active(1);

        private final int code;

        State(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum InterFaceType {
        Default(0), Rest(1), Other(2), Esb(3);

        private final int code;

        InterFaceType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Linear scan of the constants; an unmatched code, such as 5, returns null rather than
         * throwing, so callers must handle null.
         */
        public static InterFaceType getByCode(int code) {
            for (InterFaceType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }
    }

}
