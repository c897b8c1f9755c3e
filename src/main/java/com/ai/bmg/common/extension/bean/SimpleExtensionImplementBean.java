/*
 * Serializable data holder for one extension implementation. It carries the ids and codes that
 * place it, a type and an implementation class, four method names, and enum, text and script
 * values. It has only getters and setters with no checks, so every field starts null and nothing
 * ties the type to which other fields are filled.
 */
package com.ai.bmg.common.extension.bean;

import java.io.Serializable;

/**
 * Without an equals or hashCode override, two beans with the same values are still different keys
 * in hash collections.
 */
public class SimpleExtensionImplementBean implements Serializable {

    private Long extImplId;
    private String bizIdentifyCode;
    private String extensionCode;
    /**
     * A free string; nothing in this bean constrains its values.
     */
    private String type;
    private String implClass;
    private String replaceMethodName;
    private String beforeMethodName;
    private String afterMethodName;
    private String exceptionMethodName;
    private String enumValue;
    private String textValue;
    /**
     * Held as a plain string; this bean neither parses nor runs it.
     */
    private String scriptContent;

    public Long getExtImplId() { return extImplId; }
    public void setExtImplId(Long extImplId) { this.extImplId = extImplId; }
    public String getBizIdentifyCode() { return bizIdentifyCode; }
    public void setBizIdentifyCode(String bizIdentifyCode) { this.bizIdentifyCode = bizIdentifyCode; }
    public String getExtensionCode() { return extensionCode; }
    public void setExtensionCode(String extensionCode) { this.extensionCode = extensionCode; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getImplClass() { return implClass; }
    public void setImplClass(String implClass) { this.implClass = implClass; }
    public String getReplaceMethodName() { return replaceMethodName; }
    public void setReplaceMethodName(String replaceMethodName) { this.replaceMethodName = replaceMethodName; }
    public String getBeforeMethodName() { return beforeMethodName; }
    public void setBeforeMethodName(String beforeMethodName) { this.beforeMethodName = beforeMethodName; }
    public String getAfterMethodName() { return afterMethodName; }
    public void setAfterMethodName(String afterMethodName) { this.afterMethodName = afterMethodName; }
    public String getExceptionMethodName() { return exceptionMethodName; }
    public void setExceptionMethodName(String exceptionMethodName) { this.exceptionMethodName = exceptionMethodName; }
    public String getEnumValue() { return enumValue; }
    public void setEnumValue(String enumValue) { this.enumValue = enumValue; }
    public String getTextValue() { return textValue; }
    public void setTextValue(String textValue) { this.textValue = textValue; }
    public String getScriptContent() { return scriptContent; }
    public void setScriptContent(String scriptContent) { this.scriptContent = scriptContent; }
}
