/*
 * Declares lookups and changes for environment specs. Reads return either EnvSpec entities or raw
 * Maps, and operateEnvSpec takes its operation type as a String and the user id as a Long.
 */
package com.ai.bmg.bmgwebboot.service.interfaces;

import com.ai.bmg.envspec.model.EnvSpec;

import java.util.List;
import java.util.Map;

public interface IEnvSpecSV {

    List<EnvSpec> findEnvListByNameAndCode(String code, String name) throws Exception;
    
    EnvSpec saveEnvSpec(EnvSpec env) throws Exception;

    List<Map> getAllEnvSpecInfo() throws Exception;

    List<Map> getEnvSpecList(String remark) throws Exception;

    Map operateEnvSpec(String operaType, String envCode, Long envId,Long userId,String name,String remark) throws Exception;
}
