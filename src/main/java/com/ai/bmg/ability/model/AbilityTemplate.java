/*
 * Maps bp_ability_template, a reusable process definition with a code, a name, a description, an
 * icon and a flow type. Unlike Ability, flowType has no default, so a new template keeps a null
 * flow type until one is set. The repository looks templates up by code or exact name, newest id
 * first, or by a name pattern in id order.
 */
package com.ai.bmg.ability.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "bp_ability_template")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class AbilityTemplate extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long abilityTemplateId;

    // Not unique in this mapping. The code lookup returns every match with the highest id first,
    // so a caller that takes the first element gets the newest template.
    private String code;

    private String name;

    private String description;

    // Holds the full process XML in a longtext column, the same storage the Ability entity uses
    // for its processXml.
    @Lob
    @Column(columnDefinition = "longtext")
    private String processXml;

    private Integer flowType;

    private String icon;

    public Long getAbilityTemplateId() {
        return abilityTemplateId;
    }

    public void setAbilityTemplateId(Long abilityTemplateId) {
        this.abilityTemplateId = abilityTemplateId;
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

    public String getProcessXml() {
        return processXml;
    }

    public void setProcessXml(String processXml) {
        this.processXml = processXml;
    }

    public Integer getFlowType() {
        return flowType;
    }

    public void setFlowType(Integer flowType) {
        this.flowType = flowType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
