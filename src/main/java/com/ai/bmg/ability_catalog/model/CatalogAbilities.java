/*
 * JPA entity for one row linking an ability to the catalog it is filed in, stored in
 * bp_catalog_abilities. The row writes ability_catalog_id itself, because the catalog's list of
 * links maps that column read-only. Two flags sit side by side: the integer status converted
 * through StatusConverter, and the inherited dataStatus string, which is the one the query service
 * filters on.
 */
package com.ai.bmg.ability_catalog.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.AttributeConverter;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Link between an ability catalog and an ability filed in it.
 */
@Entity
@Table(name = "bp_catalog_abilities")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class CatalogAbilities extends AbstractEntity {

    // Inactive is stored as 0 and Active as 1.
    public enum Status {
        Inactive(0), Active(1);

        private final Integer code;

        Status(Integer code) {
            this.code = code;
        }

        public Integer getCode() {
            return code;
        }

        /**
         * Scans the constants in order. Any other code, for example 2, gives null, and so does a
         * null code, because equals against null is false.
         */
        public static Status getByCode(Integer code) {
            for (Status status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    // Maps status to its integer column and back. Null stays null both ways, and an unknown stored
    // number reads back as null.
    @Converter
    public static class StatusConverter implements AttributeConverter<Status, Integer> {
        @Override
        public Integer convertToDatabaseColumn(Status status) {
            return status == null ? null : status.getCode();
        }

        @Override
        public Status convertToEntityAttribute(Integer code) {
            return code == null ? null : Status.getByCode(code);
        }
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long catalogAbilitiesId;

    @Column(name = "ability_catalog_id")
    private Long abilityCatalogId;

    private Long abilityId;

    // The service sets this to Active when it saves a link that has no status.
    @Convert(converter = StatusConverter.class)
    private Status status;

    public Long getCatalogAbilitiesId() {
        return catalogAbilitiesId;
    }

    public void setCatalogAbilitiesId(Long catalogAbilitiesId) {
        this.catalogAbilitiesId = catalogAbilitiesId;
    }

    public Long getAbilityCatalogId() {
        return abilityCatalogId;
    }

    public void setAbilityCatalogId(Long abilityCatalogId) {
        this.abilityCatalogId = abilityCatalogId;
    }

    public Long getAbilityId() {
        return abilityId;
    }

    public void setAbilityId(Long abilityId) {
        this.abilityId = abilityId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
