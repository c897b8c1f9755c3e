/*
 * Extension-point subtype whose value is free text. Its rows sit in bp_extension with type
 * TextExtension and carry a default text.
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
@DiscriminatorValue("TextExtension")
public class TextExtension extends Extension {

    // Under single-table mapping this becomes a nullable longtext column of bp_extension, left
    // null on rows of every other kind.
    @Column(columnDefinition = "longtext")
    private String defaultText;

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    @Override
    public String getType() {
        return "TextExtension";
    }
}
