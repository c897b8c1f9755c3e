/*
 * Immutable pair of an error code and a message template. AIExtensionExceptionUtils fills the
 * template's {KEY} placeholders and throws with this code, and toString joins the code and the
 * template with a colon.
 */
package com.ai.bmg.common.exception;

import java.io.Serializable;

public class AIExceptionDef implements Serializable {

    private final String code;

    private final String messageTemplate;

    public AIExceptionDef(String code, String messageTemplate) {
        this.code = code;
        this.messageTemplate = messageTemplate;
    }

    public String getCode() {
        return code;
    }

    public String getMessageTemplate() {
        return messageTemplate;
    }

    @Override
    public String toString() {
        return code + ":" + messageTemplate;
    }
}
