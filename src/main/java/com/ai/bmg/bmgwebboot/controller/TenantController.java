/*
 * Exposes tenant administration over HTTP under /bmgWebBoot/tenantController: tenants and their
 * catalog lists, tenant-ability links and their biz identifiers, tenant characteristic specs and
 * values, tenant environments, custom packages, app signatures, subscription applications and
 * approvals, and user collections. Each handler reads query or path parameters, or a raw JSON body
 * parsed with org.json through JSONUtil; nested arrays or objects are re-parsed with net.sf.json
 * or fastjson. The handler then calls ITenantSV, or one of the two query services, and returns the
 * result, sometimes re-serialised to a JSON string with Jackson first. Handlers share only the
 * three injected services and the logger and keep no per-request state, so they can be called in
 * any order. Inside each try block an exception is logged and replaced by a fallback value such as
 * an empty list, null, "0", "-1", an error map or the text built by ReturnExceptionMsgUtil.
 */
package com.ai.bmg.bmgwebboot.controller;

import com.ai.abc.util.ReturnExceptionMsgUtil;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.bmgwebboot.service.interfaces.ITenantSV;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.bmgwebboot.utils.JSONUtil;
import com.ai.bmg.bmgwebboot.utils.ObjectUtil;
import com.ai.bmg.common.bean.RetBean;
import com.ai.bmg.extension.scanner.bean.ExtensionImplBean;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.model.TenantCustImplPkg;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.lang.ObjectUtils;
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
 *
 * 租户模块
 *
 */
@CrossOrigin(origins = "*", allowedHeaders = "*")
@RestController("tenant")
@RequestMapping("/bmgWebBoot/tenantController")
public class TenantController {

    /**
     * Shared by the catch blocks, which log the exception message together with its stack trace
     * before producing the handler's fallback value.
     */
    private static final Logger log = LoggerFactory.getLogger(TenantController.class);

    /**
     * Main service facade. Most handlers only unpack parameters here and hand them to it;
     * persistence and business rules live behind this interface.
     */
    @Autowired
    private ITenantSV tenantSV;
    /**
     * Used only by findByTenantAbilityId, which looks up a tenant-ability link directly instead of
     * going through tenantSV.
     */
    @Autowired
    private TenantAbilityQueryService tenantAbilityQueryService;
    /**
     * Used by findBizIdentifiersByTenantAbilityId and findBizIdentifierByCode, which read biz
     * identifiers directly instead of going through tenantSV.
     */
    @Autowired
    private BizIdentifierQueryService bizIdentifierQueryService;

    //查询租户已关联的能力层数据
    @GetMapping(value = "/getRelTenantAbiInfosByTenantId" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getRelTenantAbiInfosByTenantId(@RequestParam Long tenantId  ,String abilityName,String abilityCode, HttpServletResponse response){
        try {
            // tenantId is a required parameter, while abilityName and abilityCode carry no
            // annotation. Spring binds them as optional request parameters, so either may reach
            // the service as null. The status is set to 200 before the call and the catch does not
            // change it, so a failure reaches the client as 200 with an empty list.
            response.setStatus(200);
            return tenantSV.getRelTenantAbiInfosByTenantId(tenantId,abilityName,abilityCode);
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return new ArrayList<Map>();
        }
    }

    //查询租户所有能力下对应的以及关联关系的信息
    @GetMapping(value = "/getAbilityInfosByTenantId" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getAbilityInfosByTenantId(@RequestParam String tenantId ,String abilityName,String abilityCode ,String isDisplayChildAbi, HttpServletResponse response){
        try {
            // Unlike the previous endpoint, tenantId is bound as a String and passed on unparsed.
            // isDisplayChildAbi is likewise forwarded as raw text, for the service to interpret.
            // On any exception the client receives an empty list with status 200.
            response.setStatus(200);
            return tenantSV.getAbilityInfosByTenantId(tenantId,abilityName,abilityCode,isDisplayChildAbi);
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return new ArrayList<Map>();
        }
    }

    //根据租户Id abilityId 查询活动
    @GetMapping(value = "/getTenantActInfos" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getTenantActInfos(@RequestParam Long abilityId ,Long tenantId,String abilityCode,String tenantCode, HttpServletResponse response){
        try {
            // Only abilityId is required. tenantId, abilityCode and tenantCode are optional and
            // arrive as null when omitted, so the service has to cope with partial filters.
            response.setStatus(200);
            return tenantSV.getTenantActInfos(abilityId,tenantId,abilityCode,tenantCode);
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return new ArrayList<Map>();
        }
    }

    //保存档案中的信息
    @PostMapping(value = "/saveTenantProfileInfos" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public String saveTenantProfileInfos(@RequestBody String commandParamJsonString , HttpServletResponse response){
        try {
            // The body is parsed as an org.json object; malformed JSON throws here and the handler
            // answers "0".
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String opId = JSONUtil.getStringFromJSON(jsonObject , "OP_ID");
            String orgId = JSONUtil.getStringFromJSON(jsonObject , "ORG_ID");
            Long tenantId = JSONUtil.getLongFromJSON(jsonObject , "TENANT_ID");
            String tenantCode = JSONUtil.getStringFromJSON(jsonObject , "TENANT_CODE");
            Long abilityId = JSONUtil.getLongFromJSON(jsonObject , "ABILITY_ID");
            String abilityCode = JSONUtil.getStringFromJSON(jsonObject , "ABILITY_CODE");
            // EXT_LIST is fetched as text and parsed again by net.sf.json. toCollection then turns
            // each array element into a Map, so the service receives a plain List of Maps. For
            // example, a one-element array holding a single object becomes a list with one map.
            String extListString = JSONUtil.getStringFromJSON(jsonObject , "EXT_LIST");
            net.sf.json.JSONArray json = net.sf.json.JSONArray.fromObject(extListString);
            List<Map> extList = (List<Map>)net.sf.json.JSONArray.toCollection(json , Map.class);
            // The status is set before the save. Whatever string the service returns is sent back
            // unchanged as the success body.
            response.setStatus(200);
            return tenantSV.saveTenantProfileInfos( opId,  orgId,  tenantId,  tenantCode,  abilityId,  abilityCode,  extList);
        }catch(Exception e){
            log.error(e.getMessage(),e);
            // "0" is the failure marker for this endpoint; the client must tell it apart from the
            // service's own return strings.
            return "0";
        }
    }

    /**
     * 取得租户列表
     * @param tenantCatalogId
     * @return
     */
    @GetMapping(value = "/getTenantInfos" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getTenantInfos(@RequestParam String tenantCatalogId , String tenantName , String tenantCode , HttpServletResponse response){
        try {
            response.setStatus(200);
            // Name and code filters may arrive percent-encoded, so both are decoded as UTF-8; for
            // example "a%20b" becomes "a b", and a '+' also turns into a space. A missing value
            // becomes "", so the service always gets a non-null filter string.
            tenantName=null==tenantName?"":URLDecoder.decode(tenantName,"utf-8");
            tenantCode=null==tenantCode?"":URLDecoder.decode(tenantCode,"utf-8");
            List<com.ai.bmg.tenant.model.Tenant> tenantList = tenantSV.getTenantInfos(tenantCatalogId , tenantName , tenantCode);
            List<Map> mapList = new ArrayList<Map>();
            // A null or empty result skips the loop and an empty list is returned, so the client
            // always receives a JSON array.
            if (tenantList != null && tenantList.size() > 0){
                for (com.ai.bmg.tenant.model.Tenant tenant : tenantList){
                    // Each Tenant entity is flattened into a map with upper-case keys, and those
                    // key names form the response contract the client reads.
                    Map map = new HashMap();
                    map.put("TENANT_ID", tenant.getTenantId());
                    map.put("TENANT_CODE", tenant.getCode());
                    map.put("TENANT_NAME", tenant.getName());
                    map.put("TENANT_DESCRIPTION", tenant.getDescription());
                    map.put("DATA_STATUS", tenant.getDataStatus());
                    // DONE_DATE is sent as text formatted by DateUtil with the pattern "yyyy-MM-dd
                    // HH:mm:ss", not as the raw date object.
                    map.put("DONE_DATE", DateUtil.parseDate2String(tenant.getDoneDate(),"yyyy-MM-dd HH:mm:ss"));
                    map.put("OP_ID", tenant.getOpId());
                    // The org id is stored under the key ORD_ID, so any client reading this list
                    // depends on that exact spelling.
                    map.put("ORD_ID", tenant.getOrgId());
                    // The characteristic list is put into the map as the entity returns it and is
                    // serialised along with the rest of the map.
                    map.put("tenantCharList", tenant.getTenantCharList());
                    mapList.add(map);
                }
            }
            return mapList;
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return new ArrayList<Map>();
        }
    }
    /**
     * 根据租户code查询租户信息
     *
     * @param code
     * @return
     */
    @GetMapping(value = "/findByCode/{code}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public com.ai.bmg.tenant.model.Tenant findByCode(@PathVariable("code") String code, HttpServletResponse response) {
        try {
            response.setStatus(200);
            // code comes from the last path segment. On failure null is returned in place of a
            // Tenant, with status 200 already set.
            return tenantSV.findByCode(code);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return null;
        }
    }
    /**
     * 租户定制属性规格新增与修改
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/saveTenantCharSpec", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String saveTenantCharSpec(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // Builds and edits a tenant characteristic spec from one JSON body; operation is
            // forwarded as text for the service to act on.
            JSONObject jsonObject = new JSONObject(commandParamJsonString);

            String tenantCharSpecCode = JSONUtil.getStringFromJSON(jsonObject,"tenantCharSpecCode");
            String name =JSONUtil.getStringFromJSON(jsonObject,"name");
            String type = JSONUtil.getStringFromJSON(jsonObject,"type");
            String opId =JSONUtil.getStringFromJSON(jsonObject,"opId");
            // specId is read as a Long, while the other spec fields are read as strings.
            Long specId =JSONUtil.getLongFromJSON(jsonObject,"specId");
            String operation =JSONUtil.getStringFromJSON(jsonObject,"operation");

            // valueList stays null when the body has no valueList key. The service can therefore
            // tell "no values sent" apart from an empty array, which yields an empty list.
            List<Map> valueList =null;
            if(jsonObject.has("valueList")){
                String value =JSONUtil.getStringFromJSON(jsonObject,"valueList");
                // The value list is re-parsed with net.sf.json and each element is converted to a
                // Map, the same way EXT_LIST is handled in saveTenantProfileInfos.
                net.sf.json.JSONArray json = net.sf.json.JSONArray.fromObject(value);
                valueList = (List<Map>)net.sf.json.JSONArray.toCollection(json , Map.class);
            }
            response.setStatus(200);
            // The argument order differs from the extraction order: opId is passed before type,
            // and specId comes after operation.
            Map rsp=tenantSV.saveTenantCharSpec(tenantCharSpecCode,name,opId,type,operation,specId,valueList);
            String resString = "success";
            // A result of "1" means the service returns a message to show. ObjectUtils.toString
            // turns a null into "", so a missing result falls through to "success". For example,
            // {result:"1", msg:"code exists"} returns "code exists", while {result:"0"} returns
            // "success".
            if("1".equals(ObjectUtils.toString(rsp.get("result")))) {
                resString=ObjectUtils.toString(rsp.get("msg"));
            }
            response.setStatus(200);
            return resString;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            // Unlike the read endpoints, a failure here switches the status to 500 and returns a
            // null body.
            response.setStatus(500);
            return null;
        }
    }
    /**
     * 租户定制属性查询
     * @param start
     * @param end
     * @param codeOrName
     * @param type
     * @param codeOrNameOfValue
     * @return
     */
    @GetMapping(value = "/getTenantCharSpecWithValue", produces = "application/json;charset=utf-8")
    @ResponseBody
    public RetBean getTenantCharSpecWithValue(@RequestParam Integer start,
                                                                 @RequestParam Integer end,
                                                                 @RequestParam String codeOrName,
                                                                 @RequestParam String type,
                                                                 @RequestParam String codeOrNameOfValue, HttpServletResponse response) {
        try {
            response.setStatus(200);
            // All five parameters are required. The three filters are passed first and the paging
            // bounds start and end last, which is a different order from the signature. null is
            // returned on failure.
            return tenantSV.getTenantCharSpecWithValue(codeOrName,type,codeOrNameOfValue,start,end);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return null;
        }
    }
    /**
     * 删除租户定制属性规格
     * @param tenantCharSpecId
     * @return
     */
    @DeleteMapping(value = "/delTenantCharSpecById/{tenantCharSpecId}", produces = "text/html;charset=utf-8")
    @ResponseBody
    public String delTenantCharSpecById(@PathVariable Long tenantCharSpecId,HttpServletResponse response){
        try {
            String msg = tenantSV.delTenantCharSpecById(tenantCharSpecId);
            // Only the exact string "ok" maps to status 200. Any other message, including null,
            // sets 500 but is still returned as the body, so the client can show why the delete
            // was refused.
            if("ok".equals(msg)){
                response.setStatus(200);
            }else{
                response.setStatus(500);
            }
            return msg;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            // On an exception, the response and the exception go to ReturnExceptionMsgUtil, and
            // the string it returns becomes the body.
            return ReturnExceptionMsgUtil.getExceptionMsg(response,e);
        }
    }
    /**
     * 删除租户定制属性值规格
     * @param tenantCharSpecId
     * @param tenantCharSpecValueId
     * @return
     */
    @DeleteMapping(value = "/delTenantCharSpecValueById/{tenantCharSpecId}/{tenantCharSpecValueId}", produces = "text/html;charset=utf-8")
    @ResponseBody
    public String delTenantCharSpecValueById(@PathVariable Long tenantCharSpecId, @PathVariable Long tenantCharSpecValueId,HttpServletResponse response) {
        try {
            // Both ids come from the path. The value spec is deleted within its parent
            // characteristic spec, using the same "ok" convention as delTenantCharSpecById.
            String msg = tenantSV.delTenantCharSpecValueById(tenantCharSpecId,tenantCharSpecValueId);
            if("ok".equals(msg)){
                response.setStatus(200);
            }else{
                response.setStatus(500);
            }
            return msg;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response,e);
        }
    }

    /**
     * 租户定制属性规格修改
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/modTenantCharSpec", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String modTenantCharSpec(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);

            String code = JSONUtil.getStringFromJSON(jsonObject,"code");
            String name =JSONUtil.getStringFromJSON(jsonObject,"name");
            String type = JSONUtil.getStringFromJSON(jsonObject,"type");
            // The spec being modified is identified by tenantCharSpecId. code, name and type are
            // the new values.
            Long tenantCharSpecId =JSONUtil.getLongFromJSON(jsonObject,"tenantCharSpecId");
            
            response.setStatus(200);
            // Status 200 is set before the call. An exception replaces it with 500 and a null
            // body.
            return tenantSV.modTenantCharSpec(tenantCharSpecId,code,name,type);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            response.setStatus(500);
            return null;
        }
    }

    /**
     * 租户定制属性值修改
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/modTenantCharSpecValue", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String modTenantCharSpecValue(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);

            String code = JSONUtil.getStringFromJSON(jsonObject,"code");
            String name =JSONUtil.getStringFromJSON(jsonObject,"name");
            // Two ids are needed: the parent spec and the value spec to change. Only code and name
            // can be modified here.
            Long tenantCharSpecId =JSONUtil.getLongFromJSON(jsonObject,"tenantCharSpecId");
            Long tenantCharValueSpecId =JSONUtil.getLongFromJSON(jsonObject,"tenantCharValueSpecId");
            response.setStatus(200);
            // The service's string is returned as is. A failure sets 500 and returns null, the
            // same way modTenantCharSpec does.
            return tenantSV.modTenantCharSpecValue(tenantCharSpecId,tenantCharValueSpecId,code,name);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            response.setStatus(500);
            return null;
        }
    }
    

    /**
     * 租户管理 - 租户新增/租户删除
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/operateTenantInfos", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String operateTenantInfos(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String opId = JSONUtil.getStringFromJSON(jsonObject , "OP_ID");
            String tenantCode = JSONUtil.getStringFromJSON(jsonObject , "TENANT_CODE");
            String orgId = JSONUtil.getStringFromJSON(jsonObject , "ORG_ID");
            // tenantId defaults to 0 and is parsed only when TENANT_ID is present and non-empty. A
            // create request can therefore omit it, while a delete supplies the existing id; for
            // example, "" stays 0 and "57" becomes 57.
            Long tenantId =0L;
            if(StringUtils.isNotEmpty(JSONUtil.getStringFromJSON(jsonObject , "TENANT_ID"))){
                tenantId = JSONUtil.getLongFromJSON(jsonObject , "TENANT_ID");
            }
            // OPER_TYPE tells the service which operation to perform; the controller does not
            // branch on it.
            String operType = JSONUtil.getStringFromJSON(jsonObject , "OPER_TYPE");

            String tenantName = JSONUtil.getStringFromJSON(jsonObject , "TENANT_NAME");
            // CATALOG_ID is read as a Long unconditionally, unlike TENANT_ID, which is guarded.
            Long catalogId = JSONUtil.getLongFromJSON(jsonObject , "CATALOG_ID");
            String tenantDescription = JSONUtil.getStringFromJSON(jsonObject , "TENANT_DESCRIPTION");

            // charList starts out as an empty list rather than null, so the service always
            // receives a list even when CHAR_LIST is absent.
            List<Map> charList = new ArrayList<Map>();
            if(jsonObject.has("CHAR_LIST")){
                String value = JSONUtil.getStringFromJSON(jsonObject , "CHAR_LIST");
                net.sf.json.JSONArray jsonArray = net.sf.json.JSONArray.fromObject(value);

                for (Object object : jsonArray) {
                    // Each net.sf.json element goes through a fastjson round trip: it is
                    // serialised to text and parsed back as a Map. The service therefore sees
                    // plain fastjson maps instead of net.sf.json objects.
                    Map map1 = (Map) com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.toJSONString(object), Map.class);
                    charList.add(map1);
                }
            }
            // The service is called before the status is set, so status 200 is written only after
            // it returns normally.
            String ret = tenantSV.operateTenantInfos(opId,tenantCode,orgId,tenantId,operType,tenantName,catalogId,tenantDescription,charList);
            response.setStatus(200);
            return ret;

        } catch (Exception e) {
            log.error(e.getMessage(),e);
            // On failure the exception message itself becomes the body, and the status is left as
            // it was.
            return e.getMessage();
        }
    }

    @GetMapping(value = "/getTenantAbilityList", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getTenantAbilityList(@RequestParam Long tenantId,@RequestParam String search,HttpServletResponse response){
        try {
            // search is required and percent-decoded as UTF-8. An invalid escape throws, and the
            // handler answers null.
            search = URLDecoder.decode(search , "utf-8");
            response.setStatus(200);
            return tenantSV.getTenantAbilityList(tenantId,search);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return null;
        }
    }

    @GetMapping(value = "/getTenantCustPackageList" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<TenantCustImplPkg> getTenantCustPackageList(@RequestParam String search , HttpServletResponse response){
        try {
            // The search text is decoded before the package list is fetched. On failure an empty
            // list is returned instead of null.
            search = URLDecoder.decode(search , "utf-8");
            response.setStatus(200);
            return tenantSV.getTenantCustPackageList(search);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return new ArrayList<TenantCustImplPkg>();
        }
    }

    @GetMapping(value = "/getTenantCustPackageLog" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getTenantCustPackageLog(@RequestParam String tenantPackageId , HttpServletResponse response){
        try{
            response.setStatus(200);
            // The package id arrives as text and is converted with Long.valueOf. For example, "12"
            // becomes 12L, while "abc" throws NumberFormatException and yields an empty list.
            return tenantSV.getTenantCustPackageLog(Long.valueOf(tenantPackageId));
        }catch(Exception e){
            log.error(e.getMessage() , e);
            return new ArrayList<Map>();
        }
    }

    /**
     * 删除租户定制包
     */
    @DeleteMapping(value="/deleteTenantCustPackage/{tenantPackageId}",produces="application/json;charset=utf-8")
    @ResponseBody
    public Boolean deleteTenantCustPackage(@PathVariable Long tenantPackageId,HttpServletResponse response){
        try{
            tenantSV.deleteTenantCustPackage(tenantPackageId);
            // Status 200 is set only after the delete returns. true means the service did not
            // throw; false means the exception was logged.
            response.setStatus(200);
            return true;
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return false;
        }
    }

    @GetMapping(value = "/getTenantEnvList" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getTenantEnvList(@RequestParam String search , HttpServletResponse response){
        try {
            // Same decode-then-query pattern as getTenantCustPackageList; an empty list is
            // returned on failure.
            search = URLDecoder.decode(search , "utf-8");
            response.setStatus(200);
            return tenantSV.getTenantEnvList(search);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return new ArrayList<Map>();
        }
    }

    @PostMapping(value = "/operateTenantEnv" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public String operateTenantEnv(@RequestBody String commandParamJsonString , HttpServletResponse response){
        try {
        	 JSONObject jsonObject = new JSONObject(commandParamJsonString);
        	 String opId = JSONUtil.getStringFromJSON(jsonObject , "opId");
        	 String operType = JSONUtil.getStringFromJSON(jsonObject , "operType");
        	 // tenantEnvInfo is a nested JSON document carried as text and parsed by fastjson into
        	 // a Map.
        	 String tenantEnvInfo = JSONUtil.getStringFromJSON(jsonObject , "tenantEnvInfo");
        
        	 Map tenantEnvMap = (Map) JSON.parse(tenantEnvInfo);
        	
        	 // Each of code, name, desc, tenantId and tenantEnvId must be present in
        	 // tenantEnvInfo. Calling toString on a missing key throws NullPointerException, and
        	 // the handler falls into the catch.
        	 String tenantEnvCode = tenantEnvMap.get("code").toString();
        	 String tenantEnvName = tenantEnvMap.get("name").toString();
        	 String tenantEnvDesc = tenantEnvMap.get("desc").toString();
        	 String tenantIdStr = tenantEnvMap.get("tenantId").toString();
        	 // An empty tenantId maps to 0; for example, "" becomes 0 and "15" becomes 15. The int
        	 // literal is widened and boxed into the Long.
        	 Long tenantId = StringUtils.isNotEmpty(tenantIdStr)?Long.valueOf(tenantIdStr):0;
        	 String tenantEnvIdStr = tenantEnvMap.get("tenantEnvId").toString();
        	 // tenantEnvId follows the same rule, so a value of 0 can stand for an environment
        	 // that has no id yet.
        	 Long tenantEnvId = StringUtils.isNotEmpty(tenantEnvIdStr)?Long.valueOf(tenantEnvIdStr):0;
        	// envItemList is cast without checking. fastjson gives back a JSONArray, which is a
        	// List whose object elements are also Maps. A missing key yields null.
        	List<Map> envItemListMap = (List<Map>) tenantEnvMap.get("envItemList");
        	ObjectMapper objectMapper = new ObjectMapper();
        	Map retMap = tenantSV.operateTenantEnv(opId,operType,tenantEnvId,tenantId,tenantEnvCode,tenantEnvName,tenantEnvDesc,envItemListMap);
            // Jackson serialises the service's map into a JSON string, so the body is already JSON
            // text.
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(200);
            return jsonStrRet;
        }catch (Exception e){
            log.error(e.getMessage() , e);
            // Failures go to ReturnExceptionMsgUtil, which gets the response as well and supplies
            // the body string.
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }



    /**
     * 查询租户定制属性公共属性
     * @param tenantId
     * @return
     */
    @GetMapping(value = "/getTenantCharList/{tenantId}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public RetBean getTenantCharList(@PathVariable("tenantId") Long tenantId, HttpServletResponse response){
        // A RetBean with no data and a count of 0 is prepared first. A failing service call then
        // still returns an empty page instead of null.
        RetBean retBean = new RetBean();
        retBean.setDataList(null);
        retBean.setTotalCount(0);
        try {
            // On success the prepared bean is replaced entirely by the one the service returns.
            retBean = tenantSV.getTenantCharList(tenantId);
            response.setStatus(200);
            return retBean;

        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return retBean;
        }
    }

    /**
     * 保存租户下的能力信息
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/saveTenantAbility", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String saveTenantAbility(@RequestBody String commandParamJsonString, HttpServletResponse response){
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);

            Long tenantId = JSONUtil.getLongFromJSON(jsonObject , "TENANT_ID");
            String tenantCode = JSONUtil.getStringFromJSON(jsonObject , "TENANT_CODE");
            Long abilityId = JSONUtil.getLongFromJSON(jsonObject , "ABILITY_ID");
            // DMN_XML carries the decision table as XML text, which is passed through unchanged.
            String dmnXml = JSONUtil.getStringFromJSON(jsonObject , "DMN_XML");

            // BIZ_LIST is extracted as a list by JSONUtil, and the elements are treated as Maps.
            List<Map> bizCodeList = JSONUtil.getListFromJSON(jsonObject, "BIZ_LIST");

            tenantSV.saveTenantAbility(tenantId ,tenantCode ,abilityId , bizCodeList,dmnXml);
            // The reply echoes tenantId as text, for example 42 becomes "42", while "-1" marks
            // failure.
            return  tenantId+"";
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return "-1";
        }
    }

    /**
     * 保存租户结果表
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/saveTenantAbilityBmnTable", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String saveTenantAbilityBmnTable(@RequestBody String commandParamJsonString, HttpServletResponse response){
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);

            Long tenantId = JSONUtil.getLongFromJSON(jsonObject , "TENANT_ID");
            Long abilityId = JSONUtil.getLongFromJSON(jsonObject , "ABILITY_ID");
            Long tenantAbilityId = JSONUtil.getLongFromJSON(jsonObject , "TENANT_ABILITY_ID");
            // The DMN_TABLE key supplies the value passed as the dmnXml parameter.
            String dmnXml = JSONUtil.getStringFromJSON(jsonObject , "DMN_TABLE");
            List<Map> bizCodeList = JSONUtil.getListFromJSON(jsonObject, "BIZ_LIST");

            // The service's string is returned directly; "-1" is returned if parsing or saving
            // throws.
            return tenantSV.saveTenantAbilityBmnTable(tenantId ,abilityId ,tenantAbilityId , dmnXml ,bizCodeList);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return "-1";
        }
    }

    /**
     * 删除租户下的能力，包括其生效配置
     * @param tenantId
     * @param abilityId
     * @return
     */
    @PostMapping(value = "/deleteTenantAbility/{tenantId}/{abilityId}", produces = "text/html;charset=utf-8")
    @ResponseBody
    public String deleteTenantAbility(@PathVariable("tenantId") Long tenantId,
                                   @PathVariable("abilityId") Long abilityId, HttpServletResponse response){
        try {
            // The response is declared text/html, yet the body is the Jackson serialisation of the
            // service's result map.
            ObjectMapper objectMapper = new ObjectMapper();
            Map retMap = tenantSV.deleteTenantAbility(tenantId, abilityId);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(200);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            // "-1" replaces the JSON map on failure, so clients have to check for it before
            // parsing.
            return "-1";
        }
    }
    /**
     * 通过租户ID和能力ID查询业务
     * @param tenantId
     * @param abilityId
     * @param response
     * @return
     */
    @GetMapping(value = "/getTenantAbilityUsedService/{tenantId}/{abilityId}/{bizId}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map>  getTenantAbilityUsedService(@PathVariable("tenantId") Long tenantId,
                                @PathVariable("abilityId") Long abilityId,
                                @PathVariable("bizId") Long bizId,HttpServletResponse response){
        try {
            response.setStatus(200);
            // tenantId, abilityId and bizId all come from the path and are all required, since
            // each is its own path segment.
            return tenantSV.getTenantAbilityUsedService(tenantId,abilityId,bizId);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return null;
        }
    }
    /**
     * 能力配置，保存能力业务生效配置
     *
     * @return
     */
    @PostMapping(value = "/saveTenantAbilityBiz", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String saveTenantAbilityBiz(@RequestBody String commandParamJsonString, HttpServletResponse response){
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            Long tenantId = JSONUtil.getLongFromJSON(jsonObject , "TENANT_ID");
            Long abilityId = JSONUtil.getLongFromJSON(jsonObject , "ABILITY_ID");
            String tenantCode = JSONUtil.getStringFromJSON(jsonObject , "TENANT_CODE");
            String abilityCode = JSONUtil.getStringFromJSON(jsonObject , "ABILITY_CODE");
            Long bizId = JSONUtil.getLongFromJSON(jsonObject , "BIZ_ID");
            String bizCode = JSONUtil.getStringFromJSON(jsonObject , "BIZ_CODE");

            // activeList starts empty and is filled only when ACTIVE_LIST is present.
            List<Map> activeList = new ArrayList<Map>();
            if(jsonObject.has("ACTIVE_LIST")){
                String value = JSONUtil.getStringFromJSON(jsonObject , "ACTIVE_LIST");
                net.sf.json.JSONArray jsonArray = net.sf.json.JSONArray.fromObject(value);

                for (Object object : jsonArray) {
                    // Elements go through the same fastjson round trip as in operateTenantInfos,
                    // becoming plain maps.
                    Map map1 = (Map) com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.toJSONString(object), Map.class);
                    activeList.add(map1);
                }
            }
            // The status is never set here. The service's string is returned, or "-1" after an
            // exception.
            return tenantSV.saveTenantAbilityBiz(tenantId, abilityId, tenantCode, abilityCode, bizId, bizCode, activeList);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return "-1";
        }
    }

    /**
     * 校验租户下能力的元素编码个数以及是否重复
     */
    @PostMapping(value = "/validateTenantAbilityBizCodes", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String validateTenantAbilityBizCodes(@RequestBody String commandParamJsonString, HttpServletResponse response){
        JSONObject jsonObject = new JSONObject(commandParamJsonString);
        Long tenantAbilityId = JSONUtil.getLongFromJSON(jsonObject, "TENANT_ABILITY_ID");
        // BIZ_CODE_LIST is read as a list of strings. The service checks how many codes there are
        // and whether any repeat, within the given tenant-ability link.
        List<String> bizCodeList = JSONUtil.getListFromJSON(jsonObject, "BIZ_CODE_LIST");

        try {
            // The service's verdict string is returned as is; "-1" signals that validation itself
            // threw.
            return tenantSV.validateTenantAbilityBizCodes(tenantAbilityId,bizCodeList);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return "-1";
        }
    }

    /**
     * 根据租户id和能力id查询配置的能力
     * @param tenantId
     * @param abilityId
     * @return
     */
    @GetMapping(value = "/findByTenantIdAndAbilityId/{tenantId}/{abilityId}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public TenantAbility findByTenantIdAndAbilityId(@PathVariable("tenantId") Long tenantId, @PathVariable("abilityId") Long abilityId, HttpServletResponse response) {
        try {
            response.setStatus(200);
            // The tenant-ability link is looked up by its pair of ids; null is returned on
            // failure.
            return tenantSV.findByTenantIdAndAbilityId(tenantId,abilityId);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return null;
        }
    }

    /**
     * 根据TenantAbilityId查询配置的能力
     * @param tenantAbilityId
     * @return
     */
    @GetMapping(value = "/findByTenantAbilityId/{tenantAbilityId}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public TenantAbility findByTenantAbilityId(@PathVariable("tenantAbilityId") Long tenantAbilityId, HttpServletResponse response) {
        try {
            response.setStatus(200);
            // The link is looked up directly through the query service by its own id, without
            // going through tenantSV.
            return tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return null;
        }
    }

    /**
     * 租户关联能力下的配置的所有的业务（包括生效配置）
     */
    @GetMapping(value = "/getTenantAbilityBizList", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getTenantAbilityBizList(@RequestParam Long tenantAbilityId, @RequestParam String search, HttpServletResponse response){
        try {
            // The search text is decoded as UTF-8, then the businesses under the tenant-ability
            // link are listed; null is returned on failure.
            search=URLDecoder.decode(search,"utf-8");
            response.setStatus(200);
            return tenantSV.getTenantAbilityBizList(tenantAbilityId,search);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return null;
        }
    }


    /**
     * 根据租户能力关联ID查询对应的业务
     * @param tenantAbilityId
     * @return
     */
    @GetMapping(value = "/findBizIdentifiersByTenantAbilityId/{tenantAbilityId}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<BizIdentifier> findBizIdentifiersByTenantAbilityId(@PathVariable Long tenantAbilityId,
                                      HttpServletResponse response)  {
        try {
            response.setStatus(200);
            // Biz identifiers are read straight from the query service.
            return bizIdentifierQueryService.findByTenantAbilityId(tenantAbilityId);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return null;
        }
    }

    /**
     * 能力配置 - 编辑业务
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/updateBizIdentifier" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public String updateBizIdentifier(@RequestBody String commandParamJsonString,HttpServletResponse response){
        try{
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            // Only name and description are updated; the identifier is located by
            // BIZ_IDENTIFIER_ID.
            Long bizId = JSONUtil.getLongFromJSON(jsonObject , "BIZ_IDENTIFIER_ID");
            String name = JSONUtil.getStringFromJSON(jsonObject , "NAME");
            String desc = JSONUtil.getStringFromJSON(jsonObject , "DESCRIPTION");

            // The service's result string is returned, or "-1" on failure.
            return tenantSV.updateBizIdentifier(bizId , name , desc);
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return "-1";
        }
    }

    /**
     * 获取最大的业务编码
     * @param commandParamJsonString
     * @param response
     * @return
     */
    @PostMapping(value = "/getAutoBizCodeMax", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String getAutoBizCodeMax(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);

            String tenantAbilityIdStr = JSONUtil.getStringFromJSON(jsonObject, "tenantAbilityId");
            // A missing or empty tenantAbilityId becomes 0 before the lookup; for example, ""
            // becomes 0 and "8" becomes 8.
            Long tenantAbilityId = StringUtils.isNotEmpty(tenantAbilityIdStr)?Long.valueOf(tenantAbilityIdStr):0;

            ObjectMapper objectMapper = new ObjectMapper();
            // The service works out the largest biz code, and its map is returned as a Jackson
            // JSON string.
            Map retMap = tenantSV.getAutoBizCodeMax(tenantAbilityId);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(200);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 能力关联业务-创建/修改业务，关联租户能力的删除
     *
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/operateBizIdentifier", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String operateBizIdentifier(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String opId = JSONUtil.getStringFromJSON(jsonObject, "opId");
            String operType = JSONUtil.getStringFromJSON(jsonObject, "operType");
            String bizInfo = JSONUtil.getStringFromJSON(jsonObject, "bizInfo");

            Map bizInfoMap =(Map) JSON.parse(bizInfo);

            // bizCode is optional and stays null when the key is absent. bizName, bizId and
            // tenantAbilityId are required, since calling toString on a missing one throws.
            String bizCode = null;
            if(bizInfoMap.containsKey("bizCode")){
                bizCode = bizInfoMap.get("bizCode").toString();
            }
            String bizName = bizInfoMap.get("bizName").toString();
            String bizIdStr = bizInfoMap.get("bizId").toString();
            // An empty bizId becomes 0; for example, "" becomes 0 and "31" becomes 31. Together
            // with operType, this lets the same endpoint create or modify a biz identifier.
            Long bizId = StringUtils.isNotEmpty(bizIdStr)?Long.valueOf(bizIdStr):0;
            String tenantAbilityIdStr = bizInfoMap.get("tenantAbilityId").toString();
            // tenantAbilityId follows the same empty-to-zero rule.
            Long tenantAbilityId = StringUtils.isNotEmpty(tenantAbilityIdStr)?Long.valueOf(tenantAbilityIdStr):0;

            ObjectMapper objectMapper = new ObjectMapper();
            Map retMap = tenantSV.operateBizIdentifier(opId, operType, tenantAbilityId, bizId, bizName, bizCode);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(200);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 租户管理-租户关联能力列表-新增租户关联能力 查询可关联的能力
     * @param tenantId
     * @param response
     * @return
     */
    @GetMapping(value = "/getTenantUnusedAbilityList", produces = "application/json;charset=utf-8")
    @ResponseBody
    public RetBean  getTenantUnusedAbilityList(@RequestParam Long tenantId, @RequestParam Integer start,
                                               @RequestParam String search, @RequestParam Integer end, HttpServletResponse response){
        // The empty RetBean is the fallback page returned if decoding or the query throws.
        RetBean retBean = new RetBean();
        retBean.setDataList(null);
        retBean.setTotalCount(0);
        try {
            search=URLDecoder.decode(search,"utf-8");
            response.setStatus(200);
            // Paging bounds are passed after the decoded search text, in a different order from
            // the request parameters.
            return tenantSV.getTenantUnusedAbilityList(tenantId,search,start,end);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return retBean;
        }
    }

    /**
     * 能力配置-查询单个业务识别信息
     */
    @GetMapping(value = "/findBizIdentifierInfo", produces = "application/json;charset=utf-8")
    @ResponseBody
    public BizIdentifier findBizIdentifierInfo(@RequestParam Long identifierId, HttpServletResponse response){
        try{
            response.setStatus(200);
            // Loads a single biz identifier by id through tenantSV; null is returned on failure.
            return tenantSV.findSingleBizIdentifierInfo(identifierId);
        }catch (Exception e){
            log.error(e.getMessage(),e);
            return null;
        }
    }

    /**
     * 根据业务编码查询业务识别
     */
    @GetMapping(value = "/findBizIdentifierByCode", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<BizIdentifier> findBizIdentifierByCode(@RequestParam String code,HttpServletResponse response){
        try{
            response.setStatus(200);
            // A code can match several identifiers, hence the list; null is returned on failure.
            return bizIdentifierQueryService.findByCode(code);
        }catch (Exception e){
            log.error(e.getMessage(),e);
            return null;
        }
    }
    /**
     * 根据业务id查询插件包信息
     */
    @GetMapping(value = "/getBizScaffoldMap/{bizId}", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map getBizScaffoldMap(@PathVariable("bizId") Long bizId, HttpServletResponse response){
        try{
            response.setStatus(200);
            // Returns whatever map the service builds for the biz id, or null on failure.
            return tenantSV.getBizScaffoldMap(bizId);
        }catch (Exception e){
            log.error(e.getMessage(),e);
            return null;
        }
    }


    /**
     * 能力配置,上传租户插件判断状态 
     */
    @GetMapping(value = "/uploadTenantCustomJarJudge" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public BizIdentifier uploadTenantCustomJarJudge(@RequestParam Long abilityId, Long bizId, HttpServletResponse response){
        try{
            response.setStatus(200);
            // abilityId is required, while bizId has no annotation and may be null.
            return tenantSV.uploadTenantCustomJarJudge(abilityId ,bizId);
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return null;
        }
    }

    /**
     * 能力配置 - 上传 - 业务 - 发布 - 租户插件
     * @param commandParamJsonString
     * @return
     */
    @PostMapping(value = "/uploadTenantCustomJar" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public String uploadTenantCustomJar(@RequestBody String commandParamJsonString , HttpServletResponse response){
        try{
            JSONObject jsonObject = new JSONObject(commandParamJsonString);

            // LIST must be a JSON array, or getJSONArray throws. It is turned back into text so
            // that ObjectUtil can map each element to an ExtensionImplBean.
            String listStr = jsonObject.getJSONArray("LIST").toString();
            // getLong throws when TENANT_ID is missing or not numeric, which ends in the "-1"
            // reply.
            Long tenantId = jsonObject.getLong("TENANT_ID");
            List<ExtensionImplBean> extImplBeanList = ObjectUtil.getCollection(listStr , ExtensionImplBean.class);

            response.setStatus(200);
            // The scanned extension implementations are saved for the tenant, and the service's
            // string becomes the body.
            return tenantSV.saveScanToExtensionImpl(tenantId , extImplBeanList);
        }catch(Exception e){
            log.error(e.getMessage() , e);
            return "-1";
        }
    }

    /**
     * 根据传递过来的租户id列表查询租户
     */
    @GetMapping(value = "/findTenantByTenantIds" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Tenant> findTenantByTenantIds(@RequestParam String tenantIds , HttpServletResponse response){
        try{
            response.setStatus(200);
            // The ids come as one comma-separated string. For example, "1,2,3" becomes [1, 2, 3],
            // and a trailing comma as in "1,2," is dropped by split. An empty inner element, as in
            // "1,,2", makes parseLong throw, and null is returned.
            String[] ids = tenantIds.split(",");
            List<Long> tenants = new ArrayList<Long>();
            for(int i = 0; i<ids.length; i++){
                tenants.add(Long.parseLong(ids[i]));
            }
            return tenantSV.findTenantByTenantIds(tenants);
        }catch(Exception e){
            log.error(e.getMessage() , e);
            return null;
        }
    }

    /**
     * 解除租户与能力的关联
     */
    @PostMapping(value = "/releareTenantRelAbiInfo/{tenantAbilityId}" , produces = "text/html;charset=utf-8")
    @ResponseBody
    public String releareTenantRelAbiInfo(@PathVariable("tenantAbilityId") Long tenantAbilityId , HttpServletResponse response){
        try{
            response.setStatus(200);
            // The tenant-ability link is removed by its id. The service's string is returned, or
            // "0" on failure.
            return tenantSV.releareTenantRelAbiInfo(tenantAbilityId);
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return "0";
        }
    }

    /**
     * 获取JavaSDK下载链接
     *
     * @param abilityId
     * @return
     */
    @GetMapping(value = "/sdkDownload", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<String> sdkDownload(@RequestParam Long abilityId,HttpServletResponse response) {
        try {
            response.setStatus(200);
            // Returns the SDK download entries for the ability, or an empty list if the lookup
            // throws.
            return tenantSV.sdkDownload(abilityId);

        }catch (Exception e){
            log.error(e.getMessage() , e);
            return new ArrayList<String>();
        }
    }

    /**
     * 查询所有租户
     */
    @GetMapping(value = "/queryForTenant", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> queryForTenant(HttpServletResponse response) {
        try {
            response.setStatus(200);
            // Lists every tenant with no filter, returning an empty list on failure.
            return tenantSV.queryForTenant();
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return new ArrayList<Map>();
        }
    }

    /**
     * 租户订阅信息申请
     */
    @PostMapping(value = "/applyForTenant", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String applyForTenant(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String userId = JSONUtil.getStringFromJSON(jsonObject, "userId");
            String approvalOpId = JSONUtil.getStringFromJSON(jsonObject, "approvalOpId");
            // tenantId stays a string here and is not converted to a Long.
            String tenantId = JSONUtil.getStringFromJSON(jsonObject, "tenantId");
            String desc = JSONUtil.getStringFromJSON(jsonObject, "desc");
            ObjectMapper objectMapper = new ObjectMapper();
            // The application goes to the approver identified by approvalOpId. The service's map
            // is serialised with Jackson.
            Map retMap = tenantSV.applyForTenant(userId , approvalOpId , tenantId , desc);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);

            response.setStatus(200);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 租户场景订阅信息申请
     * @param commandParamJsonString
     * @param response
     * @return
     */
    @PostMapping(value = "/applyForScenario", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String applyForScenario(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String userId = JSONUtil.getStringFromJSON(jsonObject, "userId");
            String approvalOpId = JSONUtil.getStringFromJSON(jsonObject, "approvalOpId");
            String scenarioId = JSONUtil.getStringFromJSON(jsonObject, "scenarioId");
            String desc = JSONUtil.getStringFromJSON(jsonObject, "desc");
            ObjectMapper objectMapper = new ObjectMapper();
            // Same shape as applyForTenant, except that a scenario id replaces the tenant id.
            Map retMap = tenantSV.applyForScenario(userId , approvalOpId , scenarioId , desc);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);

            response.setStatus(200);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }


    /**
     * 业务对象订阅审批信息回写
     * @param commandParamJsonString
     * @param response
     * @return
     */
    @PostMapping(value = "/approveForBizObject", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String approveForBizObject(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String userId = JSONUtil.getStringFromJSON(jsonObject, "userId");
            String isPass = JSONUtil.getStringFromJSON(jsonObject, "isPass");
            // approvalId is read as text and parsed with Long.parseLong, so a non-numeric value
            // throws and ends in the catch.
            Long approvalId = Long.parseLong(JSONUtil.getStringFromJSON(jsonObject, "approvalId"));
            String desc = JSONUtil.getStringFromJSON(jsonObject, "desc");
            Object channelMap =JSONUtil.getObjFromJSON(jsonObject , "channelMap");
            // The cast needs JSONUtil to return an org.json JSONObject for channelMap; anything
            // else throws ClassCastException.
            JSONObject channelMapJ = (JSONObject) channelMap;
            // toMap converts the whole object, nested values included, into plain Java maps and
            // lists before the service sees it.
            Map<String,Object> channels = channelMapJ.toMap();
            
            ObjectMapper objectMapper = new ObjectMapper();
            // isPass is forwarded as text and the service decides its meaning. The result map is
            // then serialised with Jackson.
            Map retMap = tenantSV.approveForBizObject(userId ,isPass ,approvalId ,desc,channels);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);

            response.setStatus(200);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }
    

    /**
     * 获取tenantId对应id和name
     */
    @GetMapping(value = "/getCodeAndNameByIds" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map getCodeAndNameByIds(@RequestParam String tenantIds , HttpServletResponse response) {
        try{
            // The same comma-split parsing as findTenantByTenantIds. A non-numeric element ends in
            // the catch, which returns null.
            String[] ids = tenantIds.split(",");
            List<Long> idList = new ArrayList<Long>();
            for(String id : ids){
            	idList.add(Long.parseLong(id));
            }
            // The status is never set by this handler, and the service's map is returned
            // unchanged.
            Map cfgs = tenantSV.getCodeAndNameByIds(idList);
            return cfgs;
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return null;
        }
    }

    /**
     * 获取所有租户信息
     */
    @GetMapping(value = "/getAllTenantInfos" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map getAllTenantInfos(HttpServletResponse response) {
        try{
            // Returns the service's map of all tenants, or null on failure.
            Map cfgs = tenantSV.getAllTenantInfos();
            return cfgs;
        }catch(Exception e){
            log.error(e.getMessage(),e);
            return null;
        }
    }
    

    /**
     * 租户场景订阅关系申请
     */
    @PostMapping(value = "/applyForTenantSubscribeScenario", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String applyForTenantSubscribeScenario(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String applyOpId = JSONUtil.getStringFromJSON(jsonObject, "applyOpId");
            Long tenantId = JSONUtil.getLongFromJSON(jsonObject, "tenantId");
            // scenarioIds is passed on as the raw string, without splitting or parsing here.
            String scenarioIds = JSONUtil.getStringFromJSON(jsonObject, "scenarioIds");
            String approvalOpId = JSONUtil.getStringFromJSON(jsonObject, "approvalOpId");
            String statue = JSONUtil.getStringFromJSON(jsonObject, "statue");
            String applyDesc = JSONUtil.getStringFromJSON(jsonObject, "applyDesc");

            ObjectMapper objectMapper = new ObjectMapper();
            // The statue field is forwarded as text. The resulting map is serialised to JSON for
            // the reply.
            Map retMap = tenantSV.applyForTenantSubscribeScenario(applyOpId,tenantId,scenarioIds,approvalOpId,statue,applyDesc);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);

            response.setStatus(200);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 对租户接口签名信息进行操作：修改/删除/新增
     */
    @PostMapping(value = "/operateAppSign" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map operateAppSign(@RequestBody String commandParamJsonString , HttpServletResponse response){
        try{
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String tenantCode = JSONUtil.getStringFromJSON(jsonObject , "tenantCode");
            String signType = JSONUtil.getStringFromJSON(jsonObject , "signType");
            String secretKey = JSONUtil.getStringFromJSON(jsonObject , "secretKey");
            String privateKey = JSONUtil.getStringFromJSON(jsonObject , "privateKey");
            String operateType = JSONUtil.getStringFromJSON(jsonObject , "operateType");
            String appKey= JSONUtil.getStringFromJSON(jsonObject , "appKey");
            // id stays 0 for operations other than MOD and DEL, such as adding a signature. It is
            // read from the body only when an existing record must be found.
            Long id = 0L;
            if("MOD".equals(operateType)||"DEL".equals(operateType)){
                id = JSONUtil.getLongFromJSON(jsonObject , "id");
            }

            // The key material from the body is passed to the service unchanged, together with the
            // operation code.
            Map retMap = tenantSV.operateAppSign(tenantCode,id,signType,secretKey,privateKey,operateType,appKey);

            response.setStatus(200);
            return retMap;
        }catch(Exception e){
            log.error(e.getMessage() , e);
            // On failure the handler builds its own map: RESULT_CODE "0" plus the exception
            // message as RESULT_MSG, mirroring the service's result keys.
            Map retMap = new HashMap();
            retMap.put("RESULT_CODE" , "0");
            retMap.put("RESULT_MSG" , e.getMessage());
            return retMap;
        }
    }

    /**
     * 根据签名类型查询租户签名信息
     */
    @GetMapping(value = "/findAppSignList" , produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> findAppSignList(@RequestParam String tenantCode , String signType , HttpServletResponse response){
        try{
            response.setStatus(200);
            // Unlike the other handlers, this uses the one-argument URLDecoder.decode, which
            // relies on the platform default charset. signType is optional and may be null.
            tenantCode = URLDecoder.decode(tenantCode);
            List<Map> appSignList = tenantSV.findAppSignList(tenantCode , signType);
            return appSignList;
        }catch(Exception e){
            log.error(e.getMessage() , e);
            return new ArrayList<Map>();
        }
    }

    /**
     * 收藏
     */
    @PostMapping(value = "/addObjectToCollect", produces = "application/json;charset=utf-8")
    @ResponseBody
    public  String addObjectToCollect(@RequestBody String commandParamJsonString, HttpServletResponse response){
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String userId=JSONUtil.getStringFromJSON(jsonObject,"userId");
            String objectType=JSONUtil.getStringFromJSON(jsonObject,"objectType");
            // objectType and objectId together identify what the user is collecting.
            Long objectId=JSONUtil.getLongFromJSON(jsonObject,"objectId");
            ObjectMapper objectMapper = new ObjectMapper();
            // The service's map is serialised with Jackson; failures go through
            // ReturnExceptionMsgUtil.
            Map retMap = tenantSV.addObjectToCollect(userId, objectType, objectId);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);

            response.setStatus(200);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 取消收藏
     */
    @PostMapping(value = "/cancelCollect", produces = "application/json;charset=utf-8")
    @ResponseBody
    public  String cancelCollect(@RequestBody String commandParamJsonString, HttpServletResponse response){
        try {
            JSONObject jsonObject = new JSONObject(commandParamJsonString);
            String userId=JSONUtil.getStringFromJSON(jsonObject,"userId");
            // The collection entry is removed by its own id, for the given user.
            Long id=JSONUtil.getLongFromJSON(jsonObject,"id");
            ObjectMapper objectMapper = new ObjectMapper();
            Map retMap = tenantSV.cancelCollect(userId, id);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);

            response.setStatus(200);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }

    /**
     * 查看收藏
     */
    @GetMapping(value = "/findCollectionsList", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map  findCollectionsList(@RequestParam Integer startNum, @RequestParam Integer endNum,
                                          @RequestParam  String objectType,@RequestParam String objectCode,@RequestParam String userId, HttpServletResponse response){
        try {
            response.setStatus(200);
            // startNum and endNum page the user's collections, which are filtered by objectType
            // and objectCode.
            return tenantSV.findCollectionsList(userId, objectType, objectCode, startNum, endNum);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            // The fallback mirrors the success shape: TOTAL 0 and an empty DATAS list, plus
            // RESULT_CODE "0" and the error text, so the client's list rendering still works.
            Map retMap = new HashMap();
            retMap.put("TOTAL",0);
            retMap.put("DATAS",new ArrayList<Map>());
            retMap.put("RESULT_CODE" , "0");
            retMap.put("RESULT_MSG" , e.getMessage());
            return retMap;
        }
    }

    /**
     * 查询给定对象中已收藏的对象
     */
    @GetMapping(value = "/findCollectedSetOfGivenObjects", produces = "application/json;charset=utf-8")
    @ResponseBody
    public  Map findCollectedSetOfGivenObjects(@RequestParam String objectType,@RequestParam String objectIds,@RequestParam  String userId, HttpServletResponse response){
        try {
            response.setStatus(200);
            // StringUtils.isEmpty is true for both null and "", so an empty id list returns null
            // before any parsing or service call.
            if (StringUtils.isEmpty(objectIds)) {
                return null;
            }
            // The ids are split on commas and parsed as Longs. For example, "4,9" becomes [4, 9],
            // and a non-numeric element ends in the catch, which returns null.
            String[] ids = objectIds.split(",");
            List<Long> objectIdList = new ArrayList<Long>();
            for(String id : ids){
                objectIdList.add(Long.parseLong(id));
            }
            // The service returns which of the given objects the user has already collected.
            return tenantSV.findCollectedSetOfGivenObjects(userId,objectType,objectIdList);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
            return null;
        }
    }
}
