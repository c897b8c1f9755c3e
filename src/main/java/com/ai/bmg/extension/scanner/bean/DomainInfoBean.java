/*
 * Serializable carrier of a domain's descriptive data: code, name, directory, group and artifact
 * coordinates, version and two type strings. Every field is a plain string with no validation and
 * stays null until set. Jackson populates the fields through the setters and drops unknown JSON
 * properties instead of failing.
 */
package com.ai.bmg.extension.scanner.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;

/**
 * With no declared serialVersionUID, Java derives one from the class structure. Adding or removing
 * a field therefore makes instances serialized before the change unreadable.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DomainInfoBean implements java.io.Serializable {

    private String domainCode;
    private String domainName;
    private String dirName;
    private String groupId;
    private String artifactId;
    private String version;
    /**
     * interfaceType and srvFactoryType are stored exactly as given; nothing in the bean limits
     * their values.
     */
    private String interfaceType;
    private String srvFactoryType;

    public String getDomainCode() {
        return domainCode;
    }

    public void setDomainCode(String domainCode) {
        this.domainCode = domainCode;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
    }

    public String getSrvFactoryType() {
        return srvFactoryType;
    }

    public void setSrvFactoryType(String srvFactoryType) {
        this.srvFactoryType = srvFactoryType;
    }

}
