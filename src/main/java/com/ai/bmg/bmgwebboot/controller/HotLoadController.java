/*
 * Exposes hot-load operations over HTTP under one base path, and every handler hands its work to
 * the injected IHotLoadSV. Each handler reads its input from a JSON body (parsed with fastjson or
 * org.json) or from a query parameter, calls one service method, logs before and after, sets
 * status 200 and returns the service result. Failures are reported in three ways: some handlers
 * return the text from ReturnExceptionMsgUtil, some return null and some return "-1". The
 * controller keeps no state besides the service and the logger, and the shown code needs no call
 * order between endpoints.
 */
package com.ai.bmg.bmgwebboot.controller;

import com.ai.abc.util.ReturnExceptionMsgUtil;
import com.ai.bmg.bmgwebboot.service.interfaces.IHotLoadSV;
import com.ai.bmg.bmgwebboot.utils.JSONUtil;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;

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
 * The bean is registered as "hotLoad", and CrossOrigin accepts any origin and any header, so
 * browser pages served from other hosts can call these endpoints.
 */
@RestController("hotLoad")
@RequestMapping("/bmgWebBoot/hotLoadController")
@CrossOrigin(origins = "*", allowedHeaders = "*")
public class HotLoadController {

    private static final Logger log = org.slf4j.LoggerFactory.getLogger(HotLoadController.class);

    /**
     * Spring injects this service by field, and every handler below calls exactly one of its
     * methods.
     */
    @Autowired
    private IHotLoadSV hotLoadSV;//定义热加载接口


    /**
     * 执行商业能力热加载的操作
     *
     * @param commandParamJsonString 商业实例操作命令参数json串
     * @param response               http请求对应的相应对象
     * @return 执行出现异常时候，返回的是异常信息
     */
    @PostMapping(value = "/hotLoadAbility", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String hotLoadAbility(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        // A malformed body makes parseObject throw, so it lands in the catch block just like a
        // service failure.
        try {
            //将命令参数json串构造成map
            Map<String, Object> map = JSONObject.parseObject(commandParamJsonString, Map.class);
            log.info("HotLoadController.hotLoadAbility--{}准备热加载商业能力，当前入参为" + JSONObject.toJSONString(map));
            //调用热加载接口，执行商业能力的热加载操作
            String ret = hotLoadSV.hotLoad(map);
            log.info("HotLoadController.hotLoadAbility--{}热加载商业能力结束，结果为" + ret);
            // The status is set only after the service returns, so a thrown exception never
            // reaches this line.
            response.setStatus(200);
            // String.valueOf turns a null service result into the literal text "null" rather than
            // an empty body.
            return String.valueOf(ret);
        } catch (Exception e) {
            //日志打印异常
            log.error("HotLoadController.hotLoadAbility--{}热加载商业能力出现异常", e);
            //并展示异常信息
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }


    /**
     * 获取所有已经启动的商业能力运行态实例
     *
     * @param response http请求对应的相应对象
     * @return 商业能力运行态实例信息list
     */
    @GetMapping(value = "/getAllAbilityOpServerList", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getAllAbilityOpServerList(HttpServletResponse response) {
        // On failure the catch block only logs, so control falls through to return null.
        try {
            log.info("HotLoadController.getAllAbilityOpServerList--{}准备获取所有已经启动的商业能力运行态实例...");
            List<Map> ret = hotLoadSV.getAllAbilityOpServerList();
            // The whole result list is serialized to JSON just to build this log line, and that
            // work happens on every call.
            log.info("HotLoadController.getAllAbilityOpServerList--{}获取所有已经启动的商业能力运行态实例结束，获得结果为>>" + JSONObject.toJSONString(ret));
            response.setStatus(200);
            return ret;
        } catch (Exception e) {
            log.error("HotLoadController.getAllAbilityOpServerList--{}获取所有已经启动的商业能力运行态实例出现异常", e);
        }
        // This line is reached only after an exception, so a null body marks a failed lookup.
        return null;
    }


    /**
     * 通过节点实例名，向节点下商业能力运行态下发指令，触发全量服务流装载
     *
     * @param commandParamJsonString 命令参数json格式如下
     *                               {"node":"instanceName"}
     * @param response               http请求对应的相应对象
     * @return 该节点下的商业能力运行态返回给热加载模块的信息
     */
    @PostMapping(value = "/hotLoadNodeAllAbility", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String hotLoadNodeAllAbility(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        //临时使用json对象封装命令的参数
        org.json.JSONObject jsonObject = new org.json.JSONObject(commandParamJsonString);
        //解析命令参数中的实例名
        String node = JSONUtil.getStringFromJSON(jsonObject, "node");
        // The body is parsed with org.json before this try, so a malformed body or a JSON parse
        // error leaves the method to Spring's own error handling. Only exceptions from the service
        // call are turned into "-1" here.
        try {
            log.info("HotLoadController.loadNodeAllClassLoad--{}准备热加载商业能力运行实例节点" + node + "的全量服务流代码...");
            //调用接口，实现全量服务流代码的加载
            String ret = hotLoadSV.loadNodeAllClassLoad(node);
            log.info("HotLoadController.loadNodeAllClassLoad--{}热加载商业能力运行实例节点" + node + "的全量服务流代码结束" + ret);
            response.setStatus(200);
            return ret;
        } catch (Exception e) {
            log.error("HotLoadController.loadNodeAllClassLoad--{}热加载商业能力运行实例节点" + node + "的全量服务流代码出现异常", e);
        }
        // This is reached only from the catch block, and "-1" is the failure marker shared with
        // the other node handlers.
        return "-1";
    }


    /**
     * 获取每个商业能力运行态上需要加载的字节码集合
     *
     * @param response http请求对应的相应对象
     * @return 每个商业能力运行态上已经计算并返回回来的字节码集合
     */
    @GetMapping(value = "/getAllHotLoadClassCode", produces = "application/json;charset=utf-8")
    @ResponseBody
    public Map<String, String> getAllHotLoadClassCode(HttpServletResponse response) {
        try {
            log.info("HotLoadController.getAllHotLoadClassCode--{}准备获取所有待加载的字节码集合...");
            // The raw Map from the service is returned as Map<String, String> without any check,
            // so the value types are whatever the service put in.
            Map ret = hotLoadSV.getAllHotLoadClassCode();
            log.info("HotLoadController.getAllHotLoadClassCode--{}待加载的字节码集合获取完毕，字节码集合为" + JSONObject.toJSONString(ret));
            response.setStatus(200);
            return ret;
        } catch (Exception e) {
            log.error("HotLoadController.getAllHotLoadClassCode--{}获取所有待加载的字节码集合出现异常", e);
        }
        return null;
    }


    /**
     * 根据给定的key，获取单一待加载的字节码
     *
     * @param key      字节码存储的key
     * @param response http请求对应的相应对象
     * @return 单一待加载的字节码内容的java代码块
     */
    @GetMapping(value = "/getHotLoadClassCode", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String getHotLoadClassCode(@RequestParam String key, HttpServletResponse response) {
        try {
            log.info("HotLoadController.getHotLoadClassCode--{}准备获取单一待加载的字节码，字节码key为>" + key + "...");
            // The key is passed through unchanged, and a null result is returned as is.
            String javaBlock = hotLoadSV.getHotLoadClassCode(key);
            log.info("HotLoadController.getHotLoadClassCode--{}单一待加载的字节码获取完毕，java代码块为>" + javaBlock);
            response.setStatus(200);
            return javaBlock;
        } catch (Exception e) {
            log.error("HotLoadController.getHotLoadClassCode--{}单一待加载的字节码获取出现异常", e);
        }
        return null;
    }


    /**
     * 删除某个节点在redis注册表中的商业能力运行态实例信息
     * @param commandParamJsonString 命令参数json串，格式如下 {"node":"instanceName"}
     * @param response 返回服务端输出提示信息到页面上
     * @return  返回值 -1 是失败
     */
    @PostMapping(value = "/deleteAllAbilityOpServerHotLoadInfo", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String deleteAllAbilityOpServerHotLoadInfo(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        // Unlike hotLoadNodeAllAbility, parsing sits inside the try here. A malformed body
        // therefore also yields "-1" instead of escaping the method.
        try {
            //临时使用json对象封装命令的参数
            org.json.JSONObject jsonObject = new org.json.JSONObject(commandParamJsonString);
            //解析命令参数中的实例名
            String node = JSONUtil.getStringFromJSON(jsonObject, "node");
            log.info("HotLoadController.deleteAllAbilityOpServerHotLoadInfo--{}准备删除商业能力运行态实例redis注册数据，删除的节点入参为" + node);
            String ret = hotLoadSV.deleteAllAbilityOpServerHotLoadInfo(node);
            log.info("HotLoadController.deleteAllAbilityOpServerHotLoadInfo--{}删除商业能力运行态实例redis注册数据结束，返回值为" + ret);
            response.setStatus(200);
            return ret;
        } catch (Exception e) {
            log.error("HotLoadController.deleteAllAbilityOpServerHotLoadInfo--{}删除商业能力运行态实例redis注册数据出现异常",e);
            return "-1";
        }
    }

    /**
     * 用于热加载加载模块，注册商业能力运行态实例的一条数据至redis中
     * 参数格式如下
     * {"node":"nodeInstanceName","inkey":"NODE_CLASS_NAME_LIST_INFO_KEY","value":"AAA"}
     * @param response http请求对应的响应对象
     * @return 注册结果，出现异常时为-1
     */
    @PostMapping(value = "/addAbilityOpServerHotLoadInfo", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String addAbilityOpServerHotLoadInfo(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        // The body carries three fields, and each is read by name. For example,
        // {"node":"n1","inkey":"K","value":"AAA"} calls the service with ("n1", "K", "AAA").
        try {
            //临时使用json对象封装命令的参数
            org.json.JSONObject jsonObject = new org.json.JSONObject(commandParamJsonString);
            //解析命令参数中的实例名
            String node = JSONUtil.getStringFromJSON(jsonObject, "node");
            String inkey = JSONUtil.getStringFromJSON(jsonObject, "inkey");
            String value = JSONUtil.getStringFromJSON(jsonObject, "value");
            log.info("HotLoadController.addAbilityOpServerHotLoadInfo--{}商业能力运行态实例准备注册一条数据到redis上，入参为" + JSONObject.toJSONString(jsonObject));
            String ret = hotLoadSV.addAbilityOpServerHotLoadInfo(node, inkey, value);
            log.info("HotLoadController.addAbilityOpServerHotLoadInfo--{}商业能力运行态实例注册一条数据到redis上流程结束，返回值为" + ret);
            response.setStatus(200);
            return ret;
        } catch (Exception e) {
            log.error("HotLoadController.addAbilityOpServerHotLoadInfo--{}商业能力运行态实例注册一条数据到redis上流程出现异常",e);
            return "-1";
        }
    }


    /**
     * The body is parsed into one flat map, and "node" is read from that same map. The whole map,
     * including its "node" entry, is passed on. For example, {"node":"n1","a":"x"} gives node "n1"
     * and a two-entry map.
     */
    @PostMapping(value = "/addAbilityOpServerHotLoadInfoMap", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String addAbilityOpServerHotLoadInfoMap(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // The cast to Map<String, String> is unchecked, so a non-string JSON value such as a
            // number stays its parsed type inside the map.
            Map<String, String> infoMap = JSONObject.parseObject(commandParamJsonString, Map.class);//将json串转化为map
            String node=infoMap.get("node");
            log.info("HotLoadController.addAbilityOpServerHotLoadInfoMap--{}商业能力运行态实例准备批量注册多条数据到redis上，入参为" + JSONObject.toJSONString(infoMap));
            String ret = hotLoadSV.addAbilityOpServerHotLoadInfoMap(node,infoMap);
            log.info("HotLoadController.addAbilityOpServerHotLoadInfoMap--{}商业能力运行态实例准备注册多条数据到redis流程结束，返回值为" + ret);
            response.setStatus(200);
            return ret;
        } catch (Exception e) {
            log.error("HotLoadController.addAbilityOpServerHotLoadInfoMap--{}商业能力运行态实例准备注册多条数据到redis流程出现异常",e);
            return "-1";
        }
    }

    /**
     * Returns the runtime-instance info for one instance name, with no logging around the call.
     */
    @GetMapping(value = "/getAbilityOpServerInfo", produces = "application/json;charset=utf-8")
    @ResponseBody
    public List<Map> getAbilityOpServerInfo(@RequestParam String instanceName,HttpServletResponse response) {
        try {
            // The status is set before the service call, so it stays 200 even when the call throws
            // and null is returned.
            response.setStatus(200);
            return hotLoadSV.getAbilityOpServerInfo(instanceName);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 按类型、实例名和服务流名调用热加载服务，返回结果的json串
     */
    @PostMapping(value = "/hotLoading", produces = "application/json;charset=utf-8")
    @ResponseBody
    public String hotLoading(@RequestBody String commandParamJsonString, HttpServletResponse response) {
        try {
            // fastjson's getString returns null for an absent key, so missing fields reach
            // hotLoading as null instead of failing here.
            JSONObject jsonObject = JSONObject.parseObject(commandParamJsonString);
            String type = jsonObject.getString("type");
            String instanceName=jsonObject.getString("instanceName");
            String processName=jsonObject.getString("processName");
            // A new Jackson mapper is built on each request and serializes the returned map into
            // the JSON response text.
            ObjectMapper objectMapper = new ObjectMapper();
            Map retMap=hotLoadSV.hotLoading(type,instanceName,processName);
            String jsonStrRet = objectMapper.writeValueAsString(retMap);
            response.setStatus(200);
            return jsonStrRet;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // This uses the same error path as hotLoadAbility: the response and the exception go
            // to ReturnExceptionMsgUtil, and its string becomes the body.
            return ReturnExceptionMsgUtil.getExceptionMsg(response, e);
        }
    }
}
