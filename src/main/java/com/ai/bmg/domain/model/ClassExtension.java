/*
 * JPA entity subtype of Extension, stored under the discriminator value ClassExtension, that adds
 * the name of a default implementation class and method. getType returns the same fixed string, so
 * the reported type always matches the stored subtype.
 */
package com.ai.bmg.domain.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import javax.persistence.*;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Entity
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
@DiscriminatorValue("ClassExtension")
public class ClassExtension extends Extension {

    private String defaultImplClass;

    private String defaultImplMethodName;

    public String getDefaultImplClass() {
        return defaultImplClass;
    }

    public void setDefaultImplClass(String defaultImplClass) {
        this.defaultImplClass = defaultImplClass;
    }

    public String getDefaultImplMethodName() {
        return defaultImplMethodName;
    }

    public void setDefaultImplMethodName(String defaultImplMethodName) {
        this.defaultImplMethodName = defaultImplMethodName;
    }

    // A constant rather than a column value, so the result cannot disagree with the discriminator.
    @Override
    public String getType() {
        return "ClassExtension";
    }
}
