/*
 * Serves the home-page, message, notice and dashboard queries over HTTP under
 * /bmgWebBoot/homePageController, and hands every request to the injected IHomePageSV. POST
 * handlers read their fields from a raw JSON body with org.json. Some of them serialize the
 * service result to a string with Jackson and return it; the notice handlers return a
 * RESULT_CODE/RESULT_MSG map instead. GET handlers take query parameters, URL-decode some of them
 * a second time, set status 200 and return the service's Map or List for Spring to serialize. On
 * failure, most GET handlers return null, while a few return empty defaults. The "OfScreen"
 * endpoints reuse the per-user service calls with the user type fixed to "admin". The class keeps
 * no per-request state, only the logger and the service reference.
 */
package com.ai.bmg.bmgwebboot.controller;

import com.ai.abc.util.ReturnExceptionMsgUtil;
import com.ai.bmg.bmgwebboot.service.interfaces.IHomePageSV;
import com.ai.bmg.bmgwebboot.utils.JSONUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 集团运营model
 *
 */
@CrossOrigin(origins = "*", allowedHeaders = "*")
@RestController(value = "homePage")
@RequestMapping(value = "/bmgWebBoot/homePageController")
public class HomePageController {

    /**
     * One static logger serves every handler; each catch block logs the exception message and
     * stack trace here before it builds its fallback response.
     */
    private final static Logger log = LoggerFactory.getLogger(HomePageController.class);

    /**
     * This is the only collaborator: Spring injects the service and every endpoint forwards to it,
     * so the data, filtering and ranking logic all live behind this interface.
     */
    @Autowired
    private IHomePageSV homePageSV;

	/**
	 * 获取中台能力运营用户信息
	 * @param commandParamJsonString
	 * @param response
	 * @return
	 */
    @PostMapping(value="/getAbilitiyUserInfo",produces = "application/json;charset=utf-8")
    @ResponseBody public String getAbilitiyUserInfo(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        // The POST handlers that return a String follow the same steps: parse the body, pull out
        // the named fields, call the service, serialize the Map with Jackson, then mark 200. Any
        // exception along the way, including malformed JSON, goes to the shared error helper.
        try {
            // The org.json constructor throws on a body that is not a JSON object, such as an
            // empty body or a JSON array, so that request ends in the catch block and never
            // reaches the service.
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String tenantId = JSONUtil.getStringFromJSON(jsonObject, "tenantId");
            // A new ObjectMapper is built on each request and serializes the result with default
            // settings, independent of the converter Spring uses for the Map-returning handlers.
            ObjectMapper objectMapper = new ObjectMapper();
            Map retMap = homePageSV.getAbilitiyUserInfo(tenantId);
            // A service result of null is written by Jackson as the literal text null, so the
            // client receives the body "null" with status 200 rather than an error.
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            // Status 200 is set only after serialization succeeds, so a failure in the service
            // call or in Jackson leaves the status to the error helper in the catch block.
            response.setStatus(HttpServletResponse.SC_OK);
            return jsonStrRet;
        }catch(Exception e){
            log.error(e.getMessage(), e);
            // The string built by ReturnExceptionMsgUtil from the response and the exception
            // becomes the response body in place of the service data.
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 获取中台能力在线服务运营信息
     * @param response
     * @return
     */
    @PostMapping(value="/getAbilitiyOnlineInfo",produces = "application/json;charset=utf-8")
    @ResponseBody public String getAbilitiyOnlineInfo(HttpServletResponse response){
        try{
            ObjectMapper objectMapper = new ObjectMapper();
            // No request input is used; the service result goes through the same Jackson
            // serialization as the user-info endpoint.
            Map retMap = homePageSV.getAbilitiyOnlineInfo();
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(HttpServletResponse.SC_OK);
            return jsonStrRet;
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response,e);
        }
    }

    /**
     * 获取延期申请列表
     * @param response
     * @return
     */
    @PostMapping(value="/getExtentionApplyInfo",produces = "application/json;charset=utf-8")
    @ResponseBody public String getExtentionApplyInfo(HttpServletResponse response){
        try{
            ObjectMapper objectMapper = new ObjectMapper();
            // There are no parameters, so every caller receives the same service result.
            Map retMap = homePageSV.getExtentionApplyInfo();
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(HttpServletResponse.SC_OK);
            return jsonStrRet;
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response,e);
        }
    }

    /**
     * 获取大数据客户画像服务待维护数据
     * @param response
     * @return
     */
    @PostMapping(value="/getAnalysisCount",produces = "application/json;charset=utf-8")
    @ResponseBody public String getAnalysisCount(HttpServletResponse response){
        try{
            ObjectMapper objectMapper = new ObjectMapper();
            // This follows the same pattern: a parameterless service call whose Map is turned into
            // a JSON string by the per-request ObjectMapper.
            Map retMap = homePageSV.getAnalysisCount();
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(HttpServletResponse.SC_OK);
            return jsonStrRet;
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response,e);
        }
    }

    /**
     * 获取大数据客户画像服务类型统计
     * @param commandParamJsonString
     * @param response
     * @return
     */
    @PostMapping(value="/getAbilityTypeCount",produces = "application/json;charset=utf-8")
    @ResponseBody public String getAbilityTypeCount(@RequestBody String commandParamJsonString, HttpServletResponse response){
        try{
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            // The "type" value is passed to the service exactly as JSONUtil returns it, with no
            // check for blank or absent values in this method.
            String type = JSONUtil.getStringFromJSON(jsonObject,"type");
            ObjectMapper objectMapper = new ObjectMapper();
            Map retMap = homePageSV.getAbilityTypeCount(type);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(HttpServletResponse.SC_OK);
            return jsonStrRet;
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response,e);
        }
    }

    /**
     * 获取租户能力数量
     * @param response
     * @return
     */
    @PostMapping(value="/getTenantAbilityCount",produces = "application/json;charset=utf-8")
    @ResponseBody public String getTenantAbilityCount(HttpServletResponse response){
        try{
            ObjectMapper objectMapper = new ObjectMapper();
            // The tenant ability count has no inputs and is serialized like the other
            // String-returning POST endpoints.
            Map retMap = homePageSV.getTenantAbilityCount();
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(HttpServletResponse.SC_OK);
            return jsonStrRet;
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response,e);
        }
    }

    /**
     * 获取大数据能力任务数信息
     * @param response
     * @return
     */
    @GetMapping(value = "/getTenantAnalysisCount",produces = "application/json;charset=utf-8")
    @ResponseBody public Map getTenantAnalysisCount(HttpServletResponse response){
        try{
        	// The GET handlers set 200 before calling the service, so when the call throws, the
        	// catch returns null and the client still sees status 200, with no map written as the
        	// body.
        	response.setStatus(HttpServletResponse.SC_OK);
            return homePageSV.getTenantAnalysisCount();
        }catch (Exception e){
        	log.error(e.getMessage(), e);
            // Returning null from a @RestController handler makes Spring write no response body,
            // so callers must treat an empty body as a failure.
            return null;
        }
    }

    /**
     * 根据用户过滤自己能力提供的服务，并查询每个服务的信息
     * 
     * @param tenantIds 租户id，逗号分隔
     * @param response
     * @return
     */
    @GetMapping(value = "/abilityUserInfo",produces = "application/json;charset=utf-8")
    @ResponseBody public Map abilityUserInfo(@RequestParam String tenantIds, HttpServletResponse response){
        try{
            // The comma-separated tenant ids become a list of Long values. For example, "3,5"
            // gives [3, 5], and an empty parameter value gives an empty list that is still passed
            // to the service.
            List<Long> ids = new ArrayList<>();
			if (StringUtils.isNotEmpty(tenantIds)) {
				// String.split drops trailing empty strings, so "3,5," yields ["3","5"] and parses
				// cleanly. An inner empty entry, as in "3,,5", stays in the array.
				String[] strings = tenantIds.split(",");
				for (int i = 0; i < strings.length; i++) {
					// Long.parseLong rejects empty strings and surrounding spaces: "3,,5" or "3,
					// 5" throws NumberFormatException, and the catch returns null without calling
					// the service.
					ids.add(Long.parseLong(strings[i]));
				}
			}
            response.setStatus(HttpServletResponse.SC_OK);
		    // The status is set only after every id parses, and then the service result is
		    // returned unchanged for Spring to serialize.
		    return homePageSV.abilityUserInfo(ids);
        }catch (Exception e){
        	log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 根据用户查询待上线的服务
     * 
     * @param tenantIds 租户id，逗号分隔
     * @param response
     * @return
     */
    @GetMapping(value = "/getWaitPublished",produces = "application/json;charset=utf-8")
    @ResponseBody public List<Map> getWaitPublished(@RequestParam String tenantIds, HttpServletResponse response){
        try{
			// This uses the same comma-split id parsing as abilityUserInfo: an empty value gives
			// an empty list, and a malformed entry makes the handler return null.
			List<Long> ids = new ArrayList<>();
			if (StringUtils.isNotEmpty(tenantIds)) {
				String[] strings = tenantIds.split(",");
				for (int i = 0; i < strings.length; i++) {
					ids.add(Long.parseLong(strings[i]));
				}
			}
			response.setStatus(HttpServletResponse.SC_OK);
		    // The list of waiting-to-publish services comes straight from the service, with each
		    // entry a Map serialized as a JSON object.
		    return homePageSV.getWaitPublished(ids);
        }catch (Exception e){
        	log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 分中心能力受欢迎程度
     * 
     * @param response
     * @return
     */
    @GetMapping(value = "/getAbilityRanking",produces = "application/json;charset=utf-8")
    @ResponseBody public List<Map> getAbilityRanking(HttpServletResponse response){
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
			// There are no inputs, so the ranking list comes directly from the service, and a
			// failure returns null after 200 has already been set.
			return homePageSV.getAbilityRanking();
        }catch (Exception e){
        	log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 获取新增能力数量
     * 
     * @param response
     * @return
     */
    @GetMapping(value = "/getNewAbility",produces = "application/json;charset=utf-8")
    @ResponseBody public List<Map> getNewAbility(HttpServletResponse response){
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
            // The new-ability list has no inputs and follows the same set-200-then-delegate
            // pattern.
            return homePageSV.getNewAbility();
        }catch (Exception e){
        	log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 调用能力成功率
     * 
     * @param tenantId 租户id
     * @param response
     * @return
     */
    @GetMapping(value = "/getCallAbilitySuccessRateByBranch",produces = "application/json;charset=utf-8")
    public List<Map> getCallAbilitySuccessRateByBranch(@RequestParam Long tenantId, HttpServletResponse response){
        // Because tenantId is a required Long request parameter, a missing or non-numeric value is
        // rejected by Spring with 400 before this body runs.
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
            return homePageSV.getCallAbilitySuccessRateByBranch(tenantId);
        }catch (Exception e){
        	log.error(e.getMessage(), e); 
    		return null;
        }
    }

    /**
     * 分中心调用场景排行
     * 
     * @param tenantId 租户
     * @param type 统计时间类型
     * @param response
     * @return
     */
	@GetMapping(value = "/getScenarioTop5ByBranch", produces = "application/json;charset=utf-8")
	public Map getScenarioTop5ByBranch(@RequestParam Long tenantId, @RequestParam String type,
			HttpServletResponse response) {
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
            // Both tenantId and type are passed through without URL-decoding, unlike the dashboard
            // endpoints further down, which decode their text parameters again.
            return homePageSV.getScenarioTop5ByBranch(tenantId, type);
        }catch (Exception e){
        	log.error(e.getMessage(), e);
            return null;
        }
    }

	/**
	 * 获取用户系统设置
	 * 
	 * @param userId 用户id
	 * @param userType 用户类型
	 * @return
	 */
	@GetMapping(value = "/findSystemInfoByUserId", produces = "application/json;charset=utf-8")
	public Map findSystemInfoByUserId(@RequestParam String userId, @RequestParam String userType, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// userId and userType go to the service unchanged; the screen variant below calls the
			// same service method.
			return homePageSV.getSystemInfoByUserId(userId, userType);
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 获取用户系统设置
	 * 
	 * @param userId 用户id
	 * @return
	 */
	@GetMapping(value = "/findSystemInfoOfScreen", produces = "application/json;charset=utf-8")
	public Map findSystemInfoOfScreen(@RequestParam String userId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// The screen view reuses the per-user system settings lookup with userType fixed to
			// "admin", so the caller supplies only userId.
			return homePageSV.getSystemInfoByUserId(userId, "admin");
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * 指数排名，不同统计时间返回重新计算后的结果
	 * 
	 * @param response
	 * @return
	 */
	@GetMapping(value = "/findSceneSort", produces = "application/json;charset=utf-8")
	public Map findSceneSort(@RequestParam String userId, @RequestParam String userType, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// This older ranking endpoint takes no date type and calls getSceneSort. The endpoint
			// below adds dateType and calls getSceneSortNew instead.
			return homePageSV.getSceneSort(userId, userType);
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 指数排名，不同统计时间返回重新计算后的结果
	 * 
	 * @param response
	 * @return
	 */
	@GetMapping(value = "/getSceneSortNew", produces = "application/json;charset=utf-8")
	public Map getSceneSort(@RequestParam String dateType, @RequestParam String userId, @RequestParam String userType, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// Argument order to the service is dateType, userId, userType, which differs from the
			// order of the handler's parameters.
			return homePageSV.getSceneSortNew(dateType, userId, userType);
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 指数排名，不同统计时间返回重新计算后的结果
	 * 
	 * @param dateType 时间
	 * @param response
	 * @return
	 */
	@GetMapping(value = "/findSceneSortOfScreen", produces = "application/json;charset=utf-8")
	public Map findSceneSortOfScreen(@RequestParam String userId, String dateType, HttpServletResponse response) {
		// dateType has no @RequestParam annotation, so Spring binds it as an optional query
		// parameter and passes null when it is absent, whereas userId is required.
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// This reuses getSceneSortNew with the user type fixed to "admin".
			return homePageSV.getSceneSortNew(dateType, userId, "admin");
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * 业务场景使用量排行
	 * 
	 * @param userId 用户id
	 * @param userType 用户类型
	 * @return
	 */
	@GetMapping(value = "/findBusinessSceneUsedTop", produces = "application/json;charset=utf-8")
	public Map findBusinessSceneUsedTop(@RequestParam String type, @RequestParam String userId, @RequestParam String userType, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// The older usage ranking returns a Map, while the "New" variant below returns a List
			// of Maps from a different service method.
			return homePageSV.getBusinessSceneUsedTop(type, userId, userType);
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 业务场景使用量排行
	 * 
	 * @param userId 用户id
	 * @param userType 用户类型
	 * @return
	 */
	@GetMapping(value = "/getBusinessSceneUsedTopNew", produces = "application/json;charset=utf-8")
	public List<Map> getBusinessSceneUsedTopNew(@RequestParam String dateType, @RequestParam String userId, @RequestParam String userType, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// This is the date-based usage ranking, in which dateType replaces the older type
			// parameter.
			return homePageSV.getBusinessSceneUsedTopNew(dateType, userId, userType);
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 业务场景使用量排行
	 * 
	 * @param dateType 查询时间
	 * @return
	 */
	@GetMapping(value = "/findBusinessSceneUsedTopOfScreen", produces = "application/json;charset=utf-8")
	public List<Map> findBusinessSceneUsedTopOfScreen(@RequestParam String dateType, @RequestParam String userId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// The screen variant calls the same service method as getBusinessSceneUsedTopNew with
			// the user type fixed to "admin".
			return homePageSV.getBusinessSceneUsedTopNew(dateType, userId, "admin");
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * 租户使用数量排行
	 * 
	 * @param type 类型
	 * @param response
	 */
	@GetMapping(value = "/findTenantUsedNum", produces = "application/json;charset=utf-8")
	public Map findTenantUsedNum(@RequestParam String type, @RequestParam String userId, @RequestParam String userType, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// The tenant usage ranking follows the same older/new/screen pairing as the scene
			// rankings above.
			return homePageSV.getTenantUsedNum(type, userId, userType);
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 租户使用数量排行
	 * 
	 * @param dateType 查询时间
	 * @param response
	 */
	@GetMapping(value = "/findTenantUsedNumNew", produces = "application/json;charset=utf-8")
	public Map findTenantUsedNumNew(@RequestParam String dateType, @RequestParam String userId, @RequestParam String userType, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// The date-based version calls getTenantUsedNumNew; the screen endpoint below shares
			// this service method.
			return homePageSV.getTenantUsedNumNew(dateType, userId, userType);
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * 租户使用数量排行
	 * 
	 * @param dateType 查询时间
	 * @param response
	 */
	@GetMapping(value = "/findTenantUsedNumOfScreen", produces = "application/json;charset=utf-8")
	public Map findTenantUsedNumOfScreen(@RequestParam String dateType, @RequestParam String userId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// The user type is fixed to "admin" for the screen, with dateType and userId taken
			// from the request.
			return homePageSV.getTenantUsedNumNew(dateType, userId, "admin");
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * 场景目录（业务领域）
	 * 
	 * @param tenantId 租户id
	 * @param response
	 * @return
	 */
	@GetMapping(value = "/getScenarioCatalogByBranch", produces = "application/json;charset=utf-8")
	public List<Map> getScenarioCatalogByBranch(@RequestParam Long tenantId, HttpServletResponse response) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			// tenantId must be a numeric Long, or Spring answers 400 before the method runs; the
			// catalog list is returned unchanged.
			return homePageSV.getScenarioCatalogByBranch(tenantId);
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			return null;
		}
	}


	/**
	 * 网点/地市调用详情
	 * 
	 * @param scenarioCatalogName 场景目录（业务领域）名称
	 * @param type     类型
	 * @param tenantCode 租户编码 
	 * @param scenarioName 场景名称
	 * @param scenarioCode 场景编码
	 * @param response
	 * @return
	 */
	@GetMapping(value="/findTenantUsedScenarioDetails",produces = "application/json;charset=utf-8")
	@ResponseBody public List<Map> findTenantUsedScenarioDetails(@RequestParam String scenarioCatalogName, @RequestParam String type, @RequestParam String tenantCode, @RequestParam String scenarioName, @RequestParam String scenarioCode, HttpServletResponse response) {
		try{            
			// The status is set before decoding, so a decode failure below still returns null with
			// status 200.
			response.setStatus(HttpServletResponse.SC_OK);
			// Spring has already decoded each query parameter once, so this second decode changes
			// values that contain + or %. For example, a client sending a%2Bb arrives here as a+b
			// and becomes "a b". A lone % not followed by two hex digits makes URLDecoder throw,
			// and the handler returns null.
			scenarioCatalogName = URLDecoder.decode(scenarioCatalogName,"utf-8");
			type = URLDecoder.decode(type,"utf-8");
			tenantCode = URLDecoder.decode(tenantCode,"utf-8");
			scenarioName = URLDecoder.decode(scenarioName,"utf-8");
			scenarioCode = URLDecoder.decode(scenarioCode,"utf-8");

            // The service takes type first and scenarioCatalogName second, the reverse of the
            // handler's parameter order, so any change to either signature must keep this mapping.
            return homePageSV.getTenantUsedScenarioDetailsNew(type,  scenarioCatalogName, tenantCode, scenarioName, scenarioCode);	      		
        }catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        }
	}

	/**
	 * 监控详情
	 * 
	 * @param scenarioCode
	 * @param response
	 * @return
	 */
    @GetMapping(value="/findListAbilityMonitorInfoByScenarioCode",produces = "application/json;charset=utf-8")
	public Map findListAbilityMonitorInfoByScenarioCode(@RequestParam String scenarioCode, HttpServletResponse response) {
		try {
			// scenarioCode is decoded a second time before it is used for the lookup, with the
			// same + and % effects as the other decoded parameters.
			scenarioCode = URLDecoder.decode(scenarioCode,"utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
			return homePageSV.getListAbilityMonitorInfoByScenarioCode(scenarioCode);
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			return null;
		}
	}
	
    /**
     * 消息批量已读
     * @param commandParamJsonString
     * @param response
     * @return
     */
    @PostMapping(value="/setMessageRead",produces = "application/json;charset=utf-8")
    @ResponseBody public String setMessageRead(@RequestBody String commandParamJsonString, HttpServletResponse response){
        try{
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            // approvalIds is handed to the service as one raw string; any splitting of multiple
            // ids happens in the service.
            String approvalIds = JSONUtil.getStringFromJSON(jsonObject, "approvalIds");
            ObjectMapper objectMapper = new ObjectMapper();
            // The service's result Map is serialized with Jackson exactly like the other
            // String-returning POST endpoints, and a failure goes to the shared error helper.
            Map retMap = homePageSV.setMessageRead(approvalIds);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(HttpServletResponse.SC_OK);
            return jsonStrRet;
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response,e);
        }
    }


    /**
     * 获取消息Top5
     * @param userType 用户类型
     * @param userId 用户id
     * @return
     */
    @GetMapping(value = "/getMessageTop5",produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map getMessageTop5(@RequestParam String userType, @RequestParam String userId, HttpServletResponse response){
        // This map is filled only in the catch block and gives a fallback response when the
        // service call throws.
        Map retMap = new HashMap<>();
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
            return homePageSV.getMessageTop5(userType, userId);
        }catch (Exception e){
        	log.error(e.getMessage(),e);
            // On failure, the client gets an empty DATAS list, TOTAL 0 and RESULT_CODE "1", the
            // same shape as an empty successful result, so a message widget renders empty instead
            // of failing.
            retMap.put("DATAS",new ArrayList<>());
            retMap.put("TOTAL",0);
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","执行完成");
            return retMap;
        }
    }

    /**
     * 获取消息列表
     * @param userType 用户类型
     * @param userId 用户id
     * @param search 消息搜索词
     * @param status 消息操作状态
     * @param type 消息类型
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @return
     */
    @GetMapping(value="/getMessageList",produces = "application/json;charset=utf-8")
    @ResponseBody public List<Map> getMessageList(@RequestParam String userType, @RequestParam String userId,
			@RequestParam String search, @RequestParam String status, @RequestParam String type,
			@RequestParam String startDate, @RequestParam String endDate, HttpServletResponse response){
		try{
			// Only the free-text and date filters are decoded a second time; userType and userId
			// go to the service as Spring decoded them.
			search = URLDecoder.decode(search,"utf-8");
			status = URLDecoder.decode(status,"utf-8");
			type = URLDecoder.decode(type,"utf-8");
			startDate = URLDecoder.decode(startDate,"utf-8");
			endDate = URLDecoder.decode(endDate,"utf-8");

			response.setStatus(HttpServletResponse.SC_OK);
            return homePageSV.getMessageList(userType, userId, search, status, type, startDate, endDate);
        }catch(Exception e){
        	log.error(e.getMessage(), e);
            // On failure, this handler returns an empty list instead of null, so the caller always
            // gets a JSON array.
            return new ArrayList<>();
        }
    }
    
    //--------------------------DASHBOARD--------------------------
	/**
	 * dashboard切换分中心查询业务成功率
	 * 
	 * @param type 多级查询条件
	 * @param response
	 * @return
	 */
    @GetMapping(value="/findBusinessUsedSuccessRate",produces = "application/json;charset=utf-8")
	public Map findBusinessUsedSuccessRate(@RequestParam String type, HttpServletResponse response){
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
        	// Each dashboard filter "type" is URL-decoded again after the status is set, so an
        	// undecodable value ends in a null return with status 200.
        	type = URLDecoder.decode(type,"utf-8");
            return homePageSV.getBusinessUsedSuccessRate(type);
        }catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        }
    }
	
	/**
	 * dashboard查询场景目录类别使用量及占比情况
	 * 
	 * @param type 多级查询条件
	 * @param response
	 * @return
	 */
    @GetMapping(value="/findDomainUsedNum1",produces = "application/json;charset=utf-8")
	public Map findDomainUsedNum1(@RequestParam String type,HttpServletResponse response){
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
        	type = URLDecoder.decode(type,"utf-8");
            // The decoded type goes to the domain usage query, and the resulting Map is returned
            // for Spring to serialize.
            return homePageSV.getDomainUsedNum1(type);
        }catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        }
    }
	
	/**
	 * dashboard查询中台能力调用次数
	 * 
	 * @param type 多级查询条件
	 * @param response
	 * @return
	 */
    @GetMapping(value="/findAbilityCalledTimes",produces = "application/json;charset=utf-8")
	public Map findAbilityCalledTimes(@RequestParam String type,HttpServletResponse response){
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
        	type = URLDecoder.decode(type,"utf-8");
            // The ability call counts for the decoded filter come straight from the service.
            return homePageSV.findAbilityCalledTimes(type);
        }catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        }
    }
	
	/**
	 * dashboard查询场景健康度
	 * 
	 * @param type 多级查询条件
	 * @param response
	 * @return
	 */
    @GetMapping(value="/findSceneHealth",produces = "application/json;charset=utf-8")
	public Map findSceneHealth(@RequestParam String scenarioName, @RequestParam String type,HttpServletResponse response){
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
        	// scenarioName is decoded before type; a failure in either decode skips the service
        	// call.
        	scenarioName = URLDecoder.decode(scenarioName,"utf-8");
        	type = URLDecoder.decode(type,"utf-8");
            return homePageSV.getSceneHealth(scenarioName, type);
        }catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        }
    }
	
	/**
	 * dashboard查询场景能力丰富度
	 * 
	 * @param type 多级查询条件
	 * @param response
	 * @return
	 */
    @GetMapping(value="/findSceneRichness",produces = "application/json;charset=utf-8")
	public Map findSceneRichness(@RequestParam String scenarioName, @RequestParam String type,HttpServletResponse response){
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
        	scenarioName = URLDecoder.decode(scenarioName,"utf-8");
        	type = URLDecoder.decode(type,"utf-8");
            // This follows the same decode-then-delegate sequence as the scene health endpoint,
            // for the richness metric.
            return homePageSV.getSceneRichness(scenarioName, type);
        }catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        }
    }	
	
	/**
	 * dashboard查询场景火爆度
	 * 
	 * @param type 多级查询条件
	 * @param response
	 * @return
	 */
    @GetMapping(value="/findSceneHot",produces = "application/json;charset=utf-8")
	public Map findSceneHot(@RequestParam String scenarioName, @RequestParam String type,HttpServletResponse response){
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
        	scenarioName = URLDecoder.decode(scenarioName,"utf-8");
        	type = URLDecoder.decode(type,"utf-8");
            // The decoded scenario name and filter are passed to the hotness query.
            return homePageSV.getSceneHot(scenarioName, type);
        }catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        }
    }
	
	/**
	 * dashboard查询能力定制占比
	 * 
	 * @param type 多级查询条件
	 * @param response
	 * @return
	 */
    @GetMapping(value="/findSceneCustomization",produces = "application/json;charset=utf-8")
	public Map findSceneCustomization(@RequestParam String scenarioName, @RequestParam String type,HttpServletResponse response){
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
    		scenarioName = URLDecoder.decode(scenarioName,"utf-8");
    		type = URLDecoder.decode(type,"utf-8");
            // The customization ratio uses the same two decoded parameters as the other scene
            // metrics.
            return homePageSV.getSceneCustomization(scenarioName, type);
        }catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        }
    }
	
	/**
	 * dashboard查询中台能力复用率
	 * 
	 * @param type 多级查询条件
	 * @param response
	 * @return
	 */
    @GetMapping(value="/findSceneReuse",produces = "application/json;charset=utf-8")
	public Map findSceneReuse(@RequestParam String scenarioName, @RequestParam String type,HttpServletResponse response){
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
        	scenarioName = URLDecoder.decode(scenarioName,"utf-8");
        	type = URLDecoder.decode(type,"utf-8");
            // The reuse rate is looked up with the decoded scenario name and filter.
            return homePageSV.getSceneReuse(scenarioName, type);
        }catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        }
    }
	
	/**
	 * dashboard大屏租户使用数量排行
	 * 
	 * @param type 多级查询条件
	 * @param response
	 * @return
	 */
    @GetMapping(value="/findScreenTenantUsedNum",produces = "application/json;charset=utf-8")
	public Map findScreenTenantUsedNum(@RequestParam String type,HttpServletResponse response){
        try{
        	response.setStatus(HttpServletResponse.SC_OK);
            // Unlike the other dashboard endpoints, type is passed through without a second
            // URL-decode, so values with + or % reach the service as Spring decoded them.
            return homePageSV.getScreenTenantUsedNum(type);
        }catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 获取公告信息
     * @param noticeId 公告id
     * @param noticeTitle 标题
     * @param status 状态
     * @return
     */
    @GetMapping(value = "/getNoticeInfos", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getNoticeInfos(@RequestParam long noticeId, @RequestParam String noticeTitle, @RequestParam String status, HttpServletResponse response) {
        try {
        	// noticeId is a primitive long and a required parameter, so Spring rejects a missing
        	// or non-numeric value before the method runs. Only noticeTitle is decoded again;
        	// status is passed as received.
        	noticeTitle = URLDecoder.decode(noticeTitle, "utf-8");
			response.setStatus(HttpServletResponse.SC_OK);
            return homePageSV.getNoticeInfos(noticeId, noticeTitle, status);
        } catch (Exception e) {
        	log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 保存公告
     * 
     * @param commandParamJsonString
     * @param response
     * @return
     */
    @PostMapping(value = "/saveNotice", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map saveNotice(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        // RESULT_CODE is preset to "0", so each validation early return below reports failure
        // without setting the code again.
        Map retMap = new HashMap();
        retMap.put("RESULT_CODE", "0");
		try {
        	response.setStatus(HttpServletResponse.SC_OK);
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String noticeTitle = JSONUtil.getStringFromJSON(jsonObject, "noticeTitle");
            String noticeContent = JSONUtil.getStringFromJSON(jsonObject, "noticeContent");
            String examineId = JSONUtil.getStringFromJSON(jsonObject, "examineId");
            String validDate = JSONUtil.getStringFromJSON(jsonObject, "validDate");
            String expireDate = JSONUtil.getStringFromJSON(jsonObject, "expireDate");
            String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
            String orgId = JSONUtil.getStringFromJSON(jsonObject, "orgId");
			Integer examineStatus = JSONUtil.getIntegerFromJSON(jsonObject, "examineStatus");

			// The checks run in a fixed order (title, content, valid date, expire date), and only
			// the first blank field is reported, with its own message.
			if (StringUtils.isBlank(noticeTitle)) {
				retMap.put("RESULT_MSG", " 执行失败：公告标题不能为空！");
				return retMap;
			}
			if (StringUtils.isBlank(noticeContent)) {
				retMap.put("RESULT_MSG", " 执行失败：公告内容不能为空！");
				return retMap;
			}
			if (StringUtils.isBlank(validDate)) {
				retMap.put("RESULT_MSG", " 执行失败：公告生效时间不能为空！");
				return retMap;
			}
			if (StringUtils.isBlank(expireDate)) {
				retMap.put("RESULT_MSG", " 执行失败：公告失效时间不能为空！");
				return retMap;
			}
            // The dates are decoded only after the blank checks, so an encoded value such as "%20"
            // passes validation and then becomes a single space.
            validDate = URLDecoder.decode(validDate, "utf-8");
            expireDate = URLDecoder.decode(expireDate, "utf-8");
            // The third service argument is always null here, and the generated notice id is
            // returned to the client as NOTICE_ID.
            long noticeId = homePageSV.saveNotice(noticeTitle, noticeContent, null, examineId, validDate, expireDate,opId,orgId,examineStatus);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 执行成功！");
            retMap.put("NOTICE_ID", noticeId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // On failure, the code is reset to "0" and NOTICE_ID is set to -1, so clients can tell
            // this from a saved notice.
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", " 执行失败！");
            retMap.put("NOTICE_ID", -1);
        }
        // Both the success path and the caught-failure path leave through this single return,
        // while the validation failures return earlier.
        return retMap;
    }

    /**
     * 获取公告和消息Top5
     * 
     * @param userType 用户类型
     * @param userId 用户id
     * @return
     */
    @GetMapping(value = "/getNoticeAndMessageTop5", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map getNoticeAndMessageTop5(@RequestParam String userType, @RequestParam String userId, HttpServletResponse response){
        try{
			response.setStatus(HttpServletResponse.SC_OK);
            return homePageSV.getNoticeAndMessageTop5(userType, userId);
        }catch (Exception e){
        	log.error(e.getMessage(),e);
            Map retMap = new HashMap<>();
            retMap.put("DATAS",new ArrayList<>());
            retMap.put("TOTAL",0);
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","执行完成");
            return retMap;
        }
    }

    /**
     * 修改公告
     * @param commandParamJsonString
     * @param response
     * @return
     */
    @PostMapping(value = "/modifyNotice", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map modifyNotice(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        Map retMap = new HashMap();
        try {
            response.setStatus(HttpServletResponse.SC_OK);
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            // noticeId is read as a Long and, unlike saveNotice, no field is checked for blank
            // before the dates are decoded and the service is called.
            Long noticeId = JSONUtil.getLongFromJSON(jsonObject, "noticeId");
            String noticeTitle = JSONUtil.getStringFromJSON(jsonObject, "noticeTitle");
            String noticeContent = JSONUtil.getStringFromJSON(jsonObject, "noticeContent");
            String validDate = JSONUtil.getStringFromJSON(jsonObject, "validDate");
            String expireDate = JSONUtil.getStringFromJSON(jsonObject, "expireDate");
            String examineStatus = JSONUtil.getStringFromJSON(jsonObject, "examineStatus");
			response.setStatus(HttpServletResponse.SC_OK);
            validDate = URLDecoder.decode(validDate, "utf-8");
            expireDate = URLDecoder.decode(expireDate, "utf-8");
            // The id returned by the service, not the one sent in the request, is reported back as
            // NOTICE_ID.
            long newNoticeId = homePageSV.modifyNotice(noticeId,noticeTitle,noticeContent,validDate,expireDate,examineStatus);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 执行成功！");
            retMap.put("NOTICE_ID", newNoticeId);
            return retMap;
        } catch (Exception e) {
        	log.error(e.getMessage(), e);
            retMap.put("RESULT_CODE", "0");
            // The exception object itself is put under RESULT_MSG, so Spring's JSON converter
            // serializes it as an object rather than as a plain message string.
            retMap.put("RESULT_MSG", e);
			return retMap;
        }
    }
    
    /**
     * 删除公告
     * @param commandParamJsonString JSON字符串，包含noticeId
     * @param response
     * @return
     */
	@PostMapping(value = "/deleteNotice", produces = "application/json;charset=utf-8")
	@ResponseBody
	public Map deleteNotice(@RequestBody String commandParamJsonString, HttpServletResponse response) {
		Map retMap = new HashMap();
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			JSONObject jsonObject = new JSONObject(commandParamJsonString);
			// The only field read from the body is noticeId; everything the deletion does happens
			// inside the service.
			Long noticeId = JSONUtil.getLongFromJSON(jsonObject, "noticeId");

			homePageSV.deleteNotice(noticeId);
			// Success is reported only when the service call returns without throwing; no count of
			// deleted rows is checked.
			retMap.put("RESULT_CODE", "1");
			retMap.put("RESULT_MSG", " 执行成功！");
			return retMap;
		} catch (Exception e) {
        	log.error(e.getMessage(), e);
			retMap.put("RESULT_CODE", "0");
			// As in modifyNotice, the failure response carries the exception object under
			// RESULT_MSG, next to RESULT_CODE "0".
			retMap.put("RESULT_MSG", e);
			return retMap;
		}
	}
}
