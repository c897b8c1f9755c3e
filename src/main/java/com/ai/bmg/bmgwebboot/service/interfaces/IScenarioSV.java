/*
 * Declares scenario management: saving, updating, online, offline and delete, tenant links,
 * ability lists, tags, charts and SDK doc data. Every method throws Exception, and most return a
 * raw Map or List<Map>.
 */
package com.ai.bmg.bmgwebboot.service.interfaces;

import com.ai.bmg.scenario.model.Scenario;

import java.util.List;
import java.util.Map;

public interface IScenarioSV {

    /**
     * Takes eleven arguments, so order matters. The effective start and end dates are Strings, not
     * Dates, so the accepted format is set by the implementation.
     */
    Map saveScenario(String scenarioType, Long catalogCodeNum, Long catalogCodeChar, String scenarioName, String effectiveStartDate, String effectiveEndDate,
                     Long tenantId, String userCode, List<String> abilityCodeList, String scenarioStatus,
                     String scenarioStatusReason) throws Exception;

    List<Map> getTenantScenarioList(Long tenantId, String userId) throws Exception;

    List<Map> getUnrelatedScenarioList(Long tenantId, String userId) throws Exception;

    List<Map> getTenantScenarioAbilityList(Long tenantId, Long rootCatlogId, String paramCode) throws Exception;

    /**
     * scenarioCodeList holds Long ids, while delTenantScenarioBiz takes a single scenarioId as a
     * String.
     */
    Map saveTenantScenarioBiz(String userId, Long tenantId, List<Long> scenarioCodeList, Map tenantInfo) throws Exception;

    Map delTenantScenarioBiz(Long tenantId, String scenarioId) throws Exception;

    List<Map> listScenarios(String creatorCode, Long preServiceClassifyId, String classifyCode, Long tenantId, Long scenarioId, String scenarioCode) throws Exception;

    List<Map> listAbilityByScenarioId(Long scenarioId) throws Exception;

    Map getScenarioChart(Long scenarioId) throws Exception;

    /**
     * Delete, online and offline each take a Long scenario id and a String creator and return a
     * Map.
     */
    Map delScenario(Long scenarioId, String creator) throws Exception;

    Map onlineScenario(Long scenarioId, String creator) throws Exception;

    Map offlineScenario(Long scenarioId, String creator) throws Exception;

    Map findScenarioById(Long scenarioId) throws Exception;

    Map updateScenario(Scenario scenario, Long tenantId, String creator) throws Exception;

    Map updateScenarioXml(Long scenarioId, String xmlStr, List<String> abilityCodeList) throws Exception;

    List<Map> listBranchScenariosByScenarioCatalogId(Long incomeCode, Long serviceCatalogId, Long scenarioId) throws Exception;

    /**
     * Has the same signature as IAbilitySV.getCodeAndNameByIds.
     */
    Map getCodeAndNameByIds(List<Long> domainServiceCodeLst) throws Exception;

    List<Map> getScenarioinfoByAbilityId(Long abilityId) throws Exception;

    Scenario getScenario(Long scenarioId) throws Exception;

    /**
     * These tag methods have the same shapes as the ability tag methods in IAbilitySV, keyed by
     * scenario id instead.
     */
    String addScenarioTag(Map p) throws Exception;

    String deleteScenarioTag(Long serialNumber, String bizCode, String userId) throws Exception;

    void modifyScenarioTag(Long scenarioId, String oldCode, String newCode) throws Exception;

    Map checkTags(Long scenarioId, String tagText) throws Exception;

    Map checkScenarioIsReleatedWithTenant(Long scenarioId) throws Exception;

    Map getSDKDocDatas(String scenarioCode) throws Exception;
}
