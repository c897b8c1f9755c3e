/*
 * Extension-point subtype whose value is chosen from a fixed list. Its rows share the extension
 * table, are marked EnumExtension in the type column, and own their EnumValue rows through the
 * extension_id foreign key.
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
@DiscriminatorValue("EnumExtension")
public class EnumExtension extends Extension {

    // Unidirectional link: extension_id lives in bp_enum_value and is written when this list is
    // flushed. Cascade ALL saves and deletes values together with the extension, but orphanRemoval
    // is false, so a value dropped from the list is not deleted.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = false, fetch = FetchType.LAZY)
    @JoinColumn(name = "extension_id")
    private List<EnumValue> enumValueList = new ArrayList<>();

    public List<EnumValue> getEnumValueList() {
        return enumValueList;
    }

    public void setEnumValueList(List<EnumValue> enumValueList) {
        this.enumValueList = enumValueList;
    }

    @Override
    public String getType() {
        return "EnumExtension";
    }
}
