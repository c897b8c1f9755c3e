/*
 * Serializable data holder for one extension point: its identity and type, the domain service it
 * belongs to (by id and by code), its default class, method, text and enum value, and the allowed
 * enum values. Setters store values without checks, so the service id and code can disagree, and
 * defaultEnumValue need not appear in enumValues.
 */
package com.ai.bmg.common.extension.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * There is no equals or hashCode override, so instances compare by identity.
 */
public class SimpleExtensionPointBean implements Serializable {

    private Long extensionId;
    private String code;
    private String name;
    private String type;
    private String description;
    private Long domainServiceId;
    private String domainServiceCode;
    private String defaultImplClass;
    private String defaultImplMethodName;
    private String defaultText;
    /**
     * Starts as an empty list, so the getter is non-null unless setEnumValues(null) is called. The
     * getter returns the live list and the setter keeps the caller's list rather than a copy, so
     * changes on either side are shared.
     */
    private List<String> enumValues = new ArrayList<>();
    private String defaultEnumValue;

    public Long getExtensionId() { return extensionId; }
    public void setExtensionId(Long extensionId) { this.extensionId = extensionId; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Long getDomainServiceId() { return domainServiceId; }
    public void setDomainServiceId(Long domainServiceId) { this.domainServiceId = domainServiceId; }
    public String getDomainServiceCode() { return domainServiceCode; }
    public void setDomainServiceCode(String domainServiceCode) { this.domainServiceCode = domainServiceCode; }
    public String getDefaultImplClass() { return defaultImplClass; }
    public void setDefaultImplClass(String defaultImplClass) { this.defaultImplClass = defaultImplClass; }
    public String getDefaultImplMethodName() { return defaultImplMethodName; }
    public void setDefaultImplMethodName(String defaultImplMethodName) { this.defaultImplMethodName = defaultImplMethodName; }
    public String getDefaultText() { return defaultText; }
    public void setDefaultText(String defaultText) { this.defaultText = defaultText; }
    public List<String> getEnumValues() { return enumValues; }
    public void setEnumValues(List<String> enumValues) { this.enumValues = enumValues; }
    public String getDefaultEnumValue() { return defaultEnumValue; }
    public void setDefaultEnumValue(String defaultEnumValue) { this.defaultEnumValue = defaultEnumValue; }
}
