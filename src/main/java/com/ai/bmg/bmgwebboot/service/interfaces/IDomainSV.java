/*
 * Declares the domain model service: domains, their classes and interfaces, domain services,
 * extensions, enums, tags and service catalogs, plus imports from scanned beans, CSF service maps
 * and Excel rows. Every method throws Exception. Most writes take a raw Map of fields and most
 * reads return Map or List<Map>, so field names form an untyped contract between caller and
 * implementation. A family of check methods each takes an owning id, usually with a candidate
 * code, and returns a Map.
 */
package com.ai.bmg.bmgwebboot.service.interfaces;

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.DomainImportLog;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.extension.scanner.bean.DomainBean;
import com.ai.bmg.service_catalog.model.ServiceCatalog;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

public interface IDomainSV {

    List<Map<String, Object>> getDomainServices(String domainCode, String invokeTypeCode) throws Exception;
    
    List<Map<String, Object>> getDomainExtInfos(String domainCode) throws Exception;
    
    Map getDomainExtensionSourcePath(String domainCode,Long extensionId) throws Exception;
    
    /**
     * Overloaded. This form names the service by domain code, invoke type code and id and returns
     * nothing. The next form takes only an id plus a Long isForce value and returns a Boolean.
     */
    void delDomainService(String domainCode, String invokeTypeCode, Long id) throws Exception;
    
    Boolean delDomainService(Long id,Long isForce) throws Exception;
    
    void saveSingleDomainService(String domainCode, String invokeTypeCode, String remark) throws Exception;
    
    /**
     * saveScanToDomain and saveScanToDomainInfo take the same List<DomainBean> and both return a
     * Map, so the signatures alone do not tell them apart.
     */
    Map saveScanToDomain(List<DomainBean> domainBeanList) throws Exception;
    
    /**
     * extStatus, isInner and payAttr are all Strings, so a swapped argument is not caught at
     * compile time.
     */
    String updateExtensionInfo(Long extensionId,String extStatus,String isInner,String payAttr) throws Exception;
    
    void importCsfServiceToBmg(List<Map> domainServiceLst) throws Exception;
    
    Map saveScanToDomainInfo(List<DomainBean> domainBeanList) throws Exception;
    
    List<Map> queryDomainByConditon(String conditon, String code) throws Exception;
    
    /**
     * Takes the domain ids as one String, not a list, so callers must build it in the format the
     * implementation reads.
     */
    List<Domain> findDomainListByDomainIdIsIn(String domainIdList) throws Exception;
    
    List<DomainImportLog> findDomainImportLogListByDomainIdIsIn(String domainIdList) throws Exception;

    List<Extension> queryExtensionByServiceId(Long serviceId) throws Exception;
    
    DomainClass queryDomainClassById(Long serviceId) throws Exception;
    
    void operateDomain(Map domainInfoMap) throws Exception;
    
    /**
     * Each check method takes its owning scope (domain, interface, class or service id) and, where
     * present, a code. checkEnumCode needs the domain, interface and enum ids before the code.
     */
    Map checkDomainClass(Long classIntId) throws Exception ;
    
    Map checkDomainClassCode(Long domainId,String code) throws Exception ;
    
    Map checkDomainCode(Long domainId,String domainCode) throws Exception ;
    
    Map checkClassInterfaceCode(Long classIntId,String code) throws Exception ;
    
    Map checkClassInterface(Long classIntId) throws Exception ;
    
    Map checkDomainServiceCode(Long serviceId,String code) throws Exception ;
    
    Map checkDomainServiceByInterfaceId(Long interfaceId) throws Exception;
    
    Map checkExtensionCode(Long domainId,Long interfaceId,String code) throws Exception ;
    
    Map checkEnumCode(Long domainId,Long interfaceId,Long enumId,String enumCode) throws Exception ;
    
    Map checkTags(Long domainServiceId,String tagText) throws Exception ;
    
    void deleteDomain(Long domainId,String userId) throws Exception ;
    
    void deleteDomainService (Long serviceId,String userId) throws Exception ;
    
    /**
     * Returns nothing, so a thrown exception is its only way to report a result.
     */
    void checkDeleteExtension (Long extensionId) throws Exception ;
    
    Map queryClassInterfaceOutInt (String interfaceCode) throws Exception ;
    
    Map findDomainById(Long domainId,String code) throws Exception ;
    
    Map findDomainServiceById(Long serviceId,String code) throws Exception ;

    List<Map> findAllDomainByStatus(String domainStatus,String remark) throws Exception ;
    
    List<Map> queryServiceCatalog(String code) throws Exception ;
    
    void operateService(Map serviceMap) throws Exception ;
    
    Map addDomainService(Map serviceMap) throws Exception ;
    
    void operateExtension(Map exMap) throws Exception ;
    
    List<Map> queryDomainServiceByConditon(Map conditionMap) throws Exception;

    String addServiceCatalog(Map map) throws Exception;

    List<Map> getServiceCatalogInfoAndTags(String serviceCode) throws Exception;

    List<DomainService> getManyServiceExtensionList(List<Long> serviceIdList) throws Exception;

    List<ServiceCatalog> getServiceCatalogInfo() throws Exception;

    List<Map> getTagInfo(Long id, String code) throws Exception;

    Map operateServiceCatalog(String operType, String code,String name,Long serviceId,Long parentId,String ice,String saf) throws Exception;

    /**
     * Takes secondId as a String, whereas ICatalogSV.deleteCatalogServices takes a Long.
     */
    void delCatalogServices(Long id, String secondId) throws Exception;

    List<DomainService> findDomainServicesByCodeLikeAndNameLike(String code, String name) throws Exception;

    List<DomainService> findDomainServiceByCodeLikeAndNameLikeAndDomainIdIs(String serviceCode, String serviceName, Long domainId) throws Exception;

    List<DomainService> findAllDomainService() throws Exception;

    List<String> findDomainServiceCodeByAbilityId(Long abiId) throws Exception;

    /**
     * services is a single String, not a list.
     */
    List<Map> findDomainServiceByDomainServiceCode(String services) throws Exception;

    Map findClassInterfacesByDomainClassInterfaceId(Long classId) throws Exception;

    /**
     * pay is a boxed Integer and may be passed as null.
     */
    List<Map> findDomainServiceInfo(Long domainId, String domainServiceCode, String domainServiceName, String tag, Integer pay) throws Exception;

    Map findDomainClassMapById(Long inteId) throws Exception;

    String findDomainServiceParamXml(String code) throws Exception;

    Map importDomainExcel(List<Map> list) throws Exception;

    List<Map> listUnRelatedDomainService(String scenarioCode) throws Exception;

    Map findDomainByDomainCode(String domainCode) throws Exception;
    
    Map delVoidDomainService(String code) throws Exception ;

    Map queryExtensionInfo(Long extensionId) throws Exception;

    List<Map> queryBizExtImplInfo(Long extId) throws Exception;

    List<DomainService> findDomainServicesByDomainIds(String applyDomain) throws Exception;

    /**
     * Takes its payload as a fastjson JSONObject, the only use of that type in these interfaces.
     */
    Map modParameters(Long id,JSONObject object) throws Exception;

    Map queryParameters(Long id,String type) throws Exception;
    
    Map getDomainServiceToPo(Long domainServiceId) throws Exception;
    
    List<DomainService> getDomainServiceList(List<Long> domainServiceList) throws Exception;
    
    Map getDomainServiceType(String serviceCode) throws Exception ;
    
    Map changeDomainServiceStatus(Map serviceMsg) throws Exception ;

    /**
     * Four no-argument getBmg methods return full collections: two as List<Map> and two as typed
     * entity lists.
     */
    List<Map> getBmgDomainService() throws Exception;

    List<Map> getBmgDomainServiceEsb() throws Exception;

    List<Extension> getBmgExtension() throws Exception;

    List<BizIdentifier> getBmgBizIdentifyCodeExtension() throws Exception;

    Map operateVoidDomainService(Map voidDomainService) throws Exception;

}
