/*
 * Read-only queries over catalogs and their ability links, each run in a read-only transaction.
 * Most methods pass straight through to the two repositories, turning an empty result into null
 * when a single row is wanted. Two methods walk the tree. findAllByChildrenCatalogId follows
 * parent ids upward one lookup at a time, and getAllChildrenCatalog goes downward breadth first
 * with one query per level. Both keep a set of visited ids, so a cyclic parent chain cannot loop
 * forever. The ability lookups treat a link as live only when its dataStatus is "1", the value
 * AbilityCatalogService sets by default.
 */
package com.ai.bmg.ability_catalog.service;

import com.ai.bmg.ability_catalog.model.AbilityCatalog;
import com.ai.bmg.ability_catalog.model.CatalogAbilities;
import com.ai.bmg.ability_catalog.repository.AbilityCatalogRepository;
import com.ai.bmg.ability_catalog.repository.CatalogAbilitiesRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true)
public class AbilityCatalogQueryService {

    @Autowired
    private AbilityCatalogRepository abilityCatalogRepository;

    @Autowired
    private CatalogAbilitiesRepository catalogAbilitiesRepository;

    /**
     * Spring Data's findById rejects a null id with an exception, so null is answered here as not
     * found. The ancestor walk relies on this to stop at a root, whose parent id is null.
     */
    public AbilityCatalog findAbilityCatalog(Long abilityCatalogId) {
        if (abilityCatalogId == null) {
            return null;
        }
        return abilityCatalogRepository.findById(abilityCatalogId).orElse(null);
    }

    /**
     * Same primary-key lookup as findAbilityCatalog.
     */
    public AbilityCatalog findAbilityCatalogBySql(Long abilityCatalogId) {
        return findAbilityCatalog(abilityCatalogId);
    }

    public AbilityCatalog findAbilityCatalogBycatalogId(Long abilityCatalogId) {
        return findAbilityCatalog(abilityCatalogId);
    }

    /** all catalogs */
    public List<AbilityCatalog> findAbilityCatalogs() {
        return abilityCatalogRepository.findAllByOrderByAbilityCatalogId();
    }

    public List<AbilityCatalog> findByDataStatus(String dataStatus) {
        return abilityCatalogRepository.findByDataStatusOrderByAbilityCatalogId(dataStatus);
    }

    /** catalogs whose name is like the pattern */
    public List<AbilityCatalog> findAbilityCatalogByName(String namePattern) {
        return abilityCatalogRepository.findByNameLikeOrderByAbilityCatalogId(namePattern);
    }

    /**
     * When several catalogs share the name under one parent, the one with the lowest id is
     * returned. Returns null when none matches.
     */
    public AbilityCatalog findByNameAndParentCatalogId(String name, Long parentCatalogId) {
        List<AbilityCatalog> list = abilityCatalogRepository.findByNameAndParentCatalogIdOrderByAbilityCatalogId(name, parentCatalogId);
        return list.isEmpty() ? null : list.get(0);
    }

    public AbilityCatalog findByNameAndParentCatalogIdIsNull(String name) {
        List<AbilityCatalog> list = abilityCatalogRepository.findByNameAndParentCatalogIdIsNullOrderByAbilityCatalogId(name);
        return list.isEmpty() ? null : list.get(0);
    }

    /** the root catalogs */
    public List<AbilityCatalog> findByParentAbilityCatalogIsNull() {
        return abilityCatalogRepository.findByParentCatalogIdIsNullOrderByAbilityCatalogId();
    }

    public List<AbilityCatalog> findByParentCatalogId(Long parentCatalogId) {
        return abilityCatalogRepository.findByParentCatalogIdOrderByAbilityCatalogId(parentCatalogId);
    }

    /** every catalog that has a parent */
    public List<AbilityCatalog> findByParentCatalogIdIsNotNull() {
        return abilityCatalogRepository.findByParentCatalogIdIsNotNullOrderByAbilityCatalogId();
    }

    /** the catalog and its ancestors, from the catalog up to the root */
    public List<AbilityCatalog> findAllByChildrenCatalogId(long catalogId) {
        List<AbilityCatalog> chain = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        AbilityCatalog catalog = findAbilityCatalog(catalogId);
        // seen.add returns false for a revisited id, so if 3's parent were 7 the loop would stop
        // after [7, 3] instead of cycling.
        while (catalog != null && seen.add(catalog.getAbilityCatalogId())) {
            chain.add(catalog);
            catalog = findAbilityCatalog(catalog.getParentCatalogId());
        }
        return chain;
    }

    /** ids of all the catalogs below the given one (children, grandchildren, ...) */
    public List<Long> getAllChildrenCatalog(Long catalogId) {
        List<Long> ids = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        // Seeding seen with the start id keeps it out of the result, even if a cycle leads back to
        // it.
        seen.add(catalogId);
        List<Long> level = new ArrayList<>();
        level.add(catalogId);
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (AbilityCatalog child : abilityCatalogRepository.findByParentCatalogIdInOrderByAbilityCatalogId(level)) {
                if (seen.add(child.getAbilityCatalogId())) {
                    ids.add(child.getAbilityCatalogId());
                    next.add(child.getAbilityCatalogId());
                }
            }
            level = next;
        }
        return ids;
    }

    /** ids of the abilities filed in the given catalogs */
    public List<Long> getAbilityIdsByCatalogIdIn(List<Long> catalogIds) {
        // Returning early also avoids issuing an IN query with an empty list.
        if (catalogIds == null || catalogIds.isEmpty()) {
            return new ArrayList<>();
        }
        // The LinkedHashSet keeps one entry for an ability filed in several catalogs and preserves
        // first-seen order.
        Set<Long> abilityIds = new LinkedHashSet<>();
        for (CatalogAbilities catalogAbilities : catalogAbilitiesRepository.findByAbilityCatalogIdInAndDataStatus(catalogIds, "1")) {
            if (catalogAbilities.getAbilityId() != null) {
                abilityIds.add(catalogAbilities.getAbilityId());
            }
        }
        return new ArrayList<>(abilityIds);
    }

    /** the catalog of each ability: ABILITY_ID, CATALOG_ID, NAME (the catalog's name) */
    public List<Map> getCatalogInfoByAbilityIds(List<Long> abilityIds) {
        List<Map> ret = new ArrayList<>();
        if (abilityIds == null || abilityIds.isEmpty()) {
            return ret;
        }
        Map<Long, AbilityCatalog> catalogs = new HashMap<>();
        for (CatalogAbilities catalogAbilities : catalogAbilitiesRepository.findByAbilityIdIn(abilityIds)) {
            // Unlike getAbilityIdsByCatalogIdIn, the dataStatus filter here is applied in memory,
            // after every link of the abilities has been fetched.
            if (!"1".equals(catalogAbilities.getDataStatus())) {
                continue;
            }
            Long catalogId = catalogAbilities.getAbilityCatalogId();
            // Caches catalogs by id so each one is loaded once per call. computeIfAbsent stores
            // nothing for a missing catalog, so that lookup is repeated and NAME is null.
            AbilityCatalog catalog = catalogs.computeIfAbsent(catalogId, this::findAbilityCatalog);
            Map map = new HashMap();
            map.put("ABILITY_ID", catalogAbilities.getAbilityId());
            map.put("CATALOG_ID", catalogId);
            map.put("NAME", catalog == null ? null : catalog.getName());
            ret.add(map);
        }
        return ret;
    }

    public CatalogAbilities findByAbilityIdAndDataStatus(Long abilityId, String dataStatus) {
        List<CatalogAbilities> list = catalogAbilitiesRepository.findByAbilityIdAndDataStatusOrderByCatalogAbilitiesIdDesc(abilityId, dataStatus);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Empty or null input returns a new empty list without querying.
     */
    public List<CatalogAbilities> findByAbilityIdIn(List<Long> abilityIds) {
        if (abilityIds == null || abilityIds.isEmpty()) {
            return new ArrayList<>();
        }
        return catalogAbilitiesRepository.findByAbilityIdIn(abilityIds);
    }

    public List<CatalogAbilities> findCatalogAbilitiesByAbilityCatalogId(Long abilityCatalogId) {
        return catalogAbilitiesRepository.findByAbilityCatalogId(abilityCatalogId);
    }

    public List<CatalogAbilities> findCatalogAbilitiesByDataStatus(String dataStatus) {
        return catalogAbilitiesRepository.findByDataStatus(dataStatus);
    }
}
