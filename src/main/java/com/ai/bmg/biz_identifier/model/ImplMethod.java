/*
 * Maps the methods of extension implementations to the single table bp_impl_method, where
 * subclasses are told apart by the string in the impl_type column. Each row carries a name and the
 * part the method plays in the call, stored as the enum constant's name. Subclasses such as
 * ScriptImplMethod add their own columns to this same table. The id comes from the database, so it
 * stays null until the row is inserted.
 */
package com.ai.bmg.biz_identifier.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * A method of an extension implementation, by the way it takes part in the call
 * (before, after, replace, exception, reflect).
 */
@Entity
@Table(name = "bp_impl_method")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "impl_type", discriminatorType = DiscriminatorType.STRING, length = 32)
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public abstract class ImplMethod extends AbstractEntity {

    // Each constant's code equals its own name, so getCode gives the same text that
    // EnumType.STRING writes to the column; BizIdentifierQueryService.findByClassExtImpl returns
    // this code in its maps.
    public enum MethodImplType {
        Before("Before"), After("After"), Replace("Replace"), Exception("Exception"), Reflect("Reflect");

        private final String code;

        MethodImplType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    // IDENTITY generation means the database assigns the value on insert, so a new entity has a
    // null id until it is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long implMethodId;

    private String name;

    // The constant's name is stored, not its ordinal, so reordering constants is harmless but
    // renaming or removing one leaves saved rows unreadable; every current name fits the
    // 32-character column.
    @Enumerated(EnumType.STRING)
    @Column(length = 32)
    private MethodImplType methodImplType;

    public Long getImplMethodId() {
        return implMethodId;
    }

    public void setImplMethodId(Long implMethodId) {
        this.implMethodId = implMethodId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MethodImplType getMethodImplType() {
        return methodImplType;
    }

    public void setMethodImplType(MethodImplType methodImplType) {
        this.methodImplType = methodImplType;
    }
}
