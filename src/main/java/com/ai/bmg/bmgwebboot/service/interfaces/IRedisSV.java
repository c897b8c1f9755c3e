/*
 * Declares five methods, each taking no arguments and returning a List<Map> of tenant, extension,
 * identifier, domain class or scenario data.
 */
package com.ai.bmg.bmgwebboot.service.interfaces;

import java.util.List;
import java.util.Map;

public interface IRedisSV {

    List<Map> getAllTenantAbilityInfoToRedis() throws Exception;

    List<Map> findAllExtensionInfoToRedis() throws Exception;

    List<Map> findAllBizIdentifyCodeExtensionToRedis() throws Exception;

    List<Map> getAllDomainClassInfoToRedis() throws Exception;

    List<Map> findTenantScenarioAbiList() throws Exception;

}
