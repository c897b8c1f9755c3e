/*
 * Method row of a class extension implementation, an ImplMethod subtype stored with discriminator
 * "ClassImplMethod". Its class_ext_impl_id is read-only here and is written through ClassExtImpl's
 * list. The transient classExtImpl reference is left out of both Jackson and fastjson output.
 */
package com.ai.bmg.biz_identifier.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * A method of a class extension implementation.
 */
@Entity
@DiscriminatorValue("ClassImplMethod")
public class ClassImplMethod extends ImplMethod {

    /** written by ClassExtImpl.implMethodList */
    @Column(name = "class_ext_impl_id", insertable = false, updatable = false)
    private Long classExtImplId;

    @Transient
    @JsonIgnore
    @JSONField(serialize = false)
    private ClassExtImpl classExtImpl;

    public Long getClassExtImplId() {
        return classExtImplId;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public ClassExtImpl getClassExtImpl() {
        return classExtImpl;
    }

    /**
     * Copies the owner's id into the in-memory field only; the column is still written from
     * ClassExtImpl's list. An unsaved owner gives a null id.
     */
    public void setClassExtImpl(ClassExtImpl classExtImpl) {
        this.classExtImpl = classExtImpl;
        this.classExtImplId = classExtImpl == null ? null : classExtImpl.getExtsionImplId();
    }
}
