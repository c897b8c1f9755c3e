/*
 * Serializable record of one extension implementation. It holds the package and class that carry
 * the implementation, the busiIdeCode and extension code, a type string, and the method names
 * bound to the replace, before, after and exception positions. It also holds an enum value and a
 * text value. Every field is a String with a plain accessor, and nothing is validated or derived
 * here. Jackson ignores unknown JSON properties when binding it.
 */
package com.ai.bmg.extension.scanner.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtensionImplBean implements java.io.Serializable {

    private String pkgName;
    private String busiIdeCode;
    private String extensionCode;
    /**
     * Free-form String; nothing here ties its value to which of the method-name or value fields
     * are filled.
     */
    private String type;
    private String className;
    /**
     * Method names are kept as bare Strings; nothing here checks that they exist on className or
     * what signature they have.
     */
    private String replaceMethodName;
    private String beforeMethodName;
    private String afterMethodName;
    private String exceptionMethodName;
    /**
     * Both enumValue and textValue are stored; nothing here requires that only one of them is set.
     */
    private String enumValue;
    private String textValue;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getBusiIdeCode() {
        return busiIdeCode;
    }

    public void setBusiIdeCode(String busiIdeCode) {
        this.busiIdeCode = busiIdeCode;
    }

    public String getExtensionCode() {
        return extensionCode;
    }

    public void setExtensionCode(String extensionCode) {
        this.extensionCode = extensionCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getReplaceMethodName() {
        return replaceMethodName;
    }

    public void setReplaceMethodName(String replaceMethodName) {
        this.replaceMethodName = replaceMethodName;
    }

    public String getBeforeMethodName() {
        return beforeMethodName;
    }

    public void setBeforeMethodName(String beforeMethodName) {
        this.beforeMethodName = beforeMethodName;
    }

    public String getAfterMethodName() {
        return afterMethodName;
    }

    public void setAfterMethodName(String afterMethodName) {
        this.afterMethodName = afterMethodName;
    }

    public String getExceptionMethodName() {
        return exceptionMethodName;
    }

    public void setExceptionMethodName(String exceptionMethodName) {
        this.exceptionMethodName = exceptionMethodName;
    }

    public String getEnumValue() {
        return enumValue;
    }

    public void setEnumValue(String enumValue) {
        this.enumValue = enumValue;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

}
