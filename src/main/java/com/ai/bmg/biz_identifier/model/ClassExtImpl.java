/*
 * Class-type extension implementation, stored in the shared extension table with type
 * "ClassExtImpl", that owns its methods. Saving it cascades to every ClassImplMethod, writes
 * class_ext_impl_id on their rows, and deletes methods dropped from the list. The constructor
 * passes the discriminator, so getType returns it on a new object before any load.
 */
package com.ai.bmg.biz_identifier.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import org.hibernate.collection.spi.PersistentCollection;

/**
 * Implementation of a class extension point: a class and its before/after/replace/exception methods.
 */
@Entity
@DiscriminatorValue("ClassExtImpl")
public class ClassExtImpl extends ExtsionImpl {

    /** methods; the implementation writes their class_ext_impl_id */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumn(name = "class_ext_impl_id")
    private List<ClassImplMethod> implMethodList = new ArrayList<>();

    public ClassExtImpl() {
        // Must match @DiscriminatorValue, because the type property is only read back from the
        // column, never written through it.
        super("ClassExtImpl");
    }

    public List<ClassImplMethod> getImplMethodList() {
        return implMethodList;
    }

    /**
     * Same rule as BizIdentifier.setExtsionImplList. A Hibernate-managed list is cleared and
     * refilled from a copy, so orphan removal sees the change, and null empties it. Any other list
     * is assigned.
     */
    public void setImplMethodList(List<ClassImplMethod> implMethodList) {
        if (this.implMethodList instanceof PersistentCollection && this.implMethodList != implMethodList) {
            List<ClassImplMethod> newList = implMethodList == null ? new ArrayList<>() : new ArrayList<>(implMethodList);
            this.implMethodList.clear();
            this.implMethodList.addAll(newList);
        } else {
            this.implMethodList = implMethodList;
        }
    }
}
