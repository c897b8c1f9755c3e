/*
 * Exposes the domain-model HTTP API under /bmgWebBoot/domainController to cross-origin calls from
 * any origin. Each handler turns query, path or body input into arguments, calls one service and
 * returns the result as the JSON or text body. Almost every call goes through IDomainSV; a few
 * direct lookups use the injected query services instead. Bodies are parsed with org.json,
 * fastjson or Jackson depending on the handler, and several handlers have Jackson serialize the
 * service's result map to a String before returning it. The controller keeps no request state.
 * Each service call sits in a try block whose catch logs the error and returns a fixed fallback,
 * and that fallback differs between handlers: an empty list, null, "-1", "false", "error", the
 * exception message or getExceptionMsg's text.
 */
package com.ai.bmg.bmgwebboot.controller;

import com.ai.abc.util.ReturnExceptionMsgUtil;
import com.ai.bmg.bmgwebboot.service.interfaces.IDomainSV;
import com.ai.bmg.bmgwebboot.utils.JSONUtil;
import com.ai.bmg.bmgwebboot.utils.ObjectUtil;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.DomainImportLog;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.service.ClassInterfaceQueryService;
import com.ai.bmg.domain.service.DomainClassQueryService;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.extension.scanner.bean.DomainBean;
import com.ai.bmg.service_catalog.model.ServiceCatalog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 领域接口
 */
@CrossOrigin(origins = "*", allowedHeaders = "*")
@RestController("domain")
@RequestMapping("/bmgWebBoot/domainController")
public class DomainController {

    /**
     * Shared by every handler. Most catch blocks log the message together with the stack trace.
     * The direct query-service lookups near the end log only a message, without the trace.
     */
    private static final Logger log = LoggerFactory.getLogger(DomainController.class);

    /**
     * The main collaborator. Every handler except six direct lookups delegates to it, and the
     * controller only adapts HTTP input to its methods and hands back what they return.
     */
    @Autowired
    private IDomainSV iDomainSV;

    /**
     * Used directly only by findExtension and findByCodeOfExtension, which bypass iDomainSV.
     */
    @Autowired
    private ExtensionQueryService extensionQueryService;

    /**
     * Used only by findByCodeOfDomainService.
     */
    @Autowired
    private DomainServiceQueryService domainServiceQueryService;

    /**
     * Used only by findDomainClassesByDomainCodes.
     */
    @Autowired
    private DomainClassQueryService domainClassQueryService;

    /**
     * Used only by findDomainById, which returns the Domain entity itself rather than the map form
     * that iDomainSV.findDomainById produces.
     */
    @Autowired
    private DomainService domainService;

    /**
     * Used only by findClassInterface.
     */
    @Autowired
    private ClassInterfaceQueryService classInterfaceQueryService;

    /**
     * 根据应用code和目录名获取领域服务
     *
     * @param serviceCode
     * @param dirName
     * @return
     */
    @GetMapping(value = "/getDomainService", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map<String, Object>> getDomainServices(@RequestParam String serviceCode, @RequestParam String dirName, HttpServletResponse response) {
        // The status is set to 200 before the call and is not changed on failure. An exception
        // therefore reaches the caller as 200 with an empty JSON array, which looks the same as a
        // query with no matches.
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.getDomainServices(serviceCode, dirName);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据应用code获取领域服务的扩展信息
     *
     * @param serviceCode
     * @return
     */
    @GetMapping(value = "/getDomainExtInfos", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map<String, Object>> getDomainExtInfos(@RequestParam String serviceCode, HttpServletResponse response) {
        // Same shape as getDomainServices, keyed only by serviceCode: any failure is logged and an
        // empty list is returned.
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.getDomainExtInfos(serviceCode);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据领域服务和扩展ID查询源码路径
     *
     * @param serviceCode
     * @param extensionId
     * @return
     */
    @GetMapping(value = "/getDomainExtensionSourcePath", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map getDomainExtensionSourcePath(@RequestParam String serviceCode, @RequestParam Long extensionId, HttpServletResponse response) {
        // extensionId must parse as a Long or Spring rejects the request before this runs. On a
        // service failure, null is returned and the body is empty rather than a JSON object.
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.getDomainExtensionSourcePath(serviceCode, extensionId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 删除领域服务和其分组之间的映射
     *
     * @param serviceCatalog
     * @param serviceCode
     * @return
     */
    @DeleteMapping(value = "/delDomainService/{serviceCatalog}/{serviceCode}/{domainId}", produces = "text/html;charset=utf-8")
    @ResponseBody
    public String delDomainService(@PathVariable String serviceCatalog, @PathVariable String serviceCode, @PathVariable Long domainId, HttpServletResponse response) {
        // All three path segments are needed for the route to match, and domainId must parse as a
        // Long. The status is not set on the success path.
        try {
            iDomainSV.delDomainService(serviceCatalog, serviceCode, domainId);
            // The plain text "ok" marks success. On failure the body comes from
            // ReturnExceptionMsgUtil.getExceptionMsg, which receives both the response and the
            // exception.
            return "ok";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 将csf单个服务保存到领域模型
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/saveSingleDomainService", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String saveSingleDomainService(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        // The body is parsed before the try block. Malformed JSON therefore throws org.json's
        // JSONException out of the method instead of reaching the catch below.
        JSONObject jsonObject = new JSONObject(commandParamJsonString);
        // The three fields are read through JSONUtil and passed to the service unchanged.
        String serviceCode = JSONUtil.getStringFromJSON(jsonObject, "serviceCode");
        String domainType = JSONUtil.getStringFromJSON(jsonObject, "domainType");
        String oldCatalogServiceCodeStr = JSONUtil.getStringFromJSON(jsonObject, "oldCatalogServiceCodeStr");
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            iDomainSV.saveSingleDomainService(serviceCode, domainType, oldCatalogServiceCodeStr);

            return "ok";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 采集领域模型
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/collectDomain", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String collectDomain(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // The body must be a JSON array of DomainBean objects. Jackson reads it as an
            // ArrayList of DomainBean, using the collection type that ObjectUtil.getCollectionType
            // builds from those two classes.
            ObjectMapper objectMapper = new ObjectMapper();
            JavaType javaType = ObjectUtil.getCollectionType(ArrayList.class, DomainBean.class);
            List<DomainBean> list = objectMapper.readValue(commandParamJsonString, javaType);
            // The service's result map is written back as JSON text with the same ObjectMapper, so
            // the returned String is already serialized.
            Map ret = iDomainSV.saveScanToDomain(list);
            // The status is set only after the save succeeds. If parsing or saving throws, this
            // line is skipped and the status is left to getExceptionMsg.
            response.setStatus(HttpServletResponse.SC_OK);
            String jsonString = objectMapper.writeValueAsString(ret);
            return jsonString;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 修改领域能力网信息
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/updateExtensionInfo", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String updateExtensionInfo(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {

            // extensionId is read as a Long and the other three fields as strings. The service's
            // String result is returned as the body unchanged.
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            Long extensionId = JSONUtil.getLongFromJSON(jsonObject, "extensionId");
            String extensionCode = JSONUtil.getStringFromJSON(jsonObject, "extensionCode");
            String extensionName = JSONUtil.getStringFromJSON(jsonObject, "extensionName");
            String extensionDesc = JSONUtil.getStringFromJSON(jsonObject, "extensionDesc");

            String ret = iDomainSV.updateExtensionInfo(extensionId, extensionCode, extensionName, extensionDesc);
            response.setStatus(HttpServletResponse.SC_OK);
            return ret;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 将csf的服务同步到领域模型
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/importCsfServiceToBmg", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String importCsfServiceToBmg(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // Each array element becomes a raw Map, so no field names are checked in this handler.
            ObjectMapper objectMapper = new ObjectMapper();
            JavaType javaType = ObjectUtil.getCollectionType(ArrayList.class, Map.class);
            List<Map> list = objectMapper.readValue(commandParamJsonString, javaType);
            // Unlike collectDomain, the status is set before the import runs.
            response.setStatus(HttpServletResponse.SC_OK);
            iDomainSV.importCsfServiceToBmg(list);
            return "ok";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 采集领域信息
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/collectDomainInfo", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String collectDomainInfo(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // Parses the same DomainBean array as collectDomain but saves it through
            // saveScanToDomainInfo instead of saveScanToDomain.
            ObjectMapper objectMapper = new ObjectMapper();
            JavaType javaType = ObjectUtil.getCollectionType(ArrayList.class, DomainBean.class);
            List<DomainBean> list = objectMapper.readValue(commandParamJsonString, javaType);
            Map ret = iDomainSV.saveScanToDomainInfo(list);
            response.setStatus(HttpServletResponse.SC_OK);
            String jsonString = objectMapper.writeValueAsString(ret);
            return jsonString;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 根据条件查询领域
     *
     * @param code
     * @param name
     * @param response
     * @return
     */
    @GetMapping(value = "/queryDomainByCondition", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> queryDomainByCondition(@RequestParam String code, @RequestParam String name, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // Spring has already URL-decoded query parameters, so this decodes them a second time.
            // A value the client percent-encoded twice arrives as plain text, and a literal '+'
            // becomes a space.
            code = URLDecoder.decode(code, "utf-8");
            name = URLDecoder.decode(name, "utf-8");
            // The service takes name first and code second, the reverse of this method's parameter
            // order.
            return iDomainSV.queryDomainByConditon(name, code);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据领域ID集合查询领域信息
     *
     * @param ids
     * @param response
     * @return
     */
    @GetMapping(value = "/findDomainListByDomainIdIsIn", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Domain> findDomainListByDomainIdIsIn(@RequestParam String ids, HttpServletResponse response) {
        // ids is passed through as a single string. Splitting it into individual IDs happens
        // inside the service, not here.
        try {
            response.setStatus(HttpServletResponse.SC_OK);

            return iDomainSV.findDomainListByDomainIdIsIn(ids);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据领域ID集合查询领域模型日志信息
     *
     * @param ids
     * @param response
     * @return
     */
    @GetMapping(value = "/findDomainImportLogListByDomainIdIsIn", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<DomainImportLog> findDomainImportLogListByDomainIdIsIn(@RequestParam String ids, HttpServletResponse response) {
        // Same ids string contract as findDomainListByDomainIdIsIn, but it returns import log
        // entries instead of domains.
        try {
            response.setStatus(HttpServletResponse.SC_OK);

            return iDomainSV.findDomainImportLogListByDomainIdIsIn(ids);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据领域类ID查询领域类信息
     *
     * @param domainClassId
     * @return
     */
    @GetMapping(value = "/queryDomainClassById", produces = "application/json;charset=utf-8")
    @ResponseBody
    public DomainClass queryDomainClassById(@RequestParam Long domainClassId, HttpServletResponse response) {
        // Returns the DomainClass entity serialized as JSON. On failure, null gives an empty body.
        try {
            response.setStatus(HttpServletResponse.SC_OK);

            return iDomainSV.queryDomainClassById(domainClassId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 保存或更新领域
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/operateDomain", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String operateDomain(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // fastjson parses the body into a JSONObject, which the service receives as a plain
            // Map.
            Map map = JSON.parseObject(commandParamJsonString);
            response.setStatus(HttpServletResponse.SC_OK);
            // Success returns "ok". Any exception, including a parse error, falls through to the
            // fixed "-1" below, with the status left at 200.
            iDomainSV.operateDomain(map);
            return "ok";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return "-1";
    }

    /**
     * 保存或更新领域扩展
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/operateExtension", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String operateExtension(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // Parses the body like operateDomain, but failures go through getExceptionMsg instead
            // of returning "-1".
            Map map = JSON.parseObject(commandParamJsonString);
            response.setStatus(HttpServletResponse.SC_OK);
            iDomainSV.operateExtension(map);
            return "ok";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 根据领域类ID校验领域类
     *
     * @param domainClassId
     * @return
     */
    @GetMapping(value = "/checkDomainClass", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map checkDomainClass(@RequestParam(required = false) Long domainClassId, HttpServletResponse response) {
        // domainClassId is optional, so the service may receive null. Unlike most GET handlers,
        // this one never sets the status and leaves it at the container default.
        try {
            return iDomainSV.checkDomainClass(domainClassId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 校验领域类编码唯一性
     *
     * @param domainClassId
     * @return
     */
    @GetMapping(value = "/checkDomainClassCode", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map checkDomainClassCode(@RequestParam(required = false) Long domainClassId, String code, HttpServletResponse response) {
        try {
            // code has no @RequestParam, so Spring binds it as an optional parameter. If it is
            // absent, URLDecoder.decode throws a NullPointerException, and the catch turns that
            // into a null result.
            code = URLDecoder.decode(code, "utf-8");
            // Both the optional id and the decoded code go to the service, which makes the
            // uniqueness decision and builds the map returned here.
            return iDomainSV.checkDomainClassCode(domainClassId, code);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 校验领域编码唯一性
     *
     * @param domainId
     * @return
     */
    @GetMapping(value = "/checkDomainCode", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map checkDomainCode(@RequestParam(required = false) Long domainId, String code, HttpServletResponse response) {
        try {
            // Same optional-code handling as checkDomainClassCode: a missing code ends in a null
            // body.
            code = URLDecoder.decode(code, "utf-8");
            return iDomainSV.checkDomainCode(domainId, code);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }


    /**
     * 校验领域类接口下是否有被领域服务扩展
     *
     * @param domainClassInterfaceId
     * @return
     */
    @GetMapping(value = "/checkDomainServiceByInterfaceId", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map checkDomainServiceByInterfaceId(@RequestParam(required = false) Long domainClassInterfaceId, HttpServletResponse response) {
        try {
            // A null interface id is forwarded to the service rather than rejected here, and the
            // service's map is returned as it comes.
            return iDomainSV.checkDomainServiceByInterfaceId(domainClassInterfaceId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }


    /**
     * 校验领域接口编码唯一性
     *
     * @param domainClassInterfaceId
     * @return
     */
    @GetMapping(value = "/checkClassInterfaceCode", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map checkClassInterfaceCode(@RequestParam(required = false) Long domainClassInterfaceId, String code, HttpServletResponse response) {
        try {
            // Decodes code the same way as the other uniqueness checks before asking the service.
            code = URLDecoder.decode(code, "utf-8");
            return iDomainSV.checkClassInterfaceCode(domainClassInterfaceId, code);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 校验领域接口是否可删除
     *
     * @param domainClassInterfaceId
     * @return
     */
    @GetMapping(value = "/checkClassInterface", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map checkClassInterface(@RequestParam(required = false) Long domainClassInterfaceId, HttpServletResponse response) {
        try {
            // Like checkDomainServiceByInterfaceId, the optional id may reach the service as null
            // and the status is never set.
            return iDomainSV.checkClassInterface(domainClassInterfaceId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 校验领域服务编码唯一性
     *
     * @param domainServiceId
     * @return
     */
    @GetMapping(value = "/checkDomainServiceCode", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map checkDomainServiceCode(@RequestParam(required = false) Long domainServiceId, String code, HttpServletResponse response) {
        try {
            // Same decode-then-check flow as the other code checks, keyed by an optional
            // domainServiceId.
            code = URLDecoder.decode(code, "utf-8");
            return iDomainSV.checkDomainServiceCode(domainServiceId, code);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 校验领域服务扩展编码唯一性
     *
     * @param extensionId
     * @return
     */
    @GetMapping(value = "/checkExtensionCode", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map checkExtensionCode(@RequestParam(required = false) Long extensionId, Long domainClassInterfaceId, String code, HttpServletResponse response) {
        try {
            // Only extensionId is marked optional, but domainClassInterfaceId and code carry no
            // annotation and are optional too. An absent interface id therefore reaches the
            // service as null, while an absent code fails during decoding and yields null.
            code = URLDecoder.decode(code, "utf-8");
            return iDomainSV.checkExtensionCode(extensionId, domainClassInterfaceId, code);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 枚举值编码校验
     *
     * @param extensionId
     * @return
     */
    @GetMapping(value = "/checkEnumCode", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map checkEnumCode(@RequestParam(required = false) Long extensionId, Long domainClassInterfaceId, Long enumValueId, String code, HttpServletResponse response) {
        try {
            // extensionId, domainClassInterfaceId and enumValueId may each be null. Only code is
            // decoded, and it must be present or the NullPointerException from decoding makes the
            // result null.
            code = URLDecoder.decode(code, "utf-8");
            return iDomainSV.checkEnumCode(extensionId, domainClassInterfaceId, enumValueId, code);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 校验标签是否已存在
     *
     * @param domainServiceId
     * @param tag
     * @return
     */
    @GetMapping(value = "/checkTags", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map checkTags(@RequestParam(required = false) Long domainServiceId, String tag, HttpServletResponse response) {
        try {
            // Here tag is the decoded value instead of code. An absent tag gives a null result,
            // the same way a missing code does in the other checks.
            tag = URLDecoder.decode(tag, "utf-8");
            return iDomainSV.checkTags(domainServiceId, tag);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 删除领域
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/deleteDomain", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String deleteDomain(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // The status is set to 200 up front and never changed, so success and failure differ
            // only in the body: "true" or the exception's message.
            response.setStatus(HttpServletResponse.SC_OK);
            ObjectMapper objectMapper = new ObjectMapper();
            Map map = objectMapper.readValue(commandParamJsonString, Map.class);
            // domainId and opId are converted from the raw Jackson map values by ObjectUtils
            // before the call.
            iDomainSV.deleteDomain(ObjectUtils.getLongByObj(map.get("domainId")), ObjectUtils.getStringByObj(map.get("opId")));
            return "true";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // getMessage can be null, and in that case the body is empty.
            return e.getMessage();
        }
    }

    /**
     * 删除领域服务
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/deleteDomainService", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String deleteDomainService(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // Same contract as deleteDomain, keyed by domainServiceId.
            response.setStatus(HttpServletResponse.SC_OK);
            ObjectMapper objectMapper = new ObjectMapper();
            Map map = objectMapper.readValue(commandParamJsonString, Map.class);
            iDomainSV.deleteDomainService(ObjectUtils.getLongByObj(map.get("domainServiceId")), ObjectUtils.getStringByObj(map.get("opId")));
            return "true";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return e.getMessage();
        }
    }

    /**
     * 校验领域服务能力网是否可删除
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/checkDeleteExtension", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String checkDeleteExtension(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // The check reports its result by throwing. If checkDeleteExtension returns normally
            // the body is "true"; any exception, including a parse error, gives "false", and the
            // reason appears only in the log.
            response.setStatus(HttpServletResponse.SC_OK);
            ObjectMapper objectMapper = new ObjectMapper();
            Map map = objectMapper.readValue(commandParamJsonString, Map.class);
            iDomainSV.checkDeleteExtension(ObjectUtils.getLongByObj(map.get("domainServiceId")));
            return "true";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return "false";
        }
    }

    /**
     * 查询领域
     *
     * @param domainId
     * @return
     */
    @GetMapping(value = "/queryDomain", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map queryDomain(@RequestParam Long domainId, String dataStatus, HttpServletResponse response) {
        try {
            // dataStatus has no annotation and is optional, so it is forwarded as given, possibly
            // null.
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.findDomainById(domainId, dataStatus);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 查询领域
     *
     * @param dataStatus
     * @return
     */
    @GetMapping(value = "/queryAllDomain", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> queryAllDomain(@RequestParam String dataStatus, @RequestParam String code, HttpServletResponse response) {
        try {
            // Both parameters are required. code is decoded before the status is set, so a
            // decoding failure returns null with the default status.
            code = URLDecoder.decode(code, "utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.findAllDomainByStatus(dataStatus, code);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 根据领域服务ID查询扩展
     *
     * @param domainServiceId
     * @return
     */
    @GetMapping(value = "/queryExtensionByServiceId", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Extension> queryExtensionByServiceId(@RequestParam Long domainServiceId, HttpServletResponse response) {
        try {
            // domainServiceId is required and must parse as a Long. A failure returns null rather
            // than an empty list.
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.queryExtensionByServiceId(domainServiceId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 查询服务目录
     *
     * @param dataStatus
     * @return
     */
    @GetMapping(value = "/queryServiceCatalog", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> queryServiceCatalog(@RequestParam String dataStatus, HttpServletResponse response) {
        try {
            // dataStatus is required and passed through without decoding.
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.queryServiceCatalog(dataStatus);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 保存或更新领域服务信息
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/operateService", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String operateService(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // The status is never set, and the fallback is null rather than "-1". A failure
            // therefore gives an empty body instead of an error marker.
            Map map = JSON.parseObject(commandParamJsonString);
            iDomainSV.operateService(map);
            return "ok";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 添加领域服务
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/addDomainService", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String addDomainService(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // Jackson reads the body as a Map and serializes the service's result map back with
            // the same mapper. On failure the body is null.
            ObjectMapper objectMapper = new ObjectMapper();
            Map map = objectMapper.readValue(commandParamJsonString, Map.class);
            Map map1 = iDomainSV.addDomainService(map);
            String ret = objectMapper.writeValueAsString(map1);
            return ret;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 根据条件查询领域服务
     *
     * @param name
     * @param code
     * @param dataStatus
     * @return
     */
    @GetMapping(value = "/queryDomainServiceByCondition", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> queryDomainServiceByCondition(@RequestParam(required = false) String name, String code, String status, String dataStatus, HttpServletResponse response) {
        try {
            // Builds the filter map the service expects, keyed name, code, status and dataStatus.
            // The keys for absent parameters are still added, with null values.
            Map map = new HashMap<>();
            // name and code are optional here, and URLDecoder.decode would throw on null, so each
            // is decoded only when present.
            if (null != name) {
                name = URLDecoder.decode(name, StandardCharsets.UTF_8.toString());
            }
            if (null != code) {
                code = URLDecoder.decode(code, StandardCharsets.UTF_8.toString());
            }
            map.put("name", name);
            map.put("code", code);
            // status and dataStatus are stored without decoding.
            map.put("status", status);
            map.put("dataStatus", dataStatus);
            return iDomainSV.queryDomainServiceByConditon(map);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 根据ID查询领域服务
     *
     * @param domainServiceId
     * @param dataStatus
     * @return
     */
    @GetMapping(value = "/queryDomainServiceById", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map queryDomainServiceById(@RequestParam Long domainServiceId, String dataStatus, HttpServletResponse response) {
        try {
            // dataStatus is optional and forwarded as given, like in queryDomain.
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.findDomainServiceById(domainServiceId, dataStatus);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 根据编码查询类接口信息
     *
     * @param code
     * @return
     */
    @GetMapping(value = "/queryClassInterfaceOutInt", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map queryClassInterfaceOutInt(@RequestParam String code, HttpServletResponse response) {
        try {
            // Returns whatever map the service builds for the decoded interface code. Failure
            // gives null.
            code = URLDecoder.decode(code, "utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.queryClassInterfaceOutInt(code);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 添加服务目录
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/addServiceCatalog", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String addServiceCatalog(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // The service already returns a String, which is passed through as the body. On
            // failure the body is the literal "error".
            ObjectMapper objectMapper = new ObjectMapper();
            Map map = objectMapper.readValue(commandParamJsonString, Map.class);
            return iDomainSV.addServiceCatalog(map);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return "error";
    }

    /**
     * 查询领域目录和标签
     *
     * @param dataStatus
     * @return
     */
    @GetMapping(value = "/getServiceCatalogInfoAndTags", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getServiceCatalogInfoAndTags(@RequestParam String dataStatus, HttpServletResponse response) {
        try {
            // dataStatus is required. A failure yields an empty list, not null.
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.getServiceCatalogInfoAndTags(dataStatus);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 查询领域目录
     *
     * @return
     */
    @GetMapping(value = "/getServiceCatalogInfo", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<ServiceCatalog> getServiceCatalogInfo(HttpServletResponse response) {
        try {
            // Takes no input and returns the ServiceCatalog entities. Failure gives an empty list.
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.getServiceCatalogInfo();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 查询标签
     *
     * @param parentCatalogId
     * @return
     */
    @GetMapping(value = "/getTagInfo", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getTagInfo(@RequestParam Long parentCatalogId, @RequestParam String name, HttpServletResponse response) {
        try {
            // parentCatalogId must parse as a Long. name is decoded before the lookup.
            name = URLDecoder.decode(name, "utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.getTagInfo(parentCatalogId, name);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 保存或更新目录信息
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/operateServiceCatalog", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String operateServiceCatalog(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // Every field is read as a string from an org.json object. opId, operType and tag pass
            // through to the service unchanged.
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
            String operType = JSONUtil.getStringFromJSON(jsonObject, "operType");
            String tag = JSONUtil.getStringFromJSON(jsonObject, "tag");

            String serviceCatalogIdStr = JSONUtil.getStringFromJSON(jsonObject, "serviceCatalogId");
            // An absent or empty id becomes 0L instead of null. For example, "15" gives 15L and ""
            // gives 0L, while a non-numeric value makes Long.valueOf throw NumberFormatException
            // into the catch.
            Long serviceCatalogId = StringUtils.isNotEmpty(serviceCatalogIdStr) ? Long.valueOf(serviceCatalogIdStr) : 0L;
            String parentCatalogIdStr = JSONUtil.getStringFromJSON(jsonObject, "parentCatalogId");
            // parentCatalogId follows the same rule, so a missing parent is sent as 0L.
            Long parentCatalogId = StringUtils.isNotEmpty(parentCatalogIdStr) ? Long.valueOf(parentCatalogIdStr) : 0L;

            String name = JSONUtil.getStringFromJSON(jsonObject, "name");
            String description = JSONUtil.getStringFromJSON(jsonObject, "description");
            ObjectMapper objectMapper = new ObjectMapper();
            // The result map is serialized with Jackson, and the status is set only after both
            // steps succeed.
            Map retMap = iDomainSV.operateServiceCatalog(opId, operType, tag, serviceCatalogId, parentCatalogId, name, description);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(HttpServletResponse.SC_OK);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 删除标签内的领域服务信息
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/delCatalogServices", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String delCatalogServices(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String domainServiceIdStr = JSONUtil.getStringFromJSON(jsonObject, "domainServiceId");
            // Uses the same string-to-Long rule as operateServiceCatalog, so a missing or empty
            // domainServiceId is sent as 0L.
            Long domainServiceId = StringUtils.isNotEmpty(domainServiceIdStr) ? Long.valueOf(domainServiceIdStr) : 0L;
            String tag = JSONUtil.getStringFromJSON(jsonObject, "tag");
            ObjectMapper objectMapper = new ObjectMapper();
            iDomainSV.delCatalogServices(domainServiceId, tag);
            response.setStatus(HttpServletResponse.SC_OK);
            return "ok";
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // On failure the body is the exception's message, and the status is not set in this
            // handler.
            return e.getMessage();
        }
    }

    /**
     * 根据code或name模糊查询领域服务
     *
     * @param code
     * @param name
     * @return
     */
    @GetMapping(value = "/findDomainServices/{code}/{name}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<com.ai.bmg.domain.model.DomainService> findDomainService(@PathVariable String code, @PathVariable String name, HttpServletResponse response) {
        try {
            // Both values come from required path segments. findDomainServices below calls the
            // same service method with the pair taken from query parameters instead.
            code = URLDecoder.decode(code, "utf-8");
            name = URLDecoder.decode(name, "utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.findDomainServicesByCodeLikeAndNameLike(code, name);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据code或name模糊查询指定领域下的领域服务
     *
     * @param code
     * @param name
     * @param domainId
     * @return
     */
    @GetMapping(value = "/findDomainServiceByCodeLikeAndNameLikeAndDomainIdIs", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<com.ai.bmg.domain.model.DomainService> findDomainServiceByCodeLikeAndNameLikeAndDomainIdIs(String code, String name, Long domainId, HttpServletResponse response) {
        try {
            // A missing code or name becomes "" rather than null, so the service always receives
            // strings. Only domainId may reach it as null.
            code = null == code ? "" : URLDecoder.decode(code, "utf-8");
            name = null == name ? "" : URLDecoder.decode(name, "utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.findDomainServiceByCodeLikeAndNameLikeAndDomainIdIs(code, name, domainId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据code或name模糊查询领域服务
     *
     * @param code
     * @param name
     * @return
     */
    @GetMapping(value = "/findDomainServices", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<com.ai.bmg.domain.model.DomainService> findDomainServices(@RequestParam String code, @RequestParam String name, HttpServletResponse response) {
        try {
            // Same lookup as findDomainService, with code and name required as query parameters.
            code = URLDecoder.decode(code, "utf-8");
            name = URLDecoder.decode(name, "utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.findDomainServicesByCodeLikeAndNameLike(code, name);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据能力ID反查领域服务编码
     *
     * @param abilityId
     * @return
     */
    @GetMapping(value = "/findDomainServiceCode/{abilityId}", produces = "application/json;charset=utf-8")
    public List<String> findDomainServiceCodeByAbilityId(@PathVariable Long abilityId, HttpServletResponse response) {
        try {
            // This method has no @ResponseBody, but @RestController applies it to every handler,
            // so the list is still written as JSON.
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.findDomainServiceCodeByAbilityId(abilityId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据领域服务编码查询领域服务设置
     *
     * @param domainServiceCode
     * @return
     */
    @GetMapping(value = "/findDomainServiceByDomainServiceCode/{domainServiceCode}", produces = "application/json;charset=utf-8")
    public List<Map> findDomainServiceByDomainServiceCode(@PathVariable String domainServiceCode, HttpServletResponse response) {
        try {
            // The path segment is decoded again after Spring's own decoding, as with the query
            // parameters elsewhere in the class.
            domainServiceCode = URLDecoder.decode(domainServiceCode, "utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.findDomainServiceByDomainServiceCode(domainServiceCode);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据领域微服务ID查询领域信息
     *
     * @param domainId
     * @return
     */
    @GetMapping(value = "/findDomain/{domainId}", produces = "application/json;charset=utf-8")
    public Map findDomain(@PathVariable Long domainId, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // Same service call as queryDomain, except that dataStatus is fixed to "1" instead of
            // coming from the caller.
            return iDomainSV.findDomainById(domainId, "1");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 根据领域微服务ID查询领域信息
     *
     * @param domainId
     * @return
     */
    @GetMapping(value = "/findDomainById/{domainId}", produces = "application/json;charset=utf-8")
    public Domain findDomainById(@PathVariable Long domainId, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // Goes to domainService rather than iDomainSV, so the body is the Domain entity
            // instead of the map form.
            return domainService.findDomainById(domainId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 根据领域类接口ID查询领域类接口信息
     *
     * @param domainClassInterfaceId
     * @return
     */
    @GetMapping(value = "/findClassInterfacesByDomainClassInterfaceId/{domainClassInterfaceId}", produces = "application/json;charset=utf-8")
    public Map findClassInterfacesByDomainClassInterfaceId(@PathVariable Long domainClassInterfaceId, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // Returns the service's map for the interface id. Failure gives null.
            return iDomainSV.findClassInterfacesByDomainClassInterfaceId(domainClassInterfaceId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 根据领域服务扩展ID查询领域服务扩展信息
     *
     * @param extensionId
     * @param response
     * @return
     */
    @GetMapping(value = "/findExtension/{extensionId}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Extension findExtension(@PathVariable("extensionId") Long extensionId, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // The catch logs only the cause's message, or the exception's own message when there
            // is no cause, without a stack trace, and then returns null.
            return extensionQueryService.findExtension(extensionId);
        } catch (Exception e) {
            log.error(null != e.getCause() ? e.getCause().getMessage() : e.getMessage());
            return null;
        }
    }

    /**
     * 根据领域服务扩展code查询领域服务扩展信息
     *
     * @param code
     * @param response
     * @return
     */
    @GetMapping(value = "/findByCodeOfExtension", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Extension findByCodeOfExtension(@RequestParam String code, HttpServletResponse response) {
        try {
            code = URLDecoder.decode(code, "UTF-8");
            // Wraps the single decoded code in a one-element list so it can reuse findByCodesIn.
            List<String> list = new ArrayList<>();
            list.add(code);
            response.setStatus(HttpServletResponse.SC_OK);
            List<Extension> extensions = extensionQueryService.findByCodesIn(list);
            // If no extension matches the code, the result is null. If several match, only the
            // first in the returned order is used.
            if (null == extensions || extensions.isEmpty()) {
                return null;
            }
            return extensions.get(0);
        } catch (Exception e) {
            log.error(null != e.getCause() ? e.getCause().getMessage() : e.getMessage());
            return null;
        }
    }

    /**
     * 根据领域服务接口ID查询领域服务接口信息
     *
     * @param classInterfaceId
     * @param response
     * @return
     */
    @GetMapping(value = "/findClassInterface/{classInterfaceId}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public ClassInterface findClassInterface(@PathVariable("classInterfaceId") Long classInterfaceId, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // Returns the ClassInterface entity from the query service directly. Failure is logged
            // without a stack trace and gives null.
            return classInterfaceQueryService.findById(classInterfaceId);
        } catch (Exception e) {
            log.error(null != e.getCause() ? e.getCause().getMessage() : e.getMessage());
            return null;
        }
    }

    /**
     * 根据领域服务code查询领域服务信息
     *
     * @param code
     * @param response
     * @return
     */
    @GetMapping(value = "/findByCodeOfDomainService/{code}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<com.ai.bmg.domain.model.DomainService> findByCodeOfDomainService(@PathVariable String code, HttpServletResponse response) {
        try {
            code = URLDecoder.decode(code, "utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            // Returns every DomainService with this code as a list. Failure gives an empty list.
            return domainServiceQueryService.findByCode(code);
        } catch (Exception e) {
            log.error(null != e.getCause() ? e.getCause().getMessage() : e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * 组合条件查询领域服务信息
     *
     * @param domainServiceId
     * @param code
     * @param esbCode
     * @param name
     * @param isEsb
     * @param response
     * @return
     */
    @GetMapping(value = "/findDomainServiceInfo", produces = "application/json;charset=utf-8")
    public List<Map> findDomainServiceInfo(@RequestParam("domainId") Long domainServiceId,
                                           @RequestParam("code") String code,
                                           @RequestParam("esbCode") String esbCode,
                                           @RequestParam("name") String name,
                                           @RequestParam("isEsb") Integer isEsb,
                                           HttpServletResponse response) {
        try {
            // The query parameter domainId binds to domainServiceId, and all five parameters are
            // required. code and name are decoded, while esbCode and isEsb are passed as received.
            code = URLDecoder.decode(code, "utf-8");
            name = URLDecoder.decode(name, "utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.findDomainServiceInfo(domainServiceId, code, esbCode, name, isEsb);
        } catch (Exception e) {
            log.error(null != e.getCause() ? e.getCause().getMessage() : e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * 根据领域类ID查询领域类信息
     *
     * @param domainClassId
     * @param response
     * @return
     */
    @GetMapping(value = "/findDomainClassMapById/{domainClassId}", produces = "application/json;charset=utf-8")
    public Map findDomainClassMapById(@PathVariable Long domainClassId, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // A failure returns an empty HashMap, so the body is {} rather than empty.
            return iDomainSV.findDomainClassMapById(domainClassId);
        } catch (Exception e) {
            log.error(null != e.getCause() ? e.getCause().getMessage() : e.getMessage());
            return new HashMap<>();
        }
    }

    /**
     * 根据领域服务编码查询参数xml描述
     *
     * @param domainServiceCode
     * @param response
     * @return
     */
    @GetMapping(value = "/findDomainServiceParamXml/{domainServiceCode}", produces = "application/json;charset=utf-8")
    public String findDomainServiceParamXml(@PathVariable String domainServiceCode, HttpServletResponse response) {
        try {
            domainServiceCode = URLDecoder.decode(domainServiceCode, "utf-8");
            response.setStatus(HttpServletResponse.SC_OK);
            // The service's string is returned unchanged. "-1" marks a failure.
            return iDomainSV.findDomainServiceParamXml(domainServiceCode);
        } catch (Exception e) {
            log.error(null != e.getCause() ? e.getCause().getMessage() : e.getMessage());
            return "-1";
        }
    }

    /**
     * 导入领域服务excel表格
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/importDomainExcel", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String importDomainExcel(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // Uses fastjson for this body, which is expected to be an object holding an excelList
            // array.
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(commandParamJsonString);
            List<Map> excelList = new ArrayList<>();
            // Without an excelList key the service is still called, with an empty list.
            if (jsonObject.containsKey("excelList")) {
                JSONArray jsonArray = jsonObject.getJSONArray("excelList");
                for (Object object : jsonArray) {
                    // Each array element is written back to JSON text and parsed again as a Map,
                    // so each row reaches the service as a Map.
                    Map map = com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.toJSONString(object), Map.class);
                    excelList.add(map);
                }
            }
            ObjectMapper objectMapper = new ObjectMapper();
            Map retMap = iDomainSV.importDomainExcel(excelList);
            // The result map is serialized by Jackson, not fastjson, before it is returned.
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(HttpServletResponse.SC_OK);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 查询能力目录未关联的领域服务
     *
     * @param name
     * @param response
     * @return
     * @throws Exception
     */
    @GetMapping(value = "/listUnRelatedDomainService", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> listUnRelatedDomainService(@RequestParam String name, HttpServletResponse response) throws Exception {
        try {
            name = URLDecoder.decode(name, "utf-8");
            // The decoded name is trimmed, so "  abc " searches for "abc". The parameter is
            // required, so a missing name is rejected before this runs.
            name = name.trim();
            response.setStatus(HttpServletResponse.SC_OK);
            return iDomainSV.listUnRelatedDomainService(name);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 根据领域编码查询领域信息
     *
     * @param code
     * @return
     */
    @GetMapping(value = "/findDomainByDomainCode/{code}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map findDomainByDomainCode(@PathVariable String code, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // Unlike the other code lookups in this class, the path value is not passed through
            // URLDecoder before the service call.
            return iDomainSV.findDomainByDomainCode(code);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 根据领域组件编码查询含有扩展的领域类
     *
     * @param domainCodes
     * @return
     */
    @GetMapping(value = "/findDomainClassesByDomainCodes", produces = "application/json;charset=utf-8")
    public List<String> findDomainClassesByDomainCodes(@RequestParam("domainCodes") List<String> domainCodes, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // domainCodes binds from repeated domainCodes parameters or from one comma-separated
            // value. For example, domainCodes=a,b gives the list ["a","b"].
            return domainClassQueryService.findDomainClassCodeByDomainCodesAndExistExtension(domainCodes);
        } catch (Exception e) {
            log.error(null != e.getCause() ? e.getCause().getMessage() : e.getMessage());
            return new ArrayList<>();
        }
    }


    /**
     * 删除无效的领域服务信息
     *
     * @param domainServiceCode
     * @return
     */
    @PostMapping(value = "/delVoidDomainService/{domainServiceCode}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String delVoidDomainService(@PathVariable("domainServiceCode") String domainServiceCode, HttpServletResponse response) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // A POST with no body: the code comes only from the path. The result map is serialized
            // to JSON text, and the status is set only after that succeeds.
            Map retMap = iDomainSV.delVoidDomainService(domainServiceCode);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(HttpServletResponse.SC_OK);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 查询领域服务能力网基础信息
     *
     * @param extensionId
     * @param response
     * @return
     */
    @GetMapping(value = "/queryExtensionInfo", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map queryExtensionInfo(@RequestParam Long extensionId, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // extensionId is required. Failure gives null rather than an empty map.
            return iDomainSV.queryExtensionInfo(extensionId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 查询领域服务实现信息
     *
     * @param extensionId
     * @param response
     * @return
     */
    @GetMapping(value = "/queryBizExtImplInfo", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> queryBizExtImplInfo(@RequestParam Long extensionId, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // Keyed by the same extensionId as queryExtensionInfo, but it returns a list of maps.
            // Failure gives null.
            return iDomainSV.queryBizExtImplInfo(extensionId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 根据领域id集合查询领域服务集合
     *
     * @param ids
     * @param response
     * @return
     */
    @GetMapping(value = "/findDomainServicesByDomainIds", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<com.ai.bmg.domain.model.DomainService> findDomainServicesByDomainIds(@RequestParam String ids, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // Same ids string contract as findDomainListByDomainIdIsIn, but it returns domain
            // services.
            return iDomainSV.findDomainServicesByDomainIds(ids);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return new ArrayList<>();
    }

    /**
     * 修改领域服务扩展参数信息
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/modParameters", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String modParameters(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            com.alibaba.fastjson.JSONObject paramJson = com.alibaba.fastjson.JSONObject.parseObject(commandParamJsonString);
            // fastjson's getLong returns null when domainServiceId is absent, and getJSONObject
            // returns null for a missing parameters object. Both values are forwarded to the
            // service as they are.
            Long domainServiceId = paramJson.getLong("domainServiceId");
            com.alibaba.fastjson.JSONObject parameters = paramJson.getJSONObject("parameters");
            ObjectMapper objectMapper = new ObjectMapper();
            Map retMap = iDomainSV.modParameters(domainServiceId, parameters);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(HttpServletResponse.SC_OK);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 查询服务扩展信息的入参/返回结果
     *
     * @param domainServiceId
     * @return
     */
    @GetMapping(value = "/queryParameters", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map queryParameters(@RequestParam Long domainServiceId, @RequestParam String domainServiceCode, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // Both the id and the code are required and passed together. Here the code is not
            // decoded.
            return iDomainSV.queryParameters(domainServiceId, domainServiceCode);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 加载领域服务封装入参返回值
     *
     * @param domainServiceId 领域服务id
     * @return
     */
    @GetMapping(value = "/getDomainServiceToPo", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map getDomainServiceToPo(@RequestParam Long domainServiceId, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // Returns the service's map for the id. Failure gives null.
            return iDomainSV.getDomainServiceToPo(domainServiceId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 获取多个功能对应的领域服务对象
     *
     * @param domainServiceIds
     * @return
     */
    @GetMapping(value = "/getDomainServiceList", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<com.ai.bmg.domain.model.DomainService> getDomainServiceList(@RequestParam List<Long> domainServiceIds, HttpServletResponse response) {
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            // domainServiceIds binds a comma-separated or repeated list of Longs. A non-numeric
            // entry is rejected by Spring before this method runs.
            return iDomainSV.getDomainServiceList(domainServiceIds);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }


    /**
     * 查询系统能力及其下属服务的详细信息
     *
     * @param domainServiceCode 系统能力编码
     * @return
     */
    @GetMapping(value = "/getDomainServiceType/{domainServiceCode}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Object getSingleAbilityService(@PathVariable String domainServiceCode, HttpServletResponse response) {
        try {
            // Mapped to /getDomainServiceType and returns the map typed as Object. The status is
            // set only when the lookup succeeds, and a failure returns null.
            Map retMap = iDomainSV.getDomainServiceType(domainServiceCode);
            response.setStatus(HttpServletResponse.SC_OK);
            return retMap;
        } catch (Exception e) {
            log.error("DomainController.getDomainServiceType--{}\u7cfb\u7edf\u80fd\u529b\u7f16\u7801\u67e5\u8be2\u4e0b\u5c5e\u670d\u52a1\u8be6\u7ec6\u4fe1\u606f\u51fa\u73b0\u5f02\u5e38", e);
        }
        return null;
    }


    /**
     * 系统能力更状态修改
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/changeDomainServiceStatus", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String changeDomainServiceStatus(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // Parsed by fastjson and answered through Jackson. On failure the body is null and
            // getExceptionMsg is not used, unlike in operateVoidDomainService.
            Map map = JSON.parseObject(commandParamJsonString);
            ObjectMapper objectMapper = new ObjectMapper();
            Map retMap = iDomainSV.changeDomainServiceStatus(map);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(HttpServletResponse.SC_OK);
            return jsonStrRet;
        } catch (Exception e) {
            log.error("DomainController.changeDomainServiceStatus--{}\u7cfb\u7edf\u80fd\u529b\u66f4\u72b6\u6001\u4fee\u6539\u51fa\u73b0\u5f02\u5e38", e);
        }
        return null;
    }

    /**
     * 修改系统能力信息
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/operateVoidDomainService", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String operateVoidDomainService(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // Same parse-call-serialize flow as changeDomainServiceStatus, but failures return
            // getExceptionMsg's text instead of null.
            Map map = JSON.parseObject(commandParamJsonString);
            ObjectMapper objectMapper = new ObjectMapper();
            Map retMap = iDomainSV.operateVoidDomainService(map);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(HttpServletResponse.SC_OK);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }
}
