/*
 * Null-tolerant readers for raw maps: each getter first turns the entry into text, so a null or
 * empty map, a missing key or a null value yields null. getLong and getInteger then parse that
 * text. parseObject2Map instead converts any object into a map by serialising it to JSON with
 * fastjson and parsing it back.
 */
package com.ai.bmg.bmgwebboot.utils;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * @ClassName MapUtil
 */
public class MapUtil {
    public static boolean isEmpty(Map map){
        if (null == map || map.isEmpty()){
            return true;
        }
        return false;
    }

    public static Long getLong(Map map, String key){
        String val = getString(map,key);
        // Only the empty string is screened out here, so text such as " " or "1.5" reaches
        // Long.valueOf and throws NumberFormatException.
        if (StringUtils.isNotEmpty(val)){
            return Long.valueOf(val);
        }
        return null;
    }

    public static Integer getInteger(Map map, String key){
        String val = getString(map,key);
        if (StringUtils.isNotEmpty(val)){
            return Integer.valueOf(val);
        }
        return null;
    }

    public static String getString(Map map, String key){
        if (MapUtil.isEmpty(map)){
            return null;
        }
        if (!map.containsKey(key)){
            return null;
        }
        Object val = map.get(key);
        if (null == val){
            return null;
        }
        return String.valueOf(val);
    }

    public static String getString(Map map, String key, String defaultValue){
        // Unlike the two-argument form, blank text such as "  " also falls back to defaultValue.
        if (!isEmpty(map)&& map.containsKey(key)){
            Object tmp = map.get(key);
            String value = null == tmp ? null : tmp.toString();
            if (StringUtils.isBlank(value)){
                return defaultValue;
            }
            return value;
        }
        return defaultValue;
    }

    public static boolean isNotEmpty(Map map){
        return !isEmpty(map);
    }

    public static Map parseObject2Map(Object obj){
        String jsonString = JSON.toJSONString(obj);
        if (StringUtils.isEmpty(jsonString)){
            return null;
        }
        Map map = JSON.parseObject(jsonString);
        return map;
    }
}
