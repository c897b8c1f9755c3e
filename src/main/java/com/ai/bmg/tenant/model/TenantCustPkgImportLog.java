/*
 * Maps one entry of bp_tenant_cust_pkg_import_log for a package referenced by tenantPackageId,
 * with the jar name, a long error text and a state. State is stored through StateConverter as its
 * code string, so the column holds "0" or "1", and any other value reads back as null. The package
 * id is a plain column, so log rows neither load nor cascade with the package.
 */
package com.ai.bmg.tenant.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.AttributeConverter;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(name = "bp_tenant_cust_pkg_import_log")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class TenantCustPkgImportLog extends AbstractEntity {

    public enum State {
        Inactive("0"), Active("1");

        private final String code;

        State(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Matches with equals on the stored string; a null or unknown code gives null.
         */
        public static State getByCode(String code) {
            for (State status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    @Converter
    public static class StateConverter implements AttributeConverter<State, String> {
        @Override
        public String convertToDatabaseColumn(State value) {
            // Writes Active as "1" and Inactive as "0"; a null state stays null.
            return value == null ? null : value.getCode();
        }

        @Override
        public State convertToEntityAttribute(String code) {
            // An unrecognised code such as "2" loads as a null state instead of throwing.
            return code == null ? null : State.getByCode(code);
        }
    }

    // Primary key generated on insert; queries on this entity must use the name
    // serviceImportLogId.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long serviceImportLogId;

    private Long tenantPackageId;

    private String jarPackageName;

    // A LOB in a longtext column, so that a full error text, such as a stack trace, is stored
    // without truncation.
    @Lob
    @Column(columnDefinition = "longtext")
    private String errorMessage;

    @Convert(converter = StateConverter.class)
    private State state;

    public Long getServiceImportLogId() {
        return serviceImportLogId;
    }

    public void setServiceImportLogId(Long serviceImportLogId) {
        this.serviceImportLogId = serviceImportLogId;
    }

    public Long getTenantPackageId() {
        return tenantPackageId;
    }

    public void setTenantPackageId(Long tenantPackageId) {
        this.tenantPackageId = tenantPackageId;
    }

    public String getJarPackageName() {
        return jarPackageName;
    }

    public void setJarPackageName(String jarPackageName) {
        this.jarPackageName = jarPackageName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
