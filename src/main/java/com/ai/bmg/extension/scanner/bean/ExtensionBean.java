/*
 * Serializable carrier for one extension point found by the scanner. It holds the owning service's
 * code and name, a parameter string, two class paths, a method name, the extension's code and
 * name, an implementation description, a type, a text value, its enum beans and its domain's
 * descriptive data. Jackson fills it through the setters and ignores unknown JSON properties.
 * Instances sit in DomainBean's extension list, and each one also carries its own DomainInfoBean.
 */
package com.ai.bmg.extension.scanner.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;

/**
 * With no declared serialVersionUID, Java derives one from the class structure, so adding or
 * renaming a field breaks reading older serialized instances.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtensionBean implements java.io.Serializable {

    private String dirName;
    private String serviceCode;
    private String serviceName;
    /**
     * Kept as one string; the bean does no parsing of it.
     */
    private String paramString;
    private String classPath;
    private String defaultClassPath;
    private String methodName;
    private String extensionCode;
    private String extensionName;
    private String implDesc;
    /**
     * type is a free string, and the bean requires no other field to be set for any value of it.
     */
    private String type;
    private String textValue;
    /**
     * Starts empty, so a bean read from JSON without this property still has a usable list. The
     * getter returns the live list, not a copy.
     */
    private List<ExtensionEnumBean> extensionEnumList = new ArrayList<>();
    /**
     * Null until set. When written as JSON, each extension embeds this object in full rather than
     * referring to a shared one.
     */
    private DomainInfoBean domainInfoBean;

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getParamString() {
        return paramString;
    }

    public void setParamString(String paramString) {
        this.paramString = paramString;
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    public String getDefaultClassPath() {
        return defaultClassPath;
    }

    public void setDefaultClassPath(String defaultClassPath) {
        this.defaultClassPath = defaultClassPath;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getExtensionCode() {
        return extensionCode;
    }

    public void setExtensionCode(String extensionCode) {
        this.extensionCode = extensionCode;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public void setExtensionName(String extensionName) {
        this.extensionName = extensionName;
    }

    public String getImplDesc() {
        return implDesc;
    }

    public void setImplDesc(String implDesc) {
        this.implDesc = implDesc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public List<ExtensionEnumBean> getExtensionEnumList() {
        return extensionEnumList;
    }

    public void setExtensionEnumList(List<ExtensionEnumBean> extensionEnumList) {
        this.extensionEnumList = extensionEnumList;
    }

    public DomainInfoBean getDomainInfoBean() {
        return domainInfoBean;
    }

    public void setDomainInfoBean(DomainInfoBean domainInfoBean) {
        this.domainInfoBean = domainInfoBean;
    }

}
