/*
 * Turns an AIExceptionDef into a thrown AIExtensionException by filling the definition's template
 * from a parameter map and keeping its code on the exception. Both throw methods always end by
 * throwing. The exception is unchecked, so callers need no throws clause.
 */
package com.ai.bmg.common.exception;

import java.util.Map;

public class AIExtensionExceptionUtils {

    private AIExtensionExceptionUtils() {
    }

    public static void throwException(AIExceptionDef def) {
        throwException(def, null);
    }

    public static void throwException(AIExceptionDef def, Map params) {
        throw new AIExtensionException(def.getCode(), formatMessage(def.getMessageTemplate(), params));
    }

    /** Fills every {KEY} of the template with the value the map holds for KEY; keys it lacks stay as written. */
    public static String formatMessage(String template, Map params) {
        // A null template yields an empty string; with no parameters the template is returned as
        // written, braces included.
        if (template == null) {
            return "";
        }
        if (params == null || params.isEmpty()) {
            return template;
        }
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (pos < template.length()) {
            // Scans from left to right, copying the text before each '{' and looking up the name
            // up to the next '}'. For example "id {ID} of {X}" with {ID=7} gives "id 7 of {X}". A
            // '{' with no later '}' ends the scan and the rest is copied as it stands. A null map
            // value is appended as "null", and keys are matched as strings.
            int open = template.indexOf('{', pos);
            int close = open < 0 ? -1 : template.indexOf('}', open);
            if (open < 0 || close < 0) {
                sb.append(template.substring(pos));
                break;
            }
            sb.append(template, pos, open);
            String key = template.substring(open + 1, close);
            if (params.containsKey(key)) {
                sb.append(params.get(key));
            } else {
                sb.append(template, open, close + 1);
            }
            pos = close + 1;
        }
        return sb.toString();
    }

    /**
     * Unchecked exception that carries the definition's code alongside the filled message.
     */
    public static class AIExtensionException extends RuntimeException {

        private final String code;

        public AIExtensionException(String code, String message) {
            super(message);
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
