/*
 * Builds nested menu structures of tenant, ability and scenario catalogs and keeps them in memory.
 * Each public getter loads its tree on first use by fetching the root catalogs and turning them,
 * depth first, into maps whose children key holds the next level. The reload methods rebuild a
 * tree unconditionally and replace the held list, so later getter calls see the new data. The two
 * scenario lookup methods pass straight through to the query service and cache nothing. The three
 * cached lists are plain instance fields shared by every caller of this Spring service.
 */
package com.ai.bmg.bmgwebboot.cache;

import com.ai.bmg.ability_catalog.model.AbilityCatalog;
import com.ai.bmg.ability_catalog.service.AbilityCatalogQueryService;
import com.ai.bmg.bmgwebboot.constants.BmgBootConstants;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.scenario.model.ScenarioCatalog;
import com.ai.bmg.scenario.service.ScenarioCatalogQueryService;
import com.ai.bmg.tenant_catalog.model.TenantCatalog;
import com.ai.bmg.tenant_catalog.service.TenantCatalogQueryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CatalogCache {

    @Autowired
    private TenantCatalogQueryService tenantCatalogQueryService;

    @Autowired
    private AbilityCatalogQueryService abilityCatalogQueryService;

    @Autowired
    private ScenarioCatalogQueryService scenarioCatalogQueryService;

    /**
     * Tenant menu tree, null until first built; also stays null when the query finds no root
     * catalogs.
     */
    private List<Map> tenantCatalogs = null;

    private List<Map> abilityCatalogs = null;

    private List<Map> scenarioCatalogs = null;


    /**
     * Lazy load: only queries when the field is null. If there are no roots, the builder returns
     * null, so every later call queries again until data exists.
     */
    public List<Map> getTenantCatalogs() throws Exception{
        if(null == tenantCatalogs){

            // Only root catalogs are fetched; deeper levels are reached through each catalog's
            // children during menu building.
            List<TenantCatalog> tenantCatalogList = tenantCatalogQueryService.findByParentTenantCatalogIsNull();
            tenantCatalogs = getTenantCatalogMenu(tenantCatalogList);
        }
        return tenantCatalogs;
    }

    /**
     * Same lazy pattern as the tenant getter, for ability catalogs.
     */
    public List<Map> getAbilityCatalogs() throws Exception{
        if(null == abilityCatalogs){
            List<AbilityCatalog> abilityCatalogList = abilityCatalogQueryService.findByParentAbilityCatalogIsNull();
            abilityCatalogs = getAbilityCatalogMenu(abilityCatalogList);
        }
        return abilityCatalogs;
    }

    /**
     * Same lazy pattern as the tenant getter, for scenario catalogs.
     */
    public List<Map> getScenarioCatalogs() throws Exception{
        if(null == scenarioCatalogs){
            List<ScenarioCatalog> scenarioCataloglist = scenarioCatalogQueryService.findByParentScenarioCatalogIsNull();
            scenarioCatalogs = getScenarioCatalogMenu(scenarioCataloglist);
        }
        return scenarioCatalogs;
    }

    /**
     * Rebuilds without checking the cached value and overwrites it, even with null when no roots
     * are found.
     */
    public void reloadTenantCatalofs() throws Exception{
       List<TenantCatalog> tenantCatalogList = tenantCatalogQueryService.findByParentTenantCatalogIsNull();
       tenantCatalogs = getTenantCatalogMenu(tenantCatalogList);
    }

    /**
     * Rebuilds the ability tree from its roots and replaces the held list.
     */
    public void reloadAbilityCatalofs() throws Exception{
        List<AbilityCatalog> abilityCatalogList = abilityCatalogQueryService.findByParentAbilityCatalogIsNull();
        abilityCatalogs = getAbilityCatalogMenu(abilityCatalogList);
    }

    /**
     * Rebuilds the scenario tree from its roots and replaces the held list.
     */
    public void reloadScenarioCatalofs() throws Exception{
       List<ScenarioCatalog> scenarioCataloglist = scenarioCatalogQueryService.findByParentScenarioCatalogIsNull();
       scenarioCatalogs = getScenarioCatalogMenu(scenarioCataloglist);
    }

    /**
     * Not cached: each call goes to the query service with the given catalog id.
     */
    public List<ScenarioCatalog> getAllScenarioCatalogsByChild(Long catalogId) throws Exception{
        List<ScenarioCatalog> scenarioCataloglist = scenarioCatalogQueryService.findAllOrderByChildrenCatalogId(catalogId);
        return scenarioCataloglist;
    }

    /**
     * Not cached: returns whatever the query service finds for this id.
     */
    public ScenarioCatalog findScenaridCatalogId(Long catalogId) throws Exception{
        ScenarioCatalog scenarioCatalog = scenarioCatalogQueryService.findScenaridCatalogId(catalogId);
        return scenarioCatalog;
    }

    /**
     * Recursive converter shared by the scenario getter and reload; the result mirrors the entity
     * tree level by level.
     */
    private List<Map> getScenarioCatalogMenu(List<ScenarioCatalog> list) throws Exception{

        // Covers both null and empty lists, so a leaf's children become null rather than an empty
        // list.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        List<Map> catalogList = new ArrayList<>();
        Map catalogMenu = null;
        for (ScenarioCatalog catalog : list) {
            catalogMenu = new HashMap<>();
            copyScenarioCatalogMenu(catalog,catalogMenu);
            List<ScenarioCatalog> subCatalogList = catalog.getChildren();
            // Recursion ends at catalogs whose children list is null or empty.
            List<Map> subMenuList = getScenarioCatalogMenu(subCatalogList);
            // Leaves get a null children value. For example, a root with two leaf children maps to
            // one entry whose children list holds two maps, each with null children.
            catalogMenu.put(BmgBootConstants.CATALOG_KEY.CHILDREN, subMenuList);
            catalogList.add(catalogMenu);
        }
        return catalogList;
    }

    /**
     * Fills the flat fields of one scenario menu entry; the children key is added by the caller.
     */
    private void copyScenarioCatalogMenu(ScenarioCatalog catalog,Map catalogMenu)throws Exception{

        // Ids are stored as strings, e.g. 42 becomes "42".
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.CATALOG_ID, String.valueOf(catalog.getScenarioCatalogId()));
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.CATALOG_CODE, catalog.getCode());
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.CATALOG_TYPE, BmgBootConstants.CATALOG_TYPE.SCENARIO_TYPE);
        // Roots have no parent id and get "0"; a catalog whose parent id is 12 gets "12".
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.P_CATALOG_ID,
                catalog.getParentCatalogId() == null ? "0" : String
                        .valueOf(catalog.getParentCatalogId()));
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.CATALOG_NAME, catalog.getName());
        // Scenario entries carry the key with a null value so all three menu types share the same
        // key set.
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.SEC_CATALOG_ID, null);
        // Formats the done date with a second-precision pattern, e.g. "2020-01-05 09:30:00".
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.DONE_DATE, DateUtil.parseDate2String(catalog.getDoneDate(),"yyyy-MM-dd HH:mm:ss"));

    }

    /**
     * Same recursive shape as the scenario converter, applied to ability catalogs.
     */
    private List<Map> getAbilityCatalogMenu(List<AbilityCatalog> list) throws Exception{

        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        List<Map> catalogList = new ArrayList<>();
        Map catalogMenu = null;
        for (AbilityCatalog catalog : list) {
            catalogMenu = new HashMap<>();
            copyAbilityCatalogMenu(catalog,catalogMenu);
            List<AbilityCatalog> subCatalogList = catalog.getChildren();
            List<Map> subMenuList = getAbilityCatalogMenu(subCatalogList);
            catalogMenu.put(BmgBootConstants.CATALOG_KEY.CHILDREN, subMenuList);
            catalogList.add(catalogMenu);
        }
        return catalogList;
    }

    /**
     * Ability entries have the same keys as scenario entries, differing only in the id source and
     * catalog type.
     */
    private void copyAbilityCatalogMenu(AbilityCatalog catalog,Map catalogMenu) throws Exception{
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.CATALOG_ID, String.valueOf(catalog.getAbilityCatalogId()));
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.CATALOG_CODE, catalog.getCode());
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.CATALOG_TYPE, BmgBootConstants.CATALOG_TYPE.ABILITY_TYPE);
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.P_CATALOG_ID,
                catalog.getParentCatalogId() == null ? "0" : String
                        .valueOf(catalog.getParentCatalogId()));
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.CATALOG_NAME, catalog.getName());
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.SEC_CATALOG_ID, null);
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.DONE_DATE, DateUtil.parseDate2String(catalog.getDoneDate(),"yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Same recursive shape again, for tenant catalogs.
     */
    private List<Map> getTenantCatalogMenu(List<TenantCatalog> list) throws Exception{

        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        List<Map> catalogList = new ArrayList<>();
        Map catalogMenu = null;
        for (TenantCatalog tenantCatalog : list) {
            catalogMenu = new HashMap<>();
            copyTenantCatalogMenu(tenantCatalog,catalogMenu);
            List<TenantCatalog> subCatalogList = tenantCatalog.getChildren();
            List<Map> subMenuList = getTenantCatalogMenu(subCatalogList);
            catalogMenu.put(BmgBootConstants.CATALOG_KEY.CHILDREN, subMenuList);
            catalogList.add(catalogMenu);
        }
        return catalogList;
    }

    /**
     * Tenant entries add no done date key, unlike the other two types.
     */
    private void copyTenantCatalogMenu(TenantCatalog catalog,Map catalogMenu) throws Exception{
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.CATALOG_ID, String.valueOf(catalog.getTenantCatalogId()));
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.CATALOG_CODE, catalog.getCode());
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.CATALOG_TYPE, BmgBootConstants.CATALOG_TYPE.TENANT_TYPE);
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.P_CATALOG_ID,
                catalog.getParentCatalogId() == null ? "0" : String
                        .valueOf(catalog.getParentCatalogId()));
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.CATALOG_NAME, catalog.getName());
        // Calls toString on the secondary tenant id directly, so every tenant catalog in the tree
        // needs a non-null value or the whole build throws.
        catalogMenu.put(BmgBootConstants.CATALOG_KEY.SEC_CATALOG_ID, catalog.getSecTenantId().toString());
    }
}
