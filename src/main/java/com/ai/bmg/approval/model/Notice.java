/*
 * JPA entity for a notice, stored in bp_notice. It holds a title, long content in a longtext LOB
 * column, a receiver type, an examination record, and a validity window given by validDate and
 * expireDate. The examination outcome is an enum of five states persisted as the integers 0 to 4
 * through the nested converter. That converter maps null to null and reads an unknown stored
 * number back as null. The entity only holds the dates; nothing here compares them with the
 * current time or moves the status to Expire.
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
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A notice shown on the home page between validDate and expireDate.
 */
@Entity
@Table(name = "bp_notice")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class Notice extends AbstractEntity {

    // UnApproved is 0, Active 1, InActive 2, NotActive 3 and Expire 4. The stored number comes
    // from these codes, not from the ordinal, though here the two coincide.
    public enum EXAMINESTATUS {
        UnApproved(0), Active(1), InActive(2), NotActive(3), Expire(4);

        private final int status;

        EXAMINESTATUS(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Takes a primitive int, so a null must be handled before the call, as the converter does.
         * A number outside 0 to 4 gives null.
         */
        public static EXAMINESTATUS getStatusByCode(int status) {
            for (EXAMINESTATUS examineStatus : values()) {
                if (examineStatus.status == status) {
                    return examineStatus;
                }
            }
            return null;
        }
    }

    @Converter
    public static class EXAMINESTATUSConverter implements AttributeConverter<EXAMINESTATUS, Integer> {
        @Override
        public Integer convertToDatabaseColumn(EXAMINESTATUS value) {
            return value == null ? null : value.getStatus();
        }

        @Override
        public EXAMINESTATUS convertToEntityAttribute(Integer status) {
            return status == null ? null : EXAMINESTATUS.getStatusByCode(status);
        }
    }
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String noticeTitle;

    // @Lob with an explicit longtext column definition, so the content is not bounded by the
    // 4000-character columns used elsewhere. The definition is specific to the database dialect.
    @Lob
    @Column(columnDefinition = "longtext")
    private String noticeContent;

    private String receiverType;

    private String examineId;

    @Convert(converter = EXAMINESTATUSConverter.class)
    private EXAMINESTATUS examineStatus;

    // Uses a 4000-character column for the examination comments.
    @Column(length = 4000)
    private String examineComments;

    // Start of the notice's window, paired with expireDate. No check here keeps it before
    // expireDate.
    private Date validDate;

    private Date expireDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public String getExamineId() {
        return examineId;
    }

    public void setExamineId(String examineId) {
        this.examineId = examineId;
    }

    public EXAMINESTATUS getExamineStatus() {
        return examineStatus;
    }

    public void setExamineStatus(EXAMINESTATUS examineStatus) {
        this.examineStatus = examineStatus;
    }

    public String getExamineComments() {
        return examineComments;
    }

    public void setExamineComments(String examineComments) {
        this.examineComments = examineComments;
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
