/*
 * Exposes two cross-origin POST endpoints. One reads workflow-start fields from a JSON body and
 * passes them to ComframeClient.createWorkflow, returning its string result. The other rebuilds
 * the template and template-version caches one after the other. Both catch any exception, log it
 * and return its message as the body.
 */
package com.ai.bmg.bmgwebboot.controller;

import com.ai.appframe2.complex.cache.ICache;
import com.ai.comframe.cache.VmTemplateCacheImpl;
import com.ai.comframe.cache.VmTemplateVersionCacheImpl;
import com.ai.comframe.client.ComframeClient;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.sql.Timestamp;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@CrossOrigin(origins = "*", allowedHeaders = "*")
@RestController("workflow")
@RequestMapping("/bmgWebBoot/workflowController")
public class WorkflowController {
    private static final Logger log = LoggerFactory.getLogger(WorkflowController.class);

    /**
     * 启动工作流实例
     */
    @PostMapping(value = "/createWorkflow", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String createWorkflow(@RequestBody String json, HttpServletResponse response) {
        try {
            // The status is set to 200 up front, and the catch block replaces it with 500 if any
            // later step throws.
            response.setStatus(HttpServletResponse.SC_OK);
            Map<String, Object> map = JSONObject.parseObject(json, Map.class);
            // Absent keys give null. A value of another JSON type, such as a numeric staffId,
            // throws ClassCastException here, which the catch turns into a 500 response.
            String flowCode = (String) map.get("flowCode");
            String staffId = (String) map.get("staffId");
            String objectTypeId = (String) map.get("objectTypeId");
            String objectId = (String) map.get("objectId");
            // The optional variables map is passed on raw and is null when the key is missing.
            Map aVars = (Map) map.get("aVars");
            // fastjson's castToTimestamp leaves null as null and reads a number as epoch
            // milliseconds.
            Timestamp startTime = (Timestamp) TypeUtils.castToTimestamp(map.get("startTime"));
            String notes = (String) map.get("notes");

            String ret = ComframeClient.createWorkflow(flowCode, staffId, objectTypeId, objectId, aVars, startTime, notes);
            return ret;
        } catch (Exception ex) {
            log.error("Error description", ex);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return ex.getMessage();
        }
    }

    /**
     * 刷新工作流模板
     */
    @PostMapping(value = "/refreshWorkflowCache", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Object refreshWorkflowCache(HttpServletResponse response) {
        log.info("WorkflowController.refreshWorkflowCache--{}刷新工作流相关缓存准备开始...");
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // The two caches are refreshed in sequence. If the first refresh throws, the version
            // cache is not refreshed at all.
            ICache cache = new VmTemplateCacheImpl();
            cache.refresh();
            cache = new VmTemplateVersionCacheImpl();
            cache.refresh();
            log.info("WorkflowController.refreshWorkflowCache--{}刷新工作流相关缓存工作结束!");
            return "刷新结束";
        } catch (Exception ex) {
            log.error("WorkflowController.refreshWorkflowCache--{}刷新工作流相关缓存工作出现异常", ex);
            return ex.getMessage();
        }
    }
}
