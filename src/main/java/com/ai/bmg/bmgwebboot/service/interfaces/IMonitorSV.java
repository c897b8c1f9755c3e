/*
 * Declares monitoring statistics reads; every method throws Exception and returns a raw Map.
 * Tenant-scoped queries take one String code or id, while the My variants take a List<Long> of
 * tenant ids. getOperationInfo is overloaded with a String tenantId form and a no-argument form.
 */
package com.ai.bmg.bmgwebboot.service.interfaces;

import java.util.List;
import java.util.Map;

/**
* 监控查询统计数据.
*/
public interface IMonitorSV {

    Map getOperationInfo(String tenantId) throws Exception;
    
    Map getTenantRelExtensionInfo(String tenantCode) throws Exception;
    
    Map getTenantRelAbilityInfo(String tenantCode) throws Exception;
    
    Map abilitiyUserInfo(String tenantCode) throws Exception;
    
    Map abilitiyOnlineInfo() throws Exception;
    
    Map abilitiyRealTimeInfo() throws Exception;
    
    Map extentionApplyInfo() throws Exception;
    
    Map getAnalysisCount(String code) throws Exception;
    
    Map getTenantAbilityCount(String code) throws Exception;
    
    Map getAbilityTypeCount(String code) throws Exception;
    
    Map getMyOperationInfo(List<Long> tenantIdLst) throws Exception;
    
    Map getMyTenantRelExtensionInfo(List<Long> tenantIdLst) throws Exception;
    
    Map getDomainApplyInfo(String code) throws Exception;
    
    Map getExtensionImplInfo(String code) throws Exception;
    
    Map getCustomizedAbilityRatio() throws Exception;
    
    Map getAbilityClassifyInfo() throws Exception;
    
    Map getEachAbilityClassifyInfo() throws Exception;
    
    Map getExtensionAndImpl() throws Exception;
    
    Map getOperationInfo() throws Exception;
    
    Map getTenantUseAbilityAnalyse() throws Exception;
    
    Map getDomainServiceCustomizedAnalyse() throws Exception;
    
    /**
     * Takes both a scenario code and a Long scenario id. getAbilityMonitorInfo instead narrows by
     * scenario code, ability code and a String type.
     */
    Map listAbilityMonitorInfoByScenarioCode(String code,Long scenarioId) throws Exception;
    
    Map getAbilityMonitorInfo(String scenarioCode, String abilityCode, String type) throws Exception ;
    
}
