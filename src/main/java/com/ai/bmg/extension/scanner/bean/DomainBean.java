/*
 * Serializable carrier of one domain's scan results: directory name, domain code, version and its
 * extension beans. Jackson fills it through the setters and ignores JSON properties that have no
 * field here.
 */
package com.ai.bmg.extension.scanner.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DomainBean implements java.io.Serializable {

    private String dirName;
    private String domainCode;
    private String version;
    /**
     * Starts as an empty list, so the getter returns null only if the setter was given null. The
     * getter hands out the live list, so a caller adding to it changes this bean.
     */
    private List<ExtensionBean> extensionList = new ArrayList<>();

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getDomainCode() {
        return domainCode;
    }

    public void setDomainCode(String domainCode) {
        this.domainCode = domainCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<ExtensionBean> getExtensionList() {
        return extensionList;
    }

    public void setExtensionList(List<ExtensionBean> extensionList) {
        this.extensionList = extensionList;
    }

}
