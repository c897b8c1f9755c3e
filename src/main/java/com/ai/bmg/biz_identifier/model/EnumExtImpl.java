package com.ai.bmg.biz_identifier.model;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Implementation of an enum extension point: the chosen enum code.
 */
@Entity
@DiscriminatorValue("EnumExtImpl")
public class EnumExtImpl extends ExtsionImpl {

    private String enumCode;

    public EnumExtImpl() {
        super("EnumExtImpl");
    }

    public String getEnumCode() {
        return enumCode;
    }

    public void setEnumCode(String enumCode) {
        this.enumCode = enumCode;
    }
}
