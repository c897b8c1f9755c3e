/*
 * Writes text and JSON bodies to a servlet response. responseErr and responseSuccess build a
 * two-key map (RESULT_CODE and RESULT_MSG) that flows through showMapToJson into showInfo, which
 * sets the content type and prints the string. Every path ends in showInfo, which neither flushes
 * nor closes the writer.
 */
package com.ai.bmg.bmgwebboot.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Http的工具类,为封装HttpServletResponse，输出JSON，STRING
 *
 */
public class HttpUtils {

    private static Log log = LogFactory.getLog(HttpUtils.class);

    private static ThreadLocal getHTTPURLContent_SessionId = new ThreadLocal();


    public static void showInfo(HttpServletResponse response, String result)
            throws IOException {

        // The content type is set before getWriter so that the UTF-8 charset decides the writer's
        // encoding.
        response.setContentType("text/json; charset=UTF-8");// 防止中文转圈
        PrintWriter writer = response.getWriter();
        writer.print(result);
    }

    public static void showJson(HttpServletResponse response,
                                JSON jsonObject) throws IOException {
        // A null JSON value yields an empty body that still carries the JSON content type.
        showInfo(response, jsonObject == null ? "" : jsonObject
                .toJSONString());
    }

    public static void showMapToJson(HttpServletResponse response,
                                     Map map) throws IOException {
        // A null or empty map writes nothing at all, not even the content type.
        if (MapUtils.isNotEmpty(map)) {
            // The parsed object only serves as a null check; the output is serialised again from
            // the map with circular-reference detection off, so repeated objects are written in
            // full instead of as $ref references.
            JSONObject jsonObject = JSONObject.parseObject(JSON
                    .toJSONString(map));

            // 查询结果集中的记录的对象避免父子循环关联调用
            showInfo(response, jsonObject == null ? "" : JSONObject.toJSONString(map,
                    SerializerFeature.DisableCircularReferenceDetect));
        }
    }

    public static void responseErr(HttpServletResponse response,
                                   String errMsg) throws Exception {
        Map retMap = new HashMap();
        // "0" marks failure here, while responseSuccess sends "1".
        retMap.put("RESULT_CODE", "0");
        retMap.put("RESULT_MSG", errMsg);
        showMapToJson(response, retMap);
    }

    public static void responseSuccess(HttpServletResponse response,
                                       String msg) throws Exception {
        Map retMap = new HashMap();
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", msg);
        showMapToJson(response, retMap);
    }

}
