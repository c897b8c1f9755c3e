/*
 * Declares the service contract for abilities, their templates, tags, run controls, tenant
 * operation configs and related lookups. Every method declares throws Exception, so each caller
 * must catch or pass on a checked exception. Many results are a raw Map or List<Map> whose keys
 * are set by the implementation, so callers read them by string key with no compile-time check.
 * Ids are mostly Long, but a few methods take an ability id as a String.
 */
package com.ai.bmg.bmgwebboot.service.interfaces;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.AbilityRunControl;
import com.ai.bmg.ability.model.AbilityTemplate;
import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.ability.model.SubAbility;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.tenant.model.TenantAbility;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IAbilitySV {

    /**
     * Takes the ability id as a String, while most methods here take it as a Long, and returns a
     * Long; a caller holding a numeric id must convert it first.
     */
    Long operateAbility(String abilityId, Long extensionId, String extensionCode, String extensionName,
                        String extensionDesc, Long selectClazzId, String selectClassName, String abiImpl, String extraStr) throws Exception;
    
    Long releaseAbilityInfo(Long abilityId,String userId) throws Exception ;
    
    String deleteBizIdentifier(Long bizIdentifierId) throws Exception ;
    
    Ability getSingleAbilityInfo(Long abilityId,String extraStr) throws Exception ;
    
    /**
     * Overloaded with the next method: one takes a whole AbilityTemplate and the other only a Long
     * id, so a call with a bare null argument is ambiguous at compile time and needs a cast.
     */
    AbilityTemplate saveAbilityTemplate(AbilityTemplate abilityTemplate) throws Exception ;
    
    AbilityTemplate saveAbilityTemplate(Long abilityTemplateId) throws Exception ;
    
    void deleteAbilityTemplate(Long abilityTemplateId) throws Exception ;
    
    AbilityTemplate findAbilityTemplateByCode(String abilityTemplateCode) throws Exception ;
    
    /**
     * The timestamp is a java.util.Date and sort is a boxed Integer, so either can be passed as
     * null.
     */
    AbilityTemplate addAbilityTemplateInfo(String abilityTemplateCode, String abilityTemplateName, String abilityTemplateType,
                                           String userId, Integer sort, String xmlStr,
                                           Date ts) throws Exception ;
    
    void delAbilityTemplateInfo(Long abiTmpId) throws Exception ;
    
    AbilityTemplate editAbilityTemplateInfo(AbilityTemplate abiTmpInfo) throws Exception ;
    
    List<AbilityTemplate> findAbilityTemplateByNameLike(String tmplateName) throws Exception ;
    
    AbilityTemplate findAbilityTemplateByNameOrCodeInfo(String tmplateName, String tmplateCode) throws Exception ;
    
    AbilityTemplate findAbilityTemplateById(Long temId) throws Exception ;
    
    Map findAbilityInfo(Long abilityId) throws Exception ;
    
    List<Map> findAbilityList(Long pid, String queryStr, String abiType, String abiStatus, String
            userId, String domainId, String extraStr) throws Exception ;
    
    Ability findAbilityByCode(String code) throws Exception ;
    
    /**
     * userId is a Long here, but deleteAbility and updateAbilityXml take it as a String; bizIds
     * and extIds arrive as lists of String ids.
     */
    Map saveAbility(Ability abi, Long domainId, List<String> bizIds, List<String> extIds, Long userId,
                    Long catalogId, String esCode) throws Exception ;
    
    Map deleteAbility(Long abiId, String remark, String userId) throws Exception ;
    
    Map updateAbility(Ability abi, Long domainId, Long catalogId, String esCode) throws Exception ;
    
    Map updateAbilityXml(Long abiId, String xml, List<String> bizIds, List<String> extIds, String
            userId) throws Exception ;
    
    Map findAbilityInfoToPo(Long abiId, String extraStr) throws Exception ;
    
    List<String> sdkDownload(Long id) throws Exception ;

    List<DomainService> getAbilityUsedService(Long abiId) throws Exception;
    
    List<AbilityUsedService> queryAbilityUsedService(Long abiId) throws Exception;
    
    /**
     * The online, offline and release calls all key on a Long ability id and a String user id;
     * only the online call also takes a tenant code and an implementation string.
     */
    void abilityOnlineByAbilityId(Long abilityId,String tenantCode,String userId,String abiImpl) throws Exception;
    
    void abilityOfflineByAbilityId(Long abilityId,String userId) throws Exception;
    
    void abilityReleaseByAbilityId(Long abilityId,String userId) throws Exception;
    
    Ability getAbilityInfo(Long abilityId) throws Exception;
    
    List<Ability> getAbilitiesInfo(String type,String param,String abiStatus) throws Exception;
    
    List<ExtsionImpl> checkDomainClass(Long clazzId) throws Exception;
    
    List<TenantAbility> getTenantAbilities(Long abilitId) throws Exception;
    
    List<SubAbility> getSubAbilities(Long abilitId) throws Exception;
    
    List<String> findSubAbilitiesCodeByAbilityId(Long abiId) throws Exception;
    
    List<Map> getAbilityTypeData(String param) throws Exception;
    
    List<Map> getTemplateList(String name,String domain) throws Exception;
    
    Map getTemplateCodeIsExist(String code) throws Exception;
    
    /**
     * operType is a plain String, so the set of accepted operations lives in the implementation,
     * not in the type system.
     */
    Map operateTemplate(String operType,String code,Long templateId,Long userId,String name) throws Exception ;
    
    /**
     * Takes twelve arguments, most of them Strings, so the compiler cannot catch a swapped pair.
     * Some codes come as single Strings, while bizCodeLst and serviceCodesLst come as lists.
     */
    Map collectAbility(String abilityCode,String abilityName,String abilityType,
                          String domainImplClassinterfaceCodes,String subAbilitiesCode,String DomainCode,String XMLstr,Integer sort,String userId,Long tenantId,List<String> bizCodeLst,List<String> serviceCodesLst) throws Exception;
    
    Map verifyAbility(String s_abilityCode,String s_abilityName,String s_abilityClassType) throws Exception;
    
    /**
     * actionId is a primitive int and can never be null, unlike the boxed Long values around it.
     * cfgId3 is a String, while cfgId and cfgId2 are Long.
     */
    Map saveTenantOpsCfg(String paramCode,String paramName, int actionId, Long serialNumber, Long cfgType,Long cfgId, Long cfgId2,String paramValue,
                         String creatorId, String cfgId3) throws Exception;
    
    List<Map> getTenantOpsCfgList(String paramCode,String paramName, int actionId, Long serialNumber,Long cfgType,Long cfgId) throws Exception;
    
    Map getCodeAndNameByIds(List<Long> idLst) throws Exception;

    String delTenantOpsCfg(Long id) throws Exception;
    
    Map getSingleAbilityService(String abilityId) throws Exception;
    
    List<Map> getAbilityListByScenarioId(Long scenarioId) throws Exception;
    
    List<Map> getOpsCfgsByCondition(Long tenantId,Long abilityId,Long typeId) throws Exception;
    List<Ability> getAbilityList(List<Long> list) throws Exception;

    /**
     * These tag methods have the same shapes as the scenario tag methods in IScenarioSV. Add takes
     * a raw Map and returns a String, delete keys on a serial number and a biz code, and modify
     * takes an old and a new code.
     */
    String addAbilityTag(Map p) throws Exception;
    
    String deleteAbilityTag(Long serialNumber, String bizCode, String userId) throws Exception;
    
    void modifyAbilityTag(Long abilityId, String oldCode, String newCode) throws Exception;
    
    Map checkTags(Long abilityId,String tagText) throws Exception;

    List<Map> getAbiRunControlsByCondition(String abiCode, String userCode, String paramValue) throws Exception;

    Map modAbiRunControlStatus(String abiCode, String tenantCode, String type) throws Exception;

    /**
     * The three getBmg methods take no arguments and return whole collections.
     */
    List<Map> getBmgAbility() throws Exception;

    List<AbilityRunControl> getBmgAbilityRunControl() throws Exception;

    List<TenantAbility> getBmgTenantAbility() throws Exception;
}
