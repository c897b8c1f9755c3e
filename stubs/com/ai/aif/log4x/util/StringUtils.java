/*
 * Stand-in for the AIF log4x string helper (com.ai.aif.log4x.util), which no registry serves.
 */
package com.ai.aif.log4x.util;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
