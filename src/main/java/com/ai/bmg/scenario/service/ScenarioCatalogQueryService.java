/*
 * Reads the scenario catalog tree and the links between catalogs and scenarios. The tree is not
 * walked in the database. getCatalogMap loads every catalog into an id-keyed map on each call, and
 * the ancestor, descendant and root walks run over that map or a parent-to-children map. Each walk
 * is guarded by a visited set, so a parent cycle cannot loop forever. Link rows come from
 * CatalogScenariosRepository or from native SQL on bp_catalog_scenarios. They are then mapped in
 * memory to catalogs, root catalogs or scenario codes.
 */
package com.ai.bmg.scenario.service;

import com.ai.bmg.scenario.model.CatalogScenarios;
import com.ai.bmg.scenario.model.ScenarioCatalog;
import com.ai.bmg.scenario.repository.CatalogScenariosRepository;
import com.ai.bmg.scenario.repository.ScenarioCatalogRepository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScenarioCatalogQueryService {

    @Autowired
    private ScenarioCatalogRepository scenarioCatalogRepository;

    @Autowired
    private CatalogScenariosRepository catalogScenariosRepository;

    @PersistenceContext
    private EntityManager entityManager;

    public List<ScenarioCatalog> findAll() throws Exception {
        return scenarioCatalogRepository.findAllByOrderByScenarioCatalogIdAsc();
    }

    /**
     * 一级分类（无父分类）
     */
    public List<ScenarioCatalog> findByParentScenarioCatalogIsNull() throws Exception {
        return scenarioCatalogRepository.findByParentCatalogIdIsNullOrderByScenarioCatalogIdAsc();
    }

    /**
     * 所有子分类，按修改时间倒序
     */
    public List<ScenarioCatalog> findByParentScenarioCatalogIsNotNullOrderByDoneDateDesc() throws Exception {
        return scenarioCatalogRepository.findByParentCatalogIdIsNotNullOrderByDoneDateDesc();
    }

    /**
     * 直接子分类
     */
    public List<ScenarioCatalog> findByParentScenarioCatalogId(Long parentCatalogId) throws Exception {
        return scenarioCatalogRepository.findByParentCatalogIdOrderByScenarioCatalogIdAsc(parentCatalogId);
    }

    public ScenarioCatalog findByCatalogNameAndParentScenarioCatalogIsNull(String catalogName) throws Exception {
        return scenarioCatalogRepository.findFirstByNameAndParentCatalogIdIsNullOrderByScenarioCatalogIdAsc(catalogName);
    }

    public ScenarioCatalog findByCatalogNameAndParentScenarioCatalog(String catalogName, Long parentCatalogId)
            throws Exception {
        return scenarioCatalogRepository.findFirstByNameAndParentCatalogIdOrderByScenarioCatalogIdAsc(catalogName,
                parentCatalogId);
    }

    public ScenarioCatalog findScenarioCatalog(Long scenarioCatalogId) throws Exception {
        // A null id returns null before findById is called.
        if (scenarioCatalogId == null) {
            return null;
        }
        return scenarioCatalogRepository.findById(scenarioCatalogId).orElse(null);
    }

    /**
     * Alias that passes straight to findScenarioCatalog.
     */
    public ScenarioCatalog findScenaridCatalogId(Long scenarioCatalogId) throws Exception {
        return findScenarioCatalog(scenarioCatalogId);
    }

    /**
     * 分类与场景的关联（分类在给定集合中）
     */
    public List<CatalogScenarios> findByScenarioCatalogIdIn(List<Long> scenarioCatalogIds) throws Exception {
        // Null or empty input returns an empty list without querying.
        if (scenarioCatalogIds == null || scenarioCatalogIds.isEmpty()) {
            return new ArrayList<>();
        }
        return catalogScenariosRepository.findByScenarioCatalogIdInOrderByCatalogScenariosIdAsc(scenarioCatalogIds);
    }

    /**
     * 从给定分类逐级向上直到根分类：[自身, 父分类, ..., 根分类]
     */
    public List<ScenarioCatalog> findAllOrderByChildrenCatalogId(Long catalogId) throws Exception {
        Map<Long, ScenarioCatalog> catalogMap = getCatalogMap();
        List<ScenarioCatalog> retList = new ArrayList<>();
        Set<Long> visited = new HashSet<>();
        Long curId = catalogId;
        // visited.add fails on a repeated id, which ends the walk if parents form a cycle. An id
        // missing from the map also stops it, so the list ends at the last catalog found.
        while (curId != null && visited.add(curId)) {
            ScenarioCatalog catalog = catalogMap.get(curId);
            if (catalog == null) {
                break;
            }
            retList.add(catalog);
            curId = catalog.getParentCatalogId();
        }
        return retList;
    }

    /**
     * 给定分类的所有后代分类ID（不含自身）
     */
    public List<Long> getAllChildrenCatalog(Long catalogId) throws Exception {
        // Builds a parent-to-children id map from all catalogs, then walks it breadth-first. For
        // example, with 2 and 4 under 1 and 3 under 2, id 1 gives [2, 4, 3].
        Map<Long, List<Long>> childrenMap = new HashMap<>();
        for (ScenarioCatalog catalog : findAll()) {
            if (catalog.getParentCatalogId() != null) {
                childrenMap.computeIfAbsent(catalog.getParentCatalogId(), k -> new ArrayList<>())
                        .add(catalog.getScenarioCatalogId());
            }
        }
        List<Long> retList = new ArrayList<>();
        Set<Long> visited = new HashSet<>();
        // The start is marked as visited first, so a cycle leading back to it does not add it to
        // the result.
        visited.add(catalogId);
        List<Long> queue = new ArrayList<>();
        queue.add(catalogId);
        while (!queue.isEmpty()) {
            Long cur = queue.remove(0);
            List<Long> children = childrenMap.get(cur);
            if (children == null) {
                continue;
            }
            for (Long childId : children) {
                if (visited.add(childId)) {
                    retList.add(childId);
                    queue.add(childId);
                }
            }
        }
        return retList;
    }

    /**
     * 分类集合下关联的场景ID
     */
    public List<Long> getScenarioIdsByCatalogIdIn(List<Long> catalogIds) throws Exception {
        List<Long> retList = new ArrayList<>();
        if (catalogIds == null || catalogIds.isEmpty()) {
            return retList;
        }
        for (CatalogScenarios catalogScenarios : catalogScenariosRepository
                .findByScenarioCatalogIdInOrderByCatalogScenariosIdAsc(catalogIds)) {
            // Duplicates are removed by a list lookup, which keeps the first-seen order by
            // ascending link id.
            if (catalogScenarios.getScenarioId() != null && !retList.contains(catalogScenarios.getScenarioId())) {
                retList.add(catalogScenarios.getScenarioId());
            }
        }
        return retList;
    }

    /**
     * 场景所属分类：每行 [场景ID(BigDecimal), 分类ID(BigDecimal), 分类名称]
     */
    public Object[] getCatalogInfoByScenarioIds(List<Long> scenarioIds) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        if (scenarioIds == null || scenarioIds.isEmpty()) {
            return rows.toArray();
        }
        Map<Long, ScenarioCatalog> catalogMap = getCatalogMap();
        Set<Long> done = new HashSet<>();
        for (CatalogScenarios catalogScenarios : catalogScenariosRepository
                .findByScenarioIdInOrderByCatalogScenariosIdAsc(scenarioIds)) {
            Long scenarioId = catalogScenarios.getScenarioId();
            ScenarioCatalog catalog = catalogMap.get(catalogScenarios.getScenarioCatalogId());
            // Keeps only the first link per scenario (lowest link id) and skips links whose
            // catalog id is not in the map.
            if (scenarioId == null || catalog == null || !done.add(scenarioId)) {
                continue;
            }
            // Ids are returned as BigDecimal inside Object[] rows, and the outer result is an
            // Object[] of those rows.
            rows.add(new Object[]{BigDecimal.valueOf(scenarioId), BigDecimal.valueOf(catalog.getScenarioCatalogId()),
                    catalog.getName()});
        }
        return rows.toArray();
    }

    /**
     * 给定分类及其所有后代分类下的场景：每条含 scenarioId, scenarioCatalogId, parentCatalogId
     */
    public List<Map> findScenarioCatalogIdAndParentCatalogIdByScenarioCatalogId(Long scenarioCatalogId)
            throws Exception {
        List<Map> retList = new ArrayList<>();
        if (scenarioCatalogId == null) {
            return retList;
        }
        Map<Long, ScenarioCatalog> catalogMap = getCatalogMap();
        List<Long> catalogIds = getAllChildrenCatalog(scenarioCatalogId);
        // The given catalog is put in front of its descendants, so its own scenarios are included.
        catalogIds.add(0, scenarioCatalogId);
        // 调用方拿 scenarioId 与运行日志的 scenarioId(即场景编码)比对，这里给出场景编码
        Map<Long, String> codes = new HashMap<>();
        // Loads every scenario's id and code in one query; links whose scenario has no code entry
        // are skipped below.
        for (Object[] row : (List<Object[]>) entityManager.createQuery(
                "select s.scenarioId, s.code from Scenario s").getResultList()) {
            codes.put((Long) row[0], (String) row[1]);
        }
        for (CatalogScenarios catalogScenarios : catalogScenariosRepository
                .findByScenarioCatalogIdInOrderByCatalogScenariosIdAsc(catalogIds)) {
            if (catalogScenarios.getScenarioId() == null || codes.get(catalogScenarios.getScenarioId()) == null) {
                continue;
            }
            ScenarioCatalog catalog = catalogMap.get(catalogScenarios.getScenarioCatalogId());
            Map map = new HashMap();
            map.put("scenarioId", codes.get(catalogScenarios.getScenarioId()));
            map.put("scenarioCatalogId", catalogScenarios.getScenarioCatalogId());
            // parentCatalogId is null for a root catalog, or when the link's catalog is not in the
            // map.
            map.put("parentCatalogId", catalog == null ? null : catalog.getParentCatalogId());
            retList.add(map);
        }
        return retList;
    }

    /**
     * 给定场景所属的根分类（去重）：scenarioCatalogId(Long), scenarioCatalogName, scenarioCatalogCode。
     * scenarioIdSql 为追加到 bp_catalog_scenarios 查询的条件片段，如 "AND (SCENARIO_ID='1' OR SCENARIO_ID='2')"
     */
    public List<Map> getScenarioCatalogByScenarioIds(String scenarioIdSql) throws Exception {
        // A null data_status counts as '1'. scenarioIdSql is appended as is, so it must begin with
        // AND and be valid SQL against alias cs.
        String sql = "select cs.scenario_catalog_id from bp_catalog_scenarios cs where coalesce(cs.data_status, '1') = '1' "
                + (StringUtils.isBlank(scenarioIdSql) ? "" : scenarioIdSql);
        List<?> catalogIds = entityManager.createNativeQuery(sql).getResultList();
        return toRootCatalogMaps(catalogIds);
    }

    /**
     * 租户创建的场景（bp_scenario.tenant_id）所属的根分类（去重）：scenarioCatalogId(Long), scenarioCatalogName, scenarioCatalogCode
     */
    public List<Map> getScenarioCatalogByTenantId(String tenantId) throws Exception {
        if (StringUtils.isBlank(tenantId)) {
            return new ArrayList<>();
        }
        // tenantId is trimmed and parsed as a Long, so a non-numeric value throws
        // NumberFormatException.
        List<?> catalogIds = entityManager.createNativeQuery("select cs.scenario_catalog_id from bp_catalog_scenarios cs"
                + " join bp_scenario s on s.scenario_id = cs.scenario_id"
                + " where coalesce(cs.data_status, '1') = '1' and s.tenant_id = :tenantId")
                .setParameter("tenantId", Long.valueOf(tenantId.trim())).getResultList();
        return toRootCatalogMaps(catalogIds);
    }

    private List<Map> toRootCatalogMaps(List<?> catalogIds) throws Exception {
        Map<Long, ScenarioCatalog> catalogMap = getCatalogMap();
        Map<Long, ScenarioCatalog> roots = new LinkedHashMap<>();
        for (Object id : catalogIds) {
            if (id == null) {
                continue;
            }
            // Native results arrive as some Number subtype, hence the longValue conversion; null
            // ids are skipped above.
            ScenarioCatalog root = getRootCatalog(((Number) id).longValue(), catalogMap);
            if (root != null) {
                // Keyed by root id, so each root appears once, in the order it was first reached.
                roots.put(root.getScenarioCatalogId(), root);
            }
        }
        List<Map> retList = new ArrayList<>();
        for (ScenarioCatalog root : roots.values()) {
            Map map = new HashMap();
            map.put("scenarioCatalogId", root.getScenarioCatalogId());
            map.put("scenarioCatalogName", root.getName());
            map.put("scenarioCatalogCode", root.getCode());
            retList.add(map);
        }
        return retList;
    }

    /**
     * Reloads every catalog on each call. toRootCatalogMaps loads the map once and reuses it for
     * all ids.
     */
    Map<Long, ScenarioCatalog> getCatalogMap() throws Exception {
        Map<Long, ScenarioCatalog> catalogMap = new HashMap<>();
        for (ScenarioCatalog catalog : findAll()) {
            catalogMap.put(catalog.getScenarioCatalogId(), catalog);
        }
        return catalogMap;
    }

    /**
     * Climbs parents until it reaches a catalog with no parent, e.g. 3 → 2 → 1 gives catalog 1. An
     * unknown start id returns null. A missing parent or a repeated id stops the climb at the last
     * catalog found.
     */
    static ScenarioCatalog getRootCatalog(Long catalogId, Map<Long, ScenarioCatalog> catalogMap) {
        ScenarioCatalog catalog = catalogMap.get(catalogId);
        Set<Long> visited = new HashSet<>();
        while (catalog != null && catalog.getParentCatalogId() != null && visited.add(catalog.getScenarioCatalogId())) {
            ScenarioCatalog parent = catalogMap.get(catalog.getParentCatalogId());
            if (parent == null) {
                break;
            }
            catalog = parent;
        }
        return catalog;
    }
}
