package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.ability_catalog.model.AbilityCatalog;
import com.ai.bmg.ability_catalog.model.CatalogAbilities;
import com.ai.bmg.ability_catalog.service.AbilityCatalogQueryService;
import com.ai.bmg.bmgwebboot.service.interfaces.IHomePageSV;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.scenario.model.CatalogScenarios;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.model.ScenarioCatalog;
import com.ai.bmg.scenario.service.CatalogScenariosQueryService;
import com.ai.bmg.scenario.service.ScenarioCatalogQueryService;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantQueryService;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class HomePageSVImpl implements IHomePageSV {

    @Autowired
    private TenantQueryService tenantQueryService;

    @Autowired
    private AbilityQueryService abilityQueryService;

    @Autowired
    private DomainServiceQueryService domainServiceQueryService;

    @Autowired
    private ExtensionQueryService extensionQueryService;

    @Autowired
    private TenantAbilityQueryService tenantAbilityQueryService;

    @Autowired
    private AbilityCatalogQueryService abilityCatalogQueryService;

    @Autowired
    private ScenarioQueryService scenarioQueryService;

    @Autowired
    private ScenarioCatalogQueryService scenarioCatalogQueryService;

    @Autowired
    private CatalogScenariosQueryService catalogScenariosQueryService;


    /**
     * 获取能力总量数据
     *
     * @param type
     * @return
     * @throws Exception
     */
    @Override
    public Map getAbilityTypeCount(String type) throws Exception {
        Map retMap = new HashMap();
        List onlineList = new ArrayList();
        List offlineList = new ArrayList();
        List<String> timeList = new ArrayList<String>();
        if (type.isEmpty() || "day".equals(type)) {//默认为day
            List<String> dayList = DateUtils.getDaysBetween(9);
            for (int i = 0; i < dayList.size(); i++) {
                Map<String, Object> param = new HashMap<>();
                param.put("doneDate", dayList.get(i));
                param.put("dataStatus", "1");
                List<Map> abilityList = abilityQueryService.findByDayAndDataStatusBySql(dayList.get(i));
                int onlineCount = 0;
                int offlineCount = 0;
                if (abilityList != null && abilityList.size() > 0) {
                    for (Map map : abilityList) {
                        if (((Integer) map.get("STATUS")).intValue() == 1) {
                            onlineCount++;
                        } else {
                            offlineCount++;
                        }
                    }
                }
                onlineList.add(onlineCount);
                offlineList.add(offlineCount);
                timeList.add(dayList.get(i).substring(5, dayList.get(i).length()));
            }
        } else if ("month".equals(type)) {
            int[] onlineData = new int[12];
            int[] offlineData = new int[12];
            String[] dateTime = null;
            dateTime = new String[12];
            dateTime = new String[]{"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
            List<Map> monthList = this.abilityQueryService.findByMonthAndDataStatusBySql();
            if (monthList != null && monthList.size() > 0) {
                for (int j = 0; j < dateTime.length; j++) {
                    String month = dateTime[j];
                    if (month.length() == 2) {
                        month = "0" + month.substring(0, 1);
                    } else {
                        month = month.substring(0, 2);
                    }
                    int onlineCount = 0;
                    int offlineCount = 0;
                    int releseCount = 0;
                    for (Map map : monthList) {
                        if (month.equals(map.get("DATE").toString())) {
                            String status = String.valueOf((Integer) map.get("STATUS"));
                            if ("0".equals(status)) {
                                offlineCount = (Integer) map.get("COUNT") == null ? 0 : (Integer) map.get("COUNT");
                            } else if ("1".equals(status)) {
                                onlineCount = (Integer) map.get("COUNT") == null ? 0 : (Integer) map.get("COUNT");
                            } else if ("2".equals(status)) {
                                releseCount = (Integer) map.get("COUNT") == null ? 0 : (Integer) map.get("COUNT");
                            }
                        }

                    }
                    onlineData[j] = onlineCount + releseCount;
                    offlineData[j] = offlineCount;
                }
            }
            onlineList = Arrays.stream(onlineData).boxed().collect(Collectors.toList());
            offlineList = Arrays.stream(offlineData).boxed().collect(Collectors.toList());
            timeList = Arrays.asList(dateTime);
        } else if ("year".equals(type)) {
            List<String> years = DateUtils.getYearBetween(5);
            List<Map> yearList = this.abilityQueryService.findByYearAndDataStatusBySql();
            if (yearList != null && yearList.size() > 0) {
                List<String> _yearList = new ArrayList<>();
                Map<String, Map<String, Integer>> dataMap = new HashMap<>();
                Map<String, Integer> statusMap = null;
                for (Map<String, Object> map : yearList) {
                    String year = map.get("DATE").toString();
                    Integer status = (Integer) map.get("STATUS");
                    Integer count = (Integer) map.get("COUNT");
                    if (dataMap.containsKey(year)) {
                        statusMap = dataMap.get(year);
                        if (status > 0) {
                            if (statusMap.containsKey("on")) {
                                statusMap.put("on", statusMap.get("on") + count);
                            } else {
                                statusMap.put("on", count);
                            }
                        } else {
                            if (statusMap.containsKey("off")) {
                                statusMap.put("off", statusMap.get("off") + count);
                            } else {
                                statusMap.put("off", count);
                            }
                        }
                    } else {
                        _yearList.add(year);
                        statusMap = new HashMap<>();
                        dataMap.put(year, statusMap);
                        if (status > 0) {
                            statusMap.put("on", count);
                        } else {
                            statusMap.put("off", count);
                        }
                    }
                }
                for (int i = 0; i < years.size(); i++) {
                    boolean found = false;
                    for (String _year : _yearList) {
                        if (years.get(i).equals(_year)) {
                            statusMap = dataMap.get(_year);
                            if (!statusMap.containsKey("on")) {
                                statusMap.put("on", 0);
                            } else if (!statusMap.containsKey("off")) {
                                statusMap.put("off", 0);
                            }
                            onlineList.add(statusMap.get("on"));
                            offlineList.add(statusMap.get("off"));
                            found = true;
                        }
                    }
                    // 该年份无数据时补0
                    if (!found) {
                        onlineList.add(0);
                        offlineList.add(0);
                    }
                }
                timeList = years;
            }
        }
        retMap.put("onlineAbilityData", onlineList);
        retMap.put("outlineAbilityData", offlineList);
        retMap.put("dateData", timeList);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }


    @Override
    public Map getTenantAbilityCount() throws Exception {
        Map retMap = new HashMap();
        List retList = new ArrayList();
        List<Ability> abilityList = abilityQueryService.findByDataStatus("1");
        int total = abilityList == null ? 0 : abilityList.size();
        List<Tenant> tenantList = tenantQueryService.findByDataStatus("1");
        if (tenantList != null && tenantList.size() > 0) {
            for (Tenant tenant : tenantList) {
                Map map = new HashMap();
                List<TenantAbility> tenantAbilityList = tenantAbilityQueryService.findByTenantId(tenant.getTenantId());
                int count = tenantAbilityList == null ? 0 : tenantAbilityList.size();
                String percent = "0";
                if (total > 0) {
                    float num = (float) count / total * 100;
                    DecimalFormat df = new DecimalFormat("0");
                    percent = df.format(num);
                }
                map.put("TENANT_NAME", tenant.getName());
                map.put("COUNT", count);
                map.put("TOTAL", total);
                map.put("PERCENT", percent);
                retList.add(map);
            }
        }
        retMap.put("DATAS", retList);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }

    @Override
    public Map getTenantAnalysisCount() throws Exception {
        List<Ability> abilities = abilityQueryService.findByDataStatus("1");
        List<Extension> allExtension = extensionQueryService.findByDataStatus("1");
        List<DomainService> domainServiceList = domainServiceQueryService.findByDataStatus("1");
        Map rtn = new HashMap();
        rtn.put("ABILITYCOUNT", abilities != null ? abilities.size() : 0);
        rtn.put("EXTENSIONCOUNT", allExtension != null ? allExtension.size() : 0);
        rtn.put("DOMAINSERVICECOUNT", domainServiceList == null ? 0 : domainServiceList.size());
        return rtn;
    }

    /**
     * 租户能力授权
     *
     * @return
     */
    @Override
    public Map abilityUserInfo(List<Long> tenantIds) throws Exception {
        Map rtn = new HashMap();
        List<TenantAbility> tenantAbilities = null;
        if (tenantIds != null && tenantIds.size() > 0) {
            tenantAbilities = tenantAbilityQueryService.findByTenantIdIn(tenantIds);
        }
        List<Ability> abilityList = abilityQueryService.findByDataStatus("1");
        List<CatalogAbilities> catalogAbilities = abilityCatalogQueryService.findCatalogAbilitiesByDataStatus("1");
        List<AbilityCatalog> catalogs = abilityCatalogQueryService.findByDataStatus("1");
        if (abilityList == null) {
            rtn.put("associatedDatas", new ArrayList<>());
            rtn.put("notassociatedDatas", new ArrayList<>());
            return rtn;
        }

        if (tenantAbilities == null) {
            rtn.put("associatedDatas", new ArrayList<>());
        }
        Set<Long> releatedAbilityid = new HashSet<>();
        if (tenantAbilities != null) {
            for (TenantAbility tenantAbility : tenantAbilities) {
                releatedAbilityid.add(tenantAbility.getAbilityId());
            }
        }

        List<Long> unRelatedAbilityId = new ArrayList<>();
        for (Ability ability : abilityList) {
            if (!releatedAbilityid.contains(ability.getAbilityId())) {
                unRelatedAbilityId.add(ability.getAbilityId());
            }
        }
        Map<Long, Long> abilityAndCatalogId = new HashMap<>();
        if (catalogAbilities != null) {
            for (CatalogAbilities catalogAbilities1 : catalogAbilities) {
                abilityAndCatalogId.put(catalogAbilities1.getAbilityId(), catalogAbilities1.getAbilityCatalogId());
            }
        }

        Map<Long, String> catalogIdAndName = new HashMap<>();
        if (catalogs != null) {
            for (AbilityCatalog catalog : catalogs) {
                catalogIdAndName.put(catalog.getAbilityCatalogId(), catalog.getName());
            }
        }

        //授权能力的目录分布
        Map<String, Integer> catalogNameAndCount = new HashMap<>();
        if (releatedAbilityid.size() < 1) {
            rtn.put("associatedDatas", new ArrayList<>());
        } else {
            for (Long abilityId : releatedAbilityid) {
                Long catalogId = abilityAndCatalogId.get(abilityId);
                String catalogName = catalogIdAndName.containsKey(catalogId) ? catalogIdAndName.get(catalogId) : catalogId + "";
                String key = catalogName + "[" + catalogId + "]";
                if (catalogId == null) {
                    key = "未知";
                }
                if (catalogNameAndCount.containsKey(key)) {
                    catalogNameAndCount.put(key, catalogNameAndCount.get(key) + 1);
                } else {
                    catalogNameAndCount.put(key, 1);
                }
            }
            List<Map> associatedDatas = new ArrayList<>();
            for (String name : catalogNameAndCount.keySet()) {
                Map item = new HashMap<>();
                item.put("CATALOG_NAME", name);
                item.put("COUNT", catalogNameAndCount.get(name));
                associatedDatas.add(item);
            }
            rtn.put("associatedDatas", associatedDatas);
        }

        //未授权能力的目录分布
        Map<String, Integer> catalogNameAndCount2 = new HashMap<>();
        if (unRelatedAbilityId.size() < 1) {
            rtn.put("notassociatedDatas", new ArrayList<>());
        } else {
            for (Long abilityId : unRelatedAbilityId) {
                Long catalogId = abilityAndCatalogId.get(abilityId);
                String catalogName = catalogIdAndName.containsKey(catalogId) ? catalogIdAndName.get(catalogId) : catalogId + "";
                String key = catalogName + "[" + catalogId + "]";
                if (catalogId == null) {
                    key = "未知";
                }
                if (catalogNameAndCount2.containsKey(key)) {
                    catalogNameAndCount2.put(key, catalogNameAndCount2.get(key) + 1);
                } else {
                    catalogNameAndCount2.put(key, 1);
                }
            }
            List<Map> notassociatedDatas = new ArrayList<>();
            for (String name : catalogNameAndCount2.keySet()) {
                Map item = new HashMap<>();
                item.put("CATALOG_NAME", name);
                item.put("COUNT", catalogNameAndCount2.get(name));
                notassociatedDatas.add(item);
            }
            rtn.put("notassociatedDatas", notassociatedDatas);
        }
        return rtn;
    }

    /**
     * 待发布统计
     *
     * @return
     * @throws Exception
     */
    @Override
    public List<Map> getWaitPublished(List<Long> tenantIds) throws Exception {
        List<TenantAbility> tenantAbilities = null;
        if (tenantIds != null && tenantIds.size() > 0) {
            tenantAbilities = tenantAbilityQueryService.findByTenantIdIn(tenantIds);
            Iterator<TenantAbility> iterator = tenantAbilities.iterator();
            while (iterator.hasNext()) {
                TenantAbility tenantAbility = iterator.next();
                if (TenantAbility.Status.Release.equals(tenantAbility.getStatus())) {
                    iterator.remove();
                }
            }
            Set<Long> abilityIds = new HashSet<>();
            for (TenantAbility tenantAbility : tenantAbilities) {
                abilityIds.add(tenantAbility.getAbilityId());
            }
            List<Tenant> tenantList = tenantQueryService.findByTenantIdIn(tenantIds);
            List<Ability> abilityList = abilityQueryService.findByAbilityIdIn(new ArrayList<>(abilityIds));
            List<CatalogAbilities> catalogAbilities = abilityCatalogQueryService.findByAbilityIdIn(new ArrayList<>(abilityIds));
            List<AbilityCatalog> catalogs = abilityCatalogQueryService.findByDataStatus("1");
            Map<Long, String> tenantIdAndName = new HashMap<>();
            for (Tenant tenant : tenantList) {
                tenantIdAndName.put(tenant.getTenantId(), tenant.getName());
            }
            Map<Long, String> abilityIdAndName = new HashMap<>();
            for (Ability ability : abilityList) {
                abilityIdAndName.put(ability.getAbilityId(), ability.getName());
            }
            Map<Long, Long> abilityIdAndCatalogId = new HashMap<>();
            for (CatalogAbilities catalogAbilities1 : catalogAbilities) {
                abilityIdAndCatalogId.put(catalogAbilities1.getAbilityId(), catalogAbilities1.getAbilityCatalogId());
            }

            Map<Long, String> catalogIdandName = new HashMap<>();
            for (AbilityCatalog catalog : catalogs) {
                catalogIdandName.put(catalog.getAbilityCatalogId(), catalog.getName());
            }
            List<Map> readerToRealease = new ArrayList<>();
            for (TenantAbility tenantAbility : tenantAbilities) {
                Map item = new HashMap<>();
                Long abilityId = tenantAbility.getAbilityId();
                Long tenantId = tenantAbility.getTenantId();
                String catalogName = "未知";
                if (abilityIdAndCatalogId.containsKey(abilityId)) {
                    Long catalogId = abilityIdAndCatalogId.get(abilityId);
                    if (catalogIdandName.containsKey(catalogId)) {
                        catalogName = catalogIdandName.get(catalogId);
                    } else {
                        catalogName = catalogId + "";
                    }
                }
                String tenantName = tenantIdAndName.get(tenantId);
                String abilityName = abilityIdAndName.get(abilityId);

                item.put("CATALOG_NAME", catalogName);
                item.put("APP_NAME", tenantName + "-" + abilityName);
                item.put("ABILITY_NAME", abilityName);
                readerToRealease.add(item);
            }
            return readerToRealease;
        }
        return null;
    }

    @Override
    public List<Map> getAbilityRanking() throws Exception {
        List<Map> datas = tenantAbilityQueryService.findByDataStatusGroupByAbilityIdBySql();
        return datas;
    }

    /**
     * 新发能力
     *
     * @return
     * @throws Exception
     */
    @Override
    public List<Map> getNewAbility() throws Exception {
        Ability ability = new Ability();
        ability.setStatus(Ability.Status.Release);
        List<Ability> abilityList = abilityQueryService.findByStatusAndDataStatusOrderByDoneDateDesc(ability, "1");
        List recentDeployList = new ArrayList<>();
        if (abilityList != null && abilityList.size() > 0) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (Ability ability1 : abilityList) {
                Map item = new HashMap<>();
                item.put("ABILITY_NAME", ability1.getName());
                item.put("DONE_DATE", simpleDateFormat.format(ability1.getDoneDate()));
                recentDeployList.add(item);
            }
        }
        return recentDeployList;
    }

    @Override
    public List<Map> getScenarioCatalogByBranch(Long tenantId) throws Exception {
        //租户下的场景
        List<Scenario> scenario = scenarioQueryService.findByTenantId(tenantId);
        //获取一级父目录
        List<ScenarioCatalog> parentCatalog = scenarioCatalogQueryService.findByParentScenarioCatalogIsNull();
        List<ScenarioCatalog> all = scenarioCatalogQueryService.findAll();
        List<CatalogScenarios> allRel = catalogScenariosQueryService.findAll();
        List<Map> mapList = new ArrayList<>();
        for (ScenarioCatalog scenarioCatalog : parentCatalog) {
            Map map = new HashMap();
            map.put("SCENARIO_NAME", scenarioCatalog.getName());
            map.put("SCENARIO_CODE", scenarioCatalog.getCode());

            int cnt = 0;
            for (Scenario s : scenario) {
                CatalogScenarios catalogScenarios = allRel.stream().filter(ele -> ele.getScenarioId().equals(s.getScenarioId())).findFirst().orElse(null);
                if (catalogScenarios == null) {
                    //当前场景没有所属目录
                    continue;
                }

                //找顶层目录
                ScenarioCatalog sc = getTopScenarioCatalog(catalogScenarios.getScenarioCatalogId(), all);
                if (sc.getScenarioCatalogId().equals(scenarioCatalog.getScenarioCatalogId())) {
                    cnt++;
                }
            }
            map.put("SCENARIO_COUNT", cnt);
            mapList.add(map);
        }

        return mapList;
    }

    /**
     * 找到指定目录的顶层
     *
     * @param scenarioCatalogId
     * @param all
     * @return
     * @throws Exception
     */
    private ScenarioCatalog getTopScenarioCatalog(Long scenarioCatalogId, List<ScenarioCatalog> all) throws Exception {
        Optional<ScenarioCatalog> first = all.stream().filter(ele -> ele.getScenarioCatalogId().equals(scenarioCatalogId)).findFirst();
        ScenarioCatalog sc = first.get();
        if (sc.getParentCatalogId() == null) {
            return sc;
        } else {
            return getTopScenarioCatalog(sc.getParentCatalogId(), all);
        }
    }

}
