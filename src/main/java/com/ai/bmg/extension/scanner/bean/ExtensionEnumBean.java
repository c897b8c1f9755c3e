/*
 * Serializable holder for one enum option of an extension: a code, a display name and a default
 * flag, all Strings with plain getters and setters. Jackson skips unknown JSON properties when
 * binding it, so extra input fields don't fail deserialization.
 */
package com.ai.bmg.extension.scanner.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExtensionEnumBean implements java.io.Serializable {

    private String enumCode;
    private String enumName;
    private String defaultFlag;

    public String getEnumCode() {
        return enumCode;
    }

    public void setEnumCode(String enumCode) {
        this.enumCode = enumCode;
    }

    public String getEnumName() {
        return enumName;
    }

    public void setEnumName(String enumName) {
        this.enumName = enumName;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

}
