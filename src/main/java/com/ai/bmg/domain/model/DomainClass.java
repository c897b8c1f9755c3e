/*
 * JPA entity for bp_domain_class, the middle level of the domain tree. The parent Domain writes
 * this row's domain_id through its domainClassList, and this entity owns the domain_class_id of
 * its ClassInterface children through classInterface. Because of that, domainId is mapped
 * read-only and only shows the stored link after loading; a class moves to another domain by
 * changing the Domain lists.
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
@Table(name = "bp_domain_class")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class DomainClass extends AbstractEntity {

    // The identity column assigns the key on insert; it is null until persisted, and the
    // domain_class_id of child interfaces is written from it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long domainClassId;

    // insertable and updatable false mean a value set here is ignored on save.
    @Column(name = "domain_id", insertable = false, updatable = false)
    private Long domainId;

    private String code;

    private String name;

    private Integer isInner;

    private Date validDate;

    private Date expireDate;

    // Cascade ALL carries saves and deletes down to the interfaces. With orphanRemoval false, an
    // interface removed from the list is unlinked but not deleted.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = false, fetch = FetchType.LAZY)
    @JoinColumn(name = "domain_class_id")
    private List<ClassInterface> classInterface = new ArrayList<>();

    public Long getDomainClassId() {
        return domainClassId;
    }

    public void setDomainClassId(Long domainClassId) {
        this.domainClassId = domainClassId;
    }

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

    public Integer getIsInner() {
        return isInner;
    }

    public void setIsInner(Integer isInner) {
        this.isInner = isInner;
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

    public List<ClassInterface> getClassInterface() {
        return classInterface;
    }

    public void setClassInterface(List<ClassInterface> classInterface) {
        this.classInterface = classInterface;
    }

}
