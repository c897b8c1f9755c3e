/*
 * Persists an extension implementation given as script text, kept in a longtext column, together
 * with its list of methods. It sits in the extension-implementation hierarchy under the
 * discriminator value ScriptExtImpl. The list owns its methods: saving the implementation cascades
 * to them, and a method dropped from the list is deleted as an orphan.
 */
package com.ai.bmg.biz_identifier.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToMany;

import org.hibernate.collection.spi.PersistentCollection;

/**
 * Implementation of an extension point by a script, with its methods.
 */
@Entity
@DiscriminatorValue("ScriptExtImpl")
public class ScriptExtImpl extends ExtsionImpl {

    @Lob
    @Column(columnDefinition = "longtext")
    private String scriptContent;

    /** methods; the implementation writes their script_ext_impl_id */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "script_ext_impl_id")
    private List<ScriptImplMethod> implMethodList = new ArrayList<>();

    public ScriptExtImpl() {
        super("ScriptExtImpl");
    }

    public String getScriptContent() {
        return scriptContent;
    }

    public void setScriptContent(String scriptContent) {
        this.scriptContent = scriptContent;
    }

    public List<ScriptImplMethod> getImplMethodList() {
        return implMethodList;
    }

    /**
     * When the current list is a Hibernate-managed collection, its contents are replaced in place
     * rather than the reference swapped, so Hibernate keeps tracking the collection and orphan
     * removal can delete methods left out. A null argument becomes an empty list, which removes
     * every method. The incoming elements are copied before clear so they survive even if the
     * argument shares storage with the managed list.
     */
    public void setImplMethodList(List<ScriptImplMethod> implMethodList) {
        if (this.implMethodList instanceof PersistentCollection && this.implMethodList != implMethodList) {
            List<ScriptImplMethod> newList = implMethodList == null ? new ArrayList<>() : new ArrayList<>(implMethodList);
            this.implMethodList.clear();
            this.implMethodList.addAll(newList);
        } else {
            this.implMethodList = implMethodList;
        }
    }
}
