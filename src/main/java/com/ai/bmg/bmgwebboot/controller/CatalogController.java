/*
 * REST controller for the catalog screens. It lists catalogs, reads catalog trees, runs catalog
 * operations and manages tenant catalogs, nearly all by delegating to ICatalogSV, with tenant
 * catalog save, delete and root lookup going to the tenant catalog services. Every handler catches
 * any exception, logs it, and returns a fallback instead of propagating: an empty list, null,
 * false, "0", an error string or nothing. Name filters are URL-decoded before they are passed on.
 * The services are the only state held, and handlers need no call order.
 */
package com.ai.bmg.bmgwebboot.controller;

import com.ai.abc.util.ReturnExceptionMsgUtil;
import com.ai.bmg.ability_catalog.model.AbilityCatalog;
import com.ai.bmg.bmgwebboot.service.interfaces.ICatalogSV;
import com.ai.bmg.bmgwebboot.utils.JSONUtil;
import com.ai.bmg.common.extension.bean.SimpleExtensionImplementBean;
import com.ai.bmg.common.extension.bean.SimpleExtensionPointBean;
import com.ai.bmg.service_catalog.model.ServiceCatalog;
import com.ai.bmg.tenant_catalog.model.CatalogTenants;
import com.ai.bmg.tenant_catalog.model.TenantCatalog;
import com.ai.bmg.tenant_catalog.service.TenantCatalogQueryService;
import com.ai.bmg.tenant_catalog.service.TenantCatalogService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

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
 * Cross-origin calls are accepted from any origin with any headers, and the controller bean is
 * registered under the name "catalog".
 */
@CrossOrigin(origins = "*", allowedHeaders = "*")
@RestController("catalog")
@RequestMapping("/bmgWebBoot/catalogController")
public class CatalogController {
	/**
	 * Shared by every catch block; the stack trace is logged alongside the message.
	 */
	private static final Logger log = LoggerFactory.getLogger(CatalogController.class);

	/**
	 * Main delegate for listing, tree queries, operateCatalog, extension lookups and reload.
	 */
	@Autowired
	private ICatalogSV catalogSV;
	
	/**
	 * Used only for saving and deleting a tenant catalog.
	 */
	@Autowired
	private TenantCatalogService tenantCatalogService;
	
	/**
	 * Used only by the root-catalog lookup by secondary tenant id.
	 */
	@Autowired
	private TenantCatalogQueryService tenantCatalogQueryService;

	@GetMapping(value = "/getServiceCatalog", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public List<ServiceCatalog> findServiceCatalog(HttpServletResponse response) {
		// Status 200 is set before the service call, so a failure still answers 200 with an empty
		// list, and only the log shows the difference from "no data".
		try {
			response.setStatus(200);
			return catalogSV.findServiceCatalog();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new ArrayList<ServiceCatalog>();
	}

	/**
	 * Only catalogType is a required request parameter. The other simple parameters are bound by
	 * name as optional query values and arrive null when absent.
	 */
	@GetMapping(value = "/findAllCatalog", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public List<Map> findAllCatalog(@RequestParam String catalogType, String catalogName, String needTenant,
			String userType, String tenantId, HttpServletResponse response) {

		try {
			// Null becomes "", otherwise the value is decoded again after the servlet's own
			// decoding. A query value "50%25" reaches here as "50%", URLDecoder throws
			// IllegalArgumentException on the incomplete escape, and the caller gets an empty
			// list.
			catalogName = null == catalogName ? "" : URLDecoder.decode(catalogName, "utf-8");
			response.setStatus(200);
			return catalogSV.findAllCatalog(catalogType, catalogName, needTenant, userType, tenantId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new ArrayList<Map>();
	}

	@GetMapping(value = "/getScenarioCatalogAndChild", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public List<Map> getScenarioCatalogAndChild(@RequestParam String catalogId, String catalogName, String catalogType,
			HttpServletResponse response) {
		try {
			// Same decoding as in findAllCatalog, so a malformed escape yields an empty list
			// rather than an error.
			catalogName = null == catalogName ? "" : URLDecoder.decode(catalogName, "utf-8");
			response.setStatus(200);
			return catalogSV.getScenarioCatalogAndChild(catalogId, catalogName, catalogType);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new ArrayList<Map>();
	}

	@GetMapping(value = "/getAbilityCatalogAndChild", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public List<Map> getAbilityCatalogAndChild(@RequestParam String catalogId, String catalogName, String catalogType,
			HttpServletResponse response) {
		try {
			// Same decoding rule as the scenario tree query above.
			catalogName = null == catalogName ? "" : URLDecoder.decode(catalogName, "utf-8");
			response.setStatus(200);
			return catalogSV.getAbilityCatalogAndChild(catalogId, catalogName, catalogType);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new ArrayList<Map>();
	}

	/**
	 * The declared throws clause never applies from the body, because the catch covers every
	 * Exception and returns an empty list.
	 */
	@GetMapping(value = "/findAbilityCatalogs", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public List<AbilityCatalog> findAbilityCatalogs(HttpServletResponse response) throws Exception {
		try {
			response.setStatus(200);
			return catalogSV.findAbilityCatalogs();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new ArrayList<AbilityCatalog>();
	}
	
	
	@PostMapping(value = "/operateCatalog", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public String operateCatalog(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			// A malformed body makes the constructor throw, which ends in the error-string path at
			// the bottom of this method.
			JSONObject commandParamJson = new JSONObject(commandParamJsonString);
			String operType = null;
			// Each field follows one rule: a missing key or JSON null leaves the variable null.
			// String fields are cast directly, so a non-string value such as 5 throws
			// ClassCastException and goes to the catch.
			if (commandParamJson.has("operType")) {
				Object nameJ = commandParamJson.get("operType");
				if (null != nameJ && !JSONObject.NULL.equals(nameJ)) {
					operType = (String) nameJ;
				}
			}
			
			String catalogType = null;
			if (commandParamJson.has("catalogType")) {
				Object codeJ = commandParamJson.get("catalogType");
				if (null != codeJ && !JSONObject.NULL.equals(codeJ)) {
					catalogType = (String) codeJ;
				}
			}
			
			Long catalogId = null;
			if (commandParamJson.has("catalogId")) {
				Object codeJ = commandParamJson.get("catalogId");
				if (null != codeJ && !JSONObject.NULL.equals(codeJ)) {
					// Numeric fields are converted by JSONUtil.getLongFromJSON, and that call is
					// only reached after the presence and non-null checks.
					catalogId = JSONUtil.getLongFromJSON(commandParamJson, "catalogId");
				}
			}
			
			Long pCatalogId = null;
			if (commandParamJson.has("pCatalogId")) {
				Object codeJ = commandParamJson.get("pCatalogId");
				if (null != codeJ && !JSONObject.NULL.equals(codeJ)) {
					pCatalogId = JSONUtil.getLongFromJSON(commandParamJson, "pCatalogId");
				}
			}
			
			String catalogName = null;
			if (commandParamJson.has("catalogName")) {
				Object descriptionJ = commandParamJson.get("catalogName");
				if (null != descriptionJ && !JSONObject.NULL.equals(descriptionJ)) {
					catalogName = (String) descriptionJ;
				}
			}
			
			Long secTenantId = null;
			if (commandParamJson.has("secTenantId")) {
				Object codeJ = commandParamJson.get("secTenantId");
				if (null != codeJ && !JSONObject.NULL.equals(codeJ)) {
					// The secondary tenant id follows the same optional numeric rule as the
					// catalog ids.
					secTenantId = JSONUtil.getLongFromJSON(commandParamJson, "secTenantId");
				}
			}
			
			
			String opId = null;
			if (commandParamJson.has("opId")) {
				Object descriptionJ = commandParamJson.get("opId");
				if (null != descriptionJ && !JSONObject.NULL.equals(descriptionJ)) {
					opId = (String) descriptionJ;
				}
			}
			
			String orgId = null;
			if (commandParamJson.has("orgId")) {
				Object descriptionJ = commandParamJson.get("orgId");
				if (null != descriptionJ && !JSONObject.NULL.equals(descriptionJ)) {
					orgId = (String) descriptionJ;
				}
			}
			
			String remarks = null;
			if (commandParamJson.has("remarks")) {
				Object descriptionJ = commandParamJson.get("remarks");
				if (null != descriptionJ && !JSONObject.NULL.equals(descriptionJ)) {
					remarks = (String) descriptionJ;
				}
			}
			
			// A fresh mapper per request turns the map returned by the service into the JSON
			// response text.
			ObjectMapper objectMapper = new ObjectMapper();
			// The argument order must match ICatalogSV.operateCatalog exactly, and any of the nine
			// values may be null.
			Map retMap = catalogSV.operateCatalog(operType, catalogType, catalogId, pCatalogId, catalogName, secTenantId, opId, orgId, remarks) ;
			String jsonStrRet = objectMapper.writeValueAsString(retMap);
			response.setStatus(200);
			return jsonStrRet;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Unlike the other handlers, failures here return whatever ReturnExceptionMsgUtil
			// builds from the response and the exception.
			return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
		}
	}
	
	
	/**
	 * Spring converts the required ids parameter, so "ids=1,2" or "ids=1&ids=2" both give [1, 2].
	 * On failure the method returns null, not an empty list.
	 */
	@GetMapping(value = "/findBySecTenantIdsOfTenantCatalog", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public List<TenantCatalog> findBySecTenantIdsOfTenantCatalog(@RequestParam List<Long> ids,
			HttpServletResponse response) {
		try {
			response.setStatus(200);
			return catalogSV.findBySecTenantIdIn(ids);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Same binding and null-on-failure behaviour as the secondary tenant lookup above.
	 */
	@GetMapping(value = "/findByTenantCatalogIdsOfCatalogTenants", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public List<CatalogTenants> findByTenantCatalogIdsOfCatalogTenants(@RequestParam List<Long> ids,
			HttpServletResponse response) {
		try {
			response.setStatus(200);
			return catalogSV.findByTenantCatalogIdIn(ids);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	@PostMapping(value = "/saveTenantCatalog", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public String saveTenantCatalog(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// Jackson maps the body onto TenantCatalog. With default mapper settings an unknown
			// property throws, and the method then returns "0".
			TenantCatalog aTenantCatalog = objectMapper.readValue(commandParamJsonString, TenantCatalog.class);
			TenantCatalog retTenantCatalog = tenantCatalogService.saveTenantCatalog(aTenantCatalog);
			response.setStatus(200);
			// The saved entity's id is returned as text, so callers read "0" as the failure
			// marker.
			return String.valueOf(retTenantCatalog.getTenantCatalogId());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return "0";
	}
	
	/**
	 * A non-numeric path segment fails during argument conversion before this method runs, so the
	 * catch below does not handle it.
	 */
	@GetMapping(value = "/findBySecTenantIdAndParentCatalogIdIsNull/{secTenantId}", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public TenantCatalog findBySecTenantIdAndParentCatalogIdIsNull(@PathVariable("secTenantId") Long secTenantId,
			HttpServletResponse response) {
		try {
			response.setStatus(200);
			return tenantCatalogQueryService.findBySecTenantIdAndParentCatalogIdIsNull(secTenantId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	
	@DeleteMapping(value = "/deleteTenantCatalog/{tenantCatalogId}", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public Boolean deleteTenantCatalog(@PathVariable Long tenantCatalogId,
			HttpServletResponse response) {
		try {
			// Status is set only after the delete returns; any exception yields false.
			tenantCatalogService.deleteTenantCatalog(tenantCatalogId);
			response.setStatus(200);
			return true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return false;
	}
	
	/**
	 * Only catalogId is required, and an absent catalogName becomes "" before delegation.
	 */
	@GetMapping(value = "/getChildrenAbilityCatalog", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public List<Map> getChildrenAbilityCatalog(@RequestParam String catalogId, String catalogName,
			HttpServletResponse response) {
		try {
			catalogName = null == catalogName ? "" : URLDecoder.decode(catalogName, "utf-8");
			response.setStatus(200);
			return catalogSV.getChildrenAbilityCatalog(catalogId, catalogName);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new ArrayList<Map>();
	}
	
	/**
	 * Mirrors the ability-children query, with the same decoding and empty-list fallback.
	 */
	@GetMapping(value = "/getChildrenScenarioCatalog", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public List<Map> getChildrenScenarioCatalog(@RequestParam String catalogId, String catalogName,
			HttpServletResponse response) {
		try {
			catalogName = null == catalogName ? "" : URLDecoder.decode(catalogName, "utf-8");
			response.setStatus(200);
			return catalogSV.getChildrenScenarioCatalog(catalogId, catalogName);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return new ArrayList<Map>();
	}
	
	/**
	 * Looks up an extension point by extCode through the service and returns null on any failure.
	 */
	@GetMapping(value = "/getRedisExtension", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public SimpleExtensionPointBean getRedisExtension(@RequestParam String extCode,
			HttpServletResponse response) {
		try {
			response.setStatus(200);
			return catalogSV.getRedisExtension(extCode);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Both codes are required; the implementation bean comes from the service, or null on failure.
	 */
	@GetMapping(value = "/getRedisExtensionImpl", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public SimpleExtensionImplementBean getRedisExtensionImpl(@RequestParam String bizCode,
			@RequestParam String extCode, HttpServletResponse response) {
		try {
			response.setStatus(200);
			return catalogSV.getRedisExtensionImpl(bizCode, extCode);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * A failed lookup returns null, which the caller cannot tell apart from a tenant with no
	 * mapping.
	 */
	@GetMapping(value = "/findSecTenantIdOfbpTenant", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public Long findSecTenantIdOfbpTenant(@RequestParam String bpTenantId, HttpServletResponse response) {
		try {
			response.setStatus(200);
			return catalogSV.findSecTenantIdOfbpTenant(bpTenantId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * A GET request triggers the reload. Failures are only logged, and the caller receives an
	 * empty response either way.
	 */
	@GetMapping(value = "/reloadCatalog", produces = { "application/json;charset=utf-8" })
	@ResponseBody
	public void reloadCatalog(@RequestParam String catalogType, HttpServletResponse response) {
		try {
			response.setStatus(200);
			catalogSV.reloadCatalog(catalogType);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
}
