/*
 * Tells whether a trimmed string is an optional sign followed by digits, with no range check, so
 * "+007" and numbers too big for a long also match; null gives false.
 */
package com.ai.bmg.bmgwebboot.utils;

import java.util.regex.Pattern;

/**
 * 数字工具类
 */
public class NumberUtil {

    private static final Pattern INTEGER = Pattern.compile("^[-+]?\\d+$");

    public static boolean isInteger(String str) {
        return str != null && INTEGER.matcher(str.trim()).matches();
    }
}
