/*
 * Exposes scenario management over HTTP under /bmgWebBoot/scenarioController, and every handler
 * hands its real work to the injected IScenarioSV. Read handlers take query or path parameters.
 * Write handlers take a raw JSON body string, pull fields out with JSONUtil, turn comma-separated
 * code or id strings into lists, and serialize the service's result map to a JSON string with a
 * fresh ObjectMapper. The service reference is the only state shared between handlers, and none of
 * them depends on another being called first. Each handler catches its own exceptions. Failures
 * become a ReturnExceptionMsgUtil body, a RESULT_CODE "0" map, an empty list, a literal string, or
 * null, depending on the endpoint.
 */
package com.ai.bmg.bmgwebboot.controller;

import com.ai.abc.util.ReturnExceptionMsgUtil;
import com.ai.bmg.bmgwebboot.service.interfaces.IScenarioSV;
import com.ai.bmg.bmgwebboot.utils.JSONUtil;
import com.ai.bmg.scenario.model.Scenario;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Accepts cross-origin requests from any origin carrying any header, so a browser front end served
 * from another host can call these endpoints directly.
 */
@CrossOrigin(origins = "*", allowedHeaders = "*")
@RestController(value = "scenario")
@RequestMapping("/bmgWebBoot/scenarioController")
public class ScenarioController {

    /**
     * The catch blocks of the earlier handlers log the message together with the stack trace,
     * while the tag and check handlers near the end of the class log only the message.
     */
    private static final Logger log = LoggerFactory.getLogger(ScenarioController.class);

    /**
     * Injected by Spring and used for every read and write; since the controller holds no other
     * state, concurrent requests share nothing here but this reference.
     */
    @Autowired
    private IScenarioSV scenarioSV;

    /**
     * Creates a scenario from a JSON body: fields are read one by one, the ability codes become a
     * list, and the service's result map is returned as a serialized JSON string.
     */
    @PostMapping(value = "/saveScenario", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public String saveScenario(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);

            String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
            Long tenantId = JSONUtil.getLongFromJSON(jsonObject, "tenantId");
            Long secTenantId = JSONUtil.getLongFromJSON(jsonObject, "secTenantId");
            String name = JSONUtil.getStringFromJSON(jsonObject, "name");
            String code = JSONUtil.getStringFromJSON(jsonObject, "code");
            String desc = JSONUtil.getStringFromJSON(jsonObject, "desc");
            String catalogIdStr = JSONUtil.getStringFromJSON(jsonObject, "catalogId");
            // An absent or empty catalogId becomes 0, while a non-numeric value such as "abc"
            // makes Long.valueOf throw NumberFormatException, which ends in the catch block below.
            Long catalogId = StringUtils.isNotEmpty(catalogIdStr) ? Long.valueOf(catalogIdStr) : 0L;
            String processXml = JSONUtil.getStringFromJSON(jsonObject, "processXml");
            String abilityCodes = JSONUtil.getStringFromJSON(jsonObject, "abilityCodes");
            String tags = JSONUtil.getStringFromJSON(jsonObject, "tags");

            List<String> abilityCodeList = new ArrayList<>();
            // Codes are split on commas without trimming, so "A, B" gives "A" and " B".
            // String.split drops trailing empties, so "A,B," gives two entries, but ",A" keeps a
            // leading empty string. An empty value leaves the list empty.
            if (StringUtils.isNotEmpty(abilityCodes)) {
                String[] split = abilityCodes.split(",");
                abilityCodeList.addAll(Arrays.asList(split));
            }


            String authChannels = JSONUtil.getStringFromJSON(jsonObject, "authChannels");
            // A new mapper is built per request, and a failure to serialize the service's map is
            // caught by the same catch block as a parse failure.
            ObjectMapper objectMapper = new ObjectMapper();
            Map retMap = scenarioSV.saveScenario(opId, tenantId, secTenantId, name, code, desc, catalogId,
                    processXml, abilityCodeList, authChannels, tags);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            // Status 200 is set only after both the service call and serialization have succeeded;
            // any earlier exception goes to ReturnExceptionMsgUtil together with the response, and
            // that call supplies the error body.
            response.setStatus(200);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 获取租户下的场景列表
     */
    @GetMapping(value = "/getTenantScenarioList", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public List<Map> getTenantScenarioList(@RequestParam Long tenantId,@RequestParam String search,
                                           HttpServletResponse response) {
        try {
            // The search value is URL-decoded again even though Spring has already decoded the
            // query string, so a client that encoded twice (for example sending "%25E5", which
            // arrives as "%E5") gets the original characters back, and any '+' turns into a space.
            search = URLDecoder.decode(search,"utf-8");
            response.setStatus(200);
            return scenarioSV.getTenantScenarioList(tenantId,search);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // The status set above is still 200 on this path, and returning null leaves the body
            // empty, so callers see a failure only as a missing list.
            return null;
        }
    }

    /**
     * 获取租户未关联的场景列表
     */
    @GetMapping(value = "/getUnrelatedScenarioList", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public List<Map> getUnrelatedScenarioList(@RequestParam Long tenantId,@RequestParam String search,
                                              HttpServletResponse response) {
        try {
            // Uses the same second decoding step as the tenant list endpoint before the decoded
            // search is passed to the service.
            search = URLDecoder.decode(search, "utf-8");
            response.setStatus(200);
            return scenarioSV.getUnrelatedScenarioList(tenantId, search);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 获取租户场景关联的数据
     */
    @GetMapping(value = "/getTenantScenarioAbilityList", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public List<Map> getTenantScenarioAbilityList(@RequestParam Long tenantId,@RequestParam Long scenarioId,
                                                  @RequestParam String search, HttpServletResponse response) {
        try {
            // Both ids are bound as required Long parameters, so a missing or non-numeric id is
            // rejected by Spring before this body runs; only the search text is decoded here.
            search = URLDecoder.decode(search,"utf-8");
            response.setStatus(200);
            return scenarioSV.getTenantScenarioAbilityList(tenantId,scenarioId,search);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 保存租户与场景之间的关系，以及关联的数据
     */
    @PostMapping(value = "/saveTenantScenarioBiz", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public String saveTenantScenarioBiz(@RequestBody String commandParamJsonString,
                                        HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
            String tenantIdStr = JSONUtil.getStringFromJSON(jsonObject,"tenantId");
            // An empty tenantId becomes 0. The ternary mixes a Long with an int, so the result is
            // unboxed to long and boxed again, which gives the same value as the 0L used in
            // saveScenario.
            Long tenantId =StringUtils.isNotEmpty(tenantIdStr)?Long.valueOf(tenantIdStr):0;
            String scenarioIds = JSONUtil.getStringFromJSON(jsonObject,"scenarioIds");
            List<Long> scenarioIdsList = new ArrayList<Long>();
            if(StringUtils.isNotEmpty(scenarioIds)){
                String[] scenarioIdArr = scenarioIds.split(",");
                // Each id is trimmed before parsing, so "1, 2" gives [1, 2]; an empty middle
                // segment, as in "1,,2", makes parseLong throw and the whole save fails through
                // the catch block.
                scenarioIdsList = Arrays.stream(scenarioIdArr).map(s -> Long.parseLong(s.trim())).collect(Collectors.toList());
            }
            // A non-null channelMap is cast to JSONObject and converted with toMap into plain Java
            // maps and lists. A value of any other type fails the cast and is reported through the
            // catch block, and when the lookup gives null, the service receives null channels.
            Object channelMap = JSONUtil.getObjFromJSON(jsonObject, "channelMap");
            Map channels = null;
            if (null != channelMap) {
                channels = ((JSONObject) channelMap).toMap();
            }
            ObjectMapper objectMapper = new ObjectMapper();
            Map retMap = scenarioSV.saveTenantScenarioBiz(opId,tenantId,scenarioIdsList,channels);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(200);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response,e);
        }
    }

    /**
     * 删除租户与场景之间的关系，以及关联的数据
     */
    @PostMapping(value = "/delTenantScenarioBiz", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public String delTenantScenarioBiz(@RequestBody String commandParamJsonString,
                                       HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
            String tenantScenarioIdStr = JSONUtil.getStringFromJSON(jsonObject,"tenantScenarioId");
            // An empty tenantScenarioId becomes 0 and is still passed on, so whether id 0 is
            // rejected is up to the service.
            Long tenantScenarioId =StringUtils.isNotEmpty(tenantScenarioIdStr)?Long.valueOf(tenantScenarioIdStr):0;
            ObjectMapper objectMapper = new ObjectMapper();
            // The id comes first and the operator second here, which is the reverse of
            // saveTenantScenarioBiz, where opId leads.
            Map retMap = scenarioSV.delTenantScenarioBiz(tenantScenarioId,opId);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(200);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response,e);
        }
    }


    @GetMapping(value = "/listScenarios", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public List<Map> listScenarios(@RequestParam String search, @RequestParam Long catalogId,
                                   @RequestParam String status, @RequestParam Long secTenantId,
                                   @RequestParam Long tenantId, @RequestParam String tags,         HttpServletResponse response) {
        try {
            // Both search and tags get the second decoding step; any failure returns an empty list
            // rather than the null used by the tenant list endpoints.
            search = URLDecoder.decode(search, "utf-8");
            response.setStatus(200);
            tags = URLDecoder.decode(tags, "UTF-8");
            return scenarioSV.listScenarios(search,catalogId,status,secTenantId,tenantId,tags);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    @GetMapping(value = "/listAbilityByScenarioId", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public List<Map> listAbilityByScenarioId(@RequestParam Long scenarioId,HttpServletResponse response) {
        try {
            // The status is set before the lookup, and a failure returns an empty list with that
            // status still 200.
            response.setStatus(200);
            return scenarioSV.listAbilityByScenarioId(scenarioId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    @GetMapping(value = "/getScenarioChart", produces = {"application/json;charset=utf-8"})
    public Map getScenarioChart(@RequestParam Long scenarioId,HttpServletResponse response) {
        try {
            response.setStatus(200);
            return scenarioSV.getScenarioChart(scenarioId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            Map retMap = new HashMap();
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","获取失败");
            return retMap;
        }
    }

    /**
     * 删除场景
     */
    @PostMapping(value = "/delScenario", produces = {"application/json;charset=utf-8"})
    public String delScenario(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        // Status 200 is set before the service runs, so when the service throws,
        // ReturnExceptionMsgUtil receives a response already marked 200.
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
            Long scenarioId = JSONUtil.getLongFromJSON(jsonObject, "scenarioId");
            response.setStatus(200);
            Map map = scenarioSV.delScenario(scenarioId, opId);
            String ret = objectMapper.writeValueAsString(map);
            return ret;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }


    /**
     * Has the same shape as delScenario: opId and scenarioId come from the body, status 200 is set
     * before the call, and the service's map is serialized.
     */
    @PostMapping(value = "/onlineScenario", produces = {"application/json;charset=utf-8"})
    public String onlineScenario(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
            Long scenarioId = JSONUtil.getLongFromJSON(jsonObject, "scenarioId");
            response.setStatus(200);
            Map map = scenarioSV.onlineScenario(scenarioId, opId);
            String ret = objectMapper.writeValueAsString(map);
            return ret;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * Follows the same sequence as onlineScenario, passing scenarioId first and opId second to the
     * service.
     */
    @PostMapping(value = "/offlineScenario", produces = {"application/json;charset=utf-8"})
    public String offlineScenario(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
            Long scenarioId = JSONUtil.getLongFromJSON(jsonObject, "scenarioId");
            response.setStatus(200);
            Map map = scenarioSV.offlineScenario(scenarioId, opId);
            String ret = objectMapper.writeValueAsString(map);
            return ret;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * The path segment is bound as a Long, so a non-numeric segment is rejected by Spring; a
     * service failure returns null, which gives an empty 200 response.
     */
    @GetMapping(value = "/findScenario/{scenarioId}", produces = {"application/json;charset=utf-8"})
    public Map findScenarioById(@PathVariable Long scenarioId, HttpServletResponse response) {
        try {
            response.setStatus(200);
            return scenarioSV.findScenarioById(scenarioId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Builds a Scenario with only id, code, description, name, channels and tags set; catalogId
     * and opId go to the service as separate arguments. The throws clause is there because the
     * fallback serialization in the catch block can itself throw.
     */
    @PostMapping(value = "/updateScenario", produces = {"application/json;charset=utf-8"})
    public String updateAbility(@RequestBody String commandParamJsonString, HttpServletResponse response)
            throws JsonProcessingException {
        try {
            response.setStatus(200);
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            Long scenarioId = JSONUtil.getLongFromJSON(jsonObject, "scenarioId");
            String code = JSONUtil.getStringFromJSON(jsonObject, "code");
            String description = JSONUtil.getStringFromJSON(jsonObject, "description");
            String name = JSONUtil.getStringFromJSON(jsonObject, "name");
            String authChannels = JSONUtil.getStringFromJSON(jsonObject, "authChannels");
            Long catalogId = JSONUtil.getLongFromJSON(jsonObject, "catalogId");
            String tags = JSONUtil.getStringFromJSON(jsonObject, "tags");
            String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
            Scenario scenario = new Scenario();
            scenario.setScenarioId(scenarioId);
            scenario.setCode(code);
            scenario.setDescription(description);
            scenario.setName(name);
            // The comma-free raw authChannels string from the body is handed to setAuthChannelList
            // as is, with no splitting done here.
            scenario.setAuthChannelList(authChannels);
            scenario.setTags(tags);
            Map map = scenarioSV.updateScenario(scenario, catalogId, opId);
            ObjectMapper objectMapper = new ObjectMapper();
            String ret = objectMapper.writeValueAsString(map);
            return ret;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Unlike most POST handlers, this one does not use ReturnExceptionMsgUtil; it returns
            // RESULT_CODE "0" with a failure message, and the status set at the top stays 200.
            Map retMap = new HashMap();
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "修改失败");
            ObjectMapper objectMapper = new ObjectMapper();
            String ret = objectMapper.writeValueAsString(retMap);
            return ret;
        }

    }

    @PostMapping(value = "/updateScenarioXml", produces = {"application/json;charset=utf-8"})
    public String updateAbilityXml(@RequestBody String commandParamJsonString, HttpServletResponse response)
            throws JsonProcessingException {
        try {
            response.setStatus(200);
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            Long scenarioId = JSONUtil.getLongFromJSON(jsonObject, "scenarioId");
            String processXml = JSONUtil.getStringFromJSON(jsonObject, "processXml");
            String abilityCodesString = JSONUtil.getStringFromJSON(jsonObject, "abilityCodes");
            List<String> abilityCodes = new ArrayList<>();
            // This check uses isNotBlank, so a body value of "  " gives an empty list here,
            // whereas saveScenario's isNotEmpty check would keep a single "  " entry. Segments are
            // not trimmed in either handler.
            if (StringUtils.isNotBlank(abilityCodesString)) {
                String[] split = abilityCodesString.split(",");
                abilityCodes.addAll(Arrays.asList(split));
            }
            Map map = scenarioSV.updateScenarioXml(scenarioId, processXml, abilityCodes);
            ObjectMapper objectMapper = new ObjectMapper();
            String ret = objectMapper.writeValueAsString(map);
            return ret;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            Map retMap = new HashMap();
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "修改失败");
            ObjectMapper objectMapper = new ObjectMapper();
            String ret = objectMapper.writeValueAsString(retMap);
            return ret;
        }

    }


    @GetMapping(value = "/listBranchScenariosByScenarioCatalogId", produces = {"application/json;charset=utf-8"})
    public List<Map> listBranchScenariosByScenarioCatalogId(@RequestParam Long scenarioCatalogId, @RequestParam Long secTenantId,
                                                            @RequestParam Long tenantId,
                                                            HttpServletResponse response) {
        try {
            response.setStatus(200);
            // All three ids are required request parameters; a service failure returns an empty
            // list instead of null.
            List<Map> mapList = scenarioSV.listBranchScenariosByScenarioCatalogId(scenarioCatalogId, secTenantId, tenantId);
            return mapList;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    /**
     * 通过场景ids获取场景code 和name
     */
    @GetMapping(value = "/getCodeAndNameByIds", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public Map getCodeAndNameByIds(@RequestParam String scenarioIds, HttpServletResponse response) {
        try {
            // The ids are not trimmed, so "3,7" gives [3, 7], but "3, 7" fails on " 7" and the
            // method returns null. A missing scenarioIds parameter is rejected by Spring because
            // it is required.
            String[] ids = scenarioIds.split(",");
            List<Long> idList = new ArrayList<>();
            for (String id : ids) {
                idList.add(Long.parseLong(id));
            }
            Map cfgs = scenarioSV.getCodeAndNameByIds(idList);
            return cfgs;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }


    /**
     * 通过能力资源id 获取关联的业务视图信息
     */
    @GetMapping(value = "/getScenarioinfoByAbilityId", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public List<Map> getScenarioinfoByAbilityId(@RequestParam Long abilityId, HttpServletResponse response) {
        try {
            // No status is set here, so the container's default applies on both success and
            // failure.
            return scenarioSV.getScenarioinfoByAbilityId(abilityId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns the Scenario entity itself, which Spring serializes through its message converter,
     * rather than a map built by the service.
     */
    @GetMapping(value = "/getScenario/{scenarioId}", produces = {"application/json;charset=utf-8"})
    public Scenario getScenario(@PathVariable Long scenarioId, HttpServletResponse response) {
        try {
            response.setStatus(200);
            return scenarioSV.getScenario(scenarioId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    @PostMapping(value = "/addScenarioTag", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public String addScenarioTag(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Jackson parses the whole body into a generic Map that goes to the service unchanged,
            // and the service's string becomes the response. Any failure returns the literal text
            // "error".
            Map map = objectMapper.readValue(commandParamJsonString, Map.class);
            return scenarioSV.addScenarioTag(map);
        } catch (Exception e) {
            log.error(e.getMessage());
            return "error";
        }
    }

    @PostMapping(value = "/deleteScenarioTag", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public String deleteScenarioTag(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            // The service's string result is returned as the body; on failure the exception's
            // message is returned as the body instead of an error structure.
            Long scenarioId = JSONUtil.getLongFromJSON(jsonObject, "scenarioId");
            String tag = JSONUtil.getStringFromJSON(jsonObject, "tag");
            String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
            response.setStatus(200);
            return scenarioSV.deleteScenarioTag(scenarioId, tag, opId);
        } catch (Exception e) {
            log.error(e.getMessage());
            return e.getMessage();
        }
    }

    @PostMapping(value = "/modifyScenarioTag", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public String modifyScenarioTag(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            Long scenarioId = JSONUtil.getLongFromJSON(jsonObject, "scenarioId");
            String tag = JSONUtil.getStringFromJSON(jsonObject, "tag");
            String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
            // The service's result is not used: "ok" is returned once the call completes without
            // throwing, and the status is set only after that.
            scenarioSV.modifyScenarioTag(scenarioId, tag, opId);
            response.setStatus(200);
            return "ok";
        } catch (Exception e) {
            log.error(e.getMessage());
            return e.getMessage();
        }
    }

    @GetMapping(value = "/checkTags", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public Map checkTags(@RequestParam(required = false) Long scenarioId, String tag, HttpServletResponse response) {
        try {
            tag = URLDecoder.decode(tag, "utf-8");
            return scenarioSV.checkTags(scenarioId, tag);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        // This line is reached only after an exception has been caught, since the successful path
        // returns inside the try block.
        return null;
    }

    /**
     * 判断业务视图是否和租户关联
     */
    @GetMapping(value = "/checkScenarioIsReleatedWithTenant", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public Map checkScenarioIsReleatedWithTenant(@RequestParam Long scenarioId, HttpServletResponse response) {
        try {
            // Passes the service's map through directly; after a logged failure the method returns
            // null.
            return scenarioSV.checkScenarioIsReleatedWithTenant(scenarioId);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return null;
    }

    /**
     * 通过场景编码获取sdk文档数据
     */
    @GetMapping(value = "/getSDKDocDatas", produces = {"application/json;charset=utf-8"})
    @ResponseBody
    public Map getSDKDocDatas(@RequestParam String scenarioCode, HttpServletResponse response) {
        try {
            // scenarioCode is passed without the second decoding step that the search endpoints
            // apply, and any failure yields null.
            return scenarioSV.getSDKDocDatas(scenarioCode);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return null;
    }


}
