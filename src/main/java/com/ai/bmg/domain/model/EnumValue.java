/*
 * One selectable value of an enum extension point, stored in bp_enum_value with an identity key.
 * It holds a code, a display name, an Integer default flag and a validity window given by two
 * dates; nothing in this class checks those dates.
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
@Table(name = "bp_enum_value")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class EnumValue extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long enumValueId;

    // Read-only mirror of the join column that EnumExtension.enumValueList writes. Setting it here
    // does not change the stored link. EnumValueRepository filters and bulk-deletes on this field,
    // so its value is what ties a value to its extension in those queries.
    @Column(name = "extension_id", insertable = false, updatable = false)
    private Long extensionId;

    private String code;

    private String name;

    private Integer isDefault;

    private Date validDate;

    private Date expireDate;

    public Long getEnumValueId() {
        return enumValueId;
    }

    public void setEnumValueId(Long enumValueId) {
        this.enumValueId = enumValueId;
    }

    public Long getExtensionId() {
        return extensionId;
    }

    public void setExtensionId(Long extensionId) {
        this.extensionId = extensionId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    public Date getValidDate() {
        return validDate;
    }

    public void setValidDate(Date validDate) {
        this.validDate = validDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

}
