/*
 * Maps one environment specification to table bp_env_spec: a code, a name, a free-text remark and
 * the id of its parent spec. The parent link is a plain id, not an entity relation, so walking the
 * tree means querying by parentEnvSpecId. The dataStatus the repository filters on is inherited
 * from AbstractEntity. Jackson skips the Hibernate proxy properties so that lazily loaded
 * instances serialize.
 */
package com.ai.bmg.envspec.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Specification of an environment item; a tree by parentEnvSpecId (0 or null: top level).
 */
@Entity
@Table(name = "bp_env_spec")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class EnvSpec extends AbstractEntity {
    // The database assigns the id on insert, so a new entity's id stays null until it is written.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long envSpecId;

    private String code;

    private String name;

    // Not a JPA relation; nothing here checks that the id names an existing spec.
    private Long parentEnvSpecId;

    // Remarks longer than 4000 characters don't fit the column.
    @Column(length = 4000)
    private String remark;

    public Long getEnvSpecId() {
        return envSpecId;
    }

    public void setEnvSpecId(Long envSpecId) {
        this.envSpecId = envSpecId;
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

    public Long getParentEnvSpecId() {
        return parentEnvSpecId;
    }

    public void setParentEnvSpecId(Long parentEnvSpecId) {
        this.parentEnvSpecId = parentEnvSpecId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
