/*
 * Answers read-only questions about scenarios: single and batch lookups, catalog membership,
 * filtered lists and the four home-page counts. Simple lookups go straight to ScenarioRepository
 * finders. Filtered lists build JPA Specifications whose predicates depend on which arguments are
 * present. Catalog reports join in memory, combining scenarios, CatalogScenarios link rows and the
 * catalog map from ScenarioCatalogQueryService. Results are reshaped into maps or Object[] rows
 * with fixed keys and column order. The injected collaborators and the constant MIN_DATE are the
 * only state.
 */
package com.ai.bmg.scenario.service;

import com.ai.bmg.scenario.model.CatalogScenarios;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.model.ScenarioCatalog;
import com.ai.bmg.scenario.repository.CatalogScenariosRepository;
import com.ai.bmg.scenario.repository.ScenarioRepository;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class ScenarioQueryService {

    /**
     * Epoch date sent as both bounds when counts cover all dates (flag 1), so the repository never
     * receives a null date.
     */
    private static final Date MIN_DATE = new Date(0L);

    @Autowired
    private ScenarioRepository scenarioRepository;

    @Autowired
    private CatalogScenariosRepository catalogScenariosRepository;

    @Autowired
    private ScenarioCatalogQueryService scenarioCatalogQueryService;

    public Scenario findById(Long scenarioId) throws Exception {
        // A null id returns null without querying the repository.
        if (scenarioId == null) {
            return null;
        }
        return scenarioRepository.findById(scenarioId).orElse(null);
    }

    public Scenario findScenarioByCode(String code) throws Exception {
        if (code == null) {
            return null;
        }
        // Codes can repeat across rows; by Spring Data naming this returns the row with the
        // highest scenarioId.
        return scenarioRepository.findFirstByCodeOrderByScenarioIdDesc(code);
    }

    public List<Scenario> findScenarioByCodeIn(List codes) throws Exception {
        if (codes == null || codes.isEmpty()) {
            return new ArrayList<>();
        }
        // Accepts a raw list of any element type: each non-null element becomes its string form,
        // so [101, null, "A"] becomes ["101", "A"].
        List<String> codeList = new ArrayList<>();
        for (Object code : codes) {
            if (code != null) {
                codeList.add(code.toString());
            }
        }
        return scenarioRepository.findByCodeIn(codeList);
    }

    public List<Scenario> findByScenarioIdIn(List<Long> scenarioIds) throws Exception {
        // Null or empty input returns an empty list, so no query is built with an empty IN set.
        if (scenarioIds == null || scenarioIds.isEmpty()) {
            return new ArrayList<>();
        }
        return scenarioRepository.findByScenarioIdIn(scenarioIds);
    }

    /**
     * 租户（或专区）创建的场景
     */
    public List<Scenario> findByTenantId(Long tenantId) throws Exception {
        return scenarioRepository.findByTenantId(tenantId);
    }

    /**
     * 所有有效场景
     */
    public List<Scenario> getAllScenario() throws Exception {
        // Data status "1" is the value also required of catalog links in
        // findAllCataScenarioTenantInfoList; rows come newest doneDate first.
        return scenarioRepository.findByDataStatusOrderByDoneDateDesc("1");
    }

    /**
     * 租户集合关联（bp_tenant_scenarios）的场景
     */
    public List<Scenario> getAllScenarioByTenantIds(List<Long> tenantIds) throws Exception {
        if (tenantIds == null || tenantIds.isEmpty()) {
            return new ArrayList<>();
        }
        return scenarioRepository.findRelatedScenarioByTenantIdIn(tenantIds);
    }

    public Long findScenarioIdByScenarioName(String scenarioName) throws Exception {
        // Names are not unique: the lowest id wins, and null is returned when no scenario has the
        // name.
        List<Scenario> list = scenarioRepository.findByNameOrderByScenarioIdAsc(scenarioName);
        return list.isEmpty() ? null : list.get(0).getScenarioId();
    }

    /**
     * 使用了该能力的场景
     */
    public List<Scenario> findScenarioUsedByAbilityId(Long abilityId) throws Exception {
        return scenarioRepository.findScenarioUsedByAbilityId(abilityId);
    }

    /**
     * 使用了该能力的场景：SCENARIO_ID, CODE, NAME
     */
    public List<Map> findScenarioInfoByAbilityId(Long abilityId) throws Exception {
        // Each scenario becomes a map with upper-case keys SCENARIO_ID, CODE and NAME, one map per
        // scenario in repository order.
        List<Map> retList = new ArrayList<>();
        for (Scenario scenario : scenarioRepository.findScenarioUsedByAbilityId(abilityId)) {
            Map map = new HashMap();
            map.put("SCENARIO_ID", scenario.getScenarioId());
            map.put("CODE", scenario.getCode());
            map.put("NAME", scenario.getName());
            retList.add(map);
        }
        return retList;
    }

    /**
     * 按场景编码：每行 [场景ID, 编码, 名称, 描述, 分类ID]
     */
    public Object[] findScenarioInfoByCode(String code) throws Exception {
        // Reuses findScenarioByCode, so a null or unknown code gives an empty array rather than
        // null.
        Scenario scenario = findScenarioByCode(code);
        if (scenario == null) {
            return new Object[0];
        }
        // Only the link with the lowest link id is used; a scenario in no catalog gets a null
        // catalog ID.
        List<CatalogScenarios> rels = catalogScenariosRepository.findByScenarioIdOrderByCatalogScenariosIdAsc(scenario.getScenarioId());
        Long catalogId = rels.isEmpty() ? null : rels.get(0).getScenarioCatalogId();
        Object[] row = new Object[]{scenario.getScenarioId(), scenario.getCode(), scenario.getName(),
                scenario.getDescription(), catalogId};
        // The single row is wrapped in an outer array, so callers always get zero or one row.
        return new Object[]{row};
    }

    /**
     * 租户关联的场景：每行 [场景ID, 编码, 名称, 场景状态, 租户场景关联ID, 关联修改时间]
     */
    public Object[] findScenarioByRelatedTenantId(Long tenantId, String search) throws Exception {
        // The search passes through toLike, so an empty search matches every row through "%".
        List<Object[]> rows = scenarioRepository.findScenarioByRelatedTenantId(tenantId, toLike(search));
        List<Object[]> retList = new ArrayList<>();
        for (Object[] row : rows) {
            // Native query columns can arrive as any Number subtype; ids become Long and the
            // status becomes Integer, while nulls stay null.
            retList.add(new Object[]{toLong(row[0]), row[1], row[2], row[3] == null ? null : ((Number) row[3]).intValue(),
                    toLong(row[4]), row[5]});
        }
        return retList.toArray();
    }

    /**
     * 按场景编码查根分类名称：每行 [场景编码, 根分类名称]
     */
    public List<Object[]> findScenarioCatalogNameByCodeIn(List codes) throws Exception {
        List<Object[]> retList = new ArrayList<>();
        // Flow: load scenarios by code, fetch the whole catalog map once, then load every link for
        // those scenarios ordered by link id.
        List<Scenario> scenarios = findScenarioByCodeIn(codes);
        if (scenarios.isEmpty()) {
            return retList;
        }
        Map<Long, ScenarioCatalog> catalogMap = scenarioCatalogQueryService.getCatalogMap();
        List<Long> scenarioIds = new ArrayList<>();
        Map<Long, String> idCodeMap = new HashMap<>();
        for (Scenario scenario : scenarios) {
            scenarioIds.add(scenario.getScenarioId());
            idCodeMap.put(scenario.getScenarioId(), scenario.getCode());
        }
        Set<Long> done = new HashSet<>();
        for (CatalogScenarios rel : catalogScenariosRepository.findByScenarioIdInOrderByCatalogScenariosIdAsc(scenarioIds)) {
            // Each link's catalog is walked up to its root using the preloaded map, so no query
            // runs per link.
            ScenarioCatalog root = ScenarioCatalogQueryService.getRootCatalog(rel.getScenarioCatalogId(), catalogMap);
            // done.add runs only when a root was found. A scenario whose first link has no root
            // can therefore still get a row from a later link. After that, one row per scenario is
            // kept.
            if (root == null || !done.add(rel.getScenarioId())) {
                continue;
            }
            retList.add(new Object[]{idCodeMap.get(rel.getScenarioId()), root.getName()});
        }
        return retList;
    }

    /**
     * 所有分类及其下的场景（无场景的分类也有一行，场景字段为空）：
     * SCENARIO_ID, SCENARIO_CODE, SCENARIO_NAME, SCENARIO_STATUS, SCENARIO_CATAID, SCENARIO_P_CATAID, SCENARIO_CATA_NAME,
     * CREATE_DATE, TENANT_ID
     */
    public List<Map> findAllCataScenarioTenantInfoList() throws Exception {
        List<Map> retList = new ArrayList<>();
        List<ScenarioCatalog> catalogs = scenarioCatalogQueryService.findAll();
        // Index of catalog id to scenario ids, built only from links with data status "1" and a
        // non-null scenario id, in link id order.
        Map<Long, List<Long>> catalogScenarioIds = new HashMap<>();
        for (CatalogScenarios rel : catalogScenariosRepository.findAllByOrderByCatalogScenariosIdAsc()) {
            if (!"1".equals(rel.getDataStatus()) || rel.getScenarioId() == null) {
                continue;
            }
            catalogScenarioIds.computeIfAbsent(rel.getScenarioCatalogId(), k -> new ArrayList<>()).add(rel.getScenarioId());
        }
        Map<Long, Scenario> scenarioMap = new HashMap<>();
        // Only scenarios returned by getAllScenario can appear, so a link to any other scenario is
        // skipped as if absent.
        for (Scenario scenario : getAllScenario()) {
            scenarioMap.put(scenario.getScenarioId(), scenario);
        }
        // Catalogs are emitted in findAll order. Each yields one row per matching scenario, or one
        // placeholder row if none matched. A scenario linked twice to the same catalog appears
        // twice. For example, catalog 7 linked to active scenario 3 and missing scenario 9 gives
        // one row for 3.
        for (ScenarioCatalog catalog : catalogs) {
            boolean hasScenario = false;
            List<Long> ids = catalogScenarioIds.get(catalog.getScenarioCatalogId());
            if (ids != null) {
                for (Long scenarioId : ids) {
                    Scenario scenario = scenarioMap.get(scenarioId);
                    if (scenario == null) {
                        continue;
                    }
                    hasScenario = true;
                    Map map = catalogRow(catalog);
                    map.put("SCENARIO_ID", scenario.getScenarioId());
                    map.put("SCENARIO_CODE", scenario.getCode());
                    map.put("SCENARIO_NAME", scenario.getName());
                    map.put("SCENARIO_STATUS", scenario.getStatus() == null ? null : scenario.getStatus().getCode());
                    map.put("CREATE_DATE", scenario.getCreateDate());
                    map.put("TENANT_ID", scenario.getTenantId());
                    retList.add(map);
                }
            }
            // The placeholder row sets the scenario keys explicitly to null, so every row has the
            // same nine keys.
            if (!hasScenario) {
                Map map = catalogRow(catalog);
                map.put("SCENARIO_ID", null);
                map.put("SCENARIO_CODE", null);
                map.put("SCENARIO_NAME", null);
                map.put("SCENARIO_STATUS", null);
                map.put("CREATE_DATE", null);
                map.put("TENANT_ID", null);
                retList.add(map);
            }
        }
        return retList;
    }

    /**
     * Builds the catalog half of a row, shared by scenario rows and placeholder rows.
     */
    private Map catalogRow(ScenarioCatalog catalog) {
        Map map = new HashMap();
        map.put("SCENARIO_CATAID", catalog.getScenarioCatalogId());
        map.put("SCENARIO_P_CATAID", catalog.getParentCatalogId());
        map.put("SCENARIO_CATA_NAME", catalog.getName());
        return map;
    }

    /**
     * 名称或编码模糊匹配（参数为空则不作为条件）
     */
    public List<Scenario> findByNameLikeOrCodeLike(String name, String code) throws Exception {
        // Name and code are OR'ed. With both empty, conjunction() is always true and every
        // scenario is returned, ordered by ascending id.
        Specification<Scenario> spec = (root, query, cb) -> {
            List<Predicate> ors = new ArrayList<>();
            if (StringUtils.isNotEmpty(name)) {
                ors.add(cb.like(root.get("name"), toLike(name)));
            }
            if (StringUtils.isNotEmpty(code)) {
                ors.add(cb.like(root.get("code"), toLike(code)));
            }
            return ors.isEmpty() ? cb.conjunction() : cb.or(ors.toArray(new Predicate[0]));
        };
        return scenarioRepository.findAll(spec, Sort.by(Sort.Direction.ASC, "scenarioId"));
    }

    /**
     * 场景列表：名称/编码模糊、状态、场景ID集合、所属专区/租户、标签（均为空则不作为条件）
     */
    public List<Scenario> findByNameLikeOrCodeLikeAndStatusAndScenarioIdIn(String search, Scenario.Status status,
            List<Long> scenarioIds, Long secTenantId, List<Long> tenantIds, String tags) throws Exception {
        // A non-null empty id list returns nothing at once, whereas null means no id restriction.
        if (scenarioIds != null && scenarioIds.isEmpty()) {
            return new ArrayList<>();
        }
        Specification<Scenario> spec = (root, query, cb) -> {
            List<Predicate> ands = new ArrayList<>();
            addSearch(ands, root, cb, search);
            if (status != null) {
                ands.add(cb.equal(root.get("status"), status));
            }
            if (scenarioIds != null) {
                ands.add(root.get("scenarioId").in(scenarioIds));
            }
            List<Predicate> owners = new ArrayList<>();
            // A secTenantId of 0 is treated like null. Owner conditions are OR'ed, so a scenario
            // of the security tenant or of any listed tenant qualifies.
            if (secTenantId != null && secTenantId != 0) {
                owners.add(cb.equal(root.get("tenantId"), secTenantId));
            }
            if (tenantIds != null && !tenantIds.isEmpty()) {
                owners.add(root.get("tenantId").in(tenantIds));
            }
            if (!owners.isEmpty()) {
                ands.add(cb.or(owners.toArray(new Predicate[0])));
            } else if (tenantIds != null) {
                ands.add(cb.disjunction());
            }
            if (StringUtils.isNotBlank(tags)) {
                for (String tag : tags.split(",")) {
                    if (StringUtils.isNotBlank(tag)) {
                        // Stored tags are wrapped in commas so each tag must equal a whole entry.
                        // Stored "a,bc" becomes ",a,bc,", which matches tag "bc" through "%,bc,%"
                        // but not tag "b". Every listed tag is AND'ed, so all must be present.
                        ands.add(cb.like(cb.concat(cb.concat(",", root.<String>get("tags")), ","),
                                "%," + tag.trim() + ",%"));
                    }
                }
            }
            return cb.and(ands.toArray(new Predicate[0]));
        };
        // Newest doneDate first, with ties broken by the higher scenarioId.
        return scenarioRepository.findAll(spec, Sort.by(Sort.Direction.DESC, "doneDate", "scenarioId"));
    }

    /**
     * 名称/编码模糊、状态、创建者在租户集合中
     */
    public List<Scenario> findByNameLikeOrCodeLikeAndStatusAndTenantIdIn(String search, Scenario.Status status,
            List<Long> tenantIds) throws Exception {
        // Null exclusion list means no scenario is excluded.
        return findByNameLikeOrCodeLikeAndStatusAndTenantIdInAndScenarioIdNotIn(search, status, tenantIds, null);
    }

    /**
     * 名称/编码模糊、状态、创建者在租户集合中，且不在给定场景中
     */
    public List<Scenario> findByNameLikeOrCodeLikeAndStatusAndTenantIdInAndScenarioIdNotIn(String search,
            Scenario.Status status, List<Long> tenantIds, List<Long> scenarioIds) throws Exception {
        // Unlike the previous list method, a null tenant list also yields an empty result, so the
        // owner filter can never be skipped.
        if (tenantIds == null || tenantIds.isEmpty()) {
            return new ArrayList<>();
        }
        Specification<Scenario> spec = (root, query, cb) -> {
            List<Predicate> ands = new ArrayList<>();
            addSearch(ands, root, cb, search);
            if (status != null) {
                ands.add(cb.equal(root.get("status"), status));
            }
            ands.add(root.get("tenantId").in(tenantIds));
            if (scenarioIds != null && !scenarioIds.isEmpty()) {
                // The NOT IN term is added only for a non-empty list, keeping an empty IN set out
                // of the query.
                ands.add(cb.not(root.get("scenarioId").in(scenarioIds)));
            }
            return cb.and(ands.toArray(new Predicate[0]));
        };
        return scenarioRepository.findAll(spec, Sort.by(Sort.Direction.DESC, "doneDate", "scenarioId"));
    }

    private void addSearch(List<Predicate> ands, javax.persistence.criteria.Root<Scenario> root,
                           javax.persistence.criteria.CriteriaBuilder cb, String search) {
        if (StringUtils.isNotEmpty(search)) {
            String like = toLike(search);
            // Name and code are matched with the same pattern and OR'ed, then added as a single
            // AND term.
            ands.add(cb.or(cb.like(root.get("name"), like), cb.like(root.get("code"), like)));
        }
    }

    // ---- home page figures: 4 rows {count}: scenario, ability, domain service, extension ----

    /**
     * 全部有效的场景、能力、领域服务、扩展点数量（领域服务/扩展点不含给定领域，即平台自身的 BAO 领域）
     */
    public List<Map> findAllScenarioAbilityDomainExtension(Long domainId) throws Exception {
        // Flag 1 with MIN_DATE as both bounds asks for the counts over all dates.
        return countAll(domainId, 1, MIN_DATE, MIN_DATE);
    }

    /**
     * 今日新增（create_date 在给定区间，格式 yyyy-MM-dd HH:mm:ss）的场景、能力、领域服务、扩展点数量
     */
    public List<Map> findTodayScenarioAbilityDomainExtension(Long domainId, String startDate, String endDate)
            throws Exception {
        // Timestamp.valueOf requires the form yyyy-mm-dd hh:mm:ss and throws
        // IllegalArgumentException for other text. The parsed bounds go to the repository with
        // flag 0.
        return countAll(domainId, 0, Timestamp.valueOf(startDate), Timestamp.valueOf(endDate));
    }

    /**
     * 租户集合的场景（创建或关联）、能力（租户能力）、这些能力使用的领域服务及其扩展点数量
     */
    public List<Map> findSelfScenarioAbilityDomainExtension(Long domainId, List<Long> tenantIds) throws Exception {
        return countTenant(domainId, tenantIds, 1, MIN_DATE, MIN_DATE);
    }

    public List<Map> findTodaySelfScenarioAbilityDomainExtension(Long domainId, List<Long> tenantIds,
            String startDate, String endDate) throws Exception {
        return countTenant(domainId, tenantIds, 0, Timestamp.valueOf(startDate), Timestamp.valueOf(endDate));
    }

    private List<Map> countAll(Long domainId, int allDates, Date startDate, Date endDate) {
        // A null domainId is sent as 0, so the repository's domain parameter is never null.
        Long dId = domainId == null ? 0L : domainId;
        List<Map> retList = new ArrayList<>();
        // Rows keep the fixed order scenario, ability, domainService, extension, matching the
        // section note above.
        retList.add(countRow("scenario", scenarioRepository.countScenario(allDates, startDate, endDate)));
        retList.add(countRow("ability", scenarioRepository.countAbility(allDates, startDate, endDate)));
        retList.add(countRow("domainService", scenarioRepository.countDomainService(dId, allDates, startDate, endDate)));
        retList.add(countRow("extension", scenarioRepository.countExtension(dId, allDates, startDate, endDate)));
        return retList;
    }

    private List<Map> countTenant(Long domainId, Collection<Long> tenantIds, int allDates, Date startDate, Date endDate) {
        List<Map> retList = new ArrayList<>();
        // An empty or null tenant set yields the same four rows with count 0 in the same order,
        // without querying.
        if (tenantIds == null || tenantIds.isEmpty()) {
            retList.add(countRow("scenario", 0L));
            retList.add(countRow("ability", 0L));
            retList.add(countRow("domainService", 0L));
            retList.add(countRow("extension", 0L));
            return retList;
        }
        Long dId = domainId == null ? 0L : domainId;
        retList.add(countRow("scenario", scenarioRepository.countTenantScenario(tenantIds, allDates, startDate, endDate)));
        retList.add(countRow("ability", scenarioRepository.countTenantAbility(tenantIds, allDates, startDate, endDate)));
        retList.add(countRow("domainService",
                scenarioRepository.countTenantDomainService(dId, tenantIds, allDates, startDate, endDate)));
        retList.add(countRow("extension",
                scenarioRepository.countTenantExtension(dId, tenantIds, allDates, startDate, endDate)));
        return retList;
    }

    private Map countRow(String type, Number count) {
        Map map = new HashMap();
        map.put("type", type);
        // A null count becomes 0, and any Number type is normalized to long.
        map.put("count", count == null ? 0L : count.longValue());
        return map;
    }

    private static String toLike(String search) {
        // An empty search becomes "%", matching everything. A search containing "%" is used as
        // given, so "ab%" is a prefix match. Otherwise the search is wrapped, so "ab" becomes
        // "%ab%".
        if (StringUtils.isEmpty(search)) {
            return "%";
        }
        return search.contains("%") ? search : "%" + search + "%";
    }

    private static Long toLong(Object value) {
        // Any numeric column type is converted to Long, and a non-numeric value throws
        // ClassCastException.
        return value == null ? null : ((Number) value).longValue();
    }
}
