/*
 * Exposes HTTP endpoints under /bmgWebBoot/envController for finding, listing, saving and
 * operating on environment specs, each handing its decoded parameters to the injected IEnvSpecSV
 * and returning the result as JSON. Every handler wraps its work in a catch-all that logs the
 * exception and returns a fallback value in place of an error body. The only shared state is the
 * injected service and the logger, so handlers need no call order.
 */
package com.ai.bmg.bmgwebboot.controller;

import com.ai.abc.util.ReturnExceptionMsgUtil;
import com.ai.bmg.bmgwebboot.service.interfaces.IEnvSpecSV;
import com.ai.bmg.bmgwebboot.utils.JSONUtil;
import com.ai.bmg.envspec.model.EnvSpec;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
import java.util.ArrayList;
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

/**
 * Allows cross-origin calls from any origin with any header on every endpoint of this controller.
 */
@CrossOrigin(origins = "*", allowedHeaders = "*")
@RestController("env")
@RequestMapping("/bmgWebBoot/envController")
public class EnvController {
    private final static Logger log = LoggerFactory.getLogger(EnvController.class);

    /**
     * Every handler delegates to this service; the controller holds no data of its own.
     */
    @Autowired
    private IEnvSpecSV envSpecSV;

    @GetMapping(value = "/findEnvListByNameAndCode", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<EnvSpec> findEnvListByNameAndCode(@RequestParam String name, @RequestParam String code,
                                              HttpServletResponse response) {
        List<EnvSpec> envSpecList;
        try {
            // Status is set to 200 before the lookup, so when the service throws, the caller still
            // gets 200 with a null body.
            response.setStatus(HttpServletResponse.SC_OK);
            envSpecList = envSpecSV.findEnvListByNameAndCode(name,code);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }

        return envSpecList;
    }

    @PostMapping(value = "/saveEnvSpec", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Long saveEnvSpec(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            EnvSpec envSpec = objectMapper.readValue(commandParamJsonString, EnvSpec.class);
            EnvSpec envSpecRet = envSpecSV.saveEnvSpec(envSpec);
            // Unlike the GET handlers, 200 is set only after the save succeeds; the returned id
            // comes from the saved entity the service hands back.
            response.setStatus(HttpServletResponse.SC_OK);
            return envSpecRet.getEnvSpecId();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return -1L;
        }
    }

    @GetMapping(value = "/getAllEnvSpecInfo", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getAllEnvSpecInfo(HttpServletResponse response) {
        List<Map> envSpecList;
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            envSpecList = envSpecSV.getAllEnvSpecInfo();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // An empty list on failure lets callers iterate the result without a null check.
            return new ArrayList<>();
        }
        return envSpecList;
    }

    @GetMapping(value = "/getEnvSpecList", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getEnvSpecList(@RequestParam String search, HttpServletResponse response) {
        List<Map> envSpecList;
        try {
            // Spring has already decoded the query parameter once, so this is a second pass: "a+b"
            // becomes "a b", and "%2541" arrives as "%41" and ends as "A".
            search = URLDecoder.decode(search, "utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            envSpecList = envSpecSV.getEnvSpecList(search);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new ArrayList<>();
        }

        return envSpecList;
    }

    @PostMapping(value = "/operateEnvSpec", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String operateEnvSpec(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        String jsonStrRet = null;
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
            String operType = JSONUtil.getStringFromJSON(jsonObject, "operType");
            String envSpecIdStr = JSONUtil.getStringFromJSON(jsonObject, "envSpecId");
            // A missing or empty envSpecId becomes 0, for example "" gives 0 and "12" gives 12; a
            // non-numeric value throws NumberFormatException, which the catch below handles.
            Long envSpecId = StringUtils.isNotEmpty(envSpecIdStr) ? Long.valueOf(envSpecIdStr) : 0;
            String parentEnvSpecIdStr = JSONUtil.getStringFromJSON(jsonObject, "parentEnvSpecId");
            Long parentEnvSpecId = StringUtils.isNotEmpty(parentEnvSpecIdStr) ? Long.valueOf(parentEnvSpecIdStr) : 0;

            String code = JSONUtil.getStringFromJSON(jsonObject, "code");
            String name = JSONUtil.getStringFromJSON(jsonObject, "name");

            ObjectMapper objectMapper = new ObjectMapper();
            // The service result map is serialized by Jackson into the JSON string returned to the
            // client.
            Map retMap = envSpecSV.operateEnvSpec(opId, operType, envSpecId, parentEnvSpecId, code, name);
            jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // On any failure, including bad JSON or bad ids, the body is whatever
            // ReturnExceptionMsgUtil builds from the response and exception.
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
        return jsonStrRet;
    }
}
