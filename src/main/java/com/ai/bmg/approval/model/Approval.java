/*
 * JPA entity for one approval request, stored in bp_approval. It points at the object under review
 * through the pair bizObjectType and bizObjectId, both plain strings. It carries free text in
 * content and the approver's notes, and records who approved the request and when. The review
 * state and the read flag are enums persisted as one-character string codes through the two nested
 * converters, so the columns hold "0", "1" or "2" rather than enum names. Both converters turn
 * null into null and read an unknown stored code back as null rather than failing.
 */
package com.ai.bmg.approval.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

import javax.persistence.AttributeConverter;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Converter;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An approval request (bizObjectType: tenantAuthorizationApply, scenarioAuthorizationApply, abilityOnlineApply,
 * domainServiceOnlineApply, tenantSubscribeScenarioApply), made by createOpId, to be approved by approvalOpId.
 */
@Entity
@Table(name = "bp_approval")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class Approval extends AbstractEntity {

    // UnApproved is stored as "0", Active as "1" and InActive as "2". The column holds these
    // codes, not the constant names or ordinals, so the constants can be reordered without
    // touching stored data.
    public enum STATE {
        UnApproved("0"), Active("1"), InActive("2");

        private final String code;

        STATE(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Compares the stored string with equals, so "1" gives Active, while "01", " 1" or null
         * give null.
         */
        public static STATE getByCode(String code) {
            for (STATE status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    // Applied to state. Because the database code passes through getByCode, any value outside "0"
    // to "2" loads as a null state.
    @Converter
    public static class STATEConverter implements AttributeConverter<STATE, String> {
        @Override
        public String convertToDatabaseColumn(STATE value) {
            return value == null ? null : value.getCode();
        }

        @Override
        public STATE convertToEntityAttribute(String code) {
            return code == null ? null : STATE.getByCode(code);
        }
    }


    // UnRead is stored as "0" and Read as "1".
    public enum IS_READ_RESULT {
        UnRead("0"), Read("1");

        private final String code;

        IS_READ_RESULT(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public static IS_READ_RESULT getByCode(String code) {
            for (IS_READ_RESULT status : values()) {
                if (status.code.equals(code)) {
                    return status;
                }
            }
            return null;
        }
    }

    // Applied to isReadResult, with the same null handling as STATEConverter.
    @Converter
    public static class IS_READ_RESULTConverter implements AttributeConverter<IS_READ_RESULT, String> {
        @Override
        public String convertToDatabaseColumn(IS_READ_RESULT value) {
            return value == null ? null : value.getCode();
        }

        @Override
        public IS_READ_RESULT convertToEntityAttribute(String code) {
            return code == null ? null : IS_READ_RESULT.getByCode(code);
        }
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long approvalId;

    private String bizObjectType;

    // Kept as a string, so it can hold the id of whatever kind of object bizObjectType names. No
    // foreign key ties it to that object.
    private String bizObjectId;

    // Gets a 4000-character column instead of the 255-character JPA default, and so does
    // approvalNotes.
    @Column(length = 4000)
    private String content;

    private String approvalOpId;

    @Column(length = 4000)
    private String approvalNotes;

    // Together with approvalOpId, this records the decision. The entity does not set either one
    // when state changes.
    private Date approvalDate;

    @Convert(converter = STATEConverter.class)
    private STATE state;

    // Stored through IS_READ_RESULTConverter as "0" or "1".
    @Convert(converter = IS_READ_RESULTConverter.class)
    private IS_READ_RESULT isReadResult;

    public Long getApprovalId() {
        return approvalId;
    }

    public void setApprovalId(Long approvalId) {
        this.approvalId = approvalId;
    }

    public String getBizObjectType() {
        return bizObjectType;
    }

    public void setBizObjectType(String bizObjectType) {
        this.bizObjectType = bizObjectType;
    }

    public String getBizObjectId() {
        return bizObjectId;
    }

    public void setBizObjectId(String bizObjectId) {
        this.bizObjectId = bizObjectId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getApprovalOpId() {
        return approvalOpId;
    }

    public void setApprovalOpId(String approvalOpId) {
        this.approvalOpId = approvalOpId;
    }

    public String getApprovalNotes() {
        return approvalNotes;
    }

    public void setApprovalNotes(String approvalNotes) {
        this.approvalNotes = approvalNotes;
    }

    public Date getApprovalDate() {
        return approvalDate;
    }

    public void setApprovalDate(Date approvalDate) {
        this.approvalDate = approvalDate;
    }

    public STATE getState() {
        return state;
    }

    public void setState(STATE state) {
        this.state = state;
    }

    public IS_READ_RESULT getIsReadResult() {
        return isReadResult;
    }

    public void setIsReadResult(IS_READ_RESULT isReadResult) {
        this.isReadResult = isReadResult;
    }
}
