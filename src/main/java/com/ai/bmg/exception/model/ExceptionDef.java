/*
 * Maps an exception definition, a code plus a description of up to 4000 characters, to table
 * bp_exception_def. The database generates the id on insert. The dataStatus its repository filters
 * on comes from AbstractEntity, and Jackson skips Hibernate proxy properties so lazily loaded
 * instances serialize.
 */
package com.ai.bmg.exception.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An exception definition: a code and its description.
 */
@Entity
@Table(name = "bp_exception_def")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class ExceptionDef extends AbstractEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Nothing here makes the code unique, and the repository's finders return lists.
    private String code;

    @Column(length = 4000)
    private String description;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
