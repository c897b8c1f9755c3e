/*
 * Exposes REST endpoints for abilities, ability templates, ability tags, tenant ops configurations
 * and run controls. Each handler reads its input from a JSON body (through org.json and JSONUtil,
 * or Jackson), from query parameters or from path variables. It turns that input into arguments or
 * model objects and hands them to the single injected IAbilitySV. It then returns the result as a
 * status string, a Jackson-serialized map, or an object that Spring serializes. Apart from the
 * service and the logger, the controller holds no state, so the handlers are independent and need
 * no call order. Nearly every handler catches its own exceptions and answers with a sentinel
 * instead of an error status: "-1", null, an empty list, or a map whose RESULT_CODE is zero.
 */
package com.ai.bmg.bmgwebboot.controller;

import com.ai.abc.util.ReturnExceptionMsgUtil;
import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.AbilityTemplate;
import com.ai.bmg.ability.model.SubAbility;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.interfaces.IAbilitySV;
import com.ai.bmg.bmgwebboot.utils.JSONUtil;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.tenant.model.TenantAbility;
import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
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

@CrossOrigin(origins = "*", allowedHeaders = "*")
@RestController("ability")
@RequestMapping("/bmgWebBoot/abilityController")
public class AbilityController {

	/**
	 * Most catch blocks pass both the message and the exception to this logger, so the stack trace
	 * is kept. The tag handlers near the end log only the message.
	 */
	private static final Logger log = LoggerFactory.getLogger(AbilityController.class);

	/**
	 * This is the only collaborator, and Spring injects it. It is shared by all requests, so any
	 * per-request data lives in local variables and never in fields.
	 */
	@Autowired
	private IAbilitySV abilitySV;

	/**
	 * The handler forwards operType untouched, so the service decides which operation runs. The
	 * Long it returns is written as plain text, and a null result becomes the string "null".
	 */
	@PostMapping(value = "/operateAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody String operateAbility(@RequestBody String commandParamJsonString,
			HttpServletResponse response) {
		// Any failure, whether in parsing or in the service, goes to ReturnExceptionMsgUtil
		// together with the response, and the string that comes back becomes the body.
		try {
			// A body that is not a JSON object makes the JSONObject constructor throw
			// JSONException, which the catch below handles.
			JSONObject jsonObject = new JSONObject(commandParamJsonString);

			String operType = JSONUtil.getStringFromJSON(jsonObject, "operType");
			Long abilityId = JSONUtil.getLongFromJSON(jsonObject, "abilityId");
			Long catalogId = JSONUtil.getLongFromJSON(jsonObject, "catalogId");

			String name = JSONUtil.getStringFromJSON(jsonObject, "name");
			String code = JSONUtil.getStringFromJSON(jsonObject, "code");
			String desc = JSONUtil.getStringFromJSON(jsonObject, "desc");
			String basicInfo = JSONUtil.getStringFromJSON(jsonObject, "basicInfo");
			String type = JSONUtil.getStringFromJSON(jsonObject, "type");
			String status = JSONUtil.getStringFromJSON(jsonObject, "status");

			// The service arguments are not in extraction order: code comes before name and
			// catalogId is sixth. Keep this call in step with the IAbilitySV signature when fields
			// are added.
			Long ret = abilitySV.operateAbility(operType, abilityId, code, name, desc, catalogId, basicInfo, type,
					status);
			response.setStatus(HttpServletResponse.SC_OK);
			return String.valueOf(ret);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}

	/**
	 * Only abilityId and status are read. The Long result from the service is returned as text,
	 * just as in operateAbility.
	 */
	@PostMapping(value = "/releaseAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody String releaseAbility(@RequestBody String commandParamJsonString,
			HttpServletResponse response) {
		try {
			JSONObject jsonObject = new JSONObject(commandParamJsonString);

			Long abilityId = JSONUtil.getLongFromJSON(jsonObject, "abilityId");
			String status = JSONUtil.getStringFromJSON(jsonObject, "status");
			Long ret = abilitySV.releaseAbilityInfo(abilityId, status);
			response.setStatus(HttpServletResponse.SC_OK);
			return String.valueOf(ret);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}

	/**
	 * This is one of the two endpoints that declare text/html. It answers a literal "ok" on
	 * success and hands failures to ReturnExceptionMsgUtil.
	 */
	@DeleteMapping(value = "/delete/{bizIdentifierId}", produces = "text/html;charset=utf-8")
	public @ResponseBody String deleteBizIdentifier(@PathVariable Long bizIdentifierId, HttpServletResponse response) {
		try {
			abilitySV.deleteBizIdentifier(bizIdentifierId);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}

	/**
	 * On failure the client receives only "-1". The cause is kept solely in the log, because the
	 * exception is not passed to ReturnExceptionMsgUtil here.
	 */
	@PostMapping(value = "/saveAbilityTemplate", produces = "application/json;charset=utf-8")
	public @ResponseBody String saveAbilityTemplate(@RequestBody String commandParamJsonString,
			HttpServletResponse response) {
		try {
			JSONObject jsonObject = new JSONObject(commandParamJsonString);

			Long abilityTemplateId = JSONUtil.getLongFromJSON(jsonObject, "abilityTemplateId");
			String code = JSONUtil.getStringFromJSON(jsonObject, "code");
			String description = JSONUtil.getStringFromJSON(jsonObject, "description");
			String name = JSONUtil.getStringFromJSON(jsonObject, "name");
			String processXml = JSONUtil.getStringFromJSON(jsonObject, "processXml");
			AbilityTemplate abilityTemplate = new AbilityTemplate();
			// The id is copied only when the body carries one. Otherwise the field stays at
			// whatever default AbilityTemplate gives it.
			if (abilityTemplateId != null) {
				abilityTemplate.setAbilityTemplateId(abilityTemplateId);
			}
			abilityTemplate.setCode(code);
			abilityTemplate.setDescription(description);
			abilityTemplate.setName(name);
			abilityTemplate.setProcessXml(processXml);
			abilitySV.saveAbilityTemplate(abilityTemplate);
			response.setStatus(HttpServletResponse.SC_OK);
			return "1";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "-1";
		}
	}

	/**
	 * This calls the saveAbilityTemplate overload that takes just an ability id. No status is set,
	 * so a success relies on the servlet's default of 200.
	 */
	@PostMapping(value = "/saveAbilityTemplateByAbility/{abilityId}", produces = "application/json;charset=utf-8")
	public @ResponseBody String saveAbilityTemplateByAbility(@PathVariable Long abilityId,
			HttpServletResponse response) {
		try {
			abilitySV.saveAbilityTemplate(abilityId);
			return "1";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "-1";
		}
	}

	/**
	 * This endpoint calls deleteAbilityTemplate, whereas /delAbilityTemplate calls
	 * delAbilityTemplateInfo. The two paths reach different service methods.
	 */
	@DeleteMapping(value = "/deleteAbilityTemplate/{abilityTemplateId}", produces = "application/json;charset=utf-8")
	public @ResponseBody String deleteAbilityTemplate(@PathVariable Long abilityTemplateId,
			HttpServletResponse response) {
		try {
			abilitySV.deleteAbilityTemplate(abilityTemplateId);
			return "1";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "-1";
		}
	}

	/**
	 * The status is set to 200 before the lookup, and the catch leaves it unchanged. A failed
	 * lookup therefore reaches the client as 200 with an empty body.
	 */
	@GetMapping(value = "/findAbilityTemplateByCode/{code}", produces = "application/json;charset=utf-8")
	public @ResponseBody AbilityTemplate findAbilityTemplate(@PathVariable String code, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.findAbilityTemplateByCode(code);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Each field is pulled by hand instead of through JSONUtil. A missing key and an explicit JSON
	 * null both leave the local variable null.
	 */
	@PostMapping(value = "/addAbilityTemplate", produces = "application/json;charset=utf-8")
	public @ResponseBody String addAbilityTemplate(@RequestBody String commandParamJsonString,
			HttpServletResponse response) {
		try {
			JSONObject commandParamJson = new JSONObject(commandParamJsonString);
			String code = null;
			if (commandParamJson.has("code")) {
				Object codeJ = commandParamJson.get("code");
				if (null != codeJ && !JSONObject.NULL.equals(codeJ)) {
					// The cast requires a JSON string. A number sent for "code", such as 5, throws
					// ClassCastException and the client gets "-1".
					code = (String) codeJ;
				}
			}
			String name = null;
			if (commandParamJson.has("name")) {
				Object nameJ = commandParamJson.get("name");
				if (null != nameJ && !JSONObject.NULL.equals(nameJ)) {
					name = (String) nameJ;
				}
			}
			String description = null;
			if (commandParamJson.has("description")) {
				Object descriptionJ = commandParamJson.get("description");
				if (null != descriptionJ && !JSONObject.NULL.equals(descriptionJ)) {
					description = (String) descriptionJ;
				}
			}
			String processXml = null;
			if (commandParamJson.has("processXml")) {
				Object processXmlJ = commandParamJson.get("processXml");
				if (null != processXmlJ && !JSONObject.NULL.equals(processXmlJ)) {
					processXml = (String) processXmlJ;
				}
			}

			Integer flowType = null;
			if (commandParamJson.has("flowType")) {
				Object flowTypeJ = commandParamJson.get("flowType");
				if (null != flowTypeJ && !JSONObject.NULL.equals(flowTypeJ)) {
					// This cast works only when org.json yields an Integer, that is, for a JSON
					// whole number in int range. A string "2", a decimal 2.5 or a number too large
					// for int each throw ClassCastException, and the client gets "-1".
					flowType = (Integer) flowTypeJ;
				}
			}
			String icon = null;
			if (commandParamJson.has("icon")) {
				Object iconJ = commandParamJson.get("icon");
				if (null != iconJ && !JSONObject.NULL.equals(iconJ)) {
					icon = (String) iconJ;
				}
			}

			// The creation time is stamped on the server when the request is handled. It is never
			// taken from the body.
			Date createTime = new Date();

			abilitySV.addAbilityTemplateInfo(code, name, description, processXml, flowType, icon, createTime);
			response.setStatus(HttpServletResponse.SC_OK);
			return "1";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "-1";
		}
	}

	@DeleteMapping(value = "/delAbilityTemplate/{abilityTemplateId}", produces = "application/json;charset=utf-8")
	public @ResponseBody String delAbilityTemplate(@PathVariable Long abilityTemplateId, HttpServletResponse response) {
		try {
			abilitySV.delAbilityTemplateInfo(abilityTemplateId);
			response.setStatus(HttpServletResponse.SC_OK);
			return "1";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "-1";
		}
	}

	/**
	 * Jackson binds the whole body onto AbilityTemplate. A default ObjectMapper fails on
	 * properties it does not know, so any extra key in the body makes this endpoint answer "-1".
	 */
	@PostMapping(value = "/editAbilityTemplate", produces = "application/json;charset=utf-8")
	public @ResponseBody String editAbilityTemplate(@RequestBody String commandParamJsonString,
			HttpServletResponse response) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			AbilityTemplate aTemplate = objectMapper.readValue(commandParamJsonString, AbilityTemplate.class);
			abilitySV.editAbilityTemplateInfo(aTemplate);
			response.setStatus(HttpServletResponse.SC_OK);
			return "1";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "-1";
		}
	}

	/**
	 * Spring has already decoded the query parameters, so this is a second decoding pass. A
	 * literal '+' becomes a space, and a lone '%' not followed by two hex digits throws
	 * IllegalArgumentException, which yields null.
	 */
	@GetMapping(value = "/findAbilityTemplateByNameOrCode", produces = "application/json;charset=utf-8")
	public @ResponseBody AbilityTemplate findAbilityTemplateByNameOrCode(@RequestParam String name,
			@RequestParam String code, HttpServletResponse response) {
		try {
			name = URLDecoder.decode(name, "utf-8");
			code = URLDecoder.decode(code, "utf-8");

			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.findAbilityTemplateByNameOrCodeInfo(name, code);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	@GetMapping(value = "/findAbilityTemplateById/{abilityTemplateId}", produces = "application/json;charset=utf-8")
	public @ResponseBody AbilityTemplate findAbilityTemplateById(@PathVariable("abilityTemplateId") Long abilityTemplateId,
			HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.findAbilityTemplateById(abilityTemplateId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The path segment goes through the same extra URL decoding before it is passed to the
	 * name-like search.
	 */
	@GetMapping(value = "/findAbilityTemplates/{name}", produces = "application/json;charset=utf-8")
	public @ResponseBody List<AbilityTemplate> findAbilityTemplates(@PathVariable("name") String name,
			HttpServletResponse response) {
		try {
			name = URLDecoder.decode(name, "utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.findAbilityTemplateByNameLike(name);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The raw Map from the service is returned as it is, and Spring serializes it to JSON.
	 */
	@GetMapping(value = "/findAbilityInfo/{abilityId}", produces = "application/json;charset=utf-8")
	public @ResponseBody Map findAbilityInfo(@PathVariable("abilityId") Long abilityId,
			HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.findAbilityInfo(abilityId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * All seven query parameters are required by default, so Spring rejects a request that omits
	 * any of them before this method runs. Only search and tags are URL-decoded. Note that tags
	 * moves to the last position in the service call.
	 */
	@GetMapping(value = "/findAbilityList", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Map> findAbilityList(@RequestParam Long catalogId, @RequestParam String search,
			@RequestParam String tags, @RequestParam String status, @RequestParam String isDisplay,
			@RequestParam String flowType, @RequestParam String queueId, HttpServletResponse response) {
		try {
			search = URLDecoder.decode(search, "utf-8");
			tags = URLDecoder.decode(tags, "UTF-8");
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.findAbilityList(catalogId, search, status, isDisplay, flowType, queueId, tags);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new ArrayList<>();
		}
	}

	@GetMapping(value = "/findAbilityByCode/{code}", produces = "application/json;charset=utf-8")
	public @ResponseBody Ability findAbilityByCode(@PathVariable String code, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.findAbilityByCode(code);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The handler builds a new Ability in its initial inactive state, saves it, and returns the
	 * service's map serialized by Jackson. The declared JsonProcessingException can come only from
	 * serializing the fallback map in the catch block.
	 */
	@PostMapping(value = "/saveAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody String saveAbility(@RequestBody String commandParamJsonString, HttpServletResponse response)
			throws JsonProcessingException {
		// The mapper is created outside the try so that the catch block can reuse it for the
		// fallback map.
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			JSONObject jsonObject = new JSONObject(commandParamJsonString);

			String code = JSONUtil.getStringFromJSON(jsonObject, "code");
			String description = JSONUtil.getStringFromJSON(jsonObject, "description");
			String name = JSONUtil.getStringFromJSON(jsonObject, "name");
			String processXml = JSONUtil.getStringFromJSON(jsonObject, "processXml");
			String source = JSONUtil.getStringFromJSON(jsonObject, "source");
			String queueId = JSONUtil.getStringFromJSON(jsonObject, "queueId");
			Integer flowType = JSONUtil.getIntegerFromJSON(jsonObject, "flowType");
			String engineType = JSONUtil.getStringFromJSON(jsonObject, "engineType");
			Long catalogId = JSONUtil.getLongFromJSON(jsonObject, "catalogId");
			Long domainServiceId = JSONUtil.getLongFromJSON(jsonObject, "domainServiceId");
			String tags = JSONUtil.getStringFromJSON(jsonObject, "tags");
			String timeoutStr = JSONUtil.getStringFromJSON(jsonObject, "timeout");
			String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
			// A missing or empty timeout becomes -1. The ternary mixes Long and int, so the value
			// is unboxed to long and then boxed again. For example, "30" gives 30, while "abc"
			// throws NumberFormatException and returns the failure map.
			Long timeout = StringUtils.isNotEmpty(timeoutStr) ? Long.valueOf(timeoutStr) : -1;

			// Comma-separated codes become a list. "a,b" gives [a, b], and "a,,b" keeps an empty
			// middle entry. String.split drops trailing empty entries, and spaces are not trimmed.
			// A blank or missing value gives an empty list.
			String subAbilityCodesString = JSONUtil.getStringFromJSON(jsonObject, "subAbilityCodes");
			List<String> subAbilityCodes = new ArrayList<>();
			if (StringUtils.isNotBlank(subAbilityCodesString)) {
				String[] split = subAbilityCodesString.split(",");
				subAbilityCodes.addAll(Arrays.asList(split));
			}
			String domainServiceCodesString = JSONUtil.getStringFromJSON(jsonObject, "domainServiceCodes");
			List<String> domainServiceCodes = new ArrayList<>();
			if (StringUtils.isNotBlank(domainServiceCodesString)) {
				String[] split = domainServiceCodesString.split(",");
				domainServiceCodes.addAll(Arrays.asList(split));
			}
			// A new ability always starts inactive, at version "0" and data status "1", marked as
			// not a sub-process. Its create, expire and done dates are all set to the current
			// time.
			Ability ability = new Ability();
			ability.setCode(code);
			ability.setDescription(description);
			ability.setName(name);
			ability.setProcessXml(processXml);
			ability.setStatus(Ability.Status.Inactive);
			ability.setVersion("0");
			ability.setDataStatus("1");
			ability.setFlowType(flowType);
			ability.setEngineType(engineType);
			ability.setQueueId(queueId);
			ability.setCreateDate(new Date());
			ability.setExpireDate(new Date());
			ability.setDoneDate(new Date());
			ability.setIsSubProcess("0");
			ability.setExpireDate(new Date());
			ability.setTags(tags);
			// Source codes are mapped as follows: "0" means Create and "2" means Scan. Any other
			// value, including "1" or a missing field, falls through to Vob.
			if ("0".equals(source)) {
				ability.setSource(Ability.Source.Create);
			} else if ("2".equals(source)) {
				ability.setSource(Ability.Source.Scan);
			} else {
				ability.setSource(Ability.Source.Vob);
			}
			Map map = abilitySV.saveAbility(ability, catalogId, subAbilityCodes, domainServiceCodes, domainServiceId,
					timeout, opId);
			String ret = objectMapper.writeValueAsString(map);
			return ret;
		} catch (Exception e) {
			Map retMap = new HashMap();
			retMap.put("RESULT_MSG", "保存失败");
			retMap.put("RESULT_CODE", "0");
			String string = objectMapper.writeValueAsString(retMap);
			return string;
		}
	}

	/**
	 * voidDomainServiceCode stays null unless the body has that key. The map returned by the
	 * service is serialized with Jackson.
	 */
	@PostMapping(value = "/deleteAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody String deleteAbility(@RequestBody String commandParamJsonString, HttpServletResponse response)
	{
		try {
			JSONObject jsonObject = new JSONObject(commandParamJsonString);
			Long abilityId = JSONUtil.getLongFromJSON(jsonObject, "abilityId");
			String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
			String voidDomainServiceCode = null;
			if (jsonObject.has("voidDomainServiceCode")) {
				// Checking has() first keeps the parameter null for an absent key. What JSONUtil
				// would return for a missing key is left aside.
				voidDomainServiceCode = JSONUtil.getStringFromJSON(jsonObject, "voidDomainServiceCode");
			}
			Map map = abilitySV.deleteAbility(abilityId,voidDomainServiceCode,opId);
			response.setStatus(HttpServletResponse.SC_OK);
			  ObjectMapper objectMapper = new ObjectMapper();
			  String ret = objectMapper.writeValueAsString(map);
			  return ret;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}

	/**
	 * Only the id, description, name, queue, tags and flow type are set on a fresh Ability, and
	 * the other fields keep their defaults. Catalog, timeout and operator travel as separate
	 * arguments.
	 */
	@PostMapping(value = "/updateAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody String updateAbility(@RequestBody String commandParamJsonString, HttpServletResponse response)
			throws JsonProcessingException {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			JSONObject jsonObject = new JSONObject(commandParamJsonString);
			
			Long abilityId = JSONUtil.getLongFromJSON(jsonObject, "abilityId");
			String description = JSONUtil.getStringFromJSON(jsonObject, "description");
			String name = JSONUtil.getStringFromJSON(jsonObject, "name");
			Long catalogId = JSONUtil.getLongFromJSON(jsonObject, "catalogId");
			String queueId = JSONUtil.getStringFromJSON(jsonObject, "queueId");
			String tags = JSONUtil.getStringFromJSON(jsonObject, "tags");
			Integer flowType = JSONUtil.getIntegerFromJSON(jsonObject, "flowType");
			String timeoutStr = JSONUtil.getStringFromJSON(jsonObject, "timeout");
			// The timeout follows the same rule as in saveAbility: a missing or empty value
			// becomes -1, and a non-numeric value fails the whole request.
			Long timeout = StringUtils.isNotEmpty(timeoutStr) ? Long.valueOf(timeoutStr) : -1;
			String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
			
			Ability ability = new Ability();
			ability.setAbilityId(abilityId);
			ability.setDescription(description);
			ability.setName(name);
			ability.setQueueId(queueId);
			ability.setTags(tags);
			ability.setFlowType(flowType);
			
			Map map = abilitySV.updateAbility(ability, catalogId,timeout,opId);
			ObjectMapper objectMapper = new ObjectMapper();
			String ret = objectMapper.writeValueAsString(map);
			return ret;
		}
		catch(Exception e)
		{
			log.error(e.getMessage(),e);
			Map retMap = new HashMap();
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "修改失败");
			ObjectMapper objectMapper = new ObjectMapper();
			String ret = objectMapper.writeValueAsString(retMap);
			return ret;
		}
	}

	/**
	 * This replaces an ability's process XML. The sub-ability and domain-service code lists are
	 * parsed from comma-separated strings exactly as in saveAbility.
	 */
	@PostMapping(value = "/updateAbilityXml", produces = "application/json;charset=utf-8")
	public @ResponseBody String updateAbilityXml(@RequestBody String commandParamJsonString,
			HttpServletResponse response) throws JsonProcessingException {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			JSONObject jsonObject = new JSONObject(commandParamJsonString);
			
			Long abilityId = JSONUtil.getLongFromJSON(jsonObject, "abilityId");
			String processXml = JSONUtil.getStringFromJSON(jsonObject, "processXml");
			String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
			
			String subAbilityCodesString = JSONUtil.getStringFromJSON(jsonObject, "subAbilityCodes");
			List<String> subAbilityCodes = new ArrayList<>();
			if (StringUtils.isNotBlank(subAbilityCodesString)) {
				String[] split = subAbilityCodesString.split(",");
				subAbilityCodes.addAll(Arrays.asList(split));
			}
			String domainServiceCodesString = JSONUtil.getStringFromJSON(jsonObject, "domainServiceCodes");
			List<String> domainServiceCodes = new ArrayList<>();
			if (StringUtils.isNotBlank(domainServiceCodesString)) {
				String[] split = domainServiceCodesString.split(",");
				domainServiceCodes.addAll(Arrays.asList(split));
			}
			
			Map map = abilitySV.updateAbilityXml(abilityId,processXml,subAbilityCodes,domainServiceCodes,opId);
			ObjectMapper objectMapper = new ObjectMapper();
			String ret = objectMapper.writeValueAsString(map);
			return ret;
		}
		catch(Exception e)
		{
			log.error(e.getMessage(),e);
			Map retMap = new HashMap();
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "修改失败");
			ObjectMapper objectMapper = new ObjectMapper();
			String ret = objectMapper.writeValueAsString(retMap);
			return ret;
		}
	}

	/**
	 * showType is passed to the service as received, so any validation of its values happens
	 * there.
	 */
	@GetMapping(value = "/findAbilityToPo", produces = "application/json;charset=utf-8")
	public @ResponseBody Map findAbilityToPo(@RequestParam Long abilityId, @RequestParam String showType,
			HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.findAbilityInfoToPo(abilityId, showType);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * On failure the client receives an empty list, so a failure cannot be told apart from an
	 * ability with no SDK entries.
	 */
	@GetMapping(value = "/sdkDownload", produces = "application/json;charset=utf-8")
	public @ResponseBody List<String> sdkDownload(@RequestParam Long abilityId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.sdkDownload(abilityId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new ArrayList<>();
		}
	}

	/**
	 * needApproval is forwarded as a raw string. The client learns only "1" or "-1", and the
	 * detail of a failure stays in the log.
	 */
	@PostMapping(value = "/abilityOnline", produces = "application/json;charset=utf-8")
	public @ResponseBody String abilityOnline(@RequestBody String commandParamJsonString,
			HttpServletResponse response) {
		try {
			JSONObject jsonObject = new JSONObject(commandParamJsonString);
			Long abilityId = JSONUtil.getLongFromJSON(jsonObject, "abilityId");
			String approvalOpId = JSONUtil.getStringFromJSON(jsonObject, "approvalOpId");
			String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
			String needApproval = JSONUtil.getStringFromJSON(jsonObject, "needApproval");

			response.setStatus(HttpServletResponse.SC_OK);
			abilitySV.abilityOnlineByAbilityId(abilityId,approvalOpId,opId,needApproval);
			return "1";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "-1";
		}
	}

	/**
	 * Takes the ability offline through the service and reports "1" or "-1"; the status is set
	 * before the call and is not changed on failure.
	 */
	@PostMapping(value = "/abilityOffline", produces = "application/json;charset=utf-8")
	public @ResponseBody String abilityOffline(@RequestBody String commandParamJsonString,
			HttpServletResponse response) {
		try {
			JSONObject jsonObject = new JSONObject(commandParamJsonString);
			Long abilityId = JSONUtil.getLongFromJSON(jsonObject, "abilityId");
			String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");

			response.setStatus(HttpServletResponse.SC_OK);
			abilitySV.abilityOfflineByAbilityId(abilityId,opId);
			return "1";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "-1";
		}
	}

	/**
	 * Follows the same pattern as abilityOffline: it reads the id and operator, then calls the
	 * release operation.
	 */
	@PostMapping(value = "/abilityRelease", produces = "application/json;charset=utf-8")
	public @ResponseBody String abilityRelease(@RequestBody String commandParamJsonString,
			HttpServletResponse response) {
		try {
			JSONObject jsonObject = new JSONObject(commandParamJsonString);
			Long abilityId = JSONUtil.getLongFromJSON(jsonObject, "abilityId");
			String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");

			response.setStatus(HttpServletResponse.SC_OK);
			abilitySV.abilityReleaseByAbilityId(abilityId,opId);
			return "1";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "-1";
		}
	}
	
	/**
	 * Returns the tenant links of one ability, or null if the lookup throws.
	 */
	@GetMapping(value = "/findTenantAbilities", produces = "application/json;charset=utf-8")
	public @ResponseBody List<TenantAbility> findTenantAbilities(@RequestParam Long abilityId,
			HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.getTenantAbilities(abilityId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Returns the sub-ability records of one ability, or null on failure.
	 */
	@GetMapping(value = "/findSubAbilities", produces = "application/json;charset=utf-8")
	public @ResponseBody List<SubAbility> findSubAbilities(@RequestParam Long abilityId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.getSubAbilities(abilityId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	

	/**
	 * The path id goes to getAbilityInfo. A failure gives null under status 200.
	 */
	@GetMapping(value = "/findAbility/{abilityId}", produces = "application/json;charset=utf-8")
	public @ResponseBody Ability findAbility(@PathVariable("abilityId") Long abilityId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.getAbilityInfo(abilityId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * All three query parameters are required strings, and flowType is passed without numeric
	 * parsing.
	 */
	@GetMapping(value = "/findAbilitiesInfo", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> findAbilitiesInfo(@RequestParam String queueId,@RequestParam String code,@RequestParam String flowType, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.getAbilitiesInfo(queueId,code,flowType);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new ArrayList<>();
		}
	}
	
	@GetMapping (value="/findSubAbilitiesCode/{abilityId}", produces = "application/json;charset=utf-8")
	public List<String> findSubAbilitiesCodeByAbilityId(@PathVariable Long abilityId, HttpServletResponse response)
	{
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.findSubAbilitiesCodeByAbilityId(abilityId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new ArrayList<>();
		}
	}
	
	/**
	 * search is URL-decoded a second time, so the '+' and '%' rules from
	 * findAbilityTemplateByNameOrCode apply.
	 */
	@GetMapping(value = "/getAbilityTypeData", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Map> getAbilityTypeData(@RequestParam String search, HttpServletResponse response) {
		try {
			search = URLDecoder.decode(search, "utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.getAbilityTypeData(search);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new ArrayList<>();
		}
	}
	
	/**
	 * Only search is decoded. flowType goes to the service as received.
	 */
	@GetMapping(value = "/getTemplateList", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Map> getTemplateList(@RequestParam String search,@RequestParam String flowType, HttpServletResponse response) {
		try {
			search = URLDecoder.decode(search, "utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.getTemplateList(search,flowType);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return new ArrayList<>();
		}
	}

	/**
	 * The template code comes from a JSON body even though this is a lookup. The status is set
	 * only after serialization succeeds.
	 */
	@PostMapping(value = "/getTemplateCodeIsExist", produces = "application/json;charset=utf-8")
	public @ResponseBody String getTemplateCodeIsExist(@RequestBody String commandParamJsonString,HttpServletResponse response)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(commandParamJsonString);

			String templateCode = JSONUtil.getStringFromJSON(jsonObject, "templateCode");
		
			ObjectMapper objectMapper = new ObjectMapper();
			Map retMap = abilitySV.getTemplateCodeIsExist(templateCode);
			String jsonStrRet = objectMapper.writeValueAsString(retMap);
			
			response.setStatus(HttpServletResponse.SC_OK);
			return jsonStrRet;
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}

	/**
	 * The ids are read as strings and converted here, so an empty or missing id becomes 0 instead
	 * of null.
	 */
	@PostMapping(value="/operateTemplate",produces = "application/json;charset=utf-8")
	public @ResponseBody String operateTemplate(@RequestBody String commandParamJsonString,HttpServletResponse response)
	{
		try {
			JSONObject jsonObject = new JSONObject(commandParamJsonString);
			
			String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
			String operType = JSONUtil.getStringFromJSON(jsonObject, "operType");
			
			String abilityIdStr = JSONUtil.getStringFromJSON(jsonObject, "abilityId");
			// The ternary yields a long. For example, "15" gives 15, and "" or a missing key gives
			// 0. A non-numeric value throws NumberFormatException, which is handled by
			// ReturnExceptionMsgUtil.
			Long abilityId = StringUtils.isNotEmpty(abilityIdStr) ? Long.valueOf(abilityIdStr) : 0;
			String templateIdStr = JSONUtil.getStringFromJSON(jsonObject, "templateId");
			Long templateId = StringUtils.isNotEmpty(templateIdStr) ? Long.valueOf(templateIdStr) : 0;
			String templateInfo = JSONUtil.getStringFromJSON(jsonObject, "templateInfo");
			
			ObjectMapper objectMapper = new ObjectMapper();
			Map retMap = abilitySV.operateTemplate(opId,operType,abilityId,templateId,templateInfo);
			String jsonStrRet = objectMapper.writeValueAsString(retMap);
			
			response.setStatus(HttpServletResponse.SC_OK);
			return jsonStrRet;
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}
	
	/**
	 * source is forwarded as the raw string, unlike saveAbility, which maps it onto Ability.Source
	 * itself.
	 */
	@PostMapping (value = "/collectAbility", produces = "application/json;charset=utf-8")
	public @ResponseBody String  collectAbility(@RequestBody String commandParamJsonString,HttpServletResponse response)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(commandParamJsonString);

			String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
			String code = JSONUtil.getStringFromJSON(jsonObject, "code");
			String name = JSONUtil.getStringFromJSON(jsonObject, "name");
			String description = JSONUtil.getStringFromJSON(jsonObject, "description");
			String source = JSONUtil.getStringFromJSON(jsonObject, "source");
			String queueId = JSONUtil.getStringFromJSON(jsonObject, "queueId");
			String engineType = JSONUtil.getStringFromJSON(jsonObject, "engineType");
			Integer flowType = JSONUtil.getIntegerFromJSON(jsonObject, "flowType");
			String processXml = JSONUtil.getStringFromJSON(jsonObject, "processXml");
			Long catalogId = JSONUtil.getLongFromJSON(jsonObject, "catalogId");
			
			
			String subAbilityCodesString = JSONUtil.getStringFromJSON(jsonObject, "subAbilityCodes");
			List<String> subAbilityCodes = new ArrayList<>();
			if (StringUtils.isNotBlank(subAbilityCodesString)) {
				String[] split = subAbilityCodesString.split(",");
				subAbilityCodes.addAll(Arrays.asList(split));
			}
			String domainServiceCodesString = JSONUtil.getStringFromJSON(jsonObject, "domainServiceCodes");
			List<String> domainServiceCodes = new ArrayList<>();
			if (StringUtils.isNotBlank(domainServiceCodesString)) {
				String[] split = domainServiceCodesString.split(",");
				domainServiceCodes.addAll(Arrays.asList(split));
			}
	
			
			ObjectMapper objectMapper = new ObjectMapper();
			// Twelve arguments are passed by position, so their order must match the service
			// signature exactly.
			Map retMap = abilitySV.collectAbility(opId,code,name,description,source,queueId,engineType,flowType,processXml,catalogId,subAbilityCodes,domainServiceCodes);
			String jsonStrRet = objectMapper.writeValueAsString(retMap);
			
			response.setStatus(HttpServletResponse.SC_OK);
			return jsonStrRet;
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}
	
	/**
	 * No status is set. On failure the map carries RESULT_CODE "0" and the message "修改失败".
	 */
	@GetMapping(value = "/verifyAbility", produces = "application/json;charset=utf-8")
	public Map verifyAbility(@RequestParam String scenarioCode,@RequestParam String tenantCode,@RequestParam String channelCode) throws JsonProcessingException {
		try {
			Map retMap = abilitySV.verifyAbility(scenarioCode,tenantCode,channelCode);
			return retMap;
		}
		catch(Exception e)
		{
			log.error(e.getMessage(),e);
			Map retMap = new HashMap();
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "修改失败");
			return retMap;
		}
	}

	/**
	 * Every id arrives as a string. An empty or missing id becomes null, "12" becomes 12, and "x"
	 * throws NumberFormatException, which produces RESULT_CODE "0" with "新增失败" (add failed).
	 */
	@PostMapping(value = "/saveTenantOpsCfg", produces = "application/json;charset=utf-8")
	public @ResponseBody Map saveTenantOpsCfg(@RequestBody String commandParamJsonString, HttpServletResponse response) throws JsonProcessingException {
		try {
			JSONObject jsonObject = new JSONObject(commandParamJsonString);
			
			String code = JSONUtil.getStringFromJSON(jsonObject,"code");
			String version = JSONUtil.getStringFromJSON(jsonObject,"version");
			Integer apiType = JSONUtil.getIntegerFromJSON(jsonObject,"apiType");
			
			String tenantIdStr = JSONUtil.getStringFromJSON(jsonObject,"tenantId");
			String abilityIdStr = JSONUtil.getStringFromJSON(jsonObject,"abilityId");
			String scenarioIdStr = JSONUtil.getStringFromJSON(jsonObject,"scenarioId");
			String tenantCode = JSONUtil.getStringFromJSON(jsonObject,"tenantCode");
			String abilityCode = JSONUtil.getStringFromJSON(jsonObject,"abilityCode");
			String scenarioCode = JSONUtil.getStringFromJSON(jsonObject,"scenarioCode");
			String idStr = JSONUtil.getStringFromJSON(jsonObject,"id");
			
			Long tenantId = null;
			Long abilityId = null;
			Long scenarioId = null;
			Long id = null;
			if (StringUtils.isNotEmpty(tenantIdStr)) {
				tenantId = Long.parseLong(tenantIdStr);
			}
			if (StringUtils.isNotEmpty(abilityIdStr)) {
				abilityId = Long.parseLong(abilityIdStr);
			}
			if (StringUtils.isNotEmpty(scenarioIdStr)) {
				scenarioId = Long.parseLong(scenarioIdStr);
			}
			if (StringUtils.isNotEmpty(idStr)) {
				id = Long.parseLong(idStr);
			}

			Map retMap = abilitySV.saveTenantOpsCfg(code, version, apiType, tenantId, abilityId, scenarioId, id, tenantCode, abilityCode, scenarioCode);
			return retMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			Map retMap = new HashMap();
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "新增失败");
			return retMap;
		}
	}

	/**
	 * Here RESULT_CODE is an Integer (1 or 0), whereas other handlers put the string "0". apiType
	 * is a primitive int, so it must be present and numeric, and every Long parameter is required
	 * as well.
	 */
	@GetMapping(value = "/getTenantOpsCfgList", produces = "application/json;charset=utf-8")
	public @ResponseBody Map getTenantOpsCfgList(@RequestParam String code, @RequestParam String version,
			@RequestParam int apiType, @RequestParam Long tenantId, @RequestParam Long abilityId,
			@RequestParam Long scenarioId, HttpServletResponse response) {
		Map retMap = new HashMap();
		try {
			// A non-empty code or version is wrapped in percent signs, the SQL LIKE wildcard. For
			// example, "abc" becomes "%abc%", while an empty value is passed unchanged.
			if (StringUtils.isNotEmpty(code)) {
				code = "%" + code + "%";
			}
			if (StringUtils.isNotEmpty(version)) {
				version = "%" + version + "%";
			}

			List<Map> cfgs = abilitySV.getTenantOpsCfgList(code, version, apiType, tenantId, abilityId, scenarioId);
			retMap.put("RESULT_CODE", 1);
			retMap.put("DATAS", cfgs);
			return retMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			retMap.put("RESULT_CODE", 0);
			retMap.put("RESULT_MSG", e.getMessage());
			return retMap;
		}
	}

	/**
	 * The ids are split on commas and parsed one by one. "1,2,3" gives [1, 2, 3]. "1, 2" fails on
	 * " 2", and an empty string fails because parseLong("") throws; both cases return null.
	 */
	@GetMapping(value = "/getCodeAndNameByIds", produces = "application/json;charset=utf-8")
	public @ResponseBody Map getCodeAndNameByIds(@RequestParam String abilityIds, HttpServletResponse response) {
		try {
			String[] ids = abilityIds.split(",");
			List<Long> idList = new ArrayList<>();
			for(String id : ids) {
				idList.add(Long.parseLong(id));
			}

			Map cfgs = abilitySV.getCodeAndNameByIds(idList);
			response.setStatus(HttpServletResponse.SC_OK);
			return cfgs;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Whatever string the service returns becomes the text/html body. On failure the body is
	 * "删除失败" (delete failed).
	 */
	@DeleteMapping(value = "/delTenantOpsCfg/{id}", produces = "text/html;charset=utf-8")
	public @ResponseBody String delTenantOpsCfg(@PathVariable Long id, HttpServletResponse response) {
		try {
			String retMap = abilitySV.delTenantOpsCfg(id);
			response.setStatus(HttpServletResponse.SC_OK);
			return retMap;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "删除失败";
		}
	}

	/**
	 * The return type is Object, so Spring serializes the map that the service returns.
	 */
	@GetMapping(value = "/getSingleAbilityService/{abilityCode}", produces = "application/json;charset=utf-8")
	public @ResponseBody Object getSingleAbilityService(@PathVariable String abilityCode,HttpServletResponse response) {
		log.info("AbilityController.getSingleAbilityService--{}根据单一商业能力编码查询下属服务详细信息，入参商业能力编码为>>" + abilityCode);
		// This check sits outside the try block. Anything raised by AIExtensionExceptionUtils here
		// is not converted to null by the catch below.
		if(StringUtils.isEmpty(abilityCode)){
			AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600112);
		}
		try {
			Map retMap = abilitySV.getSingleAbilityService(abilityCode);
			log.info("AbilityController.getSingleAbilityService--{}根据单一商业能力编码查询下属服务详细信息，查询结果为"+ JSON.toJSON(retMap));
			response.setStatus(HttpServletResponse.SC_OK);
			return retMap;
		} catch (Exception e) {
			log.error("AbilityController.getSingleAbilityService--{}根据单一商业能力编码查询下属服务详细信息出现异常",e);
			return null;
		}
	}

	/**
	 * No status is set, and a failure returns null.
	 */
	@GetMapping(value = "/getAbilityListByScenarioId", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Map> getAbilityListByScenarioId(@RequestParam Long scenarioId, HttpServletResponse response) {
		try {
			return abilitySV.getAbilityListByScenarioId(scenarioId);
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * All three ids are required query parameters, and they are passed to the service unchanged.
	 */
	@GetMapping(value = "/getOpsCfgsByCondition", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Map> getOpsCfgsByCondition(@RequestParam Long tenantId, @RequestParam Long abilityId, @RequestParam Long scenarioId,  HttpServletResponse response) {
		try {
			return abilitySV.getOpsCfgsByCondition(tenantId, abilityId, scenarioId);
		}catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Spring binds the list from a comma-separated value such as abilityIds=1,2 or from repeated
	 * parameters. A non-numeric entry is rejected before this method runs.
	 */
	@GetMapping(value = "/getAbilityList", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Ability> getAbilityList(@RequestParam List<Long> abilityIds, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.getAbilityList(abilityIds);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Only name is URL-decoded. code and status are passed as received.
	 */
	@GetMapping(value = "/getAbiRunControlsByCondition", produces = "application/json;charset=utf-8")
	public @ResponseBody List<Map> getAbiRunControlsByCondition(@RequestParam String code,
			@RequestParam String name,@RequestParam String status, HttpServletResponse response) {
		try {
			name = URLDecoder.decode(name, "utf-8");
			return abilitySV.getAbiRunControlsByCondition(code, name,status);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * ids is passed as one string, so any splitting is up to the service. On failure the message
	 * is the exception's own text.
	 */
	@GetMapping(value = "/modAbiRunControlStatus", produces = "application/json;charset=utf-8")
	public @ResponseBody Map modAbiRunControlStatus(@RequestParam String ids,
			@RequestParam String status,@RequestParam String description, HttpServletResponse response) {
		try {
			return abilitySV.modAbiRunControlStatus(ids, status,description);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			Map retMap = new HashMap();
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", e.getMessage());
			return retMap;
		}
	}

	/**
	 * Jackson reads the body into a generic Map that goes straight to the service. On failure the
	 * body is the literal "error", and only the message is logged.
	 */
	@PostMapping(value = "/addAbilityTag", produces = "application/json;charset=utf-8")
	public @ResponseBody String addAbilityTag(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Map map = objectMapper.readValue(commandParamJsonString, Map.class);
			return abilitySV.addAbilityTag(map);
		} catch (Exception e) {
			log.error(e.getMessage());
			return "error";
		}
	}

	/**
	 * The exception's message is returned as the body. An exception without a message produces an
	 * empty body.
	 */
	@PostMapping(value = "/deleteAbilityTag", produces = "application/json;charset=utf-8")
	public @ResponseBody String deleteAbilityTag(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			JSONObject jsonObject = new JSONObject(commandParamJsonString);
			Long abilityId = JSONUtil.getLongFromJSON(jsonObject, "abilityId");
			String tag = JSONUtil.getStringFromJSON(jsonObject, "tag");
			String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
			response.setStatus(HttpServletResponse.SC_OK);
			return abilitySV.deleteAbilityTag(abilityId, tag, opId);
		} catch (Exception e) {
			log.error(e.getMessage());
			return e.getMessage();
		}
	}

	/**
	 * The status is set only after the service call succeeds. On failure the body is the
	 * exception's message.
	 */
	@PostMapping(value = "/modifyAbilityTag", produces = "application/json;charset=utf-8")
	public @ResponseBody String modifyAbilityTag(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			JSONObject jsonObject = new JSONObject(commandParamJsonString);
			Long abilityId = JSONUtil.getLongFromJSON(jsonObject, "abilityId");
			String tag = JSONUtil.getStringFromJSON(jsonObject, "tag");
			String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
			abilitySV.modifyAbilityTag(abilityId, tag, opId);
			response.setStatus(HttpServletResponse.SC_OK);
			return "ok";
		} catch (Exception e) {
			log.error(e.getMessage());
			return e.getMessage();
		}
	}

	/**
	 * abilityId is optional. tag has no annotation, so Spring binds it as an optional query
	 * parameter. When tag is missing it is null, URLDecoder.decode throws NullPointerException,
	 * and the handler returns null.
	 */
	@GetMapping(value = "/checkTags", produces = "application/json;charset=utf-8")
	public @ResponseBody Map checkTags(@RequestParam(required = false) Long abilityId, String tag, HttpServletResponse response) {
		try {
			tag = URLDecoder.decode(tag, "utf-8");
			return abilitySV.checkTags(abilityId, tag);
		} catch (Exception e) {
			log.error(e.getMessage());
			return null;
		}
	}
}
