/*
 * Stand-in for the AI ABC framework's exception-to-response helper (com.ai.abc.util), which no registry serves:
 * marks the response as a server error and returns the exception's message as the body.
 */
package com.ai.abc.util;

import javax.servlet.http.HttpServletResponse;

public class ReturnExceptionMsgUtil {

    public static String getExceptionMsg(HttpServletResponse response, Exception e) {
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }
}
