/*
 * Keeps the Redis metadata cache in step with saves of domains, business identifiers and tenant
 * abilities, and gives read, write and delete access to that cache. Every cache operation is
 * delegated to the injected LoadBmgMetaData. The two methods that also persist call
 * BizIdentifierService or TenantAbilityService first and refresh the cache afterwards. The
 * isSyncToRedis flag gates only the domain, domain-class and business-identifier refreshes.
 * Tenant-ability refreshes and all plain pass-through calls reach the cache whatever the flag
 * holds.
 */
package com.ai.bmg.bmgwebboot.service;

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.biz_identifier.service.BizIdentifierService;
import com.ai.bmg.common.extension.bean.SimpleExtensionImplementBean;
import com.ai.bmg.common.extension.bean.SimpleExtensionPointBean;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.redis.service.LoadBmgMetaData;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.service.TenantAbilityService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 关于注册，删除等操作触发redis缓存的更新
 *
 */
@Service
@Transactional
public class SaveAndRefreshRedis {

    @Autowired
    private BizIdentifierService bizIdentifierService;

    @Autowired
    private TenantAbilityService tenantAbilityService;

    @Autowired
    private LoadBmgMetaData loadBmgMetaData;

    /**是否开启redis缓存加速机制*/
    @Autowired
    private boolean isSyncToRedis;

    /**
     *用于存储域模型
     */
    public void saveDomainAndRefresh(List<DomainService> domainServiceList) throws Exception {
        // With caching off, the domain services are ignored and nothing is loaded.
        if(isSyncToRedis) {
            // 加载扩展点信息
            loadBmgMetaData.loadExtensionByDomain(domainServiceList);
        }
    }

    /**
     * Gathers the code of each domain class in list order and stores that list under the domain's
     * code. For example, classes A and B in domain D lead to saveDomainClassList("D", ["A", "B"]).
     * A null or empty class list writes nothing, so any entry already cached for the domain is
     * left unchanged.
     */
    public void saveDomainClassesToRedis(Domain domain) throws Exception {
        if(isSyncToRedis) {
            // Filled only when the domain has classes, so an empty list is never written.
            List<String> classcCodeList = new ArrayList<>();
            List<DomainClass> domainClasses = domain.getDomainClassList();
            if (null != domainClasses && domainClasses.size() > 0) {
                for (DomainClass domainClass : domainClasses) {
                    classcCodeList.add(domainClass.getCode());
                }
                loadBmgMetaData.saveDomainClassList(domain.getCode(), classcCodeList);
            }
        }
    }

    /**存储业务标识，需要存储业务标识之间的关系，和针对租户而言，他所使用的扩展点实现，扩展点实现元数据必须和租户相关的所关联*/
    public void saveBizIdentifierAndRefresh(BizIdentifier bizIdentifier) throws Exception{
        // The identifier is persisted even when caching is off; only the refresh below depends on
        // the flag.
        bizIdentifierService.saveBizIdentifier(bizIdentifier);

        List<ExtsionImpl> extsionImpls = bizIdentifier.getExtsionImplList();
        // The null check must come before isEmpty to avoid a NullPointerException. An identifier
        // with no extension implementations, or caching switched off, leaves the cache untouched
        // for this identifier.
        if(null!=extsionImpls && !extsionImpls.isEmpty() && isSyncToRedis){
            // The reload is keyed by the identifier's id and runs only after the save above.
            loadBmgMetaData.loadByBizIdentifierId(bizIdentifier.getBizIdentifierId());
        }
    }

    /**
     * 存储租户能力信息
     */
    public void saveTenantAbilityAndRefresh(TenantAbility tenantAbility) throws Exception{
        tenantAbilityService.saveTenantAbility(tenantAbility);
        // Unlike the other refreshes, this runs even when isSyncToRedis is false.
        loadBmgMetaData.loadTenantAbility(tenantAbility);
    }

    /**批量存储业务标识及其信息*/
    public void saveBizIdentifierBatchAndRefresh(List<BizIdentifier> bizIdentifiers) throws Exception{
        // Identifiers are saved and refreshed one at a time in list order. An exception stops the
        // loop, so later entries are not processed. A null list throws NullPointerException.
        // Because the calls go through this and not the Spring proxy, they all share the caller's
        // transaction.
        for(BizIdentifier bizIdentifier : bizIdentifiers){
            this.saveBizIdentifierAndRefresh(bizIdentifier);
        }
    }
    /**查找所有扩展点相关信息*/
    public Set<String> findAllExtensionCode(){
        // Reads straight from the cache without consulting isSyncToRedis, as do the lookups that
        // follow.
        return loadBmgMetaData.findAllExtesionKey();
    }

    public SimpleExtensionPointBean findByExtensionCode(String extCode){
        return loadBmgMetaData.findByExtensionCode(extCode);
    }

    /**
     * The implementation is looked up by the pair of business-identifier code and extension code,
     * so both must match what was cached.
     */
    public SimpleExtensionImplementBean findByBizIdentifyCodeExtensionCode(String bizIdentifyCode,String extensionCode){
        return loadBmgMetaData.findByBizIdentifyCodeExtensionCode(bizIdentifyCode,extensionCode);
    }

    /**
     * This and the remaining methods are direct pass-throughs with no flag check or persistence
     * step.
     */
    public void saveAbilityInfo(String abilityCode, Map abilityInfo){
        loadBmgMetaData.saveAbilityInfo(abilityCode,abilityInfo);
    }
    public void deleteAbilityInfo(String abilityCode){
        loadBmgMetaData.deleteAbilityInfo(abilityCode);
    }

    public void saveDomainServiceInfo(String domainServiceCode, Map domainServiceInfo) {
        loadBmgMetaData.saveDomainServiceInfo(domainServiceCode,domainServiceInfo);
    }

    public Map getDomainServiceInfo(String domainServiceCode) {
        return loadBmgMetaData.getDomainServiceInfo(domainServiceCode);
    }

    public void delDomainServiceInfo(String domainServiceCode) {
        loadBmgMetaData.delDomainServiceInfo(domainServiceCode);
    }

    public void saveEsbServiceInfo(String esbCode, Map domainServiceInfo) {
        loadBmgMetaData.saveEsbServiceInfo(esbCode,domainServiceInfo);
    }

    public Map getEsbServiceInfo(String esbCode) {
        return loadBmgMetaData.getEsbServiceInfo(esbCode);
    }

    public void delEsbServiceInfo(String esbCode) {
        loadBmgMetaData.delEsbServiceInfo(esbCode);
    }

    public List<BmgLoggerInfo> getBmgLoggerInfos() {
        return loadBmgMetaData.getBmgLoggerInfos();
    }

    /**
     * Clears earlier logger data held in the cache, separately from reading it through
     * getBmgLoggerInfos.
     */
    public void deletePreBmgLoggerData() {
        loadBmgMetaData.deletePreBmgLoggerData();
    }

    /**
     * Hot-load class codes are plain string key/value pairs. saveBatchHotLoadClassCode writes a
     * whole map of them, and getAllHotLoadClassCode returns them as a map.
     */
    public void saveHotLoadClassCode(String key, String value) {
        loadBmgMetaData.saveHotLoadClassCode(key,value);
    }

    public String getHotLoadClassCode(String key) {
        return loadBmgMetaData.getHotLoadClassCode(key);
    }

    public void saveBatchHotLoadClassCode(Map map) {
        loadBmgMetaData.saveBatchHotLoadClassCode(map);
    }

    public Map getAllHotLoadClassCode() {
        return loadBmgMetaData.getAllHotLoadClassCode();
    }

    public void deleteHotLoadClassCode(String key) {
        loadBmgMetaData.deleteHotLoadClassCode(key);
    }

    /**
     * Hot-load info is grouped per node under inner keys. deleteAllAbilityOpServerHotLoadInfo
     * removes a node's whole group at once.
     */
    public void addAbilityOpServerHotLoadInfo(String node, String inKey, String value) {
        loadBmgMetaData.addAbilityOpServerHotLoadInfo(node,inKey,value);
    }

    public void addAbilityOpServerHotLoadInfoMap(String node, Map<String, String> infoMap) {
        loadBmgMetaData.addAbilityOpServerHotLoadInfoMap(node,infoMap);
    }

    public String getAbilityOpServerHotLoadInfo(String node, String inKey) {
        return loadBmgMetaData.getAbilityOpServerHotLoadInfo(node,inKey);
    }

    public void deleteAllAbilityOpServerHotLoadInfo(String node) {
        loadBmgMetaData.deleteAllAbilityOpServerHotLoadInfo(node);
    }

    /**
     * Registers a node name, which getAllAbilityOpServerList later returns as a set.
     */
    public void addAbilityOpServerNode(String node) {
        loadBmgMetaData.addAbilityOpServerNode(node);
    }

    public Set<String> getAllAbilityOpServerList() {
        return loadBmgMetaData.getAllAbilityOpServerList();
    }

    public Set<String> getAbilityOpServerLoadKey(String node) {
        return loadBmgMetaData.getAbilityOpServerLoadKey(node);
    }

    public String getAbilityOpServerStatus(String outKey, String processName) {
        return loadBmgMetaData.getAbilityOpServerStatus(outKey,processName);
    }

    /**
     * Run-control status is keyed by the triple of scenario, tenant and channel codes. The same
     * triple must be passed to read or delete it.
     */
    public void saveAbiRunControlInfo(String scenarioCode, String tenantCode, String channelCode, String abiRunControlStatus) {
        loadBmgMetaData.saveAbiRunControlInfo(scenarioCode,tenantCode,channelCode,abiRunControlStatus);
    }

    public String getAbiRunControlInfo(String scenarioCode, String tenantCode, String channelCode) {
        return loadBmgMetaData.getAbiRunControlInfo(scenarioCode,tenantCode,channelCode);
    }

    public void delAbiRunControlInfo(String scenarioCode, String tenantCode, String channelCode) {
        loadBmgMetaData.delAbiRunControlInfo(scenarioCode,tenantCode,channelCode);
    }

    public void saveAppSignInfo(String tenantCode, Map appSignInfo){
        loadBmgMetaData.saveAppSignInfo(tenantCode,appSignInfo);
    }

    /**
     * Stores the ability codes for a tenant and scenario pair; removeTenantScenarioInfo drops that
     * pair.
     */
    public void saveTenantScenarioInfo(String tenantCode, String scenarioCode, List<String> abilityCodeList){
        loadBmgMetaData.saveTenantScenarioInfo(tenantCode,scenarioCode,abilityCodeList);
    }

    public void removeTenantScenarioInfo(String tenantCode, String scenarioCode){
        loadBmgMetaData.removeTenantScenarioInfo(tenantCode,scenarioCode);
    }

    /**
     * App sign info is keyed by tenant code only, matching saveAppSignInfo and deleteAppSignInfo.
     */
    public Map getAppSignInfo(String tenantCode) {
        return loadBmgMetaData.getAppSignInfo(tenantCode);
    }

    public void deleteAppSignInfo(String tenantCode) {
        loadBmgMetaData.deleteAppSignInfo(tenantCode);
    }
}
