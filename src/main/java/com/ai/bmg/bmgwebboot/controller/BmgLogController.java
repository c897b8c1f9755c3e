/*
 * Exposes HTTP endpoints that store and look up process run logs by handing the work to an
 * injected log service. The write endpoints either parse a JSON array body into a list of maps or
 * take no input, pass that to the service, and answer "1" with status 200. On any exception they
 * log it and return whatever the exception helper builds from the response. The query endpoint
 * packs its request parameters into one map for the service, and the sync endpoint starts a
 * background task that is given four of the injected services.
 */
package com.ai.bmg.bmgwebboot.controller;

import com.ai.abc.util.ReturnExceptionMsgUtil;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.bmgwebboot.queue.BmgLog2DBThread;
import com.ai.bmg.bmgwebboot.service.interfaces.IBmgLogSV;
import com.ai.bmg.bmgwebboot.utils.ObjectUtil;
import com.ai.bmg.log_record.model.ProcessRunLog;
import com.ai.bmg.log_record.service.ProcessRunLogQueryService;
import com.ai.bmg.log_record.service.ProcessRunLogService;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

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
 * Any origin and header may call these endpoints from a browser.
 */
@CrossOrigin(origins = "*", allowedHeaders = "*")
@RestController("bmgLog")
@RequestMapping("/bmgWebBoot/bmgLogController")
public class BmgLogController {
	private static final Logger log = LoggerFactory.getLogger(BmgLogController.class);

	@Autowired
	private IBmgLogSV bmgLogSV;

	@Autowired
	private ProcessRunLogQueryService processRunLogQueryService;

	@Autowired
	private ProcessRunLogService processRunLogService;
	
	@Autowired
	private AbilityQueryService abilityQueryService;
	
	@Autowired
	private TenantQueryService tenantQueryService;

	/**
	 * Expects the body to be a JSON array of objects, for example [{"a":1},{"b":2}], which becomes
	 * a two-element list of maps.
	 */
	@PostMapping(value = "/saveWfBmgLog", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public String saveWfBmgLog(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// A plain readValue into List would not tell Jackson the element type, so an
			// ArrayList-of-Map type is built and passed in.
			JavaType javaType = ObjectUtil.getCollectionType(ArrayList.class, Map.class);
			List<Map> list = objectMapper.readValue(commandParamJsonString, javaType);
			bmgLogSV.saveWfBmgLog(list);
			// Status 200 and "1" are reached only after the service call returns without throwing.
			response.setStatus(200);
			return "1";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// The helper receives the response, so it can set the error status as well as build
			// the returned text.
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}

	/**
	 * Same parsing as saveWfBmgLog, but the list goes to the service's list-taking
	 * saveProcessBmgLog overload.
	 */
	@PostMapping(value = "/saveProcessBmgLogDB", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public String saveProcessBmgLogDB(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			JavaType javaType = ObjectUtil.getCollectionType(ArrayList.class, Map.class);
			List<Map> list = objectMapper.readValue(commandParamJsonString, javaType);
			bmgLogSV.saveProcessBmgLog(list);
			response.setStatus(200);
			return "1";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}

	/**
	 * Takes no body and calls the no-argument saveProcessBmgLog, so the service decides what to
	 * save.
	 */
	@PostMapping(value = "/saveProcessBmgLog", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public String saveProcessBmgLog(HttpServletResponse response) {
		try {
			bmgLogSV.saveProcessBmgLog();
			response.setStatus(200);
			return "1";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}

	/**
	 * A GET that changes data: each call runs saveAbiRunCount once, with no parameters.
	 */
	@GetMapping(value = "/saveAbiRunCount", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public String saveAbiRunCount(HttpServletResponse response) throws Exception {
		try {
			bmgLogSV.saveAbiRunCount();
			response.setStatus(200);
			return "1";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}

	@GetMapping(value = "/findProcessRunLogList", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public List<ProcessRunLog> findProcessRunLogList(@RequestParam("flowTemplateId") String flowTemplateId,
			@RequestParam("tenantName") String tenantName, @RequestParam("status") String status,
			@RequestParam("searchMonths") List<String> searchMonths, HttpServletResponse response) throws Exception {
		try {
			// The status is set before the work, so a failure below still answers 200.
			response.setStatus(200);
			Map param = new HashMap();
			param.put("flowTemplateId", flowTemplateId);
			// Decodes the tenant name a further time after the framework's own decoding, so
			// "a%20b" becomes "a b" and a "+" becomes a space.
			param.put("tenantName", URLDecoder.decode(tenantName, "UTF-8"));
			param.put("status", status);
			param.put("searchMonths", searchMonths);
			return bmgLogSV.findAllProcessRunLogByCondition(param);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// Reached only when an exception was caught, so callers get a null body instead of a list.
		return null;
	}

	@GetMapping(value = "/syncBmgLog2DB", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public Object syncBmgLog2DB(HttpServletResponse response) throws Exception {
		response.setStatus(200);
		// The new task receives the run-log query and save services plus the ability and tenant
		// query services.
		BmgLog2DBThread thread = new BmgLog2DBThread(processRunLogQueryService, processRunLogService, abilityQueryService, tenantQueryService);
		// The thread runs unjoined, so the fixed reply below comes back before the sync finishes;
		// each call starts another thread.
		new Thread(thread).start();
		return "执行结束";
	}

}
