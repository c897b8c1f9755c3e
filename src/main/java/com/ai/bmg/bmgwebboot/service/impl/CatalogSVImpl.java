/*
 * Serves the catalog screens for three catalog kinds, tenant ("0"), business ability ("1") and
 * scenario ("2"), by delegating to per-kind query and write services and to CatalogCache. Reads
 * return either entities or nested Map nodes with keys such as catalogId, catalogName,
 * catalogType, parentCatalogId and children. findAllCatalog starts from the cached trees and, for
 * tenant catalogs, filters roots by security tenant and grafts tenant nodes under their catalogs.
 * Writes go through operateCatalog, which dispatches on catalog type to add, modify or delete
 * handlers that check name uniqueness among siblings, refuse to delete catalogs that still have
 * children or links, and report the outcome in a RESULT_CODE/RESULT_MSG map. The name-search trees
 * turn each match's ancestor chain into nested id maps, merge those maps, then expand them into
 * nodes with buildLevelTree.
 */
package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.abc.jpa.model.AbstractEntity;
import com.ai.bmg.ability_catalog.model.AbilityCatalog;
import com.ai.bmg.ability_catalog.model.CatalogAbilities;
import com.ai.bmg.ability_catalog.service.AbilityCatalogQueryService;
import com.ai.bmg.ability_catalog.service.AbilityCatalogService;
import com.ai.bmg.bmgwebboot.cache.CatalogCache;
import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.bmgwebboot.service.interfaces.ICatalogSV;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.common.extension.bean.SimpleExtensionImplementBean;
import com.ai.bmg.common.extension.bean.SimpleExtensionPointBean;
import com.ai.bmg.scenario.model.CatalogScenarios;
import com.ai.bmg.scenario.model.ScenarioCatalog;
import com.ai.bmg.scenario.service.ScenarioCatalogQueryService;
import com.ai.bmg.scenario.service.ScenarioCatalogService;
import com.ai.bmg.service_catalog.model.ServiceCatalog;
import com.ai.bmg.service_catalog.service.ServiceCatalogQueryService;
import com.ai.bmg.service_catalog.service.ServiceCatalogService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant_catalog.model.CatalogTenants;
import com.ai.bmg.tenant_catalog.model.TenantCatalog;
import com.ai.bmg.tenant_catalog.service.TenantCatalogQueryService;
import com.ai.bmg.tenant_catalog.service.TenantCatalogService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
@Transactional
public class CatalogSVImpl implements ICatalogSV {

    private static final Logger log = LoggerFactory.getLogger(CatalogSVImpl.class);

    @Autowired
    private TenantCatalogQueryService tenantCatalogQueryService;

    @Autowired
    private AbilityCatalogQueryService abilityCatalogQueryService;

    @Autowired
    private TenantQueryService tenantQueryService;

    @Autowired
    private TenantCatalogService tenantCatalogService;

    @Autowired
    private AbilityCatalogService abilityCatalogService;

    @Autowired
    private ServiceCatalogQueryService serviceCatalogQueryService;

    @Autowired
    private ServiceCatalogService serviceCatalogService;

    @Autowired
    private ScenarioCatalogQueryService scenarioCatalogQueryService;

    @Autowired
    private ScenarioCatalogService scenarioCatalogService;

    /**
     * Used for extension point and extension implementation lookups in getRedisExtension and
     * getRedisExtensionImpl.
     */
    @Autowired
    private SaveAndRefreshRedis saveAndRefreshRedis;

    /**
     * Supplies the prebuilt catalog trees read by findAllCatalog, the scenario ancestor chains and
     * single-scenario lookups used by the level-tree builders, and the reload operations behind
     * reloadCatalog.
     */
    @Autowired
    private CatalogCache catalogCache;

    /**
     * 获取服务分类
     */
    @Override
    public List<ServiceCatalog> findServiceCatalog() throws Exception {
        // A failure is logged by its message only and turned into an empty list, so callers cannot
        // tell an error from a catalog with no entries; because the exception never leaves the
        // method, the transactional proxy sees a normal return.
        try {
            return serviceCatalogQueryService.findServiceCatalog();
        }
        catch (Exception e) {
            log.error(e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * 查询服务目录详情
     *
     * @param code
     * @return
     * @throws Exception
     */
    @Override
    public ServiceCatalog findCatalogServiceByCode(String code) {
        // When the lookup throws, the message is logged and null is returned, so a null result can
        // come from a failure as well as from the query service itself.
        try {
            return serviceCatalogQueryService.findCatalogServiceByCode(code);
        }
        catch (Exception e) {
            log.error(e.getMessage());
            return null;
        }
    }

    /**
     * 删除服务目录关联服务
     *
     * @param serviceCatalogId
     * @param catalogServicesId
     * @return
     */
    @Override
    public boolean deleteCatalogServices(Long serviceCatalogId, Long catalogServicesId) {
        // Returns true only if the delegate completes without throwing; any exception is logged
        // and mapped to false instead of propagating to the caller.
        try {
            serviceCatalogService.deleteCatalogServices(serviceCatalogId, catalogServicesId);
            return true;
        }
        catch (Exception e) {
            log.error(e.getMessage());
            return false;
        }
    }

    /**
     * 获取分类关联的租户，作为该分类的子节点
     *
     * @param catalogTenants
     * @param subCatalogList
     * @return
     * @throws Exception
     */
    private List<Map> getTenantsFormOfCatalog(List<CatalogTenants> catalogTenants, List<Map> subCatalogList)
            throws Exception {
        // Builds one leaf node per tenant linked to a catalog and appends these nodes to the
        // catalog's existing child nodes; a null or empty link list returns subCatalogList
        // unchanged, and that list may itself be null.
        if (catalogTenants == null || catalogTenants.isEmpty())
            return subCatalogList;
        // Every link is treated as belonging to the same catalog, so the first link's catalog id
        // becomes the parent id of every tenant node built below.
        String parentId = Long.toString(catalogTenants.get(0).getTenantCatalogId());
        // The recursive tree builder returns null for a catalog without subcatalogs, so a list is
        // created here before any tenant node can be added.
        if (subCatalogList == null)
            subCatalogList = new ArrayList<>();
        List<Long> idList = new ArrayList<>();
        for (CatalogTenants tenant : catalogTenants) {
            idList.add(tenant.getTenantId());
        }
        // The name and code filters are passed as null, so the query is narrowed only by the
        // collected tenant ids.
        List<Tenant> tenantCatalogList = tenantQueryService
                .findByNameLikeAndCodeLikeAndTenantIdsIn(null, null, idList);
        // When none of the ids resolve to tenants, the catalog keeps only its subcatalog nodes, or
        // null if it had none.
        if (tenantCatalogList == null || tenantCatalogList.isEmpty())
            return subCatalogList;
        Map menu = null;
        for (Tenant tenant : tenantCatalogList) {
            menu = new HashMap<>();
            // The T prefix keeps tenant node ids apart from catalog node ids, which are plain
            // numbers: tenant 42 becomes "T42" and cannot collide with catalog "42".
            menu.put("catalogId", "T" + tenant.getTenantId());
            menu.put("catalogCode", tenant.getCode());
            menu.put("catalogName", tenant.getName());
            // Tenant nodes carry catalogType "0", the same as tenant catalogs, and get no children
            // key, so they are always leaves.
            menu.put("catalogType", "0");
            menu.put("parentCatalogId", parentId);
            menu.put("tenantCode", tenant.getCode());
            subCatalogList.add(menu);
        }
        return subCatalogList;
    }

    /**
     * Fills the node keys shared by all catalog kinds; ids are stored as strings. secTenantId is
     * read with toString, so every tenant catalog passed in must have a security tenant id set.
     */
    private void copyTenantCatalogMenu(TenantCatalog catalog, Map catalogMenu) throws Exception {
        catalogMenu.put("catalogId", String.valueOf(catalog.getTenantCatalogId()));
        catalogMenu.put("catalogCode", catalog.getCode());
        catalogMenu.put("catalogType", "0");
        // A root catalog (null parent) gets parentCatalogId "0"; catalog 12 under catalog 3 gets
        // "3".
        catalogMenu
                .put("parentCatalogId",
                        catalog.getParentCatalogId() == null ? "0" : String.valueOf(catalog.getParentCatalogId()));
        catalogMenu.put("catalogName", catalog.getName());
        catalogMenu.put("secTenantId", catalog.getSecTenantId().toString());
    }

    /**
     * 获得租户分类树
     *
     * @param list
     * @param withTenants
     * @return
     */
    private List<Map> getTenantCatalogMenu(List<TenantCatalog> list, boolean withTenants) throws Exception {
        // Returns null rather than an empty list for no input, so a leaf catalog's node ends up
        // with children set to null unless tenant nodes are added below.
        if (CollectionUtils.isEmpty(list))
            return null;
        List<Map> catalogList = new ArrayList<>();
        Map catalogMenu = null;
        for (TenantCatalog tenantCatalog : list) {
            catalogMenu = new HashMap<>();
            copyTenantCatalogMenu(tenantCatalog, catalogMenu);
        	
            // Recursion follows the entity's children collection depth-first, so the whole subtree
            // under a catalog is converted before that catalog's node is added to the result.
            List<TenantCatalog> subCatalogList = tenantCatalog.getChildren();
            List<Map> subMenuList = getTenantCatalogMenu(subCatalogList, withTenants);
            // 是否需要查询租户
            if (withTenants) {
                // Tenant nodes are appended after the subcatalog nodes, so within each children
                // list the subcatalogs come first and the tenants last.
                subMenuList = getTenantsFormOfCatalog(tenantCatalog.getCatalogTenantsList(), subMenuList);
            }
            catalogMenu.put("children", subMenuList);
            catalogList.add(catalogMenu);
        }
        return catalogList;
    }

    /**
     * Uses the same node layout as the tenant variant but with catalogType "1" and an explicit
     * null secTenantId, keeping the key set identical across catalog kinds.
     */
    private void copyAbilityCatalogMenu(AbilityCatalog catalog, Map catalogMenu) throws Exception {
        catalogMenu.put("catalogId", String.valueOf(catalog.getAbilityCatalogId()));
        catalogMenu.put("catalogCode", catalog.getCode());
        catalogMenu.put("catalogType", "1");
        catalogMenu.put("parentCatalogId",
                catalog.getParentCatalogId() == null ? "0" : String.valueOf(catalog.getParentCatalogId()));
        catalogMenu.put("catalogName", catalog.getName());
        catalogMenu.put("secTenantId", null);
    }

    /**
     * 获得商业能力分类树
     *
     * @param list
     * @return
     */
    private List<Map> getAbilityCatalogMenu(List<AbilityCatalog> list) throws Exception {
        // Same depth-first recursion as the tenant tree but without tenant grafting; a level with
        // no catalogs yields null children.
        if (CollectionUtils.isEmpty(list))
            return null;
        List<Map> catalogList = new ArrayList<>();
        Map catalogMenu = null;
        for (AbilityCatalog catalog : list) {
            catalogMenu = new HashMap<>();
            copyAbilityCatalogMenu(catalog, catalogMenu);
        	
            List<AbilityCatalog> subCatalogList = catalog.getChildren();
            List<Map> subMenuList = getAbilityCatalogMenu(subCatalogList);
            catalogMenu.put("children", subMenuList);
            catalogList.add(catalogMenu);
        }
        return catalogList;
    }

    /**
     * Scenario nodes use catalogType "2"; otherwise the keys and the "0" root parent match the
     * other two kinds.
     */
    private void copyScenarioCatalogMenu(ScenarioCatalog catalog, Map catalogMenu) throws Exception {
        catalogMenu.put("catalogId", String.valueOf(catalog.getScenarioCatalogId()));
        catalogMenu.put("catalogCode", catalog.getCode());
        catalogMenu.put("catalogType", "2");
        catalogMenu.put("parentCatalogId",
                catalog.getParentCatalogId() == null ? "0" : String.valueOf(catalog.getParentCatalogId()));
        catalogMenu.put("catalogName", catalog.getName());
        catalogMenu.put("secTenantId", null);
    }

    /**
     * 获得场景分类树
     *
     * @param list
     * @return
     */
    private List<Map> getScenarioCatalogMenu(List<ScenarioCatalog> list) throws Exception {
        // An empty or null level returns null, so scenario leaves carry children set to null.
        if (CollectionUtils.isEmpty(list))
            return null;
        List<Map> catalogList = new ArrayList<>();
        Map catalogMenu = null;
        for (ScenarioCatalog catalog : list) {
            catalogMenu = new HashMap<>();
            copyScenarioCatalogMenu(catalog, catalogMenu);
        	
            List<ScenarioCatalog> subCatalogList = catalog.getChildren();
            List<Map> subMenuList = getScenarioCatalogMenu(subCatalogList);
            catalogMenu.put("children", subMenuList);
            catalogList.add(catalogMenu);
        }
        return catalogList;
    }

    /**
     * Walks a menu tree depth-first and, at every node whose catalogId has a tenant group, adds
     * that group's tenant maps as children; the node lists are changed in place.
     */
    private void findChildrenTenant(Map menu, Map<Object, List<Map>> tenants) throws Exception {
        // 判断children中是否有数据
        List<Map> childrenList = (List<Map>) menu.get("children");
        if (null != childrenList && childrenList.size() > 0) {
            for (Map child : childrenList) {
                findChildrenTenant(child, tenants);
            }
        }

        // The lookup key is the string form of catalogId, so a node only matches when the grouping
        // keys taken from parentCatalogId compare equal to that string.
        String catalogId = ObjectUtils.getStringByObj(menu.get("catalogId"));
        if (tenants.containsKey(catalogId)) {
            // A node with an existing children list gets the tenants appended after its
            // subcatalogs; a node with no list or a null list takes the group's list object itself
            // as its children.
            if (menu.containsKey("children") && null != menu.get("children")) {
                List<Map> c = (List<Map>) menu.get("children");
                c.addAll(tenants.get(catalogId));
            }
            else {
                menu.put("children", tenants.get(catalogId));
            }
        }
    }

    /**
     * Copies a list by serializing it to a byte array and reading it back, so the result shares no
     * object with src; every element, and everything reachable from it, must be Serializable or
     * writeObject throws NotSerializableException.
     */
    @SuppressWarnings("unchecked")
    // 深复制 记得一定要加上eclipse生成的serialVersionUID
    public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        // The whole object graph is buffered in memory, so the copy costs time and space in
        // proportion to the serialized size of the list.
        out.writeObject(src);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        ObjectInputStream in = new ObjectInputStream(byteIn);
        List<T> dest = (List<T>) in.readObject();
        return dest;
    }

    /**
     * 获取分类（含子分类）
     *
     * @param catalogType，0:租户分类；1:商业能力分类；2:场景分类
     * @return
     * @throws Exception
     */
    @Override
    public List<Map> findAllCatalog(String catalogType, String catalogName, String needTenant, String userType, String tenantId)
            throws Exception {
        // Stays null for a catalogType other than "0", "1" or "2", and that null is returned as it
        // is.
        List<Map> catalogList = null;
        if ("0".equals(catalogType)) {
            // The cached tenant catalog trees as Map nodes; when tenants are not requested, this
            // list is the result.
            List<Map> tmp = catalogCache.getTenantCatalogs();

            // 是否需要查询租户;1-需要查询租户，其他-不需要查询租户
            if ("1".equals(needTenant)) {
                // Works on a serialized copy, so the node removals and tenant children added below
                // change only this result and not the list obtained from the cache.
                catalogList = deepCopy(tmp);
                if ("tenant".equals(userType)) {
                    // tenantId must be a numeric string here, since Long.parseLong throws
                    // NumberFormatException otherwise.
                    List<Map> tenantList = tenantQueryService.findTenantBasicInfosBySecTenantId(Long.parseLong(tenantId));// 安全租户为当前租户的租户或者商业伙伴租户

                    // 使用分类id对租户分组
                    Map<Object, List<Map>> groupedTenants = tenantList.stream()
                            .collect(Collectors.groupingBy(map -> map.get("parentCatalogId")));
                    // Only top-level catalogs are checked: a root whose secTenantId, as a string,
                    // differs from tenantId is removed with its whole subtree. With tenantId "5",
                    // a root with secTenantId 5 stays and one with 7 is dropped.
                    for (Iterator iterator = catalogList.iterator(); iterator.hasNext(); ) {
                        Map menu = (Map) iterator.next();
                        if (!tenantId.equals(ObjectUtils.getStringByObj(menu.get("secTenantId")))) {
                            iterator.remove();
                            continue;
                        }
                        findChildrenTenant(menu, groupedTenants);
                    }
                }
                else if ("bpTenant".equals(userType)) {
                    // A business partner tenant sees only the rows for its own id; the list must
                    // not be empty, because the group key is read from its first row.
                    List<Map> tenantList = tenantQueryService.findTenantBasicInfosByTenantId(Long.parseLong(tenantId));// 安全租户为当前租户的商业伙伴租户
                    Map<Object, List<Map>> groupedTenants = new HashMap<>();
                    // Every returned row is filed under the first row's parentCatalogId, so all of
                    // them attach to that one catalog.
                    groupedTenants.put(tenantList.get(0).get("parentCatalogId"), tenantList);
                    // 获取当前租户的安全租户
                    Long secTenantId = tenantQueryService.findSecTenantIdByTenantId(Long.parseLong(tenantId));
                    for (Iterator iterator = catalogList.iterator(); iterator.hasNext(); ) {
                        Map menu = (Map) iterator.next();
                        // secTenantId must be non-null here, since equals is called on it.
                        if (!secTenantId.equals(ObjectUtils.getLongByObj(menu.get("secTenantId")))) {
                            iterator.remove();
                            continue;
                        }
                        findChildrenTenant(menu, groupedTenants);
                    }
                }
                else {
                    // Any other userType, including null, sees every tenant under every catalog
                    // and no root is removed; the copy is still needed because tenant children are
                    // appended.
                    List<Map> tenantList = tenantQueryService.findTenantBasicInfosByTenantId(null);// 平台级为查询所有租户
                    Map<Object, List<Map>> groupedTenants = tenantList.stream()
                            .collect(Collectors.groupingBy(map -> map.get("parentCatalogId")));
                    for (Iterator iterator = catalogList.iterator(); iterator.hasNext(); ) {
                        Map menu = (Map) iterator.next();
                        findChildrenTenant(menu, groupedTenants);
                    }
                }
            }
            else {
                // Without tenants, the list from the cache is returned without copying and without
                // any security tenant filter.
                catalogList = tmp;
            }
        }
        else if ("1".equals(catalogType)) {
            catalogList = catalogCache.getAbilityCatalogs();
            if (StringUtils.isNotEmpty(catalogName)) {
                // A substring match on top-level nodes only: a root whose name lacks the text is
                // dropped even if a child matches, and a matching root keeps all its children. A
                // node whose catalogName is null would throw here.
                catalogList = catalogList.stream().filter(x -> x.get("catalogName").toString().contains(catalogName))
                        .collect(Collectors.toList());
            }
        }
        else if ("2".equals(catalogType)) {
            // Scenario catalogs ignore catalogName, needTenant, userType and tenantId.
            catalogList = catalogCache.getScenarioCatalogs();
        }

        return catalogList;
    }

    /**
     * 针对scenario表，判断是否已存在该分类名称（同一父分类下）
     */
    private boolean scenarioHasSameName(String operType, Long catalogId, Long pCatalogId, String catalogName)
            throws Exception {
        // Uniqueness is checked among siblings only: a null pCatalogId searches root catalogs,
        // otherwise the children of that parent. An operType other than ADD or MOD reports no
        // clash.
        ScenarioCatalog scenarioCatalog = null;
        if ("ADD".equals(operType)) {
            if (null == pCatalogId) {
                scenarioCatalog = scenarioCatalogQueryService
                        .findByCatalogNameAndParentScenarioCatalogIsNull(catalogName);
            }
            else {
                scenarioCatalog = scenarioCatalogQueryService
                        .findByCatalogNameAndParentScenarioCatalog(catalogName, pCatalogId);
            }

            return null != scenarioCatalog;// 对于“新增”操作，只要有一条记录，即都认为已存在
        }
        else if ("MOD".equals(operType)) {
            if (null == pCatalogId) {
                scenarioCatalog = scenarioCatalogQueryService
                        .findByCatalogNameAndParentScenarioCatalogIsNull(catalogName);
            }
            else {
                scenarioCatalog = scenarioCatalogQueryService
                        .findByCatalogNameAndParentScenarioCatalog(catalogName, pCatalogId);
            }
            // No sibling with that name means the new name is free.
            if (null == scenarioCatalog)
                return false;

            Long getCatalogId = scenarioCatalog.getScenarioCatalogId();
            // Renaming catalog 7 to its current name finds catalog 7 itself and is allowed, while
            // finding catalog 9 with that name is a clash; catalogId must be non-null once a match
            // exists.
            return !catalogId.equals(getCatalogId);// 对于“修改”操作，若有一条记录，且非当前id一致，即认为是已存在
        }
        else {
            return false;
        }
    }

    /**
     * 针对场景，对业务场景分类进行增删改操作
     * return: RESULT_CODE为1，说明处理成功；为0说明失败
     */
    private Map operateScenarioCatalog(String operType, Long catalogId, Long pCatalogId, String catalogName,
            String opId, String orgId, String remarks) throws Exception {
        // The result starts as a failure and switches to RESULT_CODE "1" only after a completed
        // save or delete; each early return keeps code "0" with its own message.
        Map retMap = new HashMap<>();
        retMap.put("RESULT_CODE", "0");
        retMap.put("RESULT_MSG", "执行失败！");

        // One timestamp is used for both create and done dates, so a new record's two dates are
        // equal.
        Timestamp nowTime = new Timestamp(new java.util.Date().getTime());
        if ("ADD".equals(operType)) {// 新增
            if (scenarioHasSameName(operType, catalogId, pCatalogId, catalogName)) {
                retMap.put("RESULT_MSG", " 该业务场景分类名称:<" + catalogName + ">已存在，不予新增！");
                return retMap;
            }

            ScenarioCatalog scenarioCatalog = new ScenarioCatalog();
            scenarioCatalog.setName(catalogName);
            scenarioCatalog.setDataStatus("1");
            scenarioCatalog.setParentCatalogId(pCatalogId);
            scenarioCatalog.setCreateDate(nowTime);
            scenarioCatalog.setDoneDate(nowTime);
            scenarioCatalog.setCreateOpId(opId);
            scenarioCatalog.setCreateOrgId(orgId);
            scenarioCatalog.setOpId(opId);
            scenarioCatalog.setOrgId(orgId);

            // A null from the save falls through to the final return with the generic failure
            // message.
            ScenarioCatalog retScenarioCatalog = scenarioCatalogService.saveScenarioCatalog(scenarioCatalog);
            if (retScenarioCatalog != null) {
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 新增业务场景分类成功！");
                return retMap;
            }
        }
        else if ("MOD".equals(operType)) {// 修改
            if (scenarioHasSameName(operType, catalogId, pCatalogId, catalogName)) {
                retMap.put("RESULT_MSG", " 该业务场景分类名称:<" + catalogName + ">已存在，不予修改！");
                return retMap;
            }

            // The duplicate-name check runs before the existence check, so an unknown id combined
            // with a clashing name reports the name clash.
            ScenarioCatalog scenarioCatalog = scenarioCatalogQueryService.findScenarioCatalog(catalogId);
            if (null == scenarioCatalog) {
                retMap.put("RESULT_MSG", " 该业务场景分类ID:<" + catalogId + ">不存在，不予修改！");
                return retMap;
            }

            // Only the name, done date and operator fields change; parent and data status stay as
            // stored, so a modify never moves a catalog.
            scenarioCatalog.setName(catalogName);
            scenarioCatalog.setDoneDate(nowTime);
            scenarioCatalog.setOpId(opId);
            scenarioCatalog.setOrgId(orgId);

            ScenarioCatalog retScenarioCatalog = scenarioCatalogService.saveScenarioCatalog(scenarioCatalog);
            if (retScenarioCatalog != null) {
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 编辑业务场景分类成功！");
                return retMap;
            }
        }
        else if ("DEL".equals(operType)) {// 删除
            // Deletion checks run in order: existence, then subcatalogs, then linked scenarios;
            // the row is removed only when the catalog is a leaf with no scenario links.
            ScenarioCatalog scenarioCatalog = scenarioCatalogQueryService.findScenarioCatalog(catalogId);
            if (null == scenarioCatalog) {
                retMap.put("RESULT_MSG", " 该业务场景分类ID:<" + catalogId + ">不存在，不予删除！");
                return retMap;
            }

            List<ScenarioCatalog> subScenarioCatalogList = scenarioCatalogQueryService
                    .findByParentScenarioCatalogId(catalogId);// 该分类下是否存在子分类
            if (!CollectionUtils.isEmpty(subScenarioCatalogList)) {
                retMap.put("RESULT_MSG", " 该业务场景分类:<" + scenarioCatalog.getName() + ">下存在子分类，不予删除！请确认！");
                return retMap;
            }

            List<Long> ids = new ArrayList<>();
            ids.add(catalogId);
            List<CatalogScenarios> relCatalogScenarios = scenarioCatalogQueryService.findByScenarioCatalogIdIn(ids);// 该分类是否关联业务场景
            if (!CollectionUtils.isEmpty(relCatalogScenarios)) {
                retMap.put("RESULT_MSG", " 该业务场景分类:<" + scenarioCatalog.getName() + ">已关联业务场景，不予删除！请确认！");
                return retMap;
            }

            // Success is reported without a return value to check; a failing delete would surface
            // as an exception from this call.
            scenarioCatalogService.deleteScenarioCatalog(catalogId);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 删除业务场景分类成功! ");
            return retMap;
        }

        // Reached when a save returned null or when operType is none of ADD, MOD or DEL, returning
        // the default failure map.
        return retMap;
    }

    /**
     * 针对ability表，判断是否已存在该分类名称（同一父分类下）
     */
    private boolean abilityHasSameName(String operType, Long catalogId, Long pCatalogId, String catalogName)
            throws Exception {
        // Applies the same sibling-scoped rule as the scenario check to ability catalogs: ADD
        // clashes on any match, MOD only on a match with a different id.
        AbilityCatalog abilityCatalog = null;
        if ("ADD".equals(operType)) {
            if (null == pCatalogId) {
                abilityCatalog = abilityCatalogQueryService
                        .findByNameAndParentCatalogIdIsNull(catalogName);
            }
            else {
                abilityCatalog = abilityCatalogQueryService
                        .findByNameAndParentCatalogId(catalogName, pCatalogId);
            }

            return null != abilityCatalog;// 对于“新增”操作，只要有一条记录，即都认为已存在
        }
        else if ("MOD".equals(operType)) {
            if (null == pCatalogId) {
                abilityCatalog = abilityCatalogQueryService
                        .findByNameAndParentCatalogIdIsNull(catalogName);
            }
            else {
                abilityCatalog = abilityCatalogQueryService
                        .findByNameAndParentCatalogId(catalogName, pCatalogId);
            }
            if (null == abilityCatalog)
                return false;

            Long getCatalogId = abilityCatalog.getAbilityCatalogId();
            return !catalogId.equals(getCatalogId);// 对于“修改”操作，若有一条记录，且非当前id一致，即认为是已存在
        }
        else {
            return false;
        }
    }

    /**
     * 针对能力，对商业能力分类进行增删改操作
     * return: RESULT_CODE为1，说明处理成功；为0说明失败
     */
    private Map operateAbilityCatalog(String operType, Long catalogId, Long pCatalogId, String catalogName,
            String opId, String orgId, String remarks) throws Exception {
        // Follows the same result-map contract as the scenario handler: code "0" with a message
        // unless the save or delete completes.
        Map retMap = new HashMap<>();
        retMap.put("RESULT_CODE", "0");
        retMap.put("RESULT_MSG", "执行失败！");

        Timestamp nowTime = new Timestamp(new java.util.Date().getTime());
        if ("ADD".equals(operType)) {// 新增
            if (abilityHasSameName(operType, catalogId, pCatalogId, catalogName)) {
                retMap.put("RESULT_MSG", " 该商业能力分类名称:<" + catalogName + ">已存在，不予新增！");
                return retMap;
            }

            AbilityCatalog abilityCatalog = new AbilityCatalog();
            abilityCatalog.setName(catalogName);
            abilityCatalog.setDataStatus("1");
            abilityCatalog.setParentCatalogId(pCatalogId);
            abilityCatalog.setCreateDate(nowTime);
            abilityCatalog.setDoneDate(nowTime);
            abilityCatalog.setCreateOpId(opId);
            abilityCatalog.setCreateOrgId(orgId);
            abilityCatalog.setOpId(opId);
            abilityCatalog.setOrgId(orgId);

            AbilityCatalog getAbilityCatalog = abilityCatalogService.saveAbilityCatalog(abilityCatalog);
            if (getAbilityCatalog != null) {
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 新增商业能力分类成功！");
                return retMap;
            }
        }
        else if ("MOD".equals(operType)) {// 修改
            if (abilityHasSameName(operType, catalogId, pCatalogId, catalogName)) {
                retMap.put("RESULT_MSG", " 该商业能力分类名称:<" + catalogName + ">已存在，不予修改！");
                return retMap;
            }

            // Modify and delete load the row through findAbilityCatalogBySql, not through
            // findAbilityCatalog.
            AbilityCatalog abilityCatalog = abilityCatalogQueryService.findAbilityCatalogBySql(catalogId);
            if (null == abilityCatalog) {
                retMap.put("RESULT_MSG", " 该商业能力分类ID:<" + catalogId + ">不存在，不予修改！");
                return retMap;
            }

            abilityCatalog.setName(catalogName);
            abilityCatalog.setDoneDate(nowTime);
            abilityCatalog.setOpId(opId);
            abilityCatalog.setOrgId(orgId);

            AbilityCatalog getAbilityCatalog = abilityCatalogService.saveAbilityCatalog(abilityCatalog);
            if (getAbilityCatalog != null) {
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 编辑商业能力分类成功！");
                return retMap;
            }
        }
        else {// 删除
            // Every operType other than ADD or MOD reaches this delete branch, so the trailing
            // default return is hit only when a save returns null.
            AbilityCatalog abilityCatalog = abilityCatalogQueryService.findAbilityCatalogBySql(catalogId);
            if (null == abilityCatalog) {
                retMap.put("RESULT_MSG", " 该商业能力分类ID:<" + catalogId + ">不存在，不予删除！");
                return retMap;
            }

            List<AbilityCatalog> subAbilityCatalogList = abilityCatalogQueryService
                    .findByParentCatalogId(catalogId);// 该分类下是否存在子分类
            if (!CollectionUtils.isEmpty(subAbilityCatalogList)) {
                retMap.put("RESULT_MSG", " 该商业能力分类:<" + abilityCatalog.getName() + ">下存在子分类，不予删除！请确认！");
                return retMap;
            }

            // A catalog with any linked business ability cannot be deleted; the links are looked
            // up by the catalog id directly.
            List<CatalogAbilities> catalogAbilitiesList = abilityCatalogQueryService
                    .findCatalogAbilitiesByAbilityCatalogId(catalogId);// 该分类是否关联商业能力
            if (!CollectionUtils.isEmpty(catalogAbilitiesList)) {
                retMap.put("RESULT_MSG", " 该商业能力分类:<" + abilityCatalog.getName() + ">已关联商业能力，不予删除！请确认！");
                return retMap;
            }

            abilityCatalogService.deleteAbilityCatalog(catalogId);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 删除商业能力分类成功! ");
            return retMap;
        }

        return retMap;
    }

    /**
     * 针对tenant表，判断是否已存在该分类名称（同一父分类下）
     */
    private boolean tenantHasSameName(String operType, Long catalogId, Long pCatalogId, String catalogName)
            throws Exception {
        // Same sibling-scoped rule as the other kinds, run against tenant catalogs.
        TenantCatalog tenantCatalog = null;
        if ("ADD".equals(operType)) {
            if (null == pCatalogId) {
                tenantCatalog = tenantCatalogQueryService
                        .findByCatalogNameAndParentTenantCatalogIsNull(catalogName);
            }
            else {
                tenantCatalog = tenantCatalogQueryService
                        .findByCatalogNameAndParentTenantCatalog(catalogName, pCatalogId);
            }

            return null != tenantCatalog;// 对于“新增”操作，只要有一条记录，即都认为已存在
        }
        else if ("MOD".equals(operType)) {
            if (null == pCatalogId) {
                tenantCatalog = tenantCatalogQueryService
                        .findByCatalogNameAndParentTenantCatalogIsNull(catalogName);
            }
            else {
                tenantCatalog = tenantCatalogQueryService
                        .findByCatalogNameAndParentTenantCatalog(catalogName, pCatalogId);
            }
            if (null == tenantCatalog)
                return false;

            Long getCatalogId = tenantCatalog.getTenantCatalogId();
            return !catalogId.equals(getCatalogId);// 对于“修改”操作，若有一条记录，且非当前id一致，即认为是已存在
        }
        else {
            return false;
        }
    }

    /**
     * 针对租户，对租户分类进行增删改操作
     * return: RESULT_CODE为1，说明处理成功；为0说明失败
     */
    private Map operateTenantCatalog(String operType, Long catalogId, Long pCatalogId, String catalogName,
            Long secTenantId, String opId, String orgId, String remarks) throws Exception {
        // Same result-map contract as the other handlers, with the security tenant set only on
        // creation.
        Map retMap = new HashMap<>();
        retMap.put("RESULT_CODE", "0");
        retMap.put("RESULT_MSG", "执行失败！");

        Timestamp nowTime = new Timestamp(new java.util.Date().getTime());
        if ("ADD".equals(operType)) {// 新增
            if (tenantHasSameName(operType, catalogId, pCatalogId, catalogName)) {
                retMap.put("RESULT_MSG", " 该租户分类名称:<" + catalogName + ">已存在，不予新增！");
                return retMap;
            }

            TenantCatalog tenantCatalog = new TenantCatalog();
            tenantCatalog.setName(catalogName);
            tenantCatalog.setDataStatus("1");
            tenantCatalog.setParentCatalogId(pCatalogId);
            // Only a new tenant catalog records secTenantId; a modify leaves it unchanged, which
            // keeps the security tenant filter in findAllCatalog stable for that catalog.
            tenantCatalog.setSecTenantId(secTenantId);
            tenantCatalog.setCreateDate(nowTime);
            tenantCatalog.setDoneDate(nowTime);
            tenantCatalog.setCreateOpId(opId);
            tenantCatalog.setCreateOrgId(orgId);
            tenantCatalog.setOpId(opId);
            tenantCatalog.setOrgId(orgId);

            TenantCatalog getTenantCatalog = tenantCatalogService.saveTenantCatalog(tenantCatalog);
            if (getTenantCatalog != null) {
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 新增租户分类成功！");
                return retMap;
            }
        }
        else if ("MOD".equals(operType)) {// 修改
            if (tenantHasSameName(operType, catalogId, pCatalogId, catalogName)) {
                retMap.put("RESULT_MSG", " 该租户分类名称:<" + catalogName + ">已存在，不予修改！");
                return retMap;
            }

            TenantCatalog tenantCatalog = tenantCatalogQueryService.findTenantCatalog(catalogId);
            if (null == tenantCatalog) {
                retMap.put("RESULT_MSG", " 该租户分类ID:<" + catalogId + ">不存在，不予修改！");
                return retMap;
            }

            tenantCatalog.setName(catalogName);
            tenantCatalog.setDoneDate(nowTime);
            tenantCatalog.setOpId(opId);
            tenantCatalog.setOrgId(orgId);

            TenantCatalog getTenantCatalog = tenantCatalogService.saveTenantCatalog(tenantCatalog);
            if (getTenantCatalog != null) {
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 编辑租户分类成功！");
                return retMap;
            }
        }
        else if ("DEL".equals(operType)) {// 删除
            TenantCatalog tenantCatalog = tenantCatalogQueryService.findTenantCatalog(catalogId);
            if (null == tenantCatalog) {
                retMap.put("RESULT_MSG", " 该租户分类ID:<" + catalogId + ">不存在，不予删除！");
                return retMap;
            }

            List<TenantCatalog> subTenantCatalogList = tenantCatalogQueryService
                    .findByParentTenantCatalogId(catalogId);// 该分类下是否存在子分类
            if (!CollectionUtils.isEmpty(subTenantCatalogList)) {
                retMap.put("RESULT_MSG", " 该租户分类:<" + tenantCatalog.getName() + ">下存在子分类，不予删除！请确认！");
                return retMap;
            }

            List<Long> ids = new ArrayList<>();
            ids.add(catalogId);
            // A catalog still linked to any tenant cannot be deleted, so its tenant links have to
            // be removed first.
            List<CatalogTenants> relCatalogTenants = tenantCatalogQueryService.findByTenantCatalogIdIn(ids);// 该分类是否关联租户
            if (!CollectionUtils.isEmpty(relCatalogTenants)) {
                retMap.put("RESULT_MSG",
                        " 该租户分类:<" + tenantCatalog.getName() + ">已关联租户，不予删除！请确认！");
                return retMap;
            }

            tenantCatalogService.deleteTenantCatalog(catalogId);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 删除租户分类成功! ");
            return retMap;
        }

        return retMap;
    }

    /**
     * 对分类进行增删改查
     *
     * @param operType    操作类型，ADD:新增，MOD:编辑，DEL:删除
     * @param catalogType 分类类型，1:能力；2:场景；0:租户
     * @param opId        操作员工号
     * @param orgId       操作机构Id
     */
    @Override
    public Map operateCatalog(String operType, String catalogType, Long catalogId, Long pCatalogId,
            String catalogName, Long secTenantId, String opId, String orgId, String remarks) throws Exception {
        // Only tenant catalogs receive secTenantId; the ability and scenario handlers do not take
        // it.
        if ("0".equals(catalogType)) {
            return operateTenantCatalog(operType, catalogId, pCatalogId, catalogName, secTenantId, opId,
                    orgId, remarks);
        }
        else if ("1".equals(catalogType)) {
            return operateAbilityCatalog(operType, catalogId, pCatalogId, catalogName, opId, orgId, remarks);
        }
        else if ("2".equals(catalogType)) {
            return operateScenarioCatalog(operType, catalogId, pCatalogId, catalogName, opId, orgId, remarks);
        }

        // An unknown catalogType returns null instead of a failure map, so callers must handle
        // both outcomes.
        return null;
    }

    /**
     * 获取所有商业能力分类
     */
    @Override
    public List<AbilityCatalog> findAbilityCatalogs() throws Exception {
        // Copies the Iterable into a fresh ArrayList, keeping the iteration order of the query
        // result.
        ArrayList<AbilityCatalog> abilityCatalogs = new ArrayList<>();
        Iterable<AbilityCatalog> all = abilityCatalogQueryService.findAbilityCatalogs();
        for (AbilityCatalog abilityCatalog : all) {
            abilityCatalogs.add(abilityCatalog);
        }
        return abilityCatalogs;
    }

    /**
     * 查询安全租户ID集合的租户目录关联表
     */
    @Override
    public List<TenantCatalog> findBySecTenantIdIn(List<Long> tenantIds) throws Exception {
        return tenantCatalogQueryService.findBySecTenantIdIn(tenantIds);
    }

    /**
     * 通过ID查询租户分类关联表数据
     */
    @Override
    public List<CatalogTenants> findByTenantCatalogIdIn(List<Long> ids) throws Exception {
        return tenantCatalogQueryService.findByTenantCatalogIdIn(ids);
    }

    /**
     * 通过父分类获取商业能力子分类
     */
    @Override
    public List<Map> getChildrenAbilityCatalog(String catalogId, String catalogName) throws Exception {
        // Returns flat child nodes, not a tree; an id that finds no catalog gives an empty list.
        List<Map> retList = new ArrayList<>();
        List<AbilityCatalog> childrenCatalogList = new ArrayList<>();
        // An empty id or "-1" means no parent is chosen: every non-root ability catalog is listed,
        // at any depth.
        if (StringUtils.isEmpty(catalogId) || "-1".equals(catalogId)) {
            childrenCatalogList = abilityCatalogQueryService.findByParentCatalogIdIsNotNull();
            // The name filter is a case-sensitive substring match applied to the listed catalogs
            // themselves, not their descendants.
            if (org.apache.commons.collections.CollectionUtils.isNotEmpty(childrenCatalogList) && StringUtils.isNotEmpty(catalogName)) {
                childrenCatalogList = childrenCatalogList.stream().filter(x -> x.getName().contains(catalogName)).collect(Collectors.toList());
            }
        }
        else {
            // Any other id must parse as a Long, or Long.valueOf throws NumberFormatException.
            AbilityCatalog abilityCatalog = abilityCatalogQueryService.findAbilityCatalog(Long.valueOf(catalogId));
            if (abilityCatalog != null) {
                childrenCatalogList = abilityCatalog.getChildren();
                if (org.apache.commons.collections.CollectionUtils.isNotEmpty(childrenCatalogList) && StringUtils.isNotEmpty(catalogName)) {
                    childrenCatalogList = childrenCatalogList.stream().filter(x -> x.getName().contains(catalogName)).collect(Collectors.toList());
                }
            }
        }

        for (AbilityCatalog catalog : childrenCatalogList) {
            Map map = new HashMap<>();
            // catalogId is stored as the Long itself here, while the tree builders above store it
            // as a string.
            map.put("catalogId", catalog.getAbilityCatalogId());
            map.put("catalogName", catalog.getName());
            map.put("catalogCode", catalog.getCode());
            map.put("catalogType", "1");
            map.put("parentCatalogId", catalog.getParentCatalogId() == null ? "0"
                    : String.valueOf(catalog.getParentCatalogId()));
            map.put("doneDate", DateUtil.parseDate2String(catalog.getDoneDate(), null));
            // A missing icon becomes an empty string, so the icon value is always a string.
            map.put("icon", catalog.getIcon() == null ? "" : catalog.getIcon());
            retList.add(map);
        }

        return retList;
    }

    /**
     * 通过父分类获取场景子分类
     */
    @Override
    public List<Map> getChildrenScenarioCatalog(String catalogId, String catalogName) throws Exception {
        List<Map> retList = new ArrayList<>();
        List<ScenarioCatalog> childrenCatalogList = new ArrayList<>();
        // For scenarios the no-parent marker is "0", the value written as parentCatalogId for
        // roots, rather than the "-1" used for abilities.
        if (StringUtils.isEmpty(catalogId) || "0".equals(catalogId)) {
            childrenCatalogList = scenarioCatalogQueryService.findByParentScenarioCatalogIsNotNullOrderByDoneDateDesc();
            if (org.apache.commons.collections.CollectionUtils.isNotEmpty(childrenCatalogList) && StringUtils.isNotEmpty(catalogName)) {
                childrenCatalogList = childrenCatalogList.stream().filter(x -> x.getName().contains(catalogName)).collect(Collectors.toList());
            }
        }
        else {
            ScenarioCatalog scenarioCatalog = scenarioCatalogQueryService
                    .findScenarioCatalog(Long.valueOf(catalogId));
            if (scenarioCatalog != null) {
                childrenCatalogList = scenarioCatalog.getChildren();
                // Direct children are sorted newest doneDate first; Comparator.comparing throws
                // NullPointerException if a child has a null doneDate.
                childrenCatalogList = childrenCatalogList.stream()
                        .sorted(Comparator.comparing(AbstractEntity::getDoneDate).reversed()).collect(Collectors.toList());
                if (org.apache.commons.collections.CollectionUtils.isNotEmpty(childrenCatalogList) && StringUtils.isNotEmpty(catalogName)) {
                    childrenCatalogList = childrenCatalogList.stream().filter(x -> x.getName().contains(catalogName)).collect(Collectors.toList());
                }
            }
        }

        for (ScenarioCatalog catalog : childrenCatalogList) {
            Map map = new HashMap<>();
            map.put("catalogId", catalog.getScenarioCatalogId());
            map.put("catalogName", catalog.getName());
            map.put("catalogType", "2");
            map.put("parentCatalogId", catalog.getParentCatalogId() == null ? "0"
                    : String.valueOf(catalog.getParentCatalogId()));
            map.put("doneDate", DateUtil.parseDate2String(catalog.getDoneDate(), null));
            retList.add(map);
        }

        return retList;
    }

    /**
     * 按名称取得场景的分类树
     */
    @Override
    public List<Map> getScenarioCatalogAndChild(String catalogId, String catalogName, String catalogType)
            throws Exception {
        List<Map> levelList = new ArrayList<>();
        List<ScenarioCatalog> catalogList = new ArrayList<>();
        // Loads every scenario catalog and filters in memory by substring; catalogName must be
        // non-null because it is trimmed.
        List<ScenarioCatalog> allCatalogs = scenarioCatalogQueryService.findAll();
        catalogList = allCatalogs.stream().filter(x -> x.getName().contains(catalogName.trim())).collect(Collectors.toList());

        // keyList collects matches that are roots with no ancestors, menuIds gathers every parent
        // id seen as a comma-terminated string, and listMap holds the merged nested-id tree.
        List<String> keyList = new ArrayList<>();
        String menuIds = "";
        Map listMap = new HashMap<>();
        if (null != catalogList && catalogList.size() > 0) {
            for (int i = 0; i < catalogList.size(); i++) {
                long childId = catalogList.get(i).getScenarioCatalogId();
                // The loop below treats this chain's last element as the root and each later
                // element as the parent of the one before it.
                List<ScenarioCatalog> catalogLevelList = catalogCache.getAllScenarioCatalogsByChild(childId);
                Map<Long, Object> catalogMap = new HashMap<Long, Object>();
                Long rootId = 0l;
                int totalSize = catalogLevelList.size();
                // 如果该分类只有自己且自己是根，直接添加到keyList里边
                if (totalSize == 1) {
                    keyList.add(catalogLevelList.get(0).getScenarioCatalogId() + "");
                }
                // Traced for the chain [5 (parent 3), 3 (parent 1), 1 (no parent)]: j=0 gives
                // catalogMap {3:{5:0}}, j=1 wraps it into {1:{3:{5:0}}}, j=2 adds nothing because
                // pid is 0, rootId ends as 1 and menuIds gains "3,1,".
                for (int j = 0; j < catalogLevelList.size(); j++) {
                    Map tmpMap = new HashMap<>();
                    long id = catalogLevelList.get(j).getScenarioCatalogId();
                    long pid = 0l;
                    if (null != catalogLevelList.get(j).getParentCatalogId()) {
                        pid = catalogLevelList.get(j).getParentCatalogId();
                    }
                    Map tmpMapkey = new HashMap<>();
                    // The 0L value is a leaf marker: it is not a Map, so buildLevelTree gives that
                    // node no children key.
                    tmpMapkey.put(id, 0l);
                    if (pid > 0) {
                        menuIds += pid + ",";
                        tmpMap.put(pid, tmpMapkey);
                    }
                    // Only the first element with a parent uses its pair from tmpMap; each later
                    // element with a parent wraps the whole map under its own parent id instead.
                    if (catalogMap.isEmpty()) {
                        catalogMap.putAll(tmpMap);
                    }
                    else {
                        if (pid > 0) {
                            Map tmpMap1 = new HashMap<>();
                            tmpMap1.putAll(catalogMap);
                            catalogMap.clear();
                            catalogMap.put(pid, tmpMap1);
                        }
                    }
                    // After the loop rootId holds the last element's id, which decides whether
                    // this path shares its root with an earlier path.
                    rootId = id;
                }
                // A path whose root is already in listMap is merged level by level; otherwise its
                // top entry is added. For a root-only match catalogMap is empty, so nothing is
                // added and the catalog is handled through keyList.
                if (!listMap.isEmpty() && listMap.containsKey(rootId)) {
                    mergeLevel(listMap, catalogMap);
                }
                else {
                    listMap.putAll(catalogMap);
                }
            }
            // Expands the merged id tree into nodes only when at least one catalog matched.
            levelList = buildLevelTree(listMap, catalogType);
        }
        // 如果keyList的节点的parentCatalogId或者是自己本身的id存在于listMap中，则清除keyList中的节点
        if (keyList.size() > 0) {
            for (int i = 0; i < keyList.size(); i++) {
                // Wrapping both sides in commas makes this an exact id match: with menuIds "3,1,"
                // key "1" is found in ",3,1," and skipped because it already appears as an
                // ancestor, while key "11" would not match.
                if (("," + menuIds).contains("," + keyList.get(i) + ",")) {
                    continue;
                }
                Map<Long, Object> firstMenuMap = new HashMap<>();
                // The empty string value is not a Map, so this root is built with no children key.
                firstMenuMap.put(Long.parseLong(keyList.get(i)), "");
                levelList.addAll(buildLevelTree(firstMenuMap, catalogType));
            }
        }
        return levelList;
    }

    /**
     * 按名称取得商业能力的分类树
     */
    @Override
    public List<Map> getAbilityCatalogAndChild(String catalogId, String catalogName, String catalogType)
            throws Exception {
        List<Map> levelList = new ArrayList<>();
        // Name matching is done by the query with a LIKE pattern wrapped in %, and each match's
        // ancestor chain comes from the query service rather than the cache; the tree assembly
        // mirrors the scenario version step for step.
        List<AbilityCatalog> catalogList = abilityCatalogQueryService
                .findAbilityCatalogByName("%" + catalogName + "%");
        List<String> keyList = new ArrayList<>();
        String menuIds = "";
        Map listMap = new HashMap<>();
        if (null != catalogList && catalogList.size() > 0) {
            for (int i = 0; i < catalogList.size(); i++) {
                long childId = catalogList.get(i).getAbilityCatalogId();
                List<AbilityCatalog> catalogLevelList = abilityCatalogQueryService
                        .findAllByChildrenCatalogId(childId);
                Map<Long, Object> catalogMap = new HashMap<Long, Object>();
                Long rootId = 0l;
                int totalSize = catalogLevelList.size();
                // 如果该分类只有自己且自己是根，直接添加到keyList里边
                if (totalSize == 1) {
                    keyList.add(catalogLevelList.get(0).getAbilityCatalogId() + "");
                }
                for (int j = 0; j < catalogLevelList.size(); j++) {
                    Map tmpMap = new HashMap<>();
                    long id = catalogLevelList.get(j).getAbilityCatalogId();
                    long pid = 0l;
                    if (null != catalogLevelList.get(j).getParentCatalogId()) {
                        pid = catalogLevelList.get(j).getParentCatalogId();
                    }
                    Map tmpMapkey = new HashMap<>();
                    tmpMapkey.put(id, 0l);
                    if (pid > 0) {
                        menuIds += pid + ",";
                        tmpMap.put(pid, tmpMapkey);
                    }
                    if (catalogMap.isEmpty()) {
                        catalogMap.putAll(tmpMap);
                    }
                    else {
                        if (pid > 0) {
                            Map tmpMap1 = new HashMap<>();
                            tmpMap1.putAll(catalogMap);
                            catalogMap.clear();
                            catalogMap.put(pid, tmpMap1);
                        }
                    }
                    rootId = id;
                }
                if (!listMap.isEmpty() && listMap.containsKey(rootId)) {
                    mergeLevel(listMap, catalogMap);
                }
                else {
                    listMap.putAll(catalogMap);
                }
            }
            levelList = buildLevelTree(listMap, catalogType);
        }
        // 如果keyList的节点的parentCatalogId或者是自己本身的id存在于listMap中，则清除keyList中的节点
        if (keyList.size() > 0) {
            for (int i = 0; i < keyList.size(); i++) {
                // Same exact-id test as in the scenario version: a root-only match already present
                // as some path's ancestor is not added a second time.
                if (("," + menuIds).contains("," + keyList.get(i) + ",")) {
                    continue;
                }
                Map<Long, Object> firstMenuMap = new HashMap<>();
                firstMenuMap.put(Long.parseLong(keyList.get(i)), "");
                levelList.addAll(buildLevelTree(firstMenuMap, catalogType));
            }
        }
        return levelList;
    }

    /**
     * 将map递归成对象，注：key是id, value是children，里边的key还是id
     */
    private List buildLevelTree(Map map, String catalogType) throws Exception {
        // Each key is a catalog id whose value is either a nested map of child ids or a non-Map
        // leaf marker; one node is built per key in the map's iteration order, which a HashMap
        // does not sort.
        List<Map> retList = new ArrayList<>();
        for (Iterator<Map.Entry<Long, Map>> it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, Map> entry = it.next();
            Long catalogId = entry.getKey();
            Map levelCatalogMap = new HashMap<>();
            // Scenario nodes are read from the cache and ability nodes from the query service; for
            // any other catalogType a node gets no name, id, type or date.
            if ("2".equals(catalogType)) {
                ScenarioCatalog logData = catalogCache.findScenaridCatalogId(catalogId);
                levelCatalogMap.put("catalogName", logData.getName());
                levelCatalogMap.put("catalogId", logData.getScenarioCatalogId());
                levelCatalogMap.put("catalogType", catalogType);
                levelCatalogMap.put("doneDate",
                        DateUtils.getFormatDate(logData.getDoneDate(), "yyyy-MM-dd HH:mm:ss"));
            }
            if ("1".equals(catalogType)) {
                AbilityCatalog logData = abilityCatalogQueryService.findAbilityCatalogBycatalogId(catalogId);
                levelCatalogMap.put("catalogName", logData.getName());
                levelCatalogMap.put("catalogId", logData.getAbilityCatalogId());
                levelCatalogMap.put("catalogType", catalogType);
                levelCatalogMap.put("doneDate",
                        DateUtils.getFormatDate(logData.getDoneDate(), "yyyy-MM-dd HH:mm:ss"));
            }
            List<Map> list = new ArrayList<>();
            // Only Map values recurse; leaf markers such as 0L or "" leave the node without a
            // children key, so leaves differ from nodes with an empty children list.
            if (entry.getValue() instanceof Map) {
                list = buildLevelTree(entry.getValue(), catalogType);
                levelCatalogMap.put("children", list);
            }
            retList.add(levelCatalogMap);
        }
        return retList;
    }

    /**
     * 取得listMap中指定层级的children
     */
    /**
     * 将一个分类的路径（key是id, value是children）并入已有的树，沿相同的id逐级向下
     */
    private void mergeLevel(Map<Long, Object> into, Map<Long, Object> from) {
        // Merging {1:{3:{5:0}}} into {1:{3:{4:0}}} descends through 1 and 3 and adds 5, giving
        // {1:{3:{4:0,5:0}}}.
        for (Map.Entry<Long, Object> entry : from.entrySet()) {
            Object exist = into.get(entry.getKey());
            // When both sides are subtrees, the merge recurses instead of replacing, so earlier
            // branches under the same id survive.
            if (exist instanceof Map && entry.getValue() instanceof Map) {
                mergeLevel((Map) exist, (Map) entry.getValue());
            }
            else if (!(exist instanceof Map)) {
                into.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public SimpleExtensionPointBean getRedisExtension(String extCode) throws Exception {
        // Scans every stored extension code for an exact match and fetches the bean only for that
        // code; since a Set holds each code once, at most one fetch happens, and with no match the
        // result is null.
        Set<String> extCodeSet = saveAndRefreshRedis.findAllExtensionCode();
        SimpleExtensionPointBean bean = null;
        for (String _extCode : extCodeSet) {
            if (_extCode.equals(extCode)) {
                bean = saveAndRefreshRedis.findByExtensionCode(_extCode);
            }
        }
        return bean;
    }

    @Override
    public SimpleExtensionImplementBean getRedisExtensionImpl(String bizCode, String extCode) throws Exception {
        // Looks up the implementation by business identity code and extension code together; the
        // result is passed through as is.
        SimpleExtensionImplementBean impl = saveAndRefreshRedis.findByBizIdentifyCodeExtensionCode(bizCode, extCode);
        return impl;
    }

    @Override
    public Long findSecTenantIdOfbpTenant(String bpTenantId) throws Exception {
        // Finds the tenant's catalog link with dataStatus "1" and returns the security tenant of
        // that link's catalog; bpTenantId must be numeric, and a missing link makes the next line
        // throw NullPointerException.
        CatalogTenants catalogTenants = tenantCatalogQueryService
                .findByTenantIdAndDataStatus(Long.parseLong(bpTenantId), "1");
        Long secTenantId = catalogTenants.getTenantCatalog().getSecTenantId();
        return secTenantId;
    }

    @Override
    public void reloadCatalog(String catalogType) throws Exception {
        // Dispatches on a word rather than the "0"/"1"/"2" codes used elsewhere; an unrecognised
        // value reloads nothing and returns normally.
        if ("tenant".equals(catalogType)) {
            catalogCache.reloadTenantCatalofs();
        }
        else if ("ability".equals(catalogType)) {
            catalogCache.reloadAbilityCatalofs();
        }
        else if ("scenario".equals(catalogType)) {
            catalogCache.reloadScenarioCatalofs();
        }
    }
}
