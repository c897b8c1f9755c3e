/*
 * Reads typed values out of org.json JSONObject instances, returning null instead of throwing when
 * a key is absent. Each typed getter goes through getObjFromJSON, then treats JSONObject.NULL like
 * a missing key before converting or casting the raw value.
 */
package com.ai.bmg.bmgwebboot.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * 从JSONObject中获取域值
     * @param json
     * @param key
     * @return
     */
    public static Object getObjFromJSON(JSONObject json,String key) {
        // Checking has() first avoids the JSONException that get() throws for a missing key.
        if(json.has(key)) {
            return json.get(key);
        }
        return null;
    }

    /**
     * 获取String域值
     * @param json
     * @param key
     * @return
     */
    public static String getStringFromJSON(JSONObject json,String key) {
        Object obj =getObjFromJSON(json,key);
        // Any other non-null type, such as a number or boolean, makes this cast throw
        // ClassCastException.
        if(null != obj && !JSONObject.NULL.equals(obj))
            return (String) obj;
        return null;
    }

    public static <T> List<T> getListFromJSON(JSONObject json,String key) {
        Object obj =getObjFromJSON(json,key);
        // A missing key, JSONObject.NULL or a non-array value all fail this test and give null.
        if(obj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) obj;
            // toList turns nested arrays and objects into Lists and Maps.
            List list = jsonArray.toList();
            List<T> retList = new ArrayList<T>();
            for(Object temp : list) {
                // The unchecked cast does not check elements against T, so a wrong T only fails
                // where the caller uses an element.
                retList.add((T)temp);
            }
            return retList;
        }
        return null;
    }

    /**
     * 获取Long域值
     * @param json
     * @param key
     * @return
     */
    public static Long getLongFromJSON(JSONObject json,String key) {
        Object obj =getObjFromJSON(json,key);
        if(null != obj && !JSONObject.NULL.equals(obj)) {
            if(obj instanceof String) {
                // A string such as "42" gives 42L; a non-numeric string throws
                // NumberFormatException.
                return Long.valueOf((String)obj);
            }
            else if(obj instanceof Integer) {
                Integer objInt = (Integer)obj;
                return objInt.longValue();
            }
            else if(obj instanceof Long) {
                // Other numeric types, such as a Double like 3.5, fall through to null.
                return (Long) obj;
            }
        }
        return null;
    }

    /**
     * 获取Integer域值
     * @param json
     * @param key
     * @return
     */
    public static Integer getIntegerFromJSON(JSONObject json,String key) {
        Object obj =getObjFromJSON(json,key);
        if(null != obj && !JSONObject.NULL.equals(obj) ) {
            if(obj instanceof String) {
                // A string outside int range, such as "3000000000", throws NumberFormatException,
                // and Long values return null because only Integer is handled.
                return Integer.valueOf((String)obj);
            } else if(obj instanceof Integer){
                return (Integer)obj;
            }
        }
        return null;
    }
}
