/*
 * Script-implementation method row in bp_impl_method; its script_ext_impl_id column is read-only
 * here because the join column on ScriptExtImpl's method list writes it.
 */
package com.ai.bmg.biz_identifier.model;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A method of a script extension implementation.
 */
@Entity
@DiscriminatorValue("ScriptImplMethod")
public class ScriptImplMethod extends ImplMethod {

    /** written by ScriptExtImpl.implMethodList */
    @Column(name = "script_ext_impl_id", insertable = false, updatable = false)
    private Long scriptExtImplId;

    public Long getScriptExtImplId() {
        return scriptExtImplId;
    }
}
