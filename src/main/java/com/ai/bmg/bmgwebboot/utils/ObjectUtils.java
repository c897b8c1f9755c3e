/*
 * Loose converters from arbitrary objects to strings, ints, Longs and lists, mostly by going
 * through the object's string form. The int path is lenient and returns 0 for null, blank or
 * non-digit input. The Long path returns null only for null or empty text, and throws for anything
 * not matching checkIsNumber.
 */
package com.ai.bmg.bmgwebboot.utils;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ClassName ObjectUtils
 * @Description 字用将Object对象转成字符串的工具类
 */
public class ObjectUtils {
    private static final transient Log log = LogFactory.getLog(ObjectUtils.class);

    /**
     * 把一个Object对象转换成字符串
     *
     * @param obj
     * @return
     * @throws Exception
     */
    public static String getStringByObj(Object obj) throws Exception {
        String valueStr = null;
        if (null != obj) {
            valueStr = String.valueOf(obj);
        } else {
            valueStr = "";
        }

        return valueStr;

    }

    /**
     * 把一个String类型转换成整数型
     *
     * @param obj
     * @return
     * @throws Exception
     */
    public static int getIntByStr(String obj) throws Exception {
        int value = 0;

        if (StringUtils.isNotBlank(obj)) {
            // A leading minus is stripped so that isNumeric, which accepts digits only, can check
            // the rest: "-42" becomes "42" and yields -42, while "4.2" or "+3" stay 0. Digit
            // strings past the int range make parseInt throw NumberFormatException.
            if (obj.startsWith("-")) {

                obj = obj.substring(1, obj.length());
                if (StringUtils.isNumeric(obj)) {
                    value = -1 * Integer.parseInt(obj);
                }
            } else {
                if (StringUtils.isNumeric(obj)) {
                    value = Integer.parseInt(obj);
                }
            }
        }

        return value;
    }

    /**
     * 把一个Object对象转换成整数型
     *
     * @param obj
     * @return
     * @throws Exception
     */
    public static int getIntegerByObj(Object obj) throws Exception {
        String objStr = null;
        if (null != obj) {
            objStr = obj.toString();
            return getIntByStr(objStr);
        }

        return 0;
    }

    /**
     * 把object对象转换成long类型
     *
     * @param obj
     * @return
     * @throws Exception
     */
    public static Long getLongByObj(Object obj) throws Exception {
        long value = 0;

        String objStr = getStringByObj(obj);
        // A null obj becomes "" in getStringByObj, so null input returns null rather than 0.
        if (StringUtils.isEmpty(objStr)) {
            return null;
        }
        if (checkIsNumber(objStr)) {
            value = Long.parseLong(objStr);
            return value;
        } else {
            throw new NumberFormatException("字符串不能转为Long类型");
        }
    }

    public static List<Map> getMapsByObj(Object obj) throws Exception {
        List<Map> value = null;
        if (null != obj) {
            if (obj instanceof List) {
                // Only the List type is checked, not the element types, so a non-Map element
                // surfaces later as a ClassCastException; non-list input gives null.
                value = (List<Map>) obj;
            }
        }

        return value;
    }

    /**
     * 判断整数
     *
     * @param str
     * @return
     */
    public static boolean checkIsNumber(String str) {
        if (StringUtils.isEmpty(str)) {
            return false;
        }
        String patten = "^[-]?[\\d]+$";
        return str.matches(patten);
    }
}
