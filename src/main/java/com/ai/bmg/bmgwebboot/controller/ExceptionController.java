/*
 * REST endpoints for managing exception-code records: lookup by code, create, modify, delete, and
 * bulk import from a JSON list of rows. Each handler parses the raw request body itself, hands the
 * extracted fields to the injected IExceptionSV, and wraps the outcome in a map where RESULT_CODE
 * "1" means success and "0" failure, with a RESULT_MSG. Every handler catches Exception, logs it
 * and returns a failure result instead of propagating. Create and import apply the same rule that
 * exceCode and description must be non-blank.
 */
package com.ai.bmg.bmgwebboot.controller;

import com.ai.bmg.bmgwebboot.service.interfaces.IExceptionSV;
import com.ai.bmg.bmgwebboot.utils.JSONUtil;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin(origins = "*", allowedHeaders = "*")
@RestController("exception")
@RequestMapping("/bmgWebBoot/exceptionController")
public class ExceptionController {
    private final static Logger log = LoggerFactory.getLogger(ExceptionController.class);

    @Autowired
    private IExceptionSV iExceptionSV;

    @GetMapping(value = "/queryException", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> queryException(@RequestParam String code, HttpServletResponse response) {
        List<Map> allExceLog;
        try {
            // If the service throws, the error is logged and null is returned, so the client gets
            // no list rather than an error status.
            allExceLog = iExceptionSV.queryException(code);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
        return allExceLog;
    }


    @PostMapping(value = "/operateException", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map operateException(@RequestBody String commandParamJsonString,
                                HttpServletResponse response) {
        Map retMap = new HashMap<>();
        // Starting at "0" lets the early validation returns report failure without setting the
        // code again.
        retMap.put("RESULT_CODE", "0");
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String exceCode = JSONUtil.getStringFromJSON(jsonObject, "exceCode");
            String description = JSONUtil.getStringFromJSON(jsonObject, "description");
            // exceCode is checked before description, so when both are blank only the code message
            // is returned.
            if (StringUtils.isBlank(exceCode)) {
                retMap.put("RESULT_MSG", " 执行失败：异常编码不能为空！");
                return retMap;
            }
            if (StringUtils.isBlank(description)) {
                retMap.put("RESULT_MSG", " 执行失败：描述不能为空！");
                return retMap;
            }

            // The id returned by the service is echoed back under ExceptionId.
            long ExceptionId = iExceptionSV.operateException(exceCode,description);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 执行成功！");
            retMap.put("ExceptionId", ExceptionId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", " 执行失败！");
            // The failure map carries NOTICE_ID -1, a different key from the ExceptionId written
            // on success.
            retMap.put("NOTICE_ID", -1);
        }
        return retMap;
    }

    @PostMapping(value = "/modifyException", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map modifyException(@RequestBody String commandParamJsonString,
                                      HttpServletResponse response) {
        Map retMap = new HashMap<>();
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            // Unlike create, no blank checks are made here, so whatever the helper returns for an
            // absent key goes straight to the service.
            Long ExceptionId = JSONUtil.getLongFromJSON(jsonObject, "Id");
            String exceCode = JSONUtil.getStringFromJSON(jsonObject, "exceCode");
            String description = JSONUtil.getStringFromJSON(jsonObject, "description");
            response.setStatus(HttpServletResponse.SC_OK);
            long Id = iExceptionSV.modifyException(ExceptionId,exceCode,description);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 执行成功！");
            retMap.put("ExceptionId",Id);
            return retMap;
        }  catch (Exception e) {
            log.error(e.getMessage(), e);
            retMap.put("RESULT_CODE", "0");
            // RESULT_MSG holds the exception object itself, not a string, so what the client sees
            // depends on how the response serializer renders it.
            retMap.put("RESULT_MSG", e);
            return retMap;
        }

    }

    @PostMapping(value = "/deleteException", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map deleteException(@RequestBody String commandParamJsonString,
                               HttpServletResponse response) {
        Map retMap = new HashMap<>();
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            Long ExceptionId = JSONUtil.getLongFromJSON(jsonObject, "Id");
            // The service result is not used; success is reported whenever no exception is thrown.
            iExceptionSV.deleteException(ExceptionId);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 执行成功！");
            return retMap;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", e);
            return retMap;
        }
    }

    @PostMapping(value = "/importExceptionExcel", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map importExceptionExcel(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        Map retMap = new HashMap<>();
        retMap.put("RESULT_CODE", "0");

        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // fastjson is used here and named in full because org.json.JSONObject is the imported
            // JSONObject.
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(commandParamJsonString);
            // Without an excelList key the map is returned with RESULT_CODE "0" and no RESULT_MSG.
            if (jsonObject.containsKey("excelList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("excelList");

                // This first pass checks every row before any is saved, so one bad row rejects the
                // whole batch; for rows {A,x} and {B,""} the second fails and neither reaches the
                // service.
                for (Object object : jsonArray) {
                    // Round-tripping through a JSON string turns each array element into a plain
                    // Map.
                    Map map = com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.toJSONString(object), Map.class);
                    if (StringUtils.isBlank(ObjectUtils.getStringByObj(map.get("exceCode")))) {
                        retMap.put("RESULT_MSG", " 执行失败：异常编码不能为空！");
                        return retMap;
                    }
                    if (StringUtils.isBlank(ObjectUtils.getStringByObj(map.get("description")))) {
                        retMap.put("RESULT_MSG", " 执行失败：描述不能为空！");
                        return retMap;
                    }
                }

                // ExceptionId is overwritten on each row, so the response holds only the last
                // row's id; an empty excelList leaves RESULT_CODE "0" with no message. If the
                // service throws partway, earlier rows have already been passed to it and the
                // response is the generic failure.
                for (Object object : jsonArray) {
                    Map map = com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.toJSONString(object), Map.class);
                    String exceCode = ObjectUtils.getStringByObj(map.get("exceCode"));
                    String description = ObjectUtils.getStringByObj(map.get("description"));

                    long ExceptionId = iExceptionSV.operateException(exceCode, description);
                    retMap.put("RESULT_CODE", "1");
                    retMap.put("RESULT_MSG", " 执行成功！");
                    retMap.put("ExceptionId", ExceptionId);
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", " 执行失败！");
            retMap.put("NOTICE_ID", -1);
        }
        return retMap;
    }
}
