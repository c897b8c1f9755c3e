/*
 * Declares operations on scenario, ability and tenant catalogs, plus reads of extension points and
 * implementations returned as simple beans. Most methods throw Exception. findCatalogServiceByCode
 * and deleteCatalogServices declare none, so their implementations cannot throw checked
 * exceptions.
 */
package com.ai.bmg.bmgwebboot.service.interfaces;

import com.ai.bmg.ability_catalog.model.AbilityCatalog;
import com.ai.bmg.common.extension.bean.SimpleExtensionImplementBean;
import com.ai.bmg.common.extension.bean.SimpleExtensionPointBean;
import com.ai.bmg.service_catalog.model.ServiceCatalog;
import com.ai.bmg.tenant_catalog.model.CatalogTenants;
import com.ai.bmg.tenant_catalog.model.TenantCatalog;

import java.util.List;
import java.util.Map;

public interface ICatalogSV {
    /**
     * 通过场景目录查询出场景目录的数据
     */
    List<ServiceCatalog> findServiceCatalog() throws Exception;

    ServiceCatalog findCatalogServiceByCode(String catalogCode);

    /**
     * Returns a primitive boolean and takes secondId as a Long, whereas
     * IDomainSV.delCatalogServices takes it as a String.
     */
    boolean deleteCatalogServices(Long id, Long secondId);

    /**
     * Takes nine arguments, most of them Strings, so they must be passed in exact order. operType
     * is a free String that the compiler does not check.
     */
    Map operateCatalog(String operType, String code, Long id, Long pid, String name, Long secondId,
                       String expandId, String ice, String saf) throws Exception;
    
    List<Map> findAllCatalog (String code, String name,String type,String ice,String saf) throws Exception;

    List<AbilityCatalog> findAbilityCatalogs() throws Exception;

    List<TenantCatalog> findBySecTenantIdIn(List<Long> tenantIds) throws Exception;

    List<CatalogTenants> findByTenantCatalogIdIn(List<Long> secCatalogIds) throws Exception;

    List<Map> getChildrenAbilityCatalog(String code, String type) throws Exception;
    
    List<Map> getChildrenScenarioCatalog(String code, String type) throws Exception;
    
    List<Map> getScenarioCatalogAndChild(String code, String type, String saf) throws Exception;
    
    List<Map> getAbilityCatalogAndChild(String code, String type, String saf) throws Exception;


    SimpleExtensionPointBean getRedisExtension(String codeKey) throws Exception;

    /**
     * Needs both the code key and the extension point code, whereas getRedisExtension takes only
     * the key.
     */
    SimpleExtensionImplementBean getRedisExtensionImpl(String codeKey, String extensionPointCode) throws Exception;

    Long findSecTenantIdOfbpTenant(String bpTenant) throws Exception;

    void reloadCatalog(String id) throws Exception;

}
