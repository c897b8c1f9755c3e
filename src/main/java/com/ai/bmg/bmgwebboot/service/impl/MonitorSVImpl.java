/*
 * Computes read-only statistics for an ability-platform dashboard: entity counts, day-over-day
 * percentage changes, hourly call series, extension-point customization tallies, catalog
 * breakdowns and seven-day ability health levels. Each method queries the injected query services,
 * builds its own lookup maps and returns a loosely typed Map whose string keys the caller reads,
 * often alongside RESULT_CODE "1". Many methods share one pipeline: tenant abilities lead to biz
 * identifiers, then to abilities, their domain services and those services' extensions, which
 * gives each identifier a count of extension slots. Each ExtsionImpl is then judged: enum and text
 * ones are customized when they differ from the extension's default, and in most methods class and
 * script ones always count as customized.
 */
package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.ability_catalog.model.AbilityCatalog;
import com.ai.bmg.ability_catalog.model.CatalogAbilities;
import com.ai.bmg.ability_catalog.service.AbilityCatalogQueryService;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.model.ClassExtImpl;
import com.ai.bmg.biz_identifier.model.ClassImplMethod;
import com.ai.bmg.biz_identifier.model.EnumExtImpl;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.biz_identifier.model.ImplMethod;
import com.ai.bmg.biz_identifier.model.ScriptExtImpl;
import com.ai.bmg.biz_identifier.model.ScriptImplMethod;
import com.ai.bmg.biz_identifier.model.TextExtImpl;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.bmgwebboot.service.interfaces.IMonitorSV;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.EnumValue;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.log_record.repository.ProcessRunLogRepositoryCustom;
import com.ai.bmg.log_record.service.ProcessRunLogQueryService;
import com.ai.bmg.log_record.service.WorkflowRunLogQueryService;
import com.ai.bmg.scenario.model.CatalogScenarios;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.model.ScenarioAbility;
import com.ai.bmg.scenario.model.ScenarioCatalog;
import com.ai.bmg.scenario.service.CatalogScenariosQueryService;
import com.ai.bmg.scenario.service.ScenarioAbilityQueryService;
import com.ai.bmg.scenario.service.ScenarioCatalogQueryService;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.service_catalog.model.CatalogServices;
import com.ai.bmg.service_catalog.model.ServiceCatalog;
import com.ai.bmg.service_catalog.service.ServiceCatalogQueryService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.model.TenantCustImplPkg;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant.service.TenantService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MonitorSVImpl implements IMonitorSV {

    private static final Logger log = LoggerFactory.getLogger(MonitorSVImpl.class);

    /**
     * The query services below are the only data sources; every statistic in this class comes from
     * their reads, and no method here writes through them.
     */
    @Autowired
    private ServiceCatalogQueryService serviceCatalogQueryService;

    @Autowired
    private ScenarioAbilityQueryService scenarioAbilityQueryService;

    @Autowired
    private TenantAbilityQueryService tenantAbilityQueryService;

    @Autowired
    private BizIdentifierQueryService bizIdentifierQueryService;

    @Autowired
    private ExtensionQueryService extensionQueryService;

    @Autowired
    private AbilityQueryService abilityQueryService;

    @Autowired
    private DomainServiceQueryService domainServiceQueryService;

    @Autowired
    private TenantQueryService tenantQueryService;

    /**
     * Only getAllTenantList uses this service, to turn a user id into rows that carry tenant ids.
     */
    @Autowired
    private TenantService tenantService;

    @Autowired
    private DomainQueryService domainQueryService;

    @Autowired
    private AbilityCatalogQueryService abilityCatalogQueryService;

    /**
     * Used only by listAbilityMonitorInfoByScenarioCode, which passes it a list of yyyyMM table
     * suffixes together with tenant, scenario and ability codes and a time range.
     */
    @Autowired
    private ProcessRunLogRepositoryCustom processRunLogRepositoryCustom;

    @Autowired
    private ScenarioQueryService scenarioQueryService;

    @Autowired
    private CatalogScenariosQueryService catalogScenariosQueryService;

    @Autowired
    private ScenarioCatalogQueryService scenarioCatalogQueryService;

    /**
     * This service and the workflow log service below are used only by getAbilityMonitorInfo,
     * which merges their per-day totals into one map.
     */
    @Autowired
    private ProcessRunLogQueryService processRunLogQueryService;

    @Autowired
    private WorkflowRunLogQueryService workflowRunLogQueryService;

    /**
     * 获取能力平台运营看板相关信息
     * param:dataStatus 状态
     * @return 应用情况、领域应用情况、能力调用情况、拓展点、拓展点实现占比
     * @throws Exception
     */
    @Override
    public Map getOperationInfo(String dataStatus) throws Exception {
        // All counts are taken for the one dataStatus passed in; a null list from any query counts
        // as 0 rather than failing.
        Map retMap = new HashMap();
        List<Ability> abilityList = this.abilityQueryService.findByDataStatus(dataStatus);
        List<DomainService> domainServiceList = this.domainServiceQueryService.findByDataStatus(dataStatus);
        List<Extension> extensionList = this.extensionQueryService.findByDataStatus(dataStatus);
        int extensionCount = extensionList == null ? 0 : extensionList.size();
        List<Tenant> tenantList = this.tenantQueryService.findByDataStatus(dataStatus);
        int tenantCount = tenantList == null ? 0 : tenantList.size();
        List<BizIdentifier> bizIdentifierList = bizIdentifierQueryService.findByDataStatusOfBizIdentifier(dataStatus);
        List<Long> abilityIds = new ArrayList<Long>();
        List<ExtsionImpl> extsionImplRetList = new ArrayList<ExtsionImpl>();
        // Maps tenantAbilityId to abilityId so that each biz identifier, which carries only a
        // tenantAbilityId, can be traced to its ability. Identifiers whose tenant ability is
        // outside this status stay unmapped and add nothing to the ability count below.
        Map<Long, Long> tenantAbilityIdAndAbilityId = new HashMap<>();
        List<TenantAbility> tenantAbilities = this.tenantAbilityQueryService.findByDataStatus(dataStatus);
        if (tenantAbilities != null) {
            for (TenantAbility item : tenantAbilities) {
                tenantAbilityIdAndAbilityId.put(item.getTenantAbilityId(), item.getAbilityId());
            }
        }
        // Stays "0" when there are no biz identifiers, or when the computed share is not above
        // zero.
        String extImplPercent = "0";
        if (bizIdentifierList != null && bizIdentifierList.size() > 0) {
            for (BizIdentifier bizIdentifier : bizIdentifierList) {
                Long bizAbilityId = tenantAbilityIdAndAbilityId.get(bizIdentifier.getTenantAbilityId());
                // ACCESS_ABILITY_COUNT is the number of distinct abilities reached through biz
                // identifiers; the contains check keeps duplicates out, so three identifiers on
                // the same ability add 1.
                if (bizAbilityId != null && !abilityIds.contains(bizAbilityId)) {
                    abilityIds.add(bizAbilityId);
                }
                // Null entries in an identifier's implementation list are dropped here, so
                // extImplCount counts only real implementations.
                List<ExtsionImpl> extsionImplList = bizIdentifier.getExtsionImplList();
                if (extsionImplList != null && extsionImplList.size() > 0) {
                    for (ExtsionImpl extsionImpl : extsionImplList) {
                        if (extsionImpl != null) {
                            extsionImplRetList.add(extsionImpl);
                        }
                    }
                }
            }
            int extImplCount = extsionImplRetList == null ? 0 : extsionImplRetList.size();
            // Share of possible slots that have an implementation, where each tenant could
            // implement each extension. Example: 30 implementations, 10 extensions and 5 tenants
            // give 30 / 50 * 100 = 60. The product in the divisor is computed in int arithmetic
            // before the float division.
            float num = ((float) extImplCount) / (extensionCount * tenantCount) * 100;
            // DecimalFormat("0") prints a whole number using the default HALF_EVEN rounding, so
            // 12.5 becomes "12" and 13.5 becomes "14"; every percentage in this class is formatted
            // this way.
            DecimalFormat df = new DecimalFormat("0");
            if (num > 0) {
                extImplPercent = df.format(num);
            }
        }
        // This result has no RESULT_CODE entry, unlike most methods here; ACCESS_ABILITY_COUNT is
        // never null because abilityIds is always built.
        retMap.put("ABILITY_COUNT", abilityList == null ? 0 : abilityList.size());
        retMap.put("DOMAIN_SERVICE_COUNT", domainServiceList == null ? 0 : domainServiceList.size());
        retMap.put("ACCESS_ABILITY_COUNT", abilityIds == null ? 0 : abilityIds.size());
        retMap.put("EXTENSION_COUNT", extensionCount);
        retMap.put("EXTIMPL_PERCENT", extImplPercent);
        return retMap;
    }

    /**
     * 获取中大型企业接入能力应用拓展点情况（热力图数据）
     * param:dataStatus 状态
     * @return DATA 默认点、定制点...等
     * @throws Exception
     */
    @Override
    public Map getTenantRelExtensionInfo(String dataStatus) throws Exception {
        Map retMap = new HashMap();
        List<Map> retList = new ArrayList<Map>();
        List<Map> dataList = new ArrayList<Map>();
        // These counters are reassigned, not added to, for each identifier; summing across
        // identifiers of the same ability happens later in getGroupBykeyList.
        int enumDefault = 0;
        int enumCustom = 0;
        int textDefault = 0;
        int textCustom = 0;
        int beforeCustom = 0;
        int afterCustom = 0;
        int exceptionCustom = 0;
        int replaceCustom = 0;
        int allDefault = 0;
        int classDefault = 0;
        List<BizIdentifier> bizIdentifierList = bizIdentifierQueryService.findByDataStatusOfBizIdentifier(dataStatus);
        if (bizIdentifierList != null && bizIdentifierList.size() > 0) {
            for (BizIdentifier bizIdentifier : bizIdentifierList) {
                // An empty map means the identifier's tenant ability or ability could not be
                // found, and such identifiers add no row. A non-empty map always holds every key
                // read below as an Integer, so the (int) casts hold.
                Map map = getTenantApplyInfo(bizIdentifier);
                if (!map.isEmpty()) {
                    String abilityName = map.get("abilityName").toString();
                    enumDefault = (int) map.get("enumDefault");
                    enumCustom = (int) map.get("enumCustom");
                    textDefault = (int) map.get("textDefault");
                    textCustom = (int) map.get("textCustom");
                    beforeCustom = (int) map.get("beforeCustom");
                    afterCustom = (int) map.get("afterCustom");
                    exceptionCustom = (int) map.get("exceptionCustom");
                    replaceCustom = (int) map.get("replaceCustom");
                    classDefault = (int) map.get("classDefault");
                    // ALL_DEFAULT merges three kinds of untouched slots: extensions with no
                    // implementation at all, plus enum and text implementations left at their
                    // default. Example: classDefault 4, textDefault 1 and enumDefault 2 give 7.
                    allDefault = (int) map.get("classDefault") + (int) map.get("textDefault") + (int) map.get("enumDefault");
                    // One heat-map row per identifier; the three separate default counts are
                    // folded into ALL_DEFAULT and are not emitted on their own.
                    Map applyMap = new HashMap();
                    applyMap.put("ABILITY_NAME", abilityName);
                    applyMap.put("ALL_DEFAULT", allDefault);
                    applyMap.put("TEXT_CUSTOM", textCustom);
                    applyMap.put("ENUM_CUSTOM", enumCustom);
                    applyMap.put("BEFORE_CUSTOM", beforeCustom);
                    applyMap.put("AFTER_CUSTOM", afterCustom);
                    applyMap.put("EXCEPTION_CUSTOM", exceptionCustom);
                    applyMap.put("REPLACE_CUSTOM", replaceCustom);
                    dataList.add(applyMap);
                }
            }
        }
        // Rows sharing an ABILITY_NAME are merged by summing every other column, so two
        // identifiers on ability A with ENUM_CUSTOM 1 and 2 become one row with 3. Distinct
        // abilities that share a name are merged too.
        retList = getGroupBykeyList(dataList, "ABILITY_NAME");
        retMap.put("DATAS", retList);
        retMap.put("RESULT_CODE", "1");
        return retMap;
    }

    /**
     * 获取接入企业对能力平台能力目录的使用情况
     * param:dataStatus 状态
     * @return ABILITY_USE 能力目录的某一项和数量
     * @throws Exception
     */
    @Override
    public Map getTenantRelAbilityInfo(String dataStatus) throws Exception {
        Map retMap = new HashMap();
        List<Map> mapList = new ArrayList<Map>();
        // Each row carries NAME, COUNT and TENANT_ID for one tenant; the casts require COUNT and
        // TENANT_ID to arrive as Long.
        List<Map> bizIdentifierList = this.bizIdentifierQueryService.findCountAndNameGroupByTenantIdBySql();
        // Union of every catalog name used by any tenant; the padding pass uses it so every tenant
        // reports the same set of catalogs.
        Set<String> abilityCatalogs = new HashSet<>();
        if (bizIdentifierList != null && bizIdentifierList.size() > 0) {
            for (Map bizIdentifierMap : bizIdentifierList) {
                Map tenantUseMap = new HashMap();
                tenantUseMap.put("TENANT_NAME", (String) bizIdentifierMap.get("NAME"));
                tenantUseMap.put("TOTAL", (Long) bizIdentifierMap.get("COUNT"));

                Long tenantId = (Long) bizIdentifierMap.get("TENANT_ID");
                // A second query per tenant gives that tenant's count per ability catalog; a
                // tenant with no rows gets no ABILITY_USE entry until the padding pass adds one.
                List<Map> catalogInfoList = this.bizIdentifierQueryService.findCountAndNameByTenantIdGroupByAbilityCatalogIdBySql(tenantId);
                if (catalogInfoList != null && catalogInfoList.size() > 0) {
                    List abilityUseList = new ArrayList();
                    for (Map catalogInfoMap : catalogInfoList) {
                        Map map = new HashMap();
                        map.put("COUNT", (Long) catalogInfoMap.get("COUNT"));
                        map.put("CATALOG_NAME", (String) catalogInfoMap.get("NAME"));
                        abilityCatalogs.add((String) catalogInfoMap.get("NAME"));
                        abilityUseList.add(map);
                    }
                    tenantUseMap.put("ABILITY_USE", abilityUseList);
                }
                mapList.add(tenantUseMap);
            }
        }
        // Padding pass: each tenant's ABILITY_USE list gets a zero entry for every catalog seen on
        // another tenant but missing on this one. Example: tenant A uses X and Y, tenant B uses
        // only Y, so B gains an entry with CATALOG_NAME X and COUNT "0".
        for (Map tenantUseMap : mapList) {
            List<String> catalogs = new ArrayList<>();
            List<Map> list = (List) (tenantUseMap.get("ABILITY_USE"));
            if (list == null) {
                list = new ArrayList<>();
                tenantUseMap.put("ABILITY_USE", list);
            }
            for (Map map : list) {
                String catalog_name = map.get("CATALOG_NAME").toString();
                catalogs.add(catalog_name);
            }
            for (String catalogName : abilityCatalogs) {
                if (!catalogs.contains(catalogName)) {
                    Map map = new HashMap();
                    // Padded entries store COUNT as the String "0" while queried entries store a
                    // Long, so readers must accept either type.
                    map.put("COUNT", "0");
                    map.put("CATALOG_NAME", catalogName);
                    list.add(map);
                }
            }
        }
        // CATALOGS and the padded entries follow HashSet iteration order, which is not sorted and
        // need not match the order of the queried entries.
        retMap.put("CATALOGS", new ArrayList<>(abilityCatalogs));
        retMap.put("DATAS", mapList);
        retMap.put("RESULT_CODE", "1");
        return retMap;
    }

    /**
     * 获取能力平台用户使用情况
     * param:tenantId 租户id
     * @return TENANTCOUNT 租户数量
     * @return TENPERCENT 租户入驻率
     * @return ABIPERCENT 应用能力率
     * @return ABICOUNT 应用能力数量
     * @throws Exception
     */
    @Override
    public Map abilitiyUserInfo(String tenantId) throws Exception {
        Map retMap = new HashMap();
        int todayCount = 0;
        int yesterdayCount = 0;
        String abilityPercent = "0";
        String dataStatus = "1";
        // Tenant figures come from tenantJoinInfo, which does its own today-versus-yesterday
        // comparison on tenant creation dates.
        Map tenantMap = tenantJoinInfo(tenantId);
        //获取当前时间
        String currentTime = DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd");
        String todayDateS = currentTime + " 00:00:00";
        String todayDateE = currentTime + " 23:59:59";
        Date startTime = DateUtils.getFormatDate(todayDateS, "yyyy-MM-dd HH:mm:ss");
        Date endTime = DateUtils.getFormatDate(todayDateE, "yyyy-MM-dd HH:mm:ss");
        // Today's volume is the number of biz identifiers with data status "1" created inside that
        // window.
        List<BizIdentifier> todayBizIdentifierList = bizIdentifierQueryService.findByDataStatusAndCreateDateBetween(dataStatus, startTime, endTime);
        todayCount = todayBizIdentifierList == null ? 0 : todayBizIdentifierList.size();
        // Yesterday is taken from the JVM clock through Calendar, moved back one day, then widened
        // to the same whole-day range.
        Calendar nowTime = Calendar.getInstance();
        nowTime.add(Calendar.DATE, -1);
        Date date = nowTime.getTime();
        String yesterdayTime = DateUtils.getFormatDate(date, "yyyy-MM-dd");
        String yesterdayS = yesterdayTime + " 00:00:00";
        String yesterdayE = yesterdayTime + " 23:59:59";
        Date yesterdayStart = DateUtils.getFormatDate(yesterdayS, "yyyy-MM-dd HH:mm:ss");
        Date yesterdayEnd = DateUtils.getFormatDate(yesterdayE, "yyyy-MM-dd HH:mm:ss");
        List<BizIdentifier> yesterdayBizIdentifierList = bizIdentifierQueryService.findByDataStatusAndCreateDateBetween(dataStatus, yesterdayStart, yesterdayEnd);
        yesterdayCount = yesterdayBizIdentifierList == null ? 0 : yesterdayBizIdentifierList.size();
        // Percentage change against yesterday. Example: today 15 and yesterday 10 give (15 - 10) /
        // 10 * 100 = 50, shown as "+50"; today 5 gives -50, shown as "-50" because DecimalFormat
        // adds the minus sign; equal counts give "0" with no sign.
        if (yesterdayCount > 0) {
            float num = ((float) (todayCount - yesterdayCount)) / yesterdayCount * 100;
            DecimalFormat df = new DecimalFormat("0");
            if (num > 0) {
                abilityPercent = df.format(num);
                // Adding a char to a String concatenates, producing text such as "+50" rather than
                // a numeric sum.
                abilityPercent = '+' + abilityPercent;
            } else {
                abilityPercent = df.format(num);
            }
        } else {
            // With nothing yesterday the divisor is 1, so the figure is today's count times 100
            // with a plus sign: today 3 gives "+300" and today 0 gives "+0".
            float num = ((float) (todayCount - yesterdayCount)) / 1 * 100;
            DecimalFormat df = new DecimalFormat("0");
            abilityPercent = df.format(num);
            abilityPercent = '+' + abilityPercent;
        }
        // DATE is a label of the form yesterday~today, both written as yyyy-MM-dd, naming the two
        // days that were compared.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(DateUtils.getDefaultSysDate());
        calendar.add(calendar.DATE, -1);
        retMap.put("DATE", DateUtils.getFormatDate(calendar.getTime(), "yyyy-MM-dd") + "~" + DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd"));
        retMap.put("TENANTCOUNT", tenantMap.get("TENANTCOUNT"));
        retMap.put("TENPERCENT", tenantMap.get("PERCENT"));
        retMap.put("ABIPERCENT", abilityPercent);
        // ABICOUNT repeats today's identifier count that is already held in todayCount.
        retMap.put("ABICOUNT", todayBizIdentifierList == null ? 0 : todayBizIdentifierList.size());
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }

    /**
     * 获取能力平台能力在线情况
     * @return ABICOUNT 今天能力数量
     * @return ABIPERCENT 应用能力率
     * @throws Exception
     */
    @Override
    public Map abilitiyOnlineInfo() throws Exception {
        Map retMap = new HashMap();
        int todayCount = 0;
        int yesterdayCount = 0;
        String abiOnlinePercent = "0";
        String dataStatus = "1";
        //获取当前时间
        String currentTime = DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd");
        String startDate = currentTime + " 00:00:00";
        String endDate = currentTime + " 23:59:59";
        Date startTime = DateUtils.getFormatDate(startDate, "yyyy-MM-dd HH:mm:ss");
        Date endTime = DateUtils.getFormatDate(endDate, "yyyy-MM-dd HH:mm:ss");
        // A blank Ability carrying only the Active status is handed to the query as its status
        // filter.
        Ability ability = new Ability();
        ability.setStatus(Ability.Status.Active);

        // Counts abilities in status Active whose done date falls today; the same query over
        // yesterday's range gives the comparison base.
        List<Ability> todayAbilityOnlineList = abilityQueryService.findByDataStatusAndStatusAndDoneDateBetween(dataStatus, ability, startTime, endTime);
        todayCount = todayAbilityOnlineList == null ? 0 : todayAbilityOnlineList.size();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        String yesterdayTime = DateUtils.getFormatDate(date, "yyyy-MM-dd");
        String yesterdayS = yesterdayTime + " 00:00:00";
        String yesterdayE = yesterdayTime + " 23:59:59";
        Date yesterdayStart = DateUtils.getFormatDate(yesterdayS, "yyyy-MM-dd HH:mm:ss");
        Date yesterdayEnd = DateUtils.getFormatDate(yesterdayE, "yyyy-MM-dd HH:mm:ss");
        List<Ability> yesterdayAbilityOnlineList = abilityQueryService.findByDataStatusAndStatusAndDoneDateBetween(dataStatus, ability, yesterdayStart, yesterdayEnd);
        yesterdayCount = yesterdayAbilityOnlineList == null ? 0 : yesterdayAbilityOnlineList.size();
        // Same percentage-change rule as abilitiyUserInfo: a signed whole percent against
        // yesterday, or today's count times 100 with a plus sign when yesterday had none.
        if (yesterdayCount > 0) {
            float num = ((float) (todayCount - yesterdayCount)) / yesterdayCount * 100;
            DecimalFormat df = new DecimalFormat("0");
            if (num > 0) {
                abiOnlinePercent = df.format(num);
                abiOnlinePercent = '+' + abiOnlinePercent;
            } else {
                abiOnlinePercent = df.format(num);
            }
        } else {
            float num = ((float) (todayCount - yesterdayCount)) / 1 * 100;
            DecimalFormat df = new DecimalFormat("0");
            abiOnlinePercent = df.format(num);
            abiOnlinePercent = '+' + abiOnlinePercent;
        }
        retMap.put("ABICOUNT", todayCount);
        retMap.put("ABIPERCENT", abiOnlinePercent);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }

    /**
     * 获取能力平台实时调用情况信息
     * @return TODAY_DATA 今天数据 YESTER_DATA 昨天数据
     * @throws Exception
     */
    @Override
    public Map abilitiyRealTimeInfo() throws Exception {
        Map retMap = new HashMap();
        // Two 24-slot arrays, one entry per hour of the day; they start at zero, so hours without
        // calls report 0.
        long[] todayData = new long[24];
        long[] yesterdayData = new long[24];
        // Hour labels have no leading zero and are matched as strings against the TIME column, so
        // a TIME of "9" fills slot 9 while a TIME of "09" would match no slot.
        String[] dateTime = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
        String currentTime = DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd");
        String todayDateS = currentTime + " 00:00:00";
        String todayDateE = currentTime + " 23:59:59";
        // The query takes the window as strings and returns one row per hour with COUNT, which
        // must be a Long, and TIME, which must be a String.
        List<Map> todayList = bizIdentifierQueryService.findCountAndTimeGroupByHourBySql(todayDateS, todayDateE);
        if (todayList != null && todayList.size() > 0) {
            // For each hour all rows are scanned; if two rows share a TIME, the later one
            // overwrites the earlier instead of adding to it.
            for (int i = 0; i < dateTime.length; i++) {
                for (Map map : todayList) {
                    long count = (Long) map.get("COUNT");
                    String time = (String) map.get("TIME");
                    if (time.equals(dateTime[i])) {
                        todayData[i] = count;
                    }
                }
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        String yesterdayTime = DateUtils.getFormatDate(date, "yyyy-MM-dd");
        String yesterdayS = yesterdayTime + " 00:00:00";
        String yesterdayE = yesterdayTime + " 23:59:59";
        List<Map> yesterdayList = bizIdentifierQueryService.findCountAndTimeGroupByHourBySql(yesterdayS, yesterdayE);
        if (yesterdayList != null && yesterdayList.size() > 0) {
            for (int i = 0; i < dateTime.length; i++) {
                for (Map map : yesterdayList) {
                    long count = (Long) map.get("COUNT");
                    String time = (String) map.get("TIME");
                    if (time.equals(dateTime[i])) {
                        yesterdayData[i] = count;
                    }
                }
            }
        }

        // The arrays are stored in the map as long[] values indexed by hour, index 0 being
        // midnight to one o'clock.
        retMap.put("TODAY_DATA", todayData);
        retMap.put("YESTER_DATA", yesterdayData);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }

    /**
     * 获取能力平台今日扩展点的申请情况
     * @return EXTENTIONCOUNT 今日定制扩展点总数
     * @return EXTINPERSENT 入驻率
     * @throws Exception
     */
    @Override
    public Map extentionApplyInfo() throws Exception {
        Map retMap = new HashMap();
        int todayCount = 0;
        int yesterdayCount = 0;
        String extInPercent = "0";
        //获取当前时间
        String currentTime = DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd");
        String todayDateS = currentTime + " 00:00:00";
        String todayDateE = currentTime + " 23:59:59";
        // getExtImplByCreateDate returns the number of implementations created in the window that
        // are not enum or text implementations left at their default.
        todayCount = getExtImplByCreateDate(todayDateS, todayDateE);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        String yesterdayTime = DateUtils.getFormatDate(date, "yyyy-MM-dd");
        String yesterdayS = yesterdayTime + " 00:00:00";
        String yesterdayE = yesterdayTime + " 23:59:59";
        yesterdayCount = getExtImplByCreateDate(yesterdayS, yesterdayE);
        // Same percentage-change rule as abilitiyUserInfo, applied to customized implementations
        // created today versus yesterday.
        if (yesterdayCount > 0) {
            float num = ((float) (todayCount - yesterdayCount)) / yesterdayCount * 100;
            DecimalFormat df = new DecimalFormat("0");
            if (num > 0) {
                extInPercent = df.format(num);
                extInPercent = '+' + extInPercent;
            } else {
                extInPercent = df.format(num);
            }
        } else {
            float num = ((float) (todayCount - yesterdayCount)) / 1 * 100;
            DecimalFormat df = new DecimalFormat("0");
            extInPercent = df.format(num);
            extInPercent = '+' + extInPercent;
        }
        retMap.put("EXTENTIONCOUNT", todayCount);
        retMap.put("EXTINPERSENT", extInPercent);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }

    /**
     * 获取能力平台基础数据分析情况
     * param:dataStatus 状态
     * @return TENANTCOUNT 租户数量
     * @return ABILITYCOUNT 能力数量
     * @return EXTENSIONCOUNT 扩展点数量
     * @throws Exception
     */
    @Override
    public Map getAnalysisCount(String dataStatus) throws Exception {
        Map retMap = new HashMap();
        List<Tenant> tenantList = this.tenantQueryService.findByDataStatus(dataStatus);
        List<Ability> abilityList = this.abilityQueryService.findByDataStatus(dataStatus);
        List<Extension> extensionList = this.extensionQueryService.findByDataStatus(dataStatus);
        // Each count is the size of the status-filtered list with no deduplication, and a null
        // list is reported as 0.
        retMap.put("TENANTCOUNT", tenantList == null ? 0 : tenantList.size());
        retMap.put("ABILITYCOUNT", abilityList == null ? 0 : abilityList.size());
        retMap.put("EXTENSIONCOUNT", extensionList == null ? 0 : extensionList.size());
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }

    /**
     * 获取租户接入能力占比情况
     * param:dataStatus 状态
     * @return DATAS 租户接入能力情况
     * @throws Exception
     */
    @Override
    public Map getTenantAbilityCount(String dataStatus) throws Exception {
        Map retMap = new HashMap();
        List tenantAbilityList = new ArrayList();
        List<Ability> abilityList = this.abilityQueryService.findByDataStatus(dataStatus);
        // The number of abilities with this status is the shared denominator for every tenant.
        int total = abilityList == null ? 0 : abilityList.size();
        List<Tenant> tenantList = this.tenantQueryService.findByDataStatus(dataStatus);
        if (tenantList != null && tenantList.size() > 0) {
            for (Tenant tenant : tenantList) {
                Map map = new HashMap();
                // COUNT is the number of the tenant's biz identifiers, not of distinct abilities,
                // so PERCENT can exceed 100: 3 identifiers against 2 abilities give "150".
                List<BizIdentifier> bizIdentifierList = this.bizIdentifierQueryService.findByTenantIdAndDataStatus(tenant.getTenantId(), dataStatus);
                int count = bizIdentifierList == null ? 0 : bizIdentifierList.size();
                String percent = "0";
                // With no abilities the percent stays "0"; otherwise, for example, 1 identifier
                // against 4 abilities gives "25".
                if (total > 0) {
                    float num = ((float) count) / total * 100;
                    DecimalFormat df = new DecimalFormat("0");
                    percent = df.format(num);
                }
                map.put("TENANT_NAME", tenant.getName());
                map.put("COUNT", count);
                map.put("TOTAL", total);
                map.put("PERCENT", percent);
                tenantAbilityList.add(map);
            }
        }
        retMap.put("DATAS", tenantAbilityList);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }

    /**
     * 获取接入能力上下线情况
     * param:type 查询类型
     * @return onlineAbilityData 上线数量
     * @return outlineAbilityData 下线数量
     * @return dateData 获取时间段
     * @throws Exception
     */
    @Override
    public Map getAbilityTypeCount(String type) throws Exception {
        // Builds three parallel lists for an online/offline chart, namely online counts, offline
        // counts and axis labels, grouped by day, month or year.
        Map retMap = new HashMap();
        List onlineList = new ArrayList();
        List offlineList = new ArrayList();
        List<String> timeList = new ArrayList<>();
        // type must be non-null, since isEmpty is called before any comparison. An empty string
        // selects the daily view like "day", and any value other than day, month or year yields
        // three empty lists.
        if (type.isEmpty() || "day".equals(type)) {
            // getDaysBetween(9) supplies the days of the daily series, and one query is made per
            // day.
            List<String> dayList = DateUtils.getDaysBetween(9);
            for (int i = 0; i < dayList.size(); i++) {
                List<Map> abilityList = abilityQueryService.findByDayAndDataStatusBySql(dayList.get(i));
                int onlineCount = 0;
                int offlineCount = 0;
                if (abilityList != null && abilityList.size() > 0) {
                    // Each returned row counts as one ability: STATUS 1 is tallied online and
                    // every other status offline. The (int) cast needs STATUS to be an Integer.
                    for (Map map : abilityList) {
                        if ((int) map.get("STATUS") == 1) {
                            onlineCount++;
                        } else {
                            offlineCount++;
                        }
                    }
                }
                onlineList.add(onlineCount);
                offlineList.add(offlineCount);
                // substring(5) drops the first five characters of the day string, so a yyyy-MM-dd
                // value becomes an MM-dd label.
                timeList.add(dayList.get(i).substring(5, dayList.get(i).length()));
            }
        } else if ("month".equals(type)) {
            // Twelve fixed monthly slots; months without rows stay zero, so the month view always
            // returns twelve points and twelve labels, even when the query returns nothing.
            int onlineData[] = new int[12];
            int offlineData[] = new int[12];
            String[] dateTime = null;
            dateTime = new String[12];
            dateTime = new String[]{"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
            List<Map> monthList = abilityQueryService.findByMonthAndDataStatusBySql();
            if (monthList != null && monthList.size() > 0) {
                for (int j = 0; j < dateTime.length; j++) {
                    // The month number is recovered from the label by dropping the trailing 月:
                    // "3月" has length 2 and gives "3", while "11月" gives "11". It must equal the
                    // DATE column as text, so DATE has no leading zero.
                    String month1 = dateTime[j];
                    if (month1.length() == 2) {
                        month1 = month1.substring(0, 1);
                    } else {
                        month1 = month1.substring(0, 2);
                    }
                    int onlineCount = 0;
                    int offlineCount = 0;
                    int releseCount = 0;
                    // Rows carry DATE, STATUS and COUNT, and each month and status pair is
                    // expected once, since a later row assigns rather than adds. Statuses 1 and 2
                    // are both plotted as online: rows (3,1,4), (3,2,2) and (3,0,1) give March
                    // online 6 and offline 1.
                    for (Map<String,Object> map : monthList) {
                        if (month1.equals(map.get("DATE").toString())) {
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
            // The int arrays are boxed into Lists, and timeList becomes a fixed-size view of the
            // label array.
            onlineList = (List<Integer>) Arrays.stream(onlineData).boxed().collect(Collectors.toList());
            offlineList = (List<Integer>) Arrays.stream(offlineData).boxed().collect(Collectors.toList());
            timeList = Arrays.asList(dateTime);
        } else if ("year".equals(type)) {
            // getYearBetween(5) gives the years shown on the chart; years returned by the query
            // outside that list are read but not plotted.
            List<String> years = DateUtils.getYearBetween(5);
            List<Map> yearList = abilityQueryService.findByYearAndDataStatusBySql();
            if (yearList != null && yearList.size() > 0) {
                List<String> _yearList = new ArrayList<>();
                // dataMap sums COUNT per year into "on" for any STATUS above 0 and into "off"
                // otherwise; _yearList records each year the first time it is seen. STATUS and
                // COUNT must be non-null Integers for the unboxing.
                Map<String, Map<String, Integer>> dataMap = new HashMap<>();
                Map<String, Integer> statusMap = null;
                for (Map<String,Object> map : yearList) {
                    String year = map.get("DATE").toString();
                    Integer status = (Integer) map.get("STATUS");
                    Integer count =  (Integer) map.get("COUNT");
                    if (dataMap.containsKey(year)) {
                        statusMap = dataMap.get(year);
                        if (status>0) {
                            if (statusMap.containsKey("on"))statusMap.put("on", statusMap.get("on") + count);
                            else statusMap.put("on", count);
                        } else {
                            if (statusMap.containsKey("off"))statusMap.put("off", statusMap.get("off") + count);
                            else statusMap.put("off", count);
                        }
                    } else {
                        _yearList.add(year);
                        statusMap = new HashMap<>();
                        dataMap.put(year, statusMap);
                        if (status>0) statusMap.put("on", count);
                        else statusMap.put("off", count);
                    }
                }
                // one entry per year in the chart range
                for (int i = 0; i < years.size(); i++) {
                    if (_yearList.contains(years.get(i))) {
                        statusMap = dataMap.get(years.get(i));
                        // Each year's map was created with exactly one of on or off, so filling
                        // whichever key is missing with 0 leaves both keys present before they are
                        // read.
                        if (!statusMap.containsKey("on")) {
                            statusMap.put("on", 0);
                        } else if (!statusMap.containsKey("off")){
                            statusMap.put("off", 0);
                        }
                        onlineList.add(statusMap.get("on"));
                        offlineList.add(statusMap.get("off"));
                    } else {
                        onlineList.add(0);
                        offlineList.add(0);
                    }
                }
                // timeList is only set when the year query returned rows; with no rows the year
                // view returns three empty lists rather than zeros.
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

    /**
     * 获取租户接入能力拓应用展点情况
     * @param bizIdentifier 调用API标识
     * @return enumDefault 枚举类型扩展点默认数量、enumCustom 枚举类型扩展点定制数量...
     * @throws Exception
     */
    public Map getTenantApplyInfo(BizIdentifier bizIdentifier) throws Exception {
        // Returns an empty map when the identifier's tenant ability or its ability is missing,
        // which callers treat as a row to skip. Otherwise every key put at the end is present as
        // an Integer.
        Map retMap = new HashMap();
        int enumDefault = 0;
        int enumCustom = 0;
        int textDefault = 0;
        int textCustom = 0;
        int beforeCustom = 0;
        int afterCustom = 0;
        int exceptionCustom = 0;
        int replaceCustom = 0;
        int classDefault = 0;
        int extensionTotal = 0;
        int extImplTotal = 0;
        TenantAbility tenantAbility = this.tenantAbilityQueryService.findByTenantAbilityId(bizIdentifier.getTenantAbilityId());
        Ability ability = tenantAbility == null ? null : this.abilityQueryService.findAbility(tenantAbility.getAbilityId());
        if (ability != null) {
            retMap.put("abilityName", ability.getName());
            // extensionTotal is the number of extensions across all domain services the ability
            // uses, which is how many extension slots this identifier could fill.
            List<AbilityUsedService> abilityUsedServices = ability.getAbilityUsedServiceList();
            if (abilityUsedServices != null && abilityUsedServices.size() > 0) {
                List<Long> domainServiceIds = new ArrayList<>();
                for (AbilityUsedService service : abilityUsedServices) {
                    domainServiceIds.add(service.getDomainServiceId());
                }
                List<DomainService> domainServices = this.domainServiceQueryService.findByDomainServiceIdIsIn(domainServiceIds);
                if (domainServices != null) {
                    for (DomainService domainService : domainServices) {
                        extensionTotal += domainService.getExtensionList() == null ? 0 : domainService.getExtensionList().size();
                    }
                }
            }
            List<ExtsionImpl> extsionImplList = bizIdentifier.getExtsionImplList();
            // extImplTotal counts every entry in the identifier's implementation list, whatever
            // its kind.
            extImplTotal = extsionImplList == null ? 0 : extsionImplList.size();
            if (extsionImplList != null && extsionImplList.size() > 0) {
                for (ExtsionImpl extImpl : extsionImplList) {
                    // Class implementations are split by the code of each method's type; each
                    // method counts once, and codes other than the four listed are ignored. Script
                    // implementations fall in no bucket here, though they still count in
                    // extImplTotal.
                    if (extImpl instanceof ClassExtImpl) {
                        List<ClassImplMethod> implMethodList = ((ClassExtImpl) extImpl).getImplMethodList();
                        for (ClassImplMethod classImplMethod : implMethodList) {
                            String methodImplType = classImplMethod.getMethodImplType().getCode();
                            if ("Before".equals(methodImplType)) {
                                beforeCustom++;
                            } else if ("After".equals(methodImplType)) {
                                afterCustom++;
                            } else if ("Exception".equals(methodImplType)) {
                                exceptionCustom++;
                            } else if ("Replace".equals(methodImplType)) {
                                replaceCustom++;
                            }
                        }
                    } else if (extImpl instanceof EnumExtImpl) {
                        // A null enum code is replaced with "" so the equals call below always has
                        // a receiver.
                        String enumCode = ((EnumExtImpl) extImpl).getEnumCode() == null ? "" : ((EnumExtImpl) extImpl).getEnumCode();
                        Extension extension = this.extensionQueryService.findExtension(extImpl.getExtensionId());
                        if (extension != null) {
                            if (extension instanceof EnumExtension) {
                                List<EnumValue> enumValueList = ((EnumExtension) extension).getEnumValueList();
                                // defaultCode starts as "0" and takes the code of the last value
                                // flagged isDefault == 1; if none is flagged, an implementation
                                // whose code is "0" counts as default. Only extensions that are
                                // EnumExtension instances are counted at all.
                                String defaultCode = "0";
                                for (EnumValue enumValue : enumValueList) {
                                    if (enumValue.getIsDefault() == 1) {
                                        defaultCode = enumValue.getCode();
                                    }
                                }
                                if (enumCode.equals(defaultCode)) {
                                    enumDefault++;
                                } else {
                                    enumCustom++;
                                }
                            }
                        }
                    } else if (extImpl instanceof TextExtImpl) {
                        // Text content is compared with the extension's default text; a null
                        // default makes every text implementation custom, since equals(null) is
                        // false.
                        String textContent = ((TextExtImpl) extImpl).getTextContent() == null ? "" : ((TextExtImpl) extImpl).getTextContent();
                        Extension extension = this.extensionQueryService.findExtension(extImpl.getExtensionId());
                        if (extension != null) {
                            if (extension instanceof TextExtension) {
                                String defaultText = ((TextExtension) extension).getDefaultText();
                                if (textContent.equals(defaultText)) {
                                    textDefault++;
                                } else {
                                    textCustom++;
                                }
                            }
                        }
                    }
                }
            }
            // classDefault is the number of slots with no implementation of any kind: 10
            // extensions and 4 implementations give 6. The subtraction is not clamped, so more
            // implementations than extensions give a negative value.
            classDefault += extensionTotal - extImplTotal;
            retMap.put("enumDefault", enumDefault);
            retMap.put("enumCustom", enumCustom);
            retMap.put("textDefault", textDefault);
            retMap.put("textCustom", textCustom);
            retMap.put("beforeCustom", beforeCustom);
            retMap.put("afterCustom", afterCustom);
            retMap.put("exceptionCustom", exceptionCustom);
            retMap.put("replaceCustom", replaceCustom);
            retMap.put("classDefault", classDefault);
        }
        return retMap;
    }

    /**
     * 集合分组
     * @param list(集合),groupByKey(对什么字段分组)
     * @return listRe(分组后集合)
     */
    public List<Map> getGroupBykeyList(List<Map> list, String groupByKey) {
        // Groups rows by the text of their groupByKey value, so every row needs a non-null value
        // under that key.
        Map<String, List<Map>> mlm = list.stream().collect(Collectors.groupingBy(map -> map.get(groupByKey).toString()));
        List<Map> listRe = new ArrayList<>();
        mlm.forEach((s, maps) -> {
            // One output row per group, holding the group value and a sum for each other column.
            Map<String, Object> re = new HashMap<>(4);
            re.put(groupByKey, s.toString());
            // keySet is a live view of the group's first row, so removing groupByKey here also
            // removes that entry from the caller's row map.
            Set<String> keys = maps.get(0).keySet();
            keys.remove(groupByKey);
            // Every remaining column is summed across the group after parsing its text as an int,
            // so all rows need every key of the first row with whole-number values. Example: rows
            // for A with TEXT_CUSTOM 1 and 2 yield TEXT_CUSTOM 3.
            keys.stream().forEach(key -> re.put(key, maps.stream().mapToInt(map -> Integer.valueOf(map.get(key).toString())).sum()));
            listRe.add(re);
        });
        // Each merged row is written to standard output; output order follows HashMap iteration,
        // not input order.
        listRe.stream().forEach(map -> System.out.println(map.toString()));
        return listRe;
    }

    /**
     * 获取租户入驻情况
     * param:tenantIds 租户集合
     * @return TENANTCOUNT 租户数量 TENANTINFO 租户对象 PERCENT 百分比
     * @throws Exception
     */
    private Map tenantJoinInfo(String tenantIds) throws Exception {
        Map retMap = new HashMap();
        int todayCount = 0;
        int yesterdayCount = 0;
        String percent = "0";
        String dataStatus = "1";
        //获取当前时间
        String currentTime = DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd");
        String todayDateS = currentTime + " 00:00:00";
        String todayDateE = currentTime + " 23:59:59";

        Date startTime = DateUtils.getFormatDate(todayDateS, "yyyy-MM-dd HH:mm:ss");
        Date endTime = DateUtils.getFormatDate(todayDateE, "yyyy-MM-dd HH:mm:ss");

        // Counts tenants with data status "1" created today and yesterday; TENANTINFO returns
        // today's list itself.
        List<Tenant> todayTenantList = tenantQueryService.findByDataStatusAndCreateDateBetween(dataStatus, startTime, endTime);
        todayCount = todayTenantList == null ? 0 : todayTenantList.size();

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        String yesterdayTime = DateUtils.getFormatDate(date, "yyyy-MM-dd");
        String yesterdayS = yesterdayTime + " 00:00:00";
        String yesterdayE = yesterdayTime + " 23:59:59";
        Date yesterdayStart = DateUtils.getFormatDate(yesterdayS, "yyyy-MM-dd HH:mm:ss");
        Date yesterdayEnd = DateUtils.getFormatDate(yesterdayE, "yyyy-MM-dd HH:mm:ss");
        List<Tenant> yesterdayTenantList = tenantQueryService.findByDataStatusAndCreateDateBetween(dataStatus, yesterdayStart, yesterdayEnd);
        yesterdayCount = yesterdayTenantList == null ? 0 : yesterdayTenantList.size();
        // Same percentage-change rule as abilitiyUserInfo, so PERCENT is a signed string such as
        // "+50" or "-20".
        if (yesterdayCount > 0) {
            float num = ((float) (todayCount - yesterdayCount)) / yesterdayCount * 100;
            DecimalFormat df = new DecimalFormat("0");
            if (num > 0) {
                percent = df.format(num);
                percent = '+' + percent;
            } else {
                percent = df.format(num);
            }
        } else {
            float num = ((float) (todayCount - yesterdayCount)) / 1 * 100;
            DecimalFormat df = new DecimalFormat("0");
            percent = df.format(num);
            percent = '+' + percent;
        }
        retMap.put("TENANTCOUNT", todayCount);
        retMap.put("TENANTINFO", todayTenantList);
        retMap.put("PERCENT", percent);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }

    /**
     * 根据时间段获取被定制的拓展点实现数量
     * @param startDate 开始时间、endDate 结束时间。
     * @return 非默认值的拓展点实现数量
     * @throws Exception
     */
    public int getExtImplByCreateDate(String startDate, String endDate) throws Exception {
        // Starts from all implementations created in the window and subtracts enum and text
        // implementations equal to their extension's default; everything else, including class and
        // script implementations, counts as customized.
        int totalCount = 0;
        int enumDefault = 0;
        int textDefault = 0;
        String dataStatus = "1";
        Date start = DateUtils.getFormatDate(startDate, "yyyy-MM-dd HH:mm:ss");
        Date end = DateUtils.getFormatDate(endDate, "yyyy-MM-dd HH:mm:ss");
        List<ExtsionImpl> extImplList = bizIdentifierQueryService.findByDataStatusAndCreateDateBetweenOfExtsionImpl(dataStatus, start, end);
        if (extImplList != null && extImplList.size() > 0) {
            for (ExtsionImpl extImpl : extImplList) {
                if (extImpl instanceof EnumExtImpl) {
                    // Enum default detection follows getTenantApplyInfo: a null code becomes "",
                    // the fallback default is "0", and the last flagged value wins.
                    String enumCode = ((EnumExtImpl) extImpl).getEnumCode() == null ? "" : ((EnumExtImpl) extImpl).getEnumCode();
                    Extension extension = this.extensionQueryService.findExtension(extImpl.getExtensionId());
                    if (extension != null) {
                        if (extension instanceof EnumExtension) {
                            List<EnumValue> enumValueList = ((EnumExtension) extension).getEnumValueList();
                            String defaultCode = "0";
                            for (EnumValue enumValue : enumValueList) {
                                if (enumValue.getIsDefault() == 1) {
                                    defaultCode = enumValue.getCode();
                                }
                            }
                            if (enumCode.equals(defaultCode)) {
                                enumDefault++;
                            }
                        }
                    }
                } else if (extImpl instanceof TextExtImpl) {
                    String textContent = ((TextExtImpl) extImpl).getTextContent() == null ? "" : ((TextExtImpl) extImpl).getTextContent();
                    Extension extension = this.extensionQueryService.findExtension(extImpl.getExtensionId());
                    if (extension != null) {
                        if (extension instanceof TextExtension) {
                            String defaultText = ((TextExtension) extension).getDefaultText();
                            if (textContent.equals(defaultText)) {
                                textDefault++;
                            }
                        }
                    }
                }
            }
            // Example: 10 implementations with 3 default enums and 2 default texts give 5. A null
            // or empty list gives 0.
            totalCount = extImplList.size() - enumDefault - textDefault;
        }
        return totalCount;
    }

    /**
     * Scopes the operation figures to the given tenants: custom package count, tenant-ability
     * count, class and script implementation count, and the share of extension slots that are
     * customized. Early returns on null lists report the missing figures as Integer 0, while the
     * full path stores EXTIMPL_PERCENT as a String.
     */
    @Override
    /**
     * 获取能力平台运营看板--我的赋能信息
     * param:tenantIds 租户id集合
     * @return CUSTOM_PACKAGE_COUNT 客制包数量、ACCESS_ABILITY_COUNT 接入能力数量、EXTIMPL_COUNT 拓展点实现数量、EXTIMPL_PERCENT 拓展点实现占比
     * @throws Exception
     */
    public Map getMyOperationInfo(List<Long> tenantIds) throws Exception {
        Map info = new HashMap();
        List<TenantCustImplPkg> packages = this.tenantQueryService.findTenantCustPkgByTenantIds(tenantIds);
        if (null != packages) {
            info.put("CUSTOM_PACKAGE_COUNT", packages.size());
        } else {
            info.put("CUSTOM_PACKAGE_COUNT", 0);
        }

        // ACCESS_ABILITY_COUNT is the number of tenant-ability rows, so two tenants on the same
        // ability count twice; the distinct set abilityIds is used only for the later ability
        // query.
        List<TenantAbility> tenantAbilities = this.tenantAbilityQueryService.findByTenantIdIn(tenantIds);
        if (null == tenantAbilities) {
            info.put("ACCESS_ABILITY_COUNT", 0);
            info.put("EXTIMPL_COUNT", 0);
            info.put("EXTIMPL_PERCENT", 0);
            return info;
        }
        info.put("ACCESS_ABILITY_COUNT", tenantAbilities.size());

        Set<Long> abilityIds = new HashSet<>();
        List<Long> tenantAbilityIds = new ArrayList<>();
        Map<Long, Long> tenantAbilityIdAndAbilityId = new HashMap<>();
        for (TenantAbility item : tenantAbilities) {
            abilityIds.add(item.getAbilityId());
            tenantAbilityIds.add(item.getTenantAbilityId());
            tenantAbilityIdAndAbilityId.put(item.getTenantAbilityId(), item.getAbilityId());
        }

        List<BizIdentifier> bizIdentifiers = this.bizIdentifierQueryService.findByTenantAbilityIdIn(tenantAbilityIds);
        if (null == bizIdentifiers) {
            info.put("EXTIMPL_COUNT", 0);
            info.put("EXTIMPL_PERCENT", 0);
            return info;
        }

        List<Long> bizIdentifierIds = new ArrayList<>();
        for (BizIdentifier item : bizIdentifiers) {
            bizIdentifierIds.add(item.getBizIdentifierId());
        }

        // Implementations are loaded in one query for all identifier ids rather than read from
        // each identifier.
        List<ExtsionImpl> extsionImplList = this.bizIdentifierQueryService.findExtensionImplByBizIdentifierIdIn(bizIdentifierIds);
        if (null == extsionImplList) {
            info.put("EXTIMPL_COUNT", 0);
            info.put("EXTIMPL_PERCENT", 0);
            return info;
        }
        int implCount = 0;
        // EXTIMPL_COUNT counts only class and script implementations; enum and text ones enter
        // only the ratio below.
        for (ExtsionImpl item : extsionImplList) {
            if (item instanceof ClassExtImpl || item instanceof ScriptExtImpl) implCount++;
        }
        info.put("EXTIMPL_COUNT", implCount);

        // Index of extensions with data status "1" by id, so each implementation's extension is
        // found without another query.
        List<Extension> allExtension = this.extensionQueryService.findByDataStatus("1");
        Map<Long, Extension> idAndExt = new HashMap<>();
        for (Extension item : allExtension) {
            idAndExt.put(item.getExtensionId(), item);
        }
        int custEnumAndTextCount = 0;
        // Caches the default enum code per extension id. The first lookup casts the indexed
        // extension to EnumExtension, so the extension must be in the status "1" index and of that
        // type, and it takes the first value flagged isDefault == 1.
        Map<Long, String> idAndDefaultEnum = new HashMap<>();
        for (ExtsionImpl item : extsionImplList) {
            if (item instanceof EnumExtImpl) {
                String enumCode = ((EnumExtImpl) item).getEnumCode();
                String defaultCode = null;
                // If no value is flagged default, nothing is cached and defaultCode stays null, so
                // the implementation counts as customized and the next one on that extension scans
                // the values again.
                if (!idAndDefaultEnum.containsKey(item.getExtensionId())) {
                    EnumExtension extension = (EnumExtension) idAndExt.get(item.getExtensionId());
                    List<EnumValue> enumValues = extension.getEnumValueList();
                    for (EnumValue value : enumValues) {
                        if (value.getIsDefault() == 1) {
                            idAndDefaultEnum.put(extension.getExtensionId(), value.getCode());
                            defaultCode = value.getCode();
                            break;
                        }
                    }
                } else {
                    defaultCode = idAndDefaultEnum.get(item.getExtensionId());
                }
                // enumCode must be non-null here; there is no "" fallback as in
                // getTenantApplyInfo.
                if (!enumCode.equals(defaultCode)) {
                    custEnumAndTextCount++;
                }
            }
            // Text implementations need non-null content and an indexed TextExtension; any
            // difference from the default text counts as customized.
            if (item instanceof TextExtImpl) {
                String text = ((TextExtImpl) item).getTextContent();
                TextExtension extension = (TextExtension) idAndExt.get(item.getExtensionId());
                String defaultText = extension.getDefaultText();
                if (!text.equals(defaultText)) {
                    custEnumAndTextCount++;
                }
            }
        }

        // Builds ability-to-service-id lists and one set of all service ids, so the domain
        // services are loaded in a single query.
        List<Ability> accessAbilities = this.abilityQueryService.findByAbilityIdIn(new ArrayList<>(abilityIds));
        Set<Long> domainServiceIds = new HashSet<>();
        Map<Long, List<Long>> abilityIdAndServiceIds = new HashMap<>();
        for (Ability item : accessAbilities) {
            List<AbilityUsedService> abilityUsedServices = item.getAbilityUsedServiceList();
            List<Long> serviceIds = new ArrayList<>();
            abilityIdAndServiceIds.put(item.getAbilityId(), serviceIds);
            if (null != abilityUsedServices) {
                for (AbilityUsedService service : abilityUsedServices) {
                    serviceIds.add(service.getDomainServiceId());
                    domainServiceIds.add(service.getDomainServiceId());
                }
            }
        }
        // Extension count per domain service, with a null extension list counted as 0.
        List<DomainService> domainServices = this.domainServiceQueryService.findByDomainServiceIdIsIn(new ArrayList<>(domainServiceIds));
        Map<Long, Integer> serviceAndExtCount = new HashMap<>();
        for (DomainService item : domainServices) {
            List<Extension> extensions = item.getExtensionList();
            if (null == extensions) {
                serviceAndExtCount.put(item.getDomainServiceId(), 0);
            } else {
                serviceAndExtCount.put(item.getDomainServiceId(), extensions.size());
            }
        }
        // Denominator: each identifier contributes the full extension count of its ability's
        // services. Example: an ability with two services of 3 and 2 extensions, used by three
        // identifiers, gives 15. Every service id must be in serviceAndExtCount, since the sum
        // unboxes its value.
        int allExtNum = 0;
        for (BizIdentifier item : bizIdentifiers) {
            Long abilityId = tenantAbilityIdAndAbilityId.get(item.getTenantAbilityId());
            List<Long> serviceList = abilityIdAndServiceIds.get(abilityId);
            for (Long serviceId : serviceList) {
                allExtNum += serviceAndExtCount.get(serviceId);
            }
        }

        // Share of slots customized: 4 customized enum or text implementations plus 2 class or
        // script implementations over 15 slots give 40, stored as "40".
        float num = ((float) (custEnumAndTextCount + implCount)) / allExtNum * 100;
        String extImplPercent = "0";
        DecimalFormat df = new DecimalFormat("0");
        if (num > 0) {
            extImplPercent = df.format(num);
        }

        info.put("EXTIMPL_PERCENT", extImplPercent);
        return info;
    }

    /**
     * Heat-map data for the given tenants: per ability name, how many extension slots stay default
     * and how many are customized by enum, text, or each class or script method type. Returns an
     * empty map without RESULT_CODE when a query yields null; otherwise the map is keyed by
     * ability name only.
     */
    @Override
    /**
     * 获取能力平台运营看板--我的赋能信息
     * param:tenantIds 租户id集合
     * @return Map--key:abilityName value:Map {'默认'：*，'枚举':*，'文本':*，}
     * @throws Exception
     */
    public Map getMyTenantRelExtensionInfo(List<Long> tenantIds) throws Exception {
        Map info = new HashMap();
        List<TenantAbility> tenantAbilities = this.tenantAbilityQueryService.findByTenantIdIn(tenantIds);
        if (null == tenantAbilities) {
            return info;
        }
        Set<Long> abilityIds = new HashSet<>();
        List<Long> tenantAbilityIds = new ArrayList<>();
        Map<Long, Long> tenantAbilityIdAndAbilityId = new HashMap<>();
        for (TenantAbility item : tenantAbilities) {
            abilityIds.add(item.getAbilityId());
            tenantAbilityIds.add(item.getTenantAbilityId());
            tenantAbilityIdAndAbilityId.put(item.getTenantAbilityId(), item.getAbilityId());
        }

        List<BizIdentifier> bizIdentifiers = this.bizIdentifierQueryService.findByTenantAbilityIdIn(tenantAbilityIds);
        if (null == bizIdentifiers) {
            return info;
        }

        List<Extension> allExtension = this.extensionQueryService.findByDataStatus("1");
        Map<Long, Extension> idAndExt = new HashMap<>();
        for (Extension item : allExtension) {
            idAndExt.put(item.getExtensionId(), item);
        }

        List<Ability> accessAbilities = this.abilityQueryService.findByAbilityIdIn(new ArrayList<>(abilityIds));
        Set<Long> domainServiceIds = new HashSet<>();
        Map<Long, List<Long>> abilityIdAndServiceIds = new HashMap<>();
        Map<Long, String> abilityIdAndName = new HashMap<>();
        for (Ability item : accessAbilities) {
            abilityIdAndName.put(item.getAbilityId(), item.getName());
            List<AbilityUsedService> abilityUsedServices = item.getAbilityUsedServiceList();
            List<Long> serviceIds = new ArrayList<>();
            abilityIdAndServiceIds.put(item.getAbilityId(), serviceIds);
            if (null != abilityUsedServices) {
                for (AbilityUsedService service : abilityUsedServices) {
                    serviceIds.add(service.getDomainServiceId());
                    domainServiceIds.add(service.getDomainServiceId());
                }
            }
        }
        List<DomainService> domainServices = this.domainServiceQueryService.findByDomainServiceIdIsIn(new ArrayList<>(domainServiceIds));
        Map<Long, Integer> serviceAndExtCount = new HashMap<>();
        for (DomainService item : domainServices) {
            List<Extension> extensions = item.getExtensionList();
            if (null == extensions) {
                serviceAndExtCount.put(item.getDomainServiceId(), 0);
            } else {
                serviceAndExtCount.put(item.getDomainServiceId(), extensions.size());
            }
        }
        // Total extension slots per ability, summed over its domain services; an ability that uses
        // no services gets 0.
        Map<Long, Integer> abilityExtCount = new HashMap<>();
        for (Long abilityId : abilityIdAndServiceIds.keySet()) {
            List<Long> servicesId = abilityIdAndServiceIds.get(abilityId);
            int count = 0;
            for (Long serviceId : servicesId) {
                count += serviceAndExtCount.get(serviceId);
            }
            abilityExtCount.put(abilityId, count);
        }
        Map<Long, String> idAndDefaultEnum = new HashMap<>();

        // One accumulator map per ability, shared by every identifier on that ability.
        Map<Long, Map<String, Integer>> abilityAndExtimpl = new HashMap<>();
        for (BizIdentifier item : bizIdentifiers) {
            Long abilityId = tenantAbilityIdAndAbilityId.get(item.getTenantAbilityId());
            Map<String, Integer> extImpl = null;
            if (abilityAndExtimpl.containsKey(abilityId)) {
                extImpl = abilityAndExtimpl.get(abilityId);
            } else {
                extImpl = new HashMap<>();
                abilityAndExtimpl.put(abilityId, extImpl);
            }
            // defaultCount starts at every slot of the ability and drops once for each customized
            // implementation, so it ends as the slots left at default. Example: 8 extensions with
            // one custom enum and one class implementation leave 6.
            int defaultCount = abilityExtCount.get(abilityId);
            int textCount = 0;
            int enumCount = 0;
            int beforeCount = 0;
            int afterCount = 0;
            int replaceCount = 0;
            int exceptionCount = 0;
            List<ExtsionImpl> extsionImplList = item.getExtsionImplList();
            for (ExtsionImpl impl : extsionImplList) {
                // Enum and text checks follow getMyOperationInfo, including the cached first
                // default enum code and the need for non-null codes and indexed extensions of the
                // right type.
                if (impl instanceof EnumExtImpl) { //枚举

                    String enumCode = ((EnumExtImpl) impl).getEnumCode();
                    String defaultCode = null;
                    if (!idAndDefaultEnum.containsKey(impl.getExtensionId())) {
                        EnumExtension extension = (EnumExtension) idAndExt.get(impl.getExtensionId());
                        List<EnumValue> enumValues = extension.getEnumValueList();
                        for (EnumValue value : enumValues) {
                            if (value.getIsDefault() == 1) {
                                idAndDefaultEnum.put(extension.getExtensionId(), value.getCode());
                                defaultCode = value.getCode();
                                break;
                            }
                        }
                    } else {
                        defaultCode = idAndDefaultEnum.get(impl.getExtensionId());
                    }
                    if (!enumCode.equals(defaultCode)) {
                        enumCount++;
                        defaultCount--;
                    }
                }
                if (impl instanceof TextExtImpl) {//文本
                    String text = ((TextExtImpl) impl).getTextContent();
                    TextExtension extension = (TextExtension) idAndExt.get(impl.getExtensionId());
                    String defaultText = extension.getDefaultText();
                    if (!text.equals(defaultText)) {
                        textCount++;
                        defaultCount--;
                    }
                }
                // A class implementation always lowers defaultCount once, then each of its methods
                // adds to the counter for its type; a class with a Before and an After method adds
                // one to each.
                if (impl instanceof ClassExtImpl) {
                    defaultCount--; //只要不是默认就是定制，无论自定义还是系统实现
                    ClassExtImpl classExt = (ClassExtImpl) impl;
                    List<ClassImplMethod> classImplMethods = classExt.getImplMethodList();
                    for (ClassImplMethod method : classImplMethods) {
                        if (ImplMethod.MethodImplType.Before.equals(method.getMethodImplType())) {
                            beforeCount++;
                        } else if (ImplMethod.MethodImplType.After.equals(method.getMethodImplType())) {
                            afterCount++;
                        } else if (ImplMethod.MethodImplType.Replace.equals(method.getMethodImplType())) {
                            replaceCount++;
                        } else if (ImplMethod.MethodImplType.Exception.equals(method.getMethodImplType())) {
                            exceptionCount++;
                        }
                    }
                }
                // Script implementations are counted exactly like class implementations.
                if (impl instanceof ScriptExtImpl) {
                    defaultCount--;
                    ScriptExtImpl classExt = (ScriptExtImpl) impl;
                    List<ScriptImplMethod> scriptImplMethods = classExt.getImplMethodList();
                    for (ScriptImplMethod method : scriptImplMethods) {
                        if (ImplMethod.MethodImplType.Before.equals(method.getMethodImplType())) {
                            beforeCount++;
                        } else if (ImplMethod.MethodImplType.After.equals(method.getMethodImplType())) {
                            afterCount++;
                        } else if (ImplMethod.MethodImplType.Replace.equals(method.getMethodImplType())) {
                            replaceCount++;
                        } else if (ImplMethod.MethodImplType.Exception.equals(method.getMethodImplType())) {
                            exceptionCount++;
                        }
                    }
                }
            }
            // Adds this identifier's counters into its ability's totals. Example: two identifiers
            // on an 8-slot ability with 2 and 1 customized slots give ALL_DEFAULT 6 + 7 = 13.
            if(extImpl.containsKey("ALL_DEFAULT")){
                extImpl.put("ALL_DEFAULT",extImpl.get("ALL_DEFAULT")+defaultCount);
            }else {
                extImpl.put("ALL_DEFAULT",defaultCount);
            }
            if(extImpl.containsKey("ENUM_CUSTOM")){
                extImpl.put("ENUM_CUSTOM",extImpl.get("ENUM_CUSTOM")+enumCount);
            }else {
                extImpl.put("ENUM_CUSTOM",enumCount);
            }
            if(extImpl.containsKey("TEXT_CUSTOM")){
                extImpl.put("TEXT_CUSTOM",extImpl.get("TEXT_CUSTOM")+textCount);
            }else {
                extImpl.put("TEXT_CUSTOM",textCount);
            }
            if(extImpl.containsKey("BEFORE_CUSTOM")){
                extImpl.put("BEFORE_CUSTOM",extImpl.get("BEFORE_CUSTOM")+beforeCount);
            }else {
                extImpl.put("BEFORE_CUSTOM",beforeCount);
            }
            if(extImpl.containsKey("AFTER_CUSTOM")){
                extImpl.put("AFTER_CUSTOM",extImpl.get("AFTER_CUSTOM")+afterCount);
            }else {
                extImpl.put("AFTER_CUSTOM",afterCount);
            }
            if(extImpl.containsKey("REPLACE_CUSTOM")){
                extImpl.put("REPLACE_CUSTOM",extImpl.get("REPLACE_CUSTOM")+replaceCount);
            }else {
                extImpl.put("REPLACE_CUSTOM",replaceCount);
            }
            if(extImpl.containsKey("EXCEPTION_CUSTOM")){
                extImpl.put("EXCEPTION_CUSTOM",extImpl.get("EXCEPTION_CUSTOM")+exceptionCount);
            }else {
                extImpl.put("EXCEPTION_CUSTOM",exceptionCount);
            }
        }
        // Re-keys the totals by ability name; two abilities with the same name collide, and
        // whichever comes later in HashMap order replaces the other.
        Map<String,Map<String,Integer>> abilityNameAndImpl = new HashMap<>();
        for(Long id : abilityAndExtimpl.keySet()){
            abilityNameAndImpl.put(abilityIdAndName.get(id),abilityAndExtimpl.get(id));
        }
        return abilityNameAndImpl;
    }

    /**
     * For each service catalog, counts its catalog-service links and their share of all domain
     * services with the given status. Example: 3 links against 12 services give "25". Catalogs
     * come from findServiceCatalog with no status filter.
     */
    @Override
    /**
     * 获取领域应用情况
     * param:dataStatus 状态
     * @return DATAS 领域集合
     * @throws Exception
     */
    public Map getDomainApplyInfo(String dataStatus) throws Exception {
        Map retMap = new HashMap();
        List retList = new ArrayList();
        int domainServiceTotal = 0;
        List<DomainService> domainServiceList = this.domainServiceQueryService.findByDataStatus(dataStatus);
        domainServiceTotal = domainServiceList == null ? 0 : domainServiceList.size();
        List<ServiceCatalog> serviceCatalogList = this.serviceCatalogQueryService.findServiceCatalog();
        if (serviceCatalogList != null && serviceCatalogList.size() > 0) {
            for (ServiceCatalog serviceCatalog : serviceCatalogList) {
                List<CatalogServices> catalogServicesList = serviceCatalog.getCatalogServicesList();
                int domainServiceCount = catalogServicesList == null ? 0 : catalogServicesList.size();
                String percent = "0";
                if (domainServiceTotal > 0) {
                    float num = ((float) domainServiceCount) / domainServiceTotal * 100;
                    DecimalFormat df = new DecimalFormat("0");
                    percent = df.format(num);
                }
                Map map = new HashMap();
                map.put("CATALOG_NAME", serviceCatalog.getName());
                map.put("COUNT", domainServiceCount);
                map.put("PERCENT", percent);
                map.put("TOTAL", domainServiceTotal);
                retList.add(map);
            }
        }
        retMap.put("DATAS", retList);
        retMap.put("RESULT_CODE", "1");
        return retMap;
    }

    /**
     * Tallies every implementation from findAllExtensionImpl into six groups. Enum and text groups
     * get DEFAULT and CUSTOM counts by comparing with the extension default; the four method-type
     * groups only ever raise CUSTOM, once per class or script method of that type, so their
     * DEFAULT stays 0.
     */
    @Override
    /**
     * 获取扩展点实现情况
     * param:dataStatus 状态
     * @return ENUM枚举集合CUSTOM定制扩展点数DEFAULT默认扩展点数
     * @throws Exception
     */
    public Map getExtensionImplInfo(String dataStatus) throws Exception {
        Map retMap = new HashMap();
        Map textMap = new HashMap();
        Map enumMap = new HashMap();
        Map beforeMap = new HashMap();
        Map afterMap = new HashMap();
        Map exceptionMap = new HashMap();
        Map replaceMap = new HashMap();
        // The six groups are registered before any query, so an early return still yields all six
        // keys with empty maps.
        retMap.put("TEXT", textMap);
        retMap.put("ENUM", enumMap);
        retMap.put("BEFORE", beforeMap);
        retMap.put("AFTER", afterMap);
        retMap.put("EXCEPTION", exceptionMap);
        retMap.put("REPLACE", replaceMap);
        List<ExtsionImpl> extsionImplList = bizIdentifierQueryService.findAllExtensionImpl();
        if (extsionImplList == null) return retMap;
        List<Extension> allExtension = this.extensionQueryService.findByDataStatus("1");
        Map<Long, Extension> idAndExt = new HashMap<>();
        for (Extension item : allExtension) {
            idAndExt.put(item.getExtensionId(), item);
        }
        Map<Long, String> idAndDefaultEnum = new HashMap<>();
        // Enum default lookup uses the cache and first-flagged rule of getMyOperationInfo, with
        // the same need for non-null codes and indexed extensions of the right type.
        for (ExtsionImpl impl : extsionImplList) {
            if (impl instanceof EnumExtImpl) {
                String enumCode = ((EnumExtImpl) impl).getEnumCode();
                String defaultCode = null;
                if (!idAndDefaultEnum.containsKey(impl.getExtensionId())) {
                    EnumExtension extension = (EnumExtension) idAndExt.get(impl.getExtensionId());
                    List<EnumValue> enumValues = extension.getEnumValueList();
                    for (EnumValue value : enumValues) {
                        if (value.getIsDefault() == 1) {
                            idAndDefaultEnum.put(extension.getExtensionId(), value.getCode());
                            defaultCode = value.getCode();
                            break;
                        }
                    }
                } else {
                    defaultCode = idAndDefaultEnum.get(impl.getExtensionId());
                }
                // The first increment of either key also creates the other at 0, so a group with
                // any entry always has both keys: a first custom enum yields CUSTOM 1 and DEFAULT
                // 0, and a later default one raises DEFAULT to 1.
                if (enumCode.equals(defaultCode)) {
                    if (enumMap.containsKey("DEFAULT")) {
                        enumMap.put("DEFAULT", (int) enumMap.get("DEFAULT") + 1);
                    } else {
                        enumMap.put("DEFAULT", 1);
                        enumMap.put("CUSTOM", 0);
                    }
                } else {
                    if (enumMap.containsKey("CUSTOM")) {
                        enumMap.put("CUSTOM", (int) enumMap.get("CUSTOM") + 1);
                    } else {
                        enumMap.put("CUSTOM", 1);
                        enumMap.put("DEFAULT", 0);
                    }
                }
            }
            if (impl instanceof TextExtImpl) {
                String text = ((TextExtImpl) impl).getTextContent();
                TextExtension extension = (TextExtension) idAndExt.get(impl.getExtensionId());
                String defaultText = extension.getDefaultText();
                if (text.equals(defaultText)) {
                    if (textMap.containsKey("DEFAULT")) {
                        textMap.put("DEFAULT", (int) textMap.get("DEFAULT") + 1);
                    } else {
                        textMap.put("DEFAULT", 1);
                        textMap.put("CUSTOM", 0);
                    }
                } else {
                    if (textMap.containsKey("CUSTOM")) {
                        textMap.put("CUSTOM", (int) textMap.get("CUSTOM") + 1);
                    } else {
                        textMap.put("CUSTOM", 1);
                        textMap.put("DEFAULT", 0);
                    }
                }
            }
            if (impl instanceof ClassExtImpl) {
                ClassExtImpl classExt = (ClassExtImpl) impl;
                List<ClassImplMethod> classImplMethods = classExt.getImplMethodList();
                for (ClassImplMethod method : classImplMethods) {
                    if (ImplMethod.MethodImplType.Before.equals(method.getMethodImplType())) {
                        if (beforeMap.containsKey("CUSTOM")) {
                            beforeMap.put("CUSTOM", (int) beforeMap.get("CUSTOM") + 1);
                        } else {
                            beforeMap.put("CUSTOM", 1);
                            beforeMap.put("DEFAULT", 0);
                        }
                    } else if (ImplMethod.MethodImplType.After.equals(method.getMethodImplType())) {
                        if (afterMap.containsKey("CUSTOM")) {
                            afterMap.put("CUSTOM", (int) afterMap.get("CUSTOM") + 1);
                        } else {
                            afterMap.put("CUSTOM", 1);
                            afterMap.put("DEFAULT", 0);
                        }
                    } else if (ImplMethod.MethodImplType.Replace.equals(method.getMethodImplType())) {
                        if (replaceMap.containsKey("CUSTOM")) {
                            replaceMap.put("CUSTOM", (int) replaceMap.get("CUSTOM") + 1);
                        } else {
                            replaceMap.put("CUSTOM", 1);
                            replaceMap.put("DEFAULT", 0);
                        }
                    } else if (ImplMethod.MethodImplType.Exception.equals(method.getMethodImplType())) {
                        if (exceptionMap.containsKey("CUSTOM")) {
                            exceptionMap.put("CUSTOM", (int) exceptionMap.get("CUSTOM") + 1);
                        } else {
                            exceptionMap.put("CUSTOM", 1);
                            exceptionMap.put("DEFAULT", 0);
                        }
                    }
                }
            }
            if (impl instanceof ScriptExtImpl) {
                ScriptExtImpl classExt = (ScriptExtImpl) impl;
                List<ScriptImplMethod> scriptImplMethods = classExt.getImplMethodList();
                for (ScriptImplMethod method : scriptImplMethods) {
                    if (ImplMethod.MethodImplType.Before.equals(method.getMethodImplType())) {
                        if (beforeMap.containsKey("CUSTOM")) {
                            beforeMap.put("CUSTOM", (int) beforeMap.get("CUSTOM") + 1);
                        } else {
                            beforeMap.put("CUSTOM", 1);
                            beforeMap.put("DEFAULT", 0);
                        }
                    } else if (ImplMethod.MethodImplType.After.equals(method.getMethodImplType())) {
                        if (afterMap.containsKey("CUSTOM")) {
                            afterMap.put("CUSTOM", (int) afterMap.get("CUSTOM") + 1);
                        } else {
                            afterMap.put("CUSTOM", 1);
                            afterMap.put("DEFAULT", 0);
                        }
                    } else if (ImplMethod.MethodImplType.Replace.equals(method.getMethodImplType())) {
                        if (replaceMap.containsKey("CUSTOM")) {
                            replaceMap.put("CUSTOM", (int) replaceMap.get("CUSTOM") + 1);
                        } else {
                            replaceMap.put("CUSTOM", 1);
                            replaceMap.put("DEFAULT", 0);
                        }
                    } else if (ImplMethod.MethodImplType.Exception.equals(method.getMethodImplType())) {
                        if (exceptionMap.containsKey("CUSTOM")) {
                            exceptionMap.put("CUSTOM", (int) exceptionMap.get("CUSTOM") + 1);
                        } else {
                            exceptionMap.put("CUSTOM", 1);
                            exceptionMap.put("DEFAULT", 0);
                        }
                    }
                }
            }
        }
        return retMap;
    }

    /**
     * Platform-wide split of extension slots between default and customized, over every tenant
     * ability with data status "1". Slot totals and customization rules match getMyOperationInfo,
     * applied to all tenants instead of a given list.
     */
    @Override
    /**
     * 获取我的接入能力默认情况和定制率
     * @return DEFAULT_ABILITY_COUNT 默认能力数 CUSTOMIZED_COUNT 定制能力数
     * @throws Exception
     */
    public Map getCustomizedAbilityRatio() throws Exception {
        Map info = new HashMap();
        info.put("RESULT_CODE", "1");
        List<TenantAbility> tenantAbilities = this.tenantAbilityQueryService.findByDataStatus("1");
        if (null == tenantAbilities) {
            info.put("DEFAULT_ABILITY_COUNT", 0);
            info.put("CUSTOMIZED_COUNT", 0);
            return info;
        }
        Set<Long> abilityIds = new HashSet<>();
        List<Long> tenantAbilityIds = new ArrayList<>();
        Map<Long, Long> tenantAbilityIdAndAbilityId = new HashMap<>();
        for (TenantAbility item : tenantAbilities) {
            abilityIds.add(item.getAbilityId());
            tenantAbilityIds.add(item.getTenantAbilityId());
            tenantAbilityIdAndAbilityId.put(item.getTenantAbilityId(), item.getAbilityId());
        }

        List<BizIdentifier> bizIdentifiers = this.bizIdentifierQueryService.findByTenantAbilityIdIn(tenantAbilityIds);
        if (null == bizIdentifiers) {
            info.put("DEFAULT_ABILITY_COUNT", 0);
            info.put("CUSTOMIZED_COUNT", 0);
            return info;
        }

        List<Long> bizIdentifierIds = new ArrayList<>();
        for (BizIdentifier item : bizIdentifiers) {
            bizIdentifierIds.add(item.getBizIdentifierId());
        }


        List<Extension> allExtension = this.extensionQueryService.findByDataStatus("1");
        Map<Long, Extension> idAndExt = new HashMap<>();
        for (Extension item : allExtension) {
            idAndExt.put(item.getExtensionId(), item);
        }

        List<Ability> accessAbilities = this.abilityQueryService.findByAbilityIdIn(new ArrayList<>(abilityIds));
        Set<Long> domainServiceIds = new HashSet<>();
        Map<Long, List<Long>> abilityIdAndServiceIds = new HashMap<>();
        Map<Long, String> abilityIdAndName = new HashMap<>();
        for (Ability item : accessAbilities) {
            abilityIdAndName.put(item.getAbilityId(), item.getName());
            List<AbilityUsedService> abilityUsedServices = item.getAbilityUsedServiceList();
            List<Long> serviceIds = new ArrayList<>();
            abilityIdAndServiceIds.put(item.getAbilityId(), serviceIds);
            if (null != abilityUsedServices) {
                for (AbilityUsedService service : abilityUsedServices) {
                    serviceIds.add(service.getDomainServiceId());
                    domainServiceIds.add(service.getDomainServiceId());
                }
            }
        }
        List<DomainService> domainServices = this.domainServiceQueryService.findByDomainServiceIdIsIn(new ArrayList<>(domainServiceIds));
        Map<Long, Integer> serviceAndExtCount = new HashMap<>();
        for (DomainService item : domainServices) {
            List<Extension> extensions = item.getExtensionList();
            if (null == extensions) {
                serviceAndExtCount.put(item.getDomainServiceId(), 0);
            } else {
                serviceAndExtCount.put(item.getDomainServiceId(), extensions.size());
            }
        }
        Map<Long, Integer> abilityExtCount = new HashMap<>();
        for (Long abilityId : abilityIdAndServiceIds.keySet()) {
            List<Long> servicesId = abilityIdAndServiceIds.get(abilityId);
            int count = 0;
            for (Long serviceId : servicesId) {
                count += serviceAndExtCount.get(serviceId);
            }
            abilityExtCount.put(abilityId, count);
        }
        int allExtensionCount = 0;
        int allCustomizedExtCount = 0;
        Map<Long, String> idAndDefaultEnum = new HashMap<>();
        // Each identifier adds its ability's slot count to the total; every customized enum or
        // text implementation and every class or script implementation adds one to the customized
        // count.
        for (BizIdentifier item : bizIdentifiers) {
            Long abilityId = tenantAbilityIdAndAbilityId.get(item.getTenantAbilityId());
            allExtensionCount += abilityExtCount.get(abilityId);
            List<ExtsionImpl> extsionImplList = item.getExtsionImplList();
            for (ExtsionImpl impl : extsionImplList) {
                if (impl instanceof EnumExtImpl) {
                    String enumCode = ((EnumExtImpl) impl).getEnumCode();
                    String defaultCode = null;
                    if (!idAndDefaultEnum.containsKey(impl.getExtensionId())) {
                        EnumExtension extension = (EnumExtension) idAndExt.get(impl.getExtensionId());
                        List<EnumValue> enumValues = extension.getEnumValueList();
                        for (EnumValue value : enumValues) {
                            if (value.getIsDefault() == 1) {
                                idAndDefaultEnum.put(extension.getExtensionId(), value.getCode());
                                defaultCode = value.getCode();
                                break;
                            }
                        }
                    } else {
                        defaultCode = idAndDefaultEnum.get(impl.getExtensionId());
                    }
                    if (!enumCode.equals(defaultCode)) {
                        allCustomizedExtCount++;
                    }
                }
                if (impl instanceof TextExtImpl) {
                    String text = ((TextExtImpl) impl).getTextContent();
                    TextExtension extension = (TextExtension) idAndExt.get(impl.getExtensionId());
                    String defaultText = extension.getDefaultText();
                    if (!text.equals(defaultText)) {
                        allCustomizedExtCount++;
                    }
                }
                if (impl instanceof ClassExtImpl || impl instanceof ScriptExtImpl) {
                    allCustomizedExtCount++;
                }
            }
        }

        // Example: 20 slots with 7 customized give DEFAULT_ABILITY_COUNT 13 and CUSTOMIZED_COUNT
        // 7.
        info.put("DEFAULT_ABILITY_COUNT", allExtensionCount - allCustomizedExtCount);
        info.put("CUSTOMIZED_COUNT", allCustomizedExtCount);

        return info;
    }

    /**
     * Counts ability links per ability catalog with data status "1" and returns them keyed by
     * catalog name next to RESULT_CODE. When the link query returns null, the empty id-keyed map
     * is returned without RESULT_CODE.
     */
    @Override
    /**
     * 获取能力分类统计信息
     * @return key为能力分类名、value为能力分类数量
     * @throws Exception
     */
    public Map getAbilityClassifyInfo() throws Exception {
        Map<Long, Integer> catalogIdAndCount = new HashMap<>();
        List<CatalogAbilities> catalogAbilities = this.abilityCatalogQueryService.findCatalogAbilitiesByDataStatus("1");
        if (null == catalogAbilities) {
            return catalogIdAndCount;
        }
        for (CatalogAbilities item : catalogAbilities) {
            Long catalogId = item.getAbilityCatalogId();
            if (catalogIdAndCount.containsKey(catalogId)) {
                catalogIdAndCount.put(catalogId, catalogIdAndCount.get(catalogId) + 1);
            } else {
                catalogIdAndCount.put(catalogId, 1);
            }
        }

        List<AbilityCatalog> catalogs = this.abilityCatalogQueryService.findByDataStatus("1");
        Map<Long, String> catalogIdAndName = new HashMap<>();
        for (AbilityCatalog item : catalogs) {
            catalogIdAndName.put(item.getAbilityCatalogId(), item.getName());
        }

        Map retMap = new HashMap();
        retMap.put("RESULT_CODE", "1");
        // A catalog id not found among status "1" catalogs maps to a null key; several such
        // catalogs share it and the last one written wins. Catalogs with equal names also
        // overwrite each other.
        for (Long catalogId : catalogIdAndCount.keySet()) {
            retMap.put(catalogIdAndName.get(catalogId), catalogIdAndCount.get(catalogId));
        }
        return retMap;
    }

    /**
     * Heat-map data shaped like getMyTenantRelExtensionInfo, but over all tenant abilities with
     * data status "1" and limited to the five abilities with the most tenant-ability rows.
     */
    @Override
    /**
     * 获取各能力分类占比
     * @return Map--key:abilityName value:Map {'默认'：*，'枚举':*, '文本':*, }
     * @throws Exception
     */
    public Map getEachAbilityClassifyInfo() throws Exception {
        Map info = new HashMap();
        List<TenantAbility> tenantAbilities = this.tenantAbilityQueryService.findByDataStatus("1");
        if (null == tenantAbilities) {
            return info;
        }
        // Number of tenant-ability rows per ability, used to rank abilities.
        Map<Long, Integer> abilityAndCount = new HashMap<>();
        for (TenantAbility item : tenantAbilities) {
            Long abilityId = item.getAbilityId();
            if (abilityAndCount.containsKey(abilityId)) {
                abilityAndCount.put(abilityId, abilityAndCount.get(abilityId) + 1);
            } else {
                abilityAndCount.put(abilityId, 1);
            }
        }
        // With more than five abilities the entries are sorted by count, highest first;
        // Collections.sort is stable, so ties keep HashMap iteration order. Example: counts A 7, B
        // 5, C 5, D 3, E 2 and F 1 keep A to E.
        if (abilityAndCount.size() > 5) {
            List<Map.Entry<Long, Integer>> list = new ArrayList<Map.Entry<Long, Integer>>(abilityAndCount.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<Long, Integer>>() {
                @Override
                public int compare(Map.Entry<Long, Integer> o1, Map.Entry<Long, Integer> o2) {
                    if (o1.getValue() < o2.getValue()) return 1;
                    else if (o1.getValue() > o2.getValue()) return -1;
                    else return 0;
                }

            });
            Map<Long, Integer> abilityCount5 = new HashMap<>();
            for (int i = 0; i < 5; i++) {
                abilityCount5.put(list.get(i).getKey(), list.get(i).getValue());
            }
            // Rows of other abilities are removed in place from the list the query service
            // returned, so every later step sees only the five chosen abilities.
            Iterator<TenantAbility> iterator = tenantAbilities.iterator();
            while (iterator.hasNext()) {
                TenantAbility tenantAbility = iterator.next();
                if (!abilityCount5.containsKey(tenantAbility.getAbilityId())) {
                    iterator.remove();
                }
            }
        }

        // From here the steps match getMyTenantRelExtensionInfo: slot totals per ability, then
        // per-identifier default and customized counts merged per ability and re-keyed by name.
        Set<Long> abilityIds = new HashSet<>();
        List<Long> tenantAbilityIds = new ArrayList<>();
        Map<Long, Long> tenantAbilityIdAndAbilityId = new HashMap<>();
        for (TenantAbility item : tenantAbilities) {
            abilityIds.add(item.getAbilityId());
            tenantAbilityIds.add(item.getTenantAbilityId());
            tenantAbilityIdAndAbilityId.put(item.getTenantAbilityId(), item.getAbilityId());
        }

        List<BizIdentifier> bizIdentifiers = this.bizIdentifierQueryService.findByTenantAbilityIdIn(tenantAbilityIds);
        if (null == bizIdentifiers) {
            return info;
        }

        List<Extension> allExtension = this.extensionQueryService.findByDataStatus("1");
        Map<Long, Extension> idAndExt = new HashMap<>();
        for (Extension item : allExtension) {
            idAndExt.put(item.getExtensionId(), item);
        }

        List<Ability> accessAbilities = this.abilityQueryService.findByAbilityIdIn(new ArrayList<>(abilityIds));
        Set<Long> domainServiceIds = new HashSet<>();
        Map<Long, List<Long>> abilityIdAndServiceIds = new HashMap<>();
        Map<Long, String> abilityIdAndName = new HashMap<>();
        for (Ability item : accessAbilities) {
            abilityIdAndName.put(item.getAbilityId(), item.getName());
            List<AbilityUsedService> abilityUsedServices = item.getAbilityUsedServiceList();
            List<Long> serviceIds = new ArrayList<>();
            abilityIdAndServiceIds.put(item.getAbilityId(), serviceIds);
            if (null != abilityUsedServices) {
                for (AbilityUsedService service : abilityUsedServices) {
                    serviceIds.add(service.getDomainServiceId());
                    domainServiceIds.add(service.getDomainServiceId());
                }
            }
        }
        List<DomainService> domainServices = this.domainServiceQueryService.findByDomainServiceIdIsIn(new ArrayList<>(domainServiceIds));
        Map<Long, Integer> serviceAndExtCount = new HashMap<>();
        for (DomainService item : domainServices) {
            List<Extension> extensions = item.getExtensionList();
            if (null == extensions) {
                serviceAndExtCount.put(item.getDomainServiceId(), 0);
            } else {
                serviceAndExtCount.put(item.getDomainServiceId(), extensions.size());
            }
        }
        Map<Long, Integer> abilityExtCount = new HashMap<>();
        for (Long abilityId : abilityIdAndServiceIds.keySet()) {
            List<Long> servicesId = abilityIdAndServiceIds.get(abilityId);
            int count = 0;
            for (Long serviceId : servicesId) {
                count += serviceAndExtCount.get(serviceId);
            }
            abilityExtCount.put(abilityId, count);
        }

        Map<Long, String> idAndDefaultEnum = new HashMap<>();

        Map<Long, Map<String, Integer>> abilityAndExtimpl = new HashMap<>();
        for (BizIdentifier item : bizIdentifiers) {
            Long abilityId = tenantAbilityIdAndAbilityId.get(item.getTenantAbilityId());
            Map<String, Integer> extImpl = null;
            if (abilityAndExtimpl.containsKey(abilityId)) {
                extImpl = abilityAndExtimpl.get(abilityId);
            } else {
                extImpl = new HashMap<>();
                abilityAndExtimpl.put(abilityId, extImpl);
            }
            // defaultCount starts at the ability's slot total, and each customized enum, text,
            // class or script implementation lowers it by one.
            int defaultCount = abilityExtCount.get(abilityId);
            int textCount = 0;
            int enumCount = 0;
            int beforeCount = 0;
            int afterCount = 0;
            int replaceCount = 0;
            int exceptionCount = 0;
            List<ExtsionImpl> extsionImplList = item.getExtsionImplList();
            for (ExtsionImpl impl : extsionImplList) {
                if (impl instanceof EnumExtImpl) { //枚举

                    String enumCode = ((EnumExtImpl) impl).getEnumCode();
                    String defaultCode = null;
                    if (!idAndDefaultEnum.containsKey(impl.getExtensionId())) {
                        EnumExtension extension = (EnumExtension) idAndExt.get(impl.getExtensionId());
                        List<EnumValue> enumValues = extension.getEnumValueList();
                        for (EnumValue value : enumValues) {
                            if (value.getIsDefault() == 1) {
                                idAndDefaultEnum.put(extension.getExtensionId(), value.getCode());
                                defaultCode = value.getCode();
                                break;
                            }
                        }
                    } else {
                        defaultCode = idAndDefaultEnum.get(impl.getExtensionId());
                    }
                    if (!enumCode.equals(defaultCode)) {
                        enumCount++;
                        defaultCount--;
                    }
                }
                if (impl instanceof TextExtImpl) {//文本
                    String text = ((TextExtImpl) impl).getTextContent();
                    TextExtension extension = (TextExtension) idAndExt.get(impl.getExtensionId());
                    String defaultText = extension.getDefaultText();
                    if (!text.equals(defaultText)) {
                        textCount++;
                        defaultCount--;
                    }
                }
                if (impl instanceof ClassExtImpl) {
                    defaultCount--; //只要不是默认就是定制，无论自定义还是系统实现
                    ClassExtImpl classExt = (ClassExtImpl) impl;
                    List<ClassImplMethod> classImplMethods = classExt.getImplMethodList();
                    for (ClassImplMethod method : classImplMethods) {
                        if (ImplMethod.MethodImplType.Before.equals(method.getMethodImplType())) {
                            beforeCount++;
                        } else if (ImplMethod.MethodImplType.After.equals(method.getMethodImplType())) {
                            afterCount++;
                        } else if (ImplMethod.MethodImplType.Replace.equals(method.getMethodImplType())) {
                            replaceCount++;
                        } else if (ImplMethod.MethodImplType.Exception.equals(method.getMethodImplType())) {
                            exceptionCount++;
                        }
                    }
                }
                if (impl instanceof ScriptExtImpl) {
                    defaultCount--;
                    ScriptExtImpl classExt = (ScriptExtImpl) impl;
                    List<ScriptImplMethod> scriptImplMethods = classExt.getImplMethodList();
                    for (ScriptImplMethod method : scriptImplMethods) {
                        if (ImplMethod.MethodImplType.Before.equals(method.getMethodImplType())) {
                            beforeCount++;
                        } else if (ImplMethod.MethodImplType.After.equals(method.getMethodImplType())) {
                            afterCount++;
                        } else if (ImplMethod.MethodImplType.Replace.equals(method.getMethodImplType())) {
                            replaceCount++;
                        } else if (ImplMethod.MethodImplType.Exception.equals(method.getMethodImplType())) {
                            exceptionCount++;
                        }
                    }
                }
            }
            // Merges this identifier's counts into its ability's totals, as in
            // getMyTenantRelExtensionInfo.
            if (extImpl.containsKey("ALL_DEFAULT")) {
                extImpl.put("ALL_DEFAULT", extImpl.get("ALL_DEFAULT") + defaultCount);
            } else {
                extImpl.put("ALL_DEFAULT", defaultCount);
            }
            if (extImpl.containsKey("ENUM_CUSTOM")) {
                extImpl.put("ENUM_CUSTOM", extImpl.get("ENUM_CUSTOM") + enumCount);
            } else {
                extImpl.put("ENUM_CUSTOM", enumCount);
            }
            if (extImpl.containsKey("TEXT_CUSTOM")) {
                extImpl.put("TEXT_CUSTOM", extImpl.get("TEXT_CUSTOM") + textCount);
            } else {
                extImpl.put("TEXT_CUSTOM", textCount);
            }
            if (extImpl.containsKey("BEFORE_CUSTOM")) {
                extImpl.put("BEFORE_CUSTOM", extImpl.get("BEFORE_CUSTOM") + beforeCount);
            } else {
                extImpl.put("BEFORE_CUSTOM", beforeCount);
            }
            if (extImpl.containsKey("AFTER_CUSTOM")) {
                extImpl.put("AFTER_CUSTOM", extImpl.get("AFTER_CUSTOM") + afterCount);
            } else {
                extImpl.put("AFTER_CUSTOM", afterCount);
            }
            if (extImpl.containsKey("REPLACE_CUSTOM")) {
                extImpl.put("REPLACE_CUSTOM", extImpl.get("REPLACE_CUSTOM") + replaceCount);
            } else {
                extImpl.put("REPLACE_CUSTOM", replaceCount);
            }
            if (extImpl.containsKey("EXCEPTION_CUSTOM")) {
                extImpl.put("EXCEPTION_CUSTOM", extImpl.get("EXCEPTION_CUSTOM") + exceptionCount);
            } else {
                extImpl.put("EXCEPTION_CUSTOM", exceptionCount);
            }
        }
        Map<String, Map<String, Integer>> abilityNameAndImpl = new HashMap<>();
        for (Long id : abilityAndExtimpl.keySet()) {
            abilityNameAndImpl.put(abilityIdAndName.get(id), abilityAndExtimpl.get(id));
        }

        return abilityNameAndImpl;
    }

    /**
     * EXT_COUNT is the number of extensions with data status "1"; IMPL_COUNT is the number of
     * distinct extension ids with at least one class or script implementation, so five such
     * implementations on two extensions give 2. Enum and text implementations are not counted.
     */
    @Override
    /**
     * 获取扩展点个数和扩展点实现次数
     * @return EXT_COUNT 扩展点数量、IMPL_COUNT 拓展点实现次数
     * @throws Exception
     */
    public Map getExtensionAndImpl() throws Exception {
        Map info = new HashMap();
        info.put("RESULT_CODE", "1");
        List<Extension> allExtension = this.extensionQueryService.findByDataStatus("1");
        if (null == allExtension) {
            info.put("EXT_COUNT", 0);
            info.put("IMPL_COUNT", 0);
            return info;
        }
        info.put("EXT_COUNT", allExtension.size());

        List<ExtsionImpl> extsionImplList = this.bizIdentifierQueryService.findAllExtensionImpl();
        if (null == extsionImplList) {
            info.put("IMPL_COUNT", 0);
            return info;
        }
        Set<Long> implExtId = new HashSet<>();
        for (ExtsionImpl item : extsionImplList) {
            if (item instanceof ClassExtImpl || item instanceof ScriptExtImpl) implExtId.add(item.getExtensionId());
        }
        info.put("IMPL_COUNT", implExtId.size());
        return info;
    }

    /**
     * Platform overview: domain service count, ability count, distinct abilities used by any
     * tenant ability, and the share of those abilities' extension slots that are customized. Each
     * early return on a null list fills every missing key with Integer 0.
     */
    @Override
    /**
     * 获取运营数据
     * @return SERVICE_COUNT 服务数量、EXT_IMPL_RATIO 拓展点实现占比、ABILITY_COUNT 能力数量、ACCESSED_ABILITY_COUNT 入驻能力数量
     * @throws Exception
     */
    public Map getOperationInfo() throws Exception {
        Map info = new HashMap();
        info.put("RESULT_CODE", "1");
        List<DomainService> domainServiceList = this.domainServiceQueryService.findByDataStatus("1");
        if (null == domainServiceList) {
            info.put("SERVICE_COUNT", 0);
            info.put("EXT_IMPL_RATIO", 0);
            info.put("ABILITY_COUNT", 0);
            info.put("ACCESSED_ABILITY_COUNT", 0);
            return info;
        }
        info.put("SERVICE_COUNT", domainServiceList.size());

        List<Ability> abilityList = this.abilityQueryService.findByDataStatus("1");
        if (null == abilityList) {
            info.put("ABILITY_COUNT", 0);
            info.put("ACCESSED_ABILITY_COUNT", 0);
            info.put("EXT_IMPL_RATIO", 0);
            return info;
        }
        info.put("ABILITY_COUNT", abilityList.size());

        List<TenantAbility> tenantAbilities = this.tenantAbilityQueryService.findByDataStatus("1");
        if (null == tenantAbilities) {
            info.put("ACCESSED_ABILITY_COUNT", 0);
            info.put("EXT_IMPL_RATIO", 0);
            return info;
        }
        Set<Long> abilityIds = new HashSet<>();
        Map<Long, Long> tenantAbilityIdAndAbilityId = new HashMap<>();
        for (TenantAbility item : tenantAbilities) {
            abilityIds.add(item.getAbilityId());
            tenantAbilityIdAndAbilityId.put(item.getTenantAbilityId(), item.getAbilityId());
        }
        // ACCESSED_ABILITY_COUNT counts distinct abilities, so several tenants on one ability add
        // 1.
        info.put("ACCESSED_ABILITY_COUNT", abilityIds.size());

        // All biz identifiers are loaded; those whose tenant ability is outside the status "1" set
        // are skipped in the loop below.
        List<BizIdentifier> bizIdentifiers = this.bizIdentifierQueryService.findAll();
        if (null == bizIdentifiers) {
            info.put("EXT_IMPL_RATIO", 0);
            return info;
        }

        List<Extension> allExtension = this.extensionQueryService.findByDataStatus("1");
        Map<Long, Extension> idAndExt = new HashMap<>();
        for (Extension item : allExtension) {
            idAndExt.put(item.getExtensionId(), item);
        }

        List<Ability> accessAbilities = this.abilityQueryService.findByAbilityIdIn(new ArrayList<>(abilityIds));
        Set<Long> domainServiceIds = new HashSet<>();
        Map<Long, List<Long>> abilityIdAndServiceIds = new HashMap<>();
        Map<Long, String> abilityIdAndName = new HashMap<>();
        for (Ability item : accessAbilities) {
            abilityIdAndName.put(item.getAbilityId(), item.getName());
            List<AbilityUsedService> abilityUsedServices = item.getAbilityUsedServiceList();
            List<Long> serviceIds = new ArrayList<>();
            abilityIdAndServiceIds.put(item.getAbilityId(), serviceIds);
            if (null != abilityUsedServices) {
                for (AbilityUsedService service : abilityUsedServices) {
                    serviceIds.add(service.getDomainServiceId());
                    domainServiceIds.add(service.getDomainServiceId());
                }
            }
        }
        List<DomainService> domainServices = this.domainServiceQueryService.findByDomainServiceIdIsIn(new ArrayList<>(domainServiceIds));
        Map<Long, Integer> serviceAndExtCount = new HashMap<>();
        for (DomainService item : domainServices) {
            List<Extension> extensions = item.getExtensionList();
            if (null == extensions) {
                serviceAndExtCount.put(item.getDomainServiceId(), 0);
            } else {
                serviceAndExtCount.put(item.getDomainServiceId(), extensions.size());
            }
        }
        Map<Long, Integer> abilityExtCount = new HashMap<>();
        for (Long abilityId : abilityIdAndServiceIds.keySet()) {
            List<Long> servicesId = abilityIdAndServiceIds.get(abilityId);
            int count = 0;
            for (Long serviceId : servicesId) {
                count += serviceAndExtCount.get(serviceId);
            }
            abilityExtCount.put(abilityId, count);
        }

        Map<Long, String> idAndDefaultEnum = new HashMap<>();
        int extCount = 0;
        int extCustomizedCount = 0;
        for (BizIdentifier item : bizIdentifiers) {
            if (!tenantAbilityIdAndAbilityId.containsKey(item.getTenantAbilityId())) continue;
            Long abilityId = tenantAbilityIdAndAbilityId.get(item.getTenantAbilityId());
            // Each kept identifier adds its ability's slot total; the value is unboxed, so every
            // referenced ability must have an entry in abilityExtCount.
            extCount += abilityExtCount.get(abilityId);
            List<ExtsionImpl> extsionImplList = item.getExtsionImplList();
            for (ExtsionImpl impl : extsionImplList) {
                if (impl instanceof EnumExtImpl) { //枚举

                    String enumCode = ((EnumExtImpl) impl).getEnumCode();
                    String defaultCode = null;
                    if (!idAndDefaultEnum.containsKey(impl.getExtensionId())) {
                        EnumExtension extension = (EnumExtension) idAndExt.get(impl.getExtensionId());
                        List<EnumValue> enumValues = extension.getEnumValueList();
                        for (EnumValue value : enumValues) {
                            if (value.getIsDefault() == 1) {
                                idAndDefaultEnum.put(extension.getExtensionId(), value.getCode());
                                defaultCode = value.getCode();
                                break;
                            }
                        }
                    } else {
                        defaultCode = idAndDefaultEnum.get(impl.getExtensionId());
                    }
                    if (!enumCode.equals(defaultCode)) {
                        extCustomizedCount++;
                    }
                }
                if (impl instanceof TextExtImpl) {//文本
                    String text = ((TextExtImpl) impl).getTextContent();
                    TextExtension extension = (TextExtension) idAndExt.get(impl.getExtensionId());
                    String defaultText = extension.getDefaultText();
                    if (!text.equals(defaultText)) {
                        extCustomizedCount++;
                    }
                }
                if (impl instanceof ClassExtImpl || impl instanceof ScriptExtImpl) extCustomizedCount++;
            }
        }

        String extImplRation = "0";
        // Example: 9 customized out of 30 slots gives 30, stored as "30"; a result not above 0
        // keeps "0".
        float num = (float) extCustomizedCount / extCount * 100;
        DecimalFormat df = new DecimalFormat("0");
        if (num > 0) {
            extImplRation = df.format(num);
        }
        info.put("EXT_IMPL_RATIO", extImplRation);
        return info;
    }

    /**
     * 获取租户使用的能力情况，按分类区分
     * @return {'tenantName':{'默认':*, 'x类能力':*,...}}
     * @throws Exception
     */
    @Override
    public Map getTenantUseAbilityAnalyse() throws Exception {
        // Per tenant, counts tenant-ability rows by the ability catalogs their ability belongs to.
        // Returns RESULT_CODE alone when tenants or tenant abilities come back null.
        Map info = new HashMap();
        info.put("RESULT_CODE", "1");

        List<Tenant> tenantList = this.tenantQueryService.findByDataStatus("1");
        Map<Long, String> tenantIdAndName = new HashMap<>();
        if (null == tenantList) {
            return info;
        }
        for (Tenant item : tenantList) {
            tenantIdAndName.put(item.getTenantId(), item.getName());
        }

        // Catalog names are taken from every catalog, while the ability-to-catalog links below are
        // limited to data status "1".
        Map<Long, String> catalogIdAndName = new HashMap<>();
        List<AbilityCatalog> abilityCatalogs = this.abilityCatalogQueryService.findAbilityCatalogs();
        if (null != abilityCatalogs) {
            for (AbilityCatalog item : abilityCatalogs) {
                catalogIdAndName.put(item.getAbilityCatalogId(), item.getName());
            }
        }

        // Ability id to the list of its catalog ids; an ability linked to two catalogs appears
        // under both.
        Map<Long, List<Long>> abilityAndCatalogIds = new HashMap<>();
        List<CatalogAbilities> catalogAbilities = this.abilityCatalogQueryService.findCatalogAbilitiesByDataStatus("1");
        if (null != catalogAbilities) {
            for (CatalogAbilities item : catalogAbilities) {
                Long abilityid = item.getAbilityId();
                List<Long> catalogIds = null;
                if (abilityAndCatalogIds.containsKey(abilityid)) {
                    catalogIds = abilityAndCatalogIds.get(abilityid);
                } else {
                    catalogIds = new ArrayList<>();
                    abilityAndCatalogIds.put(abilityid, catalogIds);
                }
                catalogIds.add(item.getAbilityCatalogId());
            }
        }

        Map<String, Map<String, Integer>> tenantAndCatalogsNumForAbi = new HashMap<>();
        List<TenantAbility> tenantAbilities = this.tenantAbilityQueryService.findByDataStatus("1");
        if (null == tenantAbilities) {
            return info;
        }
        for (TenantAbility item : tenantAbilities) {
            // A tenant missing from the status "1" list is keyed by its id as text; tenants with
            // the same name share one entry.
            String tenantName = item.getTenantId() + "";
            if (tenantIdAndName.containsKey(item.getTenantId())) {
                tenantName = tenantIdAndName.get(item.getTenantId());
            }

            Map<String, Integer> singalTenantInfo = null;
            if (tenantAndCatalogsNumForAbi.containsKey(tenantName)) {
                singalTenantInfo = tenantAndCatalogsNumForAbi.get(tenantName);
            } else {
                singalTenantInfo = new HashMap<>();
                tenantAndCatalogsNumForAbi.put(tenantName, singalTenantInfo);
            }

            Long accessedAbiId = item.getAbilityId();
            List<Long> catalogIds = abilityAndCatalogIds.get(accessedAbiId);
            // An ability with no catalog link adds one to the "默认" bucket.
            if (null == catalogIds) {
                if (singalTenantInfo.containsKey("默认")) {
                    singalTenantInfo.put("默认", singalTenantInfo.get("默认") + 1);
                } else {
                    singalTenantInfo.put("默认", 1);
                }
                continue;
            }
            // Otherwise the row adds one per catalog, so an ability in catalogs X and Y adds one
            // to each; a catalog with no name or an empty name goes to "默认". Example: a tenant
            // with one uncatalogued ability and one in X gets {默认 1, X 1}.
            for (Long id : catalogIds) {
                String name = catalogIdAndName.get(id);
                if (StringUtils.isEmpty(name)) {
                    if (singalTenantInfo.containsKey("默认")) {
                        singalTenantInfo.put("默认", singalTenantInfo.get("默认") + 1);
                    } else {
                        singalTenantInfo.put("默认", 1);
                    }
                } else {
                    if (singalTenantInfo.containsKey(name)) {
                        singalTenantInfo.put(name, singalTenantInfo.get(name) + 1);
                    } else {
                        singalTenantInfo.put(name, 1);
                    }
                }
            }
        }
        info.put("DATA", tenantAndCatalogsNumForAbi);
        return info;
    }

    /**
     * 获取服务平均定制点数
     * @return {'分类名'：abi}
     * @throws Exception
     */
    @Override
    public Map getDomainServiceCustomizedAnalyse() throws Exception {
        // Measures customization per domain service, then sums it per service catalog name. Each
        // service map holds ALL_DEFAULT and the same custom counters as the heat map. Returns
        // RESULT_CODE alone when a needed query yields null.
        Map info = new HashMap();
        info.put("RESULT_CODE", "1");

        List<TenantAbility> tenantAbilities = this.tenantAbilityQueryService.findByDataStatus("1");
        if (null == tenantAbilities) {
            return info;
        }
        Set<Long> abilityIds = new HashSet<>();
        List<Long> tenantAbilityIds = new ArrayList<>();
        Map<Long, Long> tenantAbilityIdAndAbilityId = new HashMap<>();
        for (TenantAbility item : tenantAbilities) {
            abilityIds.add(item.getAbilityId());
            tenantAbilityIds.add(item.getTenantAbilityId());
            tenantAbilityIdAndAbilityId.put(item.getTenantAbilityId(), item.getAbilityId());
        }

        List<BizIdentifier> bizIdentifiers = this.bizIdentifierQueryService.findByTenantAbilityIdIn(tenantAbilityIds);
        if (null == bizIdentifiers) {
            return info;
        }
        List<Extension> allExtension = this.extensionQueryService.findByDataStatus("1");
        Map<Long, Extension> idAndExt = new HashMap<>();
        for (Extension item : allExtension) {
            idAndExt.put(item.getExtensionId(), item);
        }

        List<Ability> accessAbilities = this.abilityQueryService.findByAbilityIdIn(new ArrayList<>(abilityIds));
        Set<Long> domainServiceIds = new HashSet<>();
        Map<Long, List<Long>> abilityIdAndServiceIds = new HashMap<>();
        Map<Long, String> abilityIdAndName = new HashMap<>();
        for (Ability item : accessAbilities) {
            abilityIdAndName.put(item.getAbilityId(), item.getName());
            List<AbilityUsedService> abilityUsedServices = item.getAbilityUsedServiceList();
            List<Long> serviceIds = new ArrayList<>();
            abilityIdAndServiceIds.put(item.getAbilityId(), serviceIds);
            if (null != abilityUsedServices) {
                for (AbilityUsedService service : abilityUsedServices) {
                    serviceIds.add(service.getDomainServiceId());
                    domainServiceIds.add(service.getDomainServiceId());
                }
            }
        }
        List<DomainService> domainServices = this.domainServiceQueryService.findByDomainServiceIdIsIn(new ArrayList<>(domainServiceIds));
        Map<Long, Integer> serviceAndExtCount = new HashMap<>();
        for (DomainService item : domainServices) {
            List<Extension> extensions = item.getExtensionList();
            if (null == extensions) {
                serviceAndExtCount.put(item.getDomainServiceId(), 0);
            } else {
                serviceAndExtCount.put(item.getDomainServiceId(), extensions.size());
            }
        }

        Map<Long, Map<String, Integer>> serviceCustomizedInfo = new HashMap<>();
        Map<Long, String> idAndDefaultEnum = new HashMap<>();
        // Every service of the identifier's ability is seeded with that service's extension count
        // in ALL_DEFAULT, once per identifier. Identifiers whose ability uses no services are
        // skipped entirely, implementations included.
        for (BizIdentifier item : bizIdentifiers) {
            Long abilityId = tenantAbilityIdAndAbilityId.get(item.getTenantAbilityId());
            List<Long> serviceIds = abilityIdAndServiceIds.get(abilityId);
            if (null == serviceIds || serviceIds.size() < 1) continue;
            for (Long id : serviceIds) {
                Map<String, Integer> tmpInfo = null;
                if (serviceCustomizedInfo.containsKey(id)) tmpInfo = serviceCustomizedInfo.get(id);
                else {
                    tmpInfo = new HashMap<>();
                    serviceCustomizedInfo.put(id, tmpInfo);
                }
                setMapDvalue(tmpInfo, "ALL_DEFAULT", serviceAndExtCount.get(id));
            }
            List<ExtsionImpl> extsionImplList = item.getExtsionImplList();
            for (ExtsionImpl impl : extsionImplList) {
                // An implementation is charged to the service that owns its extension, so the
                // extension must be in the status "1" index. Subtracting from ALL_DEFAULT unboxes
                // the current value, so that service must already be seeded, which means it
                // belongs to the identifier's ability.
                Extension extension = idAndExt.get(impl.getExtensionId());
                Long domainServiceId = extension.getDomainServiceId();
                Map<String, Integer> extImpl = null;
                if (serviceCustomizedInfo.containsKey(domainServiceId)) {
                    extImpl = serviceCustomizedInfo.get(domainServiceId);
                } else {
                    extImpl = new HashMap<>();
                    serviceCustomizedInfo.put(domainServiceId, extImpl);
                }
                if (impl instanceof EnumExtImpl) { //枚举

                    String enumCode = ((EnumExtImpl) impl).getEnumCode();
                    String defaultCode = null;
                    if (!idAndDefaultEnum.containsKey(impl.getExtensionId())) {
                        // The extension found in the index is reused here, and the first flagged
                        // default code is cached per extension id as in getMyOperationInfo.
                        EnumExtension enumExtension = (EnumExtension) extension;
                        List<EnumValue> enumValues = enumExtension.getEnumValueList();
                        for (EnumValue value : enumValues) {
                            if (value.getIsDefault() == 1) {
                                idAndDefaultEnum.put(enumExtension.getExtensionId(), value.getCode());
                                defaultCode = value.getCode();
                                break;
                            }
                        }
                    } else {
                        defaultCode = idAndDefaultEnum.get(impl.getExtensionId());
                    }
                    if (!enumCode.equals(defaultCode)) {
                        extImpl.put("ALL_DEFAULT", extImpl.get("ALL_DEFAULT") - 1);
                        setMapDvalue(extImpl, "ENUM_CUSTOM", 1);
                    }
                }
                if (impl instanceof TextExtImpl) {//文本
                    String text = ((TextExtImpl) impl).getTextContent();
                    TextExtension extensionText = (TextExtension) extension;
                    String defaultText = extensionText.getDefaultText();
                    if (!text.equals(defaultText)) {
                        extImpl.put("ALL_DEFAULT", extImpl.get("ALL_DEFAULT") - 1);
                        setMapDvalue(extImpl, "TEXT_CUSTOM", 1);
                    }
                }
                // Class and script implementations each take one slot from ALL_DEFAULT and add one
                // per method to the counter for that method's type.
                if (impl instanceof ClassExtImpl) {
                    extImpl.put("ALL_DEFAULT", extImpl.get("ALL_DEFAULT") - 1); //只要不是默认就是定制，无论自定义还是系统实现
                    ClassExtImpl classExt = (ClassExtImpl) impl;
                    List<ClassImplMethod> classImplMethods = classExt.getImplMethodList();
                    for (ClassImplMethod method : classImplMethods) {
                        if (ImplMethod.MethodImplType.Before.equals(method.getMethodImplType())) {
                            setMapDvalue(extImpl, "BEFORE_CUSTOM", 1);
                        } else if (ImplMethod.MethodImplType.After.equals(method.getMethodImplType())) {
                            setMapDvalue(extImpl, "AFTER_CUSTOM", 1);
                        } else if (ImplMethod.MethodImplType.Replace.equals(method.getMethodImplType())) {
                            setMapDvalue(extImpl, "REPLACE_CUSTOM", 1);
                        } else if (ImplMethod.MethodImplType.Exception.equals(method.getMethodImplType())) {
                            setMapDvalue(extImpl, "EXCEPTION_CUSTOM", 1);
                        }
                    }
                }
                if (impl instanceof ScriptExtImpl) {
                    extImpl.put("ALL_DEFAULT", extImpl.get("ALL_DEFAULT") - 1);
                    ScriptExtImpl classExt = (ScriptExtImpl) impl;
                    List<ScriptImplMethod> scriptImplMethods = classExt.getImplMethodList();
                    for (ScriptImplMethod method : scriptImplMethods) {
                        if (ImplMethod.MethodImplType.Before.equals(method.getMethodImplType())) {
                            setMapDvalue(extImpl, "BEFORE_CUSTOM", 1);
                        } else if (ImplMethod.MethodImplType.After.equals(method.getMethodImplType())) {
                            setMapDvalue(extImpl, "AFTER_CUSTOM", 1);
                        } else if (ImplMethod.MethodImplType.Replace.equals(method.getMethodImplType())) {
                            setMapDvalue(extImpl, "REPLACE_CUSTOM", 1);
                        } else if (ImplMethod.MethodImplType.Exception.equals(method.getMethodImplType())) {
                            setMapDvalue(extImpl, "EXCEPTION_CUSTOM", 1);
                        }
                    }
                }
            }
        }

        // Catalog names by id; a catalog without a name entry is keyed by its id as text below.
        List<ServiceCatalog> serviceCatalogs = this.serviceCatalogQueryService.findServiceCatalog();
        Map<Long, String> catalogIdAndName = new HashMap<>();
        for (ServiceCatalog item : serviceCatalogs) {
            catalogIdAndName.put(item.getServiceCatalogId(), item.getName());
        }

        List<CatalogServices> catalogServicesList = this.serviceCatalogQueryService.findCatalogService();
        Map<String, Map<String, Integer>> catalogNameAndExtImpl = new HashMap<>();
        // Only services with customization data are rolled up, and a service linked to several
        // catalogs adds its counts to each. Example: service S {ALL_DEFAULT 5, ENUM_CUSTOM 1} and
        // service T {ALL_DEFAULT 3} in catalog X give X {ALL_DEFAULT 8, ENUM_CUSTOM 1}.
        for (CatalogServices item : catalogServicesList) {
            if (!serviceCustomizedInfo.containsKey(item.getDomainServiceId())) continue;
            String name = item.getServiceCatalogId() + "";
            if (catalogIdAndName.containsKey(item.getServiceCatalogId())) {
                name = catalogIdAndName.get(item.getServiceCatalogId());
            }
            Map<String, Integer> catalogExtImpl = null;
            if (catalogNameAndExtImpl.containsKey(name)) {
                catalogExtImpl = catalogNameAndExtImpl.get(name);
            } else {
                catalogExtImpl = new HashMap<>();
                catalogNameAndExtImpl.put(name, catalogExtImpl);
            }

            Map<String, Integer> serviceExtImpl = serviceCustomizedInfo.get(item.getDomainServiceId());
            for (String key : serviceExtImpl.keySet()) {
                setMapDvalue(catalogExtImpl, key, serviceExtImpl.get(key));
            }
        }
        info.put("DATA", catalogNameAndExtImpl);
        return info;
    }

    /**
     * Adds dValue to the entry for key, or creates it with dValue; a negative dValue subtracts.
     * Example: {A 2} with key A and 3 gives {A 5}, and key B with -1 adds B -1.
     */
    private void setMapDvalue(Map<String, Integer> item, String key, int dValue) {
        if (item.containsKey(key)) {
            item.put(key, item.get(key) + dValue);
        } else {
            item.put(key, dValue);
        }
    }
    /**
     * 根据场景信息查询能力监控列表
     * @param  scenarioCode 场景code
     * @param  tenantId 租户id
     * @return {'scenario:{'code':*,'name':*,'description':*,'catalog':{'name':*,'id':*}
     *              'abilities':{'code':*,'name':*,'status':*,'source':*,'version':*,'description'}
     *         }}
     * @throws Exception
     */
    @Override
    public Map listAbilityMonitorInfoByScenarioCode(String scenarioCode,Long tenantId) throws Exception {
        // Builds the ability monitor view of one scenario for one tenant: scenario fields, its
        // optional catalog, and per ability its details, optional catalog, daily success rates
        // over the last seven days and a health level from 1 to 4.
        Map retMap = new HashMap();
        // The scenario must exist; every field below is read from it without a null check.
        Scenario scenario = scenarioQueryService.findScenarioByCode(scenarioCode);
        retMap.put("scenario_id",scenario.getScenarioId());
        retMap.put("scenario_code",scenario.getCode());
        retMap.put("scenario_name",scenario.getName());
        retMap.put("scenario_description",scenario.getDescription());
        // Catalog fields are added only when both the link and the catalog are found.
        CatalogScenarios catalogScenarios = catalogScenariosQueryService.findByScenarioId(scenario.getScenarioId());
        if(catalogScenarios!=null){
            ScenarioCatalog scenarioCatalog = scenarioCatalogQueryService.findScenarioCatalog(catalogScenarios.getScenarioCatalogId());
            if(scenarioCatalog != null) {
                retMap.put("catalogName", scenarioCatalog.getName());
                retMap.put("catalogId", scenarioCatalog.getScenarioCatalogId());
            }
        }
        // The tenant must exist; its code filters the run-log query.
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        String tenantCode = tenant.getCode();
        List<ScenarioAbility> byScenarioId = scenarioAbilityQueryService.findByScenarioId(scenario.getScenarioId());
        List<Long> ids = new ArrayList<>();
        // A scenario without abilities returns early with an empty abilities list.
        if(CollectionUtils.isEmpty(byScenarioId)){
            retMap.put("abilities", new ArrayList<>());
            return retMap;
        }
        for(ScenarioAbility scenarioAbility:byScenarioId){
            ids.add(scenarioAbility.getAbilityId());
        }
        List<Ability> abilities = abilityQueryService.findByAbilityIdIn(ids);
        // The window covers today and the six days before it, seven calendar days in all.
        Date today = new Date();
        //计算获取表名
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        // Setting DATE to the day minus 6 relies on the lenient default Calendar, which rolls back
        // into the previous month when the result is zero or negative; on the 3rd the value -3
        // lands on a day of the previous month.
        calendar.set(Calendar.DATE,calendar.get(Calendar.DATE) -6);
        Date last7Date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String last7DateStr = sdf.format(last7Date);
        String leftStr = last7DateStr;
        String rightStr = sdf.format(today);
        List<String> tableSuffixes = new ArrayList<>();
        // Run logs are read from tables suffixed yyyyMM. Days 1 to 6 start the window in the
        // previous month, so both months' suffixes are used; from day 7 the window lies in the
        // current month. Example: on the 4th of March in year Y the suffixes are Y02 and Y03, and
        // in January the earlier one is (Y-1)12.
        if(date < 7){
            if(month == 1){
                String lastDateStr = (year-1)+""+12;
                String dateStr = year+"0"+month;
                tableSuffixes.add(lastDateStr);
                tableSuffixes.add(dateStr);
            }else{
                String lastDateStr = "";
                String dateStr = "";
                // Months up to 9 are padded to two digits, October's previous month is written as
                // 09 directly, and November and December need no padding.
                if(month <= 9){
                    lastDateStr = year+"0"+(month-1);
                    dateStr = year+"0"+month;
                }else if(month==10){
                    lastDateStr = year+"09";
                    dateStr = year+"10";
                }else{
                    lastDateStr = year+""+(month-1);
                    dateStr = year+""+month;
                }
                tableSuffixes.add(lastDateStr);
                tableSuffixes.add(dateStr);
            }
        }else{
            String dateStr = "";
            if(month <= 9){
                dateStr = year+"0"+month;
            }else{
                dateStr = year+""+month;
            }
            tableSuffixes.add(dateStr);
        }
        // The time bounds run from 00:00:00 on the first day of the window to 23:59:59 today.
        leftStr = leftStr+" 00:00:00";
        rightStr = rightStr + " 23:59:59";
        List<Map> mapList = new ArrayList<>();
        for(Ability ability:abilities){
            Map map = new HashMap();
            map.put("ABILITY_ID", ability.getAbilityId());
            map.put("ABILITY_CODE", ability.getCode());
            map.put("ABILITY_NAME", ability.getName());
            map.put("ABILITY_DESRIPTION", ability.getDescription()==null?"":ability.getDescription());
            // Source and status must be non-null, as their codes are read directly.
            map.put("SOURCE", ability.getSource().getCode());
            map.put("VERSION", ability.getVersion());
            map.put("STATUS", ability.getStatus().getCode());
            // Catalog fields come from two more queries per ability and are left out when either
            // finds nothing.
            CatalogAbilities catalogAbilities = abilityCatalogQueryService.findByAbilityIdAndDataStatus(ability.getAbilityId(),"1");
            if(catalogAbilities!=null){
                AbilityCatalog abilityCatalog = abilityCatalogQueryService.findAbilityCatalog(catalogAbilities.getAbilityCatalogId());
                if(abilityCatalog != null){
                    map.put("CATALOG_NAME",abilityCatalog.getName());
                    map.put("CATALOG_ID",abilityCatalog.getAbilityCatalogId());
                }
            }
            // Returns per-day rows with day, total and failTotal for this tenant, scenario code
            // and ability code, read across the suffixed tables.
            List<Map> dayInfos = processRunLogRepositoryCustom.findByTenantCodeAndScenarioIdAndFlowTemplateId(tableSuffixes,tenantCode,scenario.getCode(),ability.getCode(),leftStr,rightStr);
            List<Map> rates = new ArrayList<>();
            Double sumHealth = 0.0;
            // Each day row gets a success rate; a day with total 0 shows "0" and adds nothing to
            // the health sum. Example: total 20 with 2 failures gives successTotal 18 and rate
            // "90". The day label drops the first five characters of the day text.
            for(Map dayInfo :dayInfos){
                Map m = new HashMap();
                String day = ObjectUtils.getStringByObj(dayInfo.get("day"));
                Long total = ObjectUtils.getLongByObj(dayInfo.get("total"));
                Long failTotal = ObjectUtils.getLongByObj(dayInfo.get("failTotal"));
                Long successTotal = total - failTotal;
                m.put("day",day.substring(5));
                m.put("total",total);
                m.put("failTotal",failTotal);
                m.put("successTotal",successTotal);
                if(total==0){
                    m.put("rate","0");
                    sumHealth = sumHealth + 0;
                }else{
                    Double num = ((double) successTotal / total) *100;
                    sumHealth = sumHealth + num;
                    DecimalFormat df = new DecimalFormat("0");
                    String rate = df.format(num);
                    m.put("rate",rate);
                }
                rates.add(m);
            }
            map.put("rates",rates);
            DecimalFormat decimalFormat = new DecimalFormat("0");
            // Health is the sum of daily rates divided by 7, whatever the number of days with
            // data, so days without rows lower it. Example: 100 on three days only gives 300 / 7 ≈
            // 42.86, formatted "43", level 1. The formatted text is parsed back to a Long.
            String format = decimalFormat.format(sumHealth / 7);
            Long health = Long.parseLong(format);
            //计算能力健康等级
            //使用成功率进行判断是否健康 90~100 优秀 4
            if(90L<=health && health<=100L){
                map.put("HEALTH_LEVEL",4);
                //使用成功率进行判断是否健康 70~89 良好 3
            } else if (70L<=health && health<90L) {
                map.put("HEALTH_LEVEL", 3);
                //使用成功率进行判断是否健康 50~69 比较好 2
            } else if (50L<=health && health<70L) {
                map.put("HEALTH_LEVEL",2);
                //使用成功率进行判断是否健康 50 以下 1
            } else if (50L>health) {
                map.put("HEALTH_LEVEL",1);
            }
            // A health above 100 matches no band, so such a row is added without HEALTH_LEVEL.
            mapList.add(map);
        }
        retMap.put("abilities",mapList);
        return retMap;
    }

    /**
     * Resolves a tenant list from the user type: "admin" gets all tenants, "tenant" gets the
     * tenants whose ids tenantService returns for the user id, "bpTenant" gets the tenant of the
     * first returned row only, and any other type gets an empty list.
     */
    public List<Tenant> getAllTenantList(String userId,String userType) throws Exception {
        List<Tenant> allTenant = new ArrayList<>();
        if("admin".equals(userType)){
            allTenant = tenantQueryService.findAllTenant();
        }else if("tenant".equals(userType)){
            List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
            List<Long> tenantIdList = new ArrayList<>();
            if (tenantMapList.size()>0){
                for (Map tenangMap:tenantMapList) {
                    // Ids arrive in each row under "tenantId" and are parsed through their text,
                    // so a numeric or string value both work.
                    tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
                }
            }
            List<Tenant> tenants = tenantQueryService.findByTenantIdIsIn(tenantIdList);
            allTenant.addAll(tenants);
        }else if("bpTenant".equals(userType)){
            List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
            // The bpTenant path needs at least one row, as it reads index 0 directly.
            String tenantId = tenantInfoMapList.get(0).get("tenantId").toString();
            Tenant tenantSingle = tenantQueryService.findByTenantId(Long.valueOf(tenantId));
            allTenant.add(tenantSingle);
        }
        return allTenant;
    }
    /**
     * 租户视角根据场景信息查询能力监控列表
     * @param  scenarioCode 场景code
     * @param  userType 用户类型
     * @param  userId ldap-id 辅助租户id
     * @return {'scenario:{'code':*,'name':*,'description':*,'catalog':{'name':*,'id':*}
     *              'abilities':{'code':*,'name':*,'status':*,'source':*,'version':*,'description'}
     *         }}
     * @throws Exception
     */
    @Override
    public Map getAbilityMonitorInfo(String scenarioCode,String userType,String userId) throws Exception {
        // Tenant-side form of listAbilityMonitorInfoByScenarioCode: it covers every tenant
        // returned by getAllTenantList, merges workflow and process logs, and uses lower health
        // thresholds.
        Map retMap = new HashMap();
        //查询出所有租户
        List<Tenant> allTenant = getAllTenantList(userId, userType);
        // With no tenants the method returns null rather than an empty map.
        if(CollectionUtils.isEmpty(allTenant)){
            return null;
        }
        // Tenant codes are deduplicated before being passed to the log queries as a filter.
        Set<String> tenantCodeSet = new HashSet<>();
        for(Tenant tenant:allTenant){
            tenantCodeSet.add(tenant.getCode());
        }
        List<String> tenantCodeList = new ArrayList<>(tenantCodeSet);
        Object[] scenarioInfo = scenarioQueryService.findScenarioInfoByCode(scenarioCode);
        Long scenarioId = null;
        if(scenarioInfo!=null && scenarioInfo.length>0) {
            // The scenario query returns rows as Object arrays; the first row holds id, code,
            // name, description and catalog id in that order. Missing text fields become "", a
            // missing catalog id becomes "" instead of a Long, and with no row scenarioId stays
            // null and no scenario keys are set.
            Object[] arr = (Object[]) ((Object[]) scenarioInfo)[0];
            scenarioId = arr[0] == null ? null : Long.valueOf(String.valueOf(arr[0].toString()));
            retMap.put("scenario_id", scenarioId);
            retMap.put("scenario_code", arr[1] == null ? "" : arr[1].toString());
            retMap.put("scenario_name", arr[2] == null ? "" : arr[2].toString());
            retMap.put("scenario_description", arr[3] == null ? "" : arr[3].toString());
            retMap.put("catalog_id", arr[4] == null ? "" : Long.valueOf(String.valueOf(arr[4].toString())));
        }
        List<ScenarioAbility> scenarioAbilityList = scenarioAbilityQueryService.findByScenarioId(scenarioId);
        List<Long> abilityIds = new ArrayList<>();
        if(CollectionUtils.isEmpty(scenarioAbilityList)){
            retMap.put("abilities", new ArrayList<>());
            return retMap;
        }
        for(ScenarioAbility scenarioAbility:scenarioAbilityList){
            abilityIds.add(scenarioAbility.getAbilityId());
        }
        // Ability rows carry abilityCode, abilityId and the other fields copied below, read by
        // these exact keys and cast to the types shown.
        List<Map> abilityList = abilityQueryService.findAbilityInfoByIdIn(abilityIds);


        //查询近七天的能力执行信息
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE,-7);
        List<Map> workflowLogList = workflowRunLogQueryService.findWorkflowRunSuccessAfterDate(calendar.getTime(), tenantCodeList, scenarioCode);
        List<Map> processLogList = processRunLogQueryService.findProcessRunSuccessAfterDate(calendar.getTime(), tenantCodeList, scenarioCode);
        //处理执行信息

        Set<String> abilityRunCodeSet = new HashSet<>();
        // Per-day totals keyed by day-abilityCode and summed across both log sources. Example: a
        // workflow row (d, A, total 10, failTotal 1) and a process row (d, A, 5, 2) give key d-A
        // with total 15 and failTotal 3. total and failTotal must be Integers.
        Map<String,Map<String,Integer>> abilityRunSuccessMap = new HashMap<>();
        String key = null;
        if(CollectionUtils.isNotEmpty(workflowLogList)){
            for(Map map:workflowLogList){
                String day = (String)map.get("day");
                String abilityCode = (String)map.get("abilityCode");
                Integer total = (Integer)map.get("total");
                Integer failTotal = (Integer)map.get("failTotal");
                // abilityRunCodeSet records every ability code that appears in either log.
                abilityRunCodeSet.add(abilityCode);
                key = day +"-"+abilityCode;
                Map valueMap = new HashMap();
                if(abilityRunSuccessMap.containsKey(key)){
                    valueMap = abilityRunSuccessMap.get(key);
                    valueMap.put("total",(Integer)valueMap.get("total")+total);
                    valueMap.put("failTotal",(Integer)valueMap.get("failTotal")+failTotal);
                    abilityRunSuccessMap.put(key,valueMap);
                }else{
                    valueMap.put("total",total);
                    valueMap.put("failTotal",failTotal);
                    abilityRunSuccessMap.put(key,valueMap);
                }
                abilityRunSuccessMap.put(key,valueMap);
            }
        }
        if(CollectionUtils.isNotEmpty(processLogList)){
            for(Map map:processLogList){
                String day = (String)map.get("day");
                String abilityCode = (String)map.get("abilityCode");
                Integer total = (Integer)map.get("total");
                Integer failTotal = (Integer)map.get("failTotal");
                abilityRunCodeSet.add(abilityCode);
                key = day +"-"+abilityCode;
                Map valueMap = new HashMap();
                valueMap.put("total",total);
                valueMap.put("failTotal",failTotal);
                if(abilityRunSuccessMap.containsKey(key)){
                    valueMap = abilityRunSuccessMap.get(key);
                    valueMap.put("total",(Integer)valueMap.get("total")+total);
                    valueMap.put("failTotal",(Integer)valueMap.get("failTotal")+failTotal);
                    abilityRunSuccessMap.put(key,valueMap);
                }else{
                    abilityRunSuccessMap.put(key,valueMap);
                }
                abilityRunSuccessMap.put(key,valueMap);
            }
        }
        // getDaysBetween(6) gives the days of the rate series; a log day matches only when its day
        // text equals one of these strings exactly.
        List<String> dayList = DateUtils.getDaysBetween(6);
        List<Map> abilityRetList = new ArrayList<>();

        if(CollectionUtils.isNotEmpty(abilityList)){
            for(Map map:abilityList){
                Map abilityRetMap = new HashMap<>();
                String abilityCode = (String)map.get("abilityCode");
                abilityRetMap.put("ABILITY_ID", (Long)map.get("abilityId"));
                abilityRetMap.put("ABILITY_CODE", abilityCode);
                abilityRetMap.put("ABILITY_NAME", (String)map.get("abilityName"));
                abilityRetMap.put("ABILITY_DESRIPTION", (String)map.get("abilityDesc"));
                abilityRetMap.put("SOURCE", (Integer)map.get("abilitySource"));
                abilityRetMap.put("VERSION", (String)map.get("abilityVersion"));
                abilityRetMap.put("STATUS", (Integer)map.get("abilityStatus"));
                abilityRetMap.put("CATALOG_ID", (Long)map.get("catalogId"));
                abilityRetMap.put("CATALOG_NAME", (String)map.get("catalogName"));
                List<Map> rateList = new ArrayList<>();
                Double sumHealth = 0.0;
                for(int i=0;i<dayList.size();i++){
                    Map rateMap = new HashMap();
                    String runKey = dayList.get(i) +"-"+abilityCode;
                    // An ability with no log rows gets a zero entry for every day; rate here is
                    // the Integer 0, while days with data store the rate as text.
                    if(!abilityRunCodeSet.contains(abilityCode)){
                        rateMap.put("total",0);
                        rateMap.put("successTotal",0);
                        rateMap.put("failTotal",0);
                        rateMap.put("rate",0);
                        rateMap.put("day",dayList.get(i).substring(5,dayList.get(i).length()));
                        rateList.add(rateMap);
                    }else{
                        // Days with data get a rate and add it to the health sum. Example: total
                        // 15 and failTotal 3 give successTotal 12 and rate "80".
                        if(abilityRunSuccessMap.containsKey(runKey)) {
                            Map<String, Integer> value = abilityRunSuccessMap.get(runKey);
                            Integer total = value.get("total");
                            Integer failTotal = value.get("failTotal");
                            Integer successTotal = total - failTotal;
                            rateMap.put("total", total);
                            rateMap.put("successTotal", successTotal);
                            rateMap.put("failTotal", failTotal);
                            Double successRate = ((double) successTotal / total) * 100;
                            DecimalFormat df = new DecimalFormat("0");
                            String rate = df.format(successRate);
                            sumHealth = sumHealth + successRate;
                            rateMap.put("rate", rate);
                            rateMap.put("day", dayList.get(i).substring(5, dayList.get(i).length()));
                            rateList.add(rateMap);
                        }else{
                            rateMap.put("total",0);
                            rateMap.put("successTotal",0);
                            rateMap.put("failTotal",0);
                            rateMap.put("rate",0);
                            rateMap.put("day",dayList.get(i).substring(5,dayList.get(i).length()));
                            rateList.add(rateMap);
                        }
                    }
                }
                abilityRetMap.put("rates",rateList);

                //使用成功率进行判断是否健康 85~100 优秀 4
                DecimalFormat decimalFormat = new DecimalFormat("0");
                // Health divides the sum of daily rates by 7 as in
                // listAbilityMonitorInfoByScenarioCode, but the bands that follow are lower.
                // Example: rates 100, 100 and 80 on three days give 280 / 7 = 40, which falls in
                // the 25 to 54 band, level 2.
                String format = decimalFormat.format(sumHealth / 7);
                Long health = Long.parseLong(format);
                //计算能力健康等级
                if(85L<=health && health<=100L){
                    abilityRetMap.put("HEALTH_LEVEL",4);
                    //使用成功率进行判断是否健康 55~84 良好 3
                } else if (55L<=health && health<85L) {
                    abilityRetMap.put("HEALTH_LEVEL", 3);
                    //使用成功率进行判断是否健康 25~54 比较好 2
                } else if (25L<=health && health<55L) {
                    abilityRetMap.put("HEALTH_LEVEL",2);
                    //使用成功率进行判断是否健康 25 以下 1
                } else if (25L>health) {
                    abilityRetMap.put("HEALTH_LEVEL",1);
                }
                abilityRetList.add(abilityRetMap);
            }
        }
        retMap.put("abilities",abilityRetList);
        return retMap;
    }
}
