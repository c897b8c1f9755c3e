/*
 * JPA entity for bp_domain_import_log that records a domain id and a jar package name with a
 * validity window under a generated key. Unlike DomainClass, domainId here is an ordinary writable
 * column with no JPA relationship, so no cascade from Domain reaches these rows and nothing in the
 * mapping loads the referenced domain.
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
@Table(name = "bp_domain_import_log")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class DomainImportLog extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long domainImportLogId;

    // Set directly by the caller; JPA does not fill it from a Domain.
    private Long domainId;

    private String jarPackageName;

    private Date validDate;

    private Date expireDate;

    public Long getDomainImportLogId() {
        return domainImportLogId;
    }

    public void setDomainImportLogId(Long domainImportLogId) {
        this.domainImportLogId = domainImportLogId;
    }

    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    public String getJarPackageName() {
        return jarPackageName;
    }

    public void setJarPackageName(String jarPackageName) {
        this.jarPackageName = jarPackageName;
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
