/*
 * Builds the figures for a home-page dashboard: counts, day-over-day growth percentages,
 * per-catalog and per-tenant usage, top-five rankings, success rates, scene scores, approval
 * messages and notices. Each public method calls the injected query services, folds the returned
 * rows in memory and hands back a loosely typed Map or List whose string keys the web layer reads
 * by name. Run logs sit in monthly tables chosen by a yyyyMM suffix, so a date window that crosses
 * a month boundary reads two suffixes. Most user-facing methods branch on the user type admin,
 * tenant or bpTenant to decide which tenants' data they see.
 */
package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.ability.service.AbilityUsedServiceService;
import com.ai.bmg.ability_catalog.service.AbilityCatalogQueryService;
import com.ai.bmg.approval.service.ApprovalQueryService;
import com.ai.bmg.approval.service.ApprovalService;
import com.ai.bmg.approval.service.NoticeQueryService;
import com.ai.bmg.approval.service.NoticeService;
import com.ai.bmg.biz_identifier.model.EnumExtImpl;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.biz_identifier.model.TextExtImpl;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.bmgwebboot.service.interfaces.IHomePageSV;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.EnumValue;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.log_record.service.AbiRunCountService;
import com.ai.bmg.log_record.service.ProcessRunLogQueryService;
import com.ai.bmg.log_record.service.WorkflowRunLogQueryService;
import com.ai.bmg.scenario.service.CatalogScenariosQueryService;
import com.ai.bmg.scenario.service.ScenarioAbilityQueryService;
import com.ai.bmg.scenario.service.ScenarioCatalogQueryService;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant.service.TenantScenariosQueryService;
import com.ai.bmg.tenant.service.TenantService;
import com.ai.bmg.tenant_catalog.service.TenantCatalogQueryService;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import com.ai.bmg.ability_catalog.model.AbilityCatalog;
import com.ai.bmg.ability_catalog.model.CatalogAbilities;
import com.ai.bmg.scenario.model.CatalogScenarios;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.model.ScenarioCatalog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import java.math.BigDecimal;
import com.ai.bmg.bmgwebboot.utils.MapUtil;
import com.ai.bmg.domain.model.Domain;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import java.util.Collections;
import java.util.Comparator;
import com.ai.bmg.approval.model.Approval;
import com.ai.bmg.scenario.model.ScenarioAbility;
import com.ai.bmg.approval.model.Notice;
import java.sql.Timestamp;

@Service
@Transactional
public class HomePageSVImpl implements IHomePageSV {

    /**
     * Used only to report log rows whose scenario code matches no scenario row, in
     * getTenantUsedNumNew and getTenantUsedScenarioDetailsNew; those rows are skipped, not
     * counted.
     */
    private static final Logger log = LoggerFactory.getLogger(HomePageSVImpl.class);
    @Autowired
    private TenantQueryService tenantQueryService;
    @Autowired
    private AbilityQueryService abilityQueryService;
    @Autowired
    private DomainServiceQueryService domainServiceQueryService;
    @Autowired
    private ExtensionQueryService extensionQueryService;
    @Autowired
    private BizIdentifierQueryService bizIdentifierQueryService;
    @Autowired
    private TenantAbilityQueryService tenantAbilityQueryService;
    @Autowired
    private TenantService tenantService;
    @Autowired
    private DomainQueryService domainQueryService;
    @Autowired
    private AbilityCatalogQueryService abilityCatalogQueryService;
    @Autowired
    private TenantScenariosQueryService tenantScenariosQueryService;
    @Autowired
    private ScenarioQueryService scenarioQueryService;
    @Autowired
    private ScenarioCatalogQueryService scenarioCatalogQueryService;
    @Autowired
    private ProcessRunLogQueryService processRunLogQueryService;
    @Autowired
    private WorkflowRunLogQueryService workflowRunLogQueryService;
    @Autowired
    private CatalogScenariosQueryService catalogScenariosQueryService;
    @Autowired
    private ApprovalQueryService approvalQueryService;
    @Autowired
    private ApprovalService approvalService;
    @Autowired
    private ScenarioAbilityQueryService scenarioAbilityQueryService;
    @Autowired
    private AbilityUsedServiceService abilityUsedServiceService;
    @Autowired
    private AbiRunCountService abiRunCountService;
    @Autowired
    TenantCatalogQueryService tenantCatalogQueryService;
    @Autowired
    private NoticeQueryService noticeQueryService;   
    @Autowired
	private NoticeService noticeService;
    
    /**
     * Counts tenants of data status "1" created today and yesterday and turns the two counts into
     * a signed whole-number growth percentage. Its only caller, getAbilitiyUserInfo, copies
     * TENANTCOUNT and PERCENT out of the returned map; TENANTINFO, holding today's tenant list,
     * and the result fields are set as well.
     */
    private Map tenantJoinInfo(String tenantId) throws Exception{
        Map retMap = new HashMap();
        int todayCount = 0;
        int yesterdayCount = 0;
        String percent = "0";

        // Today's window is built as text, from 00:00:00 to 23:59:59 of the date given by
        // DateUtils.getDefaultSysDate formatted as yyyy-MM-dd, and then parsed back into Date
        // values with second precision for the query.
        String currentTime = DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd");
        String todayDateS = currentTime + " 00:00:00";
        String todayDateE = currentTime + " 23:59:59";
        // URLDecoder leaves these strings as they are, because they contain neither a percent sign
        // nor a plus; only those two characters are changed by decoding, a plus becoming a space.
        todayDateS = URLDecoder.decode(todayDateS, "UTF-8");
        todayDateE = URLDecoder.decode(todayDateE, "UTF-8");
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date start = sf.parse(todayDateS);
        Date end = sf.parse(todayDateE);

        /*
		 * 租户当天数量
		 */
        List<Tenant> todayTenantList = tenantQueryService.findByDataStatusAndCreateDateBetween("1", start, end);
        // A null list from the query counts as zero, so a missing result never raises an exception
        // here; the same null check is applied to yesterday's list.
        todayCount = todayTenantList == null ? 0 : todayTenantList.size();

        /*
		 * 租户昨天数量
		 */
        Calendar calendar = Calendar.getInstance();
        // Yesterday is derived from Calendar.getInstance, the JVM clock minus one day, while
        // today's date above comes from DateUtils.getDefaultSysDate; both are formatted as
        // yyyy-MM-dd before the window strings are built.
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();

        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        String yesterdayTime = sp.format(date);
        String yesterdayS = yesterdayTime + " 00:00:00";
        String yesterdayE = yesterdayTime + " 23:59:59";

        yesterdayS = URLDecoder.decode(yesterdayS, "UTF-8");
        yesterdayE = URLDecoder.decode(yesterdayE, "UTF-8");

        start = sf.parse(yesterdayS);
        end = sf.parse(yesterdayE);

        List<Tenant> yesterdayTenantList = tenantQueryService.findByDataStatusAndCreateDateBetween("1", start, end);
        yesterdayCount = yesterdayTenantList == null ? 0 : yesterdayTenantList.size();


        // 计算租户增长率

        if (yesterdayCount > 0) {
            // The cast to float happens before dividing so the ratio keeps its fraction. Example:
            // 3 tenants today and 2 yesterday give (3 - 2) / 2 * 100 = 50, shown as "+50"; 1 today
            // against 4 yesterday gives -75, shown as "-75".
            float num = (float) (todayCount - yesterdayCount) / yesterdayCount * 100;
            // Pattern "0" prints a whole number using DecimalFormat's default HALF_EVEN rounding,
            // so 12.5 becomes "12" and 13.5 becomes "14".
            DecimalFormat df = new DecimalFormat("0");
            // Only a strictly positive change gets a plus sign; equal counts on both days give 0,
            // printed "0" without a sign, and negative values carry their own minus.
            if (num > 0) {
                percent = df.format(num);
                percent = "+" + percent;
            } else {
                percent = df.format(num);
            }

        } else {
            // With no tenants yesterday the divisor is 1 rather than zero, so the percentage is
            // today's count times 100 with a plus sign: 3 new tenants today show "+300", and none
            // today shows "+0".
            float num = (float) (todayCount - yesterdayCount) / 1 * 100;
            DecimalFormat df = new DecimalFormat("0");
            percent = df.format(num);
            percent = "+" + percent;
        }
        // TENANTCOUNT is today's new-tenant count for the window, not a running total of all
        // tenants.
        retMap.put("TENANTCOUNT", todayCount);
        retMap.put("TENANTINFO", todayTenantList);
        retMap.put("PERCENT", percent);

        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }

    @Override
    public Map getAbilitiyUserInfo(String tenantId) throws Exception {
        Map retMap = new HashMap();
        int todayCount = 0;
        int yesterdayCount = 0;
        String abilityPercent = "0";
        Map tenantMap = tenantJoinInfo(tenantId);

        // 获取当天日期
        String currentTime = DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd");
        String todayDateS = currentTime + " 00:00:00";
        String todayDateE = currentTime + " 23:59:59";

        todayDateS = URLDecoder.decode(todayDateS, "UTF-8");
        todayDateE = URLDecoder.decode(todayDateE, "UTF-8");
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date start = sf.parse(todayDateS);
        Date end = sf.parse(todayDateE);

        /*
         * 能力当天使用数量
         */
        List<TenantAbility> todayTenantAbilityList = tenantAbilityQueryService.findByDataStatusAndCreateDateBetween("1", start,
                end);
        // Counts TenantAbility records of data status "1" whose create date falls in today's
        // window; each record adds one, so three records created today for one tenant add three.
        todayCount = todayTenantAbilityList == null ? 0 : todayTenantAbilityList.size();

        /*
		 * 能力昨天使用数量
		 */
        Calendar nowTime = Calendar.getInstance();
        nowTime.add(Calendar.DATE, -1);

        Date date = nowTime.getTime();
        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        String yesterdayTime = sp.format(date);
        String yesterdayS = yesterdayTime + " 00:00:00";
        String yesterdayE = yesterdayTime + " 23:59:59";

        yesterdayS = URLDecoder.decode(yesterdayS, "UTF-8");
        yesterdayE = URLDecoder.decode(yesterdayE, "UTF-8");

        start = sf.parse(yesterdayS);
        end = sf.parse(yesterdayE);

        List<TenantAbility> yesterdayTenantAbilityList = tenantAbilityQueryService.findByDataStatusAndCreateDateBetween("1",
                start, end);
        yesterdayCount = yesterdayTenantAbilityList == null ? 0 : yesterdayTenantAbilityList.size();

        // 计算能力增长率

        if (yesterdayCount > 0) {
            // Same rule as for tenants: 10 records today against 8 yesterday give (10 - 8) / 8 *
            // 100 = 25, shown "+25"; 6 against 8 give -25, shown "-25".
            float num = (float) (todayCount - yesterdayCount) / yesterdayCount * 100;
            DecimalFormat df = new DecimalFormat("0");
            if (num > 0) {
                abilityPercent = df.format(num);
                abilityPercent = "+" + abilityPercent;
            } else {
                abilityPercent = df.format(num);
            }
        } else {
            // No records yesterday: the divisor becomes 1, so 2 records today show "+200" and none
            // shows "+0".
            float num = (float) (todayCount - yesterdayCount) / 1 * 100;
            DecimalFormat df = new DecimalFormat("0");
            abilityPercent = df.format(num);
            abilityPercent = "+" + abilityPercent;
        }

        // DATE starts at DateUtils.getDefaultSysDate minus one day and ends at that same system
        // date, both as yyyy-MM-dd, joined with "~".
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(DateUtils.getDefaultSysDate());
        calendar.add(calendar.DATE, -1);

        retMap.put("DATE",
                DateUtils.getFormatDate(calendar.getTime(), "yyyy-MM-dd") + "~" + DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd"));
        retMap.put("TENANTCOUNT", tenantMap.get("TENANTCOUNT"));
        retMap.put("TENPERCENT", tenantMap.get("PERCENT"));
        retMap.put("ABIPERCENT", abilityPercent);
        // ABICOUNT repeats today's record count, again treating a null list as zero.
        retMap.put("ABICOUNT", (todayTenantAbilityList == null ? 0 : todayTenantAbilityList.size()));
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }

    @Override
    public Map getAbilitiyOnlineInfo() throws Exception {
        Map retMap = new HashMap();

        int todayCount = 0;
        int yesterdayCount = 0;
        String abiOnlinePercent = "0";

        // 获取当天日期
        String currentTime = DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd");
        String todayDateS = currentTime + " 00:00:00";
        String todayDateE = currentTime + " 23:59:59";

        todayDateS = URLDecoder.decode(todayDateS, "UTF-8");
        todayDateE = URLDecoder.decode(todayDateE, "UTF-8");
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date start = sf.parse(todayDateS);
        Date end = sf.parse(todayDateE);

		/*
		 * 能力当天上架数量
		 */
        Ability ability = new Ability();
        // This otherwise empty Ability only carries the Active status into the query; the same
        // object is passed again for yesterday's query below.
        ability.setStatus(Ability.Status.Active);

        List<Ability> todayAbilityOnlineList = abilityQueryService.findByDataStatusAndStatusAndDoneDateBetween("1", ability,
                start, end);
        todayCount = todayAbilityOnlineList == null ? 0 : todayAbilityOnlineList.size();

		/*
		 * 能力昨天上架数量
		 */
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();

        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        String yesterdayTime = sp.format(date);
        String yesterdayS = yesterdayTime + " 00:00:00";
        String yesterdayE = yesterdayTime + " 23:59:59";

        yesterdayS = URLDecoder.decode(yesterdayS, "UTF-8");
        yesterdayE = URLDecoder.decode(yesterdayE, "UTF-8");

        start = sf.parse(yesterdayS);
        end = sf.parse(yesterdayE);

        List<Ability> yesterdayAbilityOnlineList = abilityQueryService.findByDataStatusAndStatusAndDoneDateBetween("1",
                ability, start, end);
        yesterdayCount = yesterdayAbilityOnlineList == null ? 0 : yesterdayAbilityOnlineList.size();

		/*
		 * 计算增长率
		 */
        if (yesterdayCount > 0) {
            // Example: 8 activations today against 10 yesterday give -20, printed "-20"; no plus
            // is added to a negative or zero result.
            float num = (float) (todayCount - yesterdayCount) / yesterdayCount * 100;
            DecimalFormat df = new DecimalFormat("0");
            if (num > 0) {
                abiOnlinePercent = df.format(num);
                abiOnlinePercent = "+" + abiOnlinePercent;
            } else {
                abiOnlinePercent = df.format(num);
            }
        } else {
            // With no activations yesterday the divisor is 1, so 4 today show "+400".
            float num = (float) (todayCount - yesterdayCount) / 1 * 100;
            DecimalFormat df = new DecimalFormat("0");
            abiOnlinePercent = df.format(num);
            abiOnlinePercent = "+" + abiOnlinePercent;
        }
        retMap.put("ABICOUNT", todayCount);
        retMap.put("ABIPERCENT", abiOnlinePercent);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }

    @Override
    public Map getAnalysisCount() throws Exception {

        Map retMap = new HashMap();

        List<Tenant> tenantList = tenantQueryService.findByDataStatus("1");
        List<Ability> abilityList = abilityQueryService.findByDataStatus("1");
        List<DomainService> domainServiceList = domainServiceQueryService.findByDataStatus("1");
        List<Extension> extensionList = extensionQueryService.findByDataStatus("1");

        retMap.put("TENANTCOUNT", tenantList == null ? 0 : tenantList.size());
        retMap.put("ABILITYCOUNT", abilityList == null ? 0 : abilityList.size());
        retMap.put("DOMAINSERVICECOUNT", domainServiceList == null ? 0 : domainServiceList.size());
        retMap.put("EXTENSIONCOUNT", extensionList == null ? 0 : extensionList.size());

        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");

        return retMap;
    }
    

    /**
     * Counts extension implementations of data status "1" created in the given window whose value
     * differs from the extension's default, so implementations that just repeat the default are
     * left out. Enum implementations compare their enum code with the default enum value's code,
     * text implementations their text with the default text. Other implementation kinds, and
     * implementations whose extension is missing or of another kind, are never subtracted.
     * Example: 10 implementations, 3 enum and 2 text matching their defaults, give 10 - 3 - 2 = 5.
     * Malformed date strings raise ParseException.
     */
    public int getExtImplByCreateDate(String startDate, String endDate) throws Exception {
        int totalCount = 0;
        int enumDefault = 0;
        int textDefault = 0;

        // Decoding lets a caller pass URL-encoded text, for example %20 for the space between date
        // and time; plain text passes through unchanged unless it holds a plus, which would turn
        // into a space and break the parse.
        startDate = URLDecoder.decode(startDate, "UTF-8");
        endDate = URLDecoder.decode(endDate, "UTF-8");
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date start = sf.parse(startDate);
        Date end = sf.parse(endDate);

        List<ExtsionImpl> extImplList = bizIdentifierQueryService.findByDataStatusAndCreateDateBetweenOfExtsionImpl("1",
                start, end);
        if (extImplList != null && extImplList.size() > 0) {
            for (ExtsionImpl extImpl : extImplList) {

                if (extImpl instanceof EnumExtImpl) {

                    // A null enum code becomes the empty string so the equals call below cannot
                    // fail on null.
                    String enumCode = ((EnumExtImpl) extImpl).getEnumCode() == null ? ""
                            : ((EnumExtImpl) extImpl).getEnumCode();
                    // One extension lookup per implementation, so the number of lookups grows with
                    // the number of implementations in the window.
                    Extension extension = extensionQueryService.findExtension(extImpl.getExtensionId());
                    if (extension != null && extension instanceof EnumExtension) {

                        List<EnumValue> enumValueList = ((EnumExtension) extension).getEnumValueList();
                        // If no enum value has isDefault 1, the code "0" is used for the
                        // comparison. If several values are flagged, the loop keeps overwriting,
                        // so the last flagged value in list order wins.
                        String defaultCode = "0";
                        for (EnumValue enumValue : enumValueList) {
                            if (enumValue.getIsDefault() == 1) {
                                defaultCode = enumValue.getCode();
                            }
                        }
                        // A match means this implementation carries the default value, so it is
                        // subtracted from the total at the end.
                        if (enumCode.equals(defaultCode)) {
                            enumDefault++;
                        }
                    }
                } else if (extImpl instanceof TextExtImpl) {
                    // Null text becomes the empty string; a null default text then never matches,
                    // because String.equals(null) returns false.
                    String textContent = ((TextExtImpl) extImpl).getTextContent() == null ? ""
                            : ((TextExtImpl) extImpl).getTextContent();
                    Extension extension = extensionQueryService.findExtension(extImpl.getExtensionId());
                    if (extension != null && extension instanceof TextExtension) {

                        String defaultText = ((TextExtension) extension).getDefaultText();
                        if (textContent.equals(defaultText)) {
                            textDefault++;
                        }
                    }
                }
            }
            // Reached only for a non-empty list; an empty or null list leaves the result at zero,
            // and the result cannot go below zero because each implementation is subtracted at
            // most once.
            totalCount = extImplList.size() - enumDefault - textDefault;
        }
        return totalCount;
    }

    @Override
    public Map getExtentionApplyInfo() throws Exception {
        Map retMap = new HashMap();
        int todayCount = 0;
        int yesterdayCount = 0;
        String extInPercent = "0";

        // 获取当天日期
        String currentTime = DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd");
        String todayDateS = currentTime + " 00:00:00";
        String todayDateE = currentTime + " 23:59:59";

        // The window strings are passed raw; getExtImplByCreateDate decodes and parses them
        // itself.
        todayCount = getExtImplByCreateDate(todayDateS, todayDateE);

		/*
		 * 插件昨天数量
		 */
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();

        SimpleDateFormat sp = new SimpleDateFormat("yyyy-MM-dd");
        String yesterdayTime = sp.format(date);
        String yesterdayS = yesterdayTime + " 00:00:00";
        String yesterdayE = yesterdayTime + " 23:59:59";

        // Yesterday's date comes from the JVM calendar minus one day, as in the other growth
        // methods, and is formatted as yyyy-MM-dd before the times are appended.
        yesterdayCount = getExtImplByCreateDate(yesterdayS, yesterdayE);


        // 计算实施插件增长率

        if (yesterdayCount > 0) {
            // Example: 6 today against 4 yesterday give (6 - 4) / 4 * 100 = 50, shown "+50".
            float num = (float) (todayCount - yesterdayCount) / yesterdayCount * 100;
            DecimalFormat df = new DecimalFormat("0");
            if (num > 0) {
                extInPercent = df.format(num);
                extInPercent = "+" + extInPercent;
            } else {
                extInPercent = df.format(num);
            }

        } else {
            // Zero yesterday: the divisor becomes 1, so 1 implementation today shows "+100".
            float num = (float) (todayCount - yesterdayCount) / 1 * 100;
            DecimalFormat df = new DecimalFormat("0");
            extInPercent = df.format(num);
            extInPercent = "+" + extInPercent;
        }
        retMap.put("EXTENTIONCOUNT", todayCount);
        retMap.put("EXTINPERSENT", extInPercent);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");

        return retMap;
    }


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
                // One query per date; each returned row stands for one ability, and the passed
                // value is the date string itself.
                List<Map> abilityList = abilityQueryService.findByDayAndDataStatusBySql(dayList.get(i));
                int onlineCount = 0;
                int offlineCount = 0;
                if (abilityList != null && abilityList.size() > 0) {
                    for (Map map : abilityList) {
                        // STATUS must arrive as an Integer for the cast. Values above zero count
                        // as online and zero or below as offline, so statuses 1 and 2, which the
                        // month branch treats as online and released, both count as online here.
                        if (((Integer) map.get("STATUS")).intValue() > 0) {
                            onlineCount++;
                        } else {
                            offlineCount++;
                        }
                    }
                }
                onlineList.add(onlineCount);
                offlineList.add(offlineCount);
                // Drops the first five characters, the four-digit year and its dash, so a
                // yyyy-MM-dd label becomes MM-dd.
                timeList.add(dayList.get(i).substring(5, dayList.get(i).length()));
            }
        } else if ("month".equals(type)) {
            int[] onlineData = new int[12];
            int[] offlineData = new int[12];
            String[] dateTime = null;
            dateTime = new String[12];
            // These labels are also the source of the two-digit month key matched against the DATE
            // column below.
            dateTime = new String[]{"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
            List<Map> monthList = this.abilityQueryService.findByMonthAndDataStatusBySql();
            if (monthList != null && monthList.size() > 0) {
                // For "1月" to "9月", two characters long, the key is "0" plus the first character,
                // giving "01" to "09"; for "10月" to "12月" it is the first two characters, "10" to
                // "12".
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
                    // Every month scans all rows. A second row for the same month and status
                    // overwrites the earlier count instead of adding to it, so the query is
                    // expected to return at most one row per month and status.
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
                    // Status 1 and status 2 counts are added together as online; status 0 is
                    // offline, and rows with any other status are ignored. Example: 3 online and 2
                    // released in a month give 5 online.
                    onlineData[j] = onlineCount + releseCount;
                    offlineData[j] = offlineCount;
                }
            }
            // The arrays start at zero, so months without rows, or an empty result, still yield
            // twelve zeros in both series.
            onlineList = Arrays.stream(onlineData).boxed().collect(Collectors.toList());
            offlineList = Arrays.stream(offlineData).boxed().collect(Collectors.toList());
            timeList = Arrays.asList(dateTime);
        } else if ("year".equals(type)) {
            // Target years for the chart; rows are matched against them by string equality on the
            // DATE column.
            List<String> years = DateUtils.getYearBetween(5);
            List<Map> yearList = this.abilityQueryService.findByYearAndDataStatusBySql();
            if (yearList != null && yearList.size() > 0) {
                List<String> _yearList = new ArrayList<>();
                Map<String, Map<String, Integer>> dataMap = new HashMap<>();
                Map<String, Integer> statusMap = null;
                // First pass folds rows into year -> {on, off}. STATUS above zero adds COUNT to
                // on, anything else to off. Example: rows (Y, 1, 3), (Y, 2, 4) and (Y, 0, 2) give
                // on 7 and off 2 for year Y. COUNT and STATUS must be Integer values.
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
                        // _yearList records each year once, in first-seen order, alongside its map
                        // in dataMap.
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
                // Second pass walks the target years in their own order, so the output follows
                // DateUtils.getYearBetween, not the query. Years missing from the rows get zeros
                // in both series.
                for (int i = 0; i < years.size(); i++) {
                    boolean found = false;
                    for (String _year : _yearList) {
                        if (years.get(i).equals(_year)) {
                            statusMap = dataMap.get(_year);
                            // A year present in the rows has at least one of on or off, so filling
                            // whichever is missing with 0 leaves both keys set before they are
                            // read.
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
                // Labels are assigned only when rows exist; with no rows the year branch returns
                // empty label, online and offline lists.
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
                // One query per tenant, so the number of queries grows with the number of tenants.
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
        // Null or empty tenantIds leave tenantAbilities null, so every ability ends up in the
        // not-associated group.
        if (tenantIds != null && tenantIds.size() > 0) {
            tenantAbilities = tenantAbilityQueryService.findByTenantIdIn(tenantIds);
        }
        List<Ability> abilityList = abilityQueryService.findByDataStatus("1");
        List<CatalogAbilities> catalogAbilities = abilityCatalogQueryService.findCatalogAbilitiesByDataStatus("1");
        List<AbilityCatalog> catalogs = abilityCatalogQueryService.findByDataStatus("1");
        // Without an ability list both groups are returned empty at once, before any catalog
        // grouping.
        if (abilityList == null) {
            rtn.put("associatedDatas", new ArrayList<>());
            rtn.put("notassociatedDatas", new ArrayList<>());
            return rtn;
        }

        // This placeholder is replaced below, because an empty related set writes its own empty
        // list and a non-empty one writes the grouped items.
        if (tenantAbilities == null) {
            rtn.put("associatedDatas", new ArrayList<>());
        }
        // A set, so an ability linked to several tenants counts once. It holds every linked
        // ability id, including ids that are not in abilityList.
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
                // If an ability is linked to several catalogs, the link read last decides its
                // catalog.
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
                // HashMap.containsKey and get accept the null catalog id of an unlinked ability;
                // the resulting "null[null]" key is then replaced with "未知".
                String catalogName = catalogIdAndName.containsKey(catalogId) ? catalogIdAndName.get(catalogId) : catalogId + "";
                String key = catalogName + "[" + catalogId + "]";
                if (catalogId == null) {
                    key = "未知";
                }
                // Per-key tally: three abilities in catalog 7 named X give X[7] -> 3.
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
            // Release links are removed in place from the queried list, so that list must support
            // Iterator.remove.
            Iterator<TenantAbility> iterator = tenantAbilities.iterator();
            while (iterator.hasNext()) {
                TenantAbility tenantAbility = iterator.next();
                if (TenantAbility.Status.Release.equals(tenantAbility.getStatus())) {
                    iterator.remove();
                }
            }
            // Ability ids are deduplicated so the batch lookups below receive each id once.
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
                // Default catalog label when the ability has no catalog link; a link to a catalog
                // that is not of data status "1" shows the numeric catalog id instead.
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
                // A tenant or ability missing from the lookups shows as the text "null" in
                // APP_NAME, since string concatenation prints a null reference that way.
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
                // Linear search through every link for each scenario and each top catalog, so the
                // work grows with catalogs times scenarios times links.
                CatalogScenarios catalogScenarios = allRel.stream().filter(ele -> ele.getScenarioId().equals(s.getScenarioId())).findFirst().orElse(null);
                if (catalogScenarios == null) {
                    //当前场景没有所属目录
                    continue;
                }

                //找顶层目录
                ScenarioCatalog sc = getTopScenarioCatalog(catalogScenarios.getScenarioCatalogId(), all);
                // A catalog id not found in the list comes back as a stub carrying that same id,
                // which matches no top catalog, so such a scenario is not counted.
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
        if (!first.isPresent()) {
            // 场景挂在不存在的目录下（未选目录时为0）：不归入任何顶层目录
            ScenarioCatalog none = new ScenarioCatalog();
            none.setScenarioCatalogId(scenarioCatalogId);
            return none;
        }
        ScenarioCatalog sc = first.get();
        if (sc.getParentCatalogId() == null) {
            return sc;
        } else {
            return getTopScenarioCatalog(sc.getParentCatalogId(), all);
        }
    }


    @Override
    public List<Map> getCallAbilitySuccessRateByBranch(Long tenantId) throws Exception {
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        // The tenant code, not the id, selects the tenant's rows in the log tables.
        String tenantCode = tenant.getCode();
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        // 获取到7天前
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 6);
        Date last7Date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String last7DateStr = sdf.format(last7Date);
        String leftStr = last7DateStr;
        String rightStr = sdf.format(today);
        // 开始处理
        List<Map> processRunLogs = new ArrayList<>();
        List<Map> workflowRunLogs = new ArrayList<>();
        // Before day 7 the window starts in the previous month, so both monthly tables are read
        // and their rows joined, previous month first.
        if (date < 7) {
            if (month == 1) {
                // 1月
                String lastDateStr = year - 1  + "" + 12;
                String dateStr = year + "0" + month;
                processRunLogs = processRunLogQueryService.findByTenantCodeAndCreateTimeBetween(lastDateStr,tenantCode,leftStr,rightStr);
                processRunLogs.addAll(processRunLogQueryService.findByTenantCodeAndCreateTimeBetween(dateStr,tenantCode,leftStr,rightStr));
                workflowRunLogs = workflowRunLogQueryService.findByTenantCodeAndCreateTimeBetween(lastDateStr,tenantCode,leftStr,rightStr);
                workflowRunLogs.addAll(workflowRunLogQueryService.findByTenantCodeAndCreateTimeBetween(dateStr,tenantCode,leftStr,rightStr));
            }else {
                // 2-12
                String lastDateStr = "";
                String dateStr = "";
                // Months 2 to 9 pad both months with a zero, e.g. month 3 gives suffixes ending 02
                // and 03; month 10 needs the literal "09" for its previous month; months 11 and 12
                // need no padding.
                if (month <= 9) {
                    lastDateStr = year + "0" + (month - 1);
                    dateStr = year + "0" + month;
                }else if (month == 10){
                    lastDateStr = year + "" + "09";
                    dateStr = year + "" + month;
                }else {
                    lastDateStr = year + "" + (month - 1);
                    dateStr = year + "" + month;
                }
                processRunLogs = processRunLogQueryService.findByTenantCodeAndCreateTimeBetween(lastDateStr,tenantCode,leftStr,rightStr);
                processRunLogs.addAll(processRunLogQueryService.findByTenantCodeAndCreateTimeBetween(dateStr,tenantCode,leftStr,rightStr));
                workflowRunLogs = workflowRunLogQueryService.findByTenantCodeAndCreateTimeBetween(lastDateStr,tenantCode,leftStr,rightStr);
                workflowRunLogs.addAll(workflowRunLogQueryService.findByTenantCodeAndCreateTimeBetween(dateStr,tenantCode,leftStr,rightStr));
            }
        }else {
            String dateStr = "";
            if (month <= 9) {
                dateStr = year + "0" + month;
            }else {
                dateStr = year + "" + month;
            }
            // From day 7 on the whole window lies in the current month, so one table suffices.
            processRunLogs.addAll(processRunLogQueryService.findByTenantCodeAndCreateTimeBetween(dateStr,tenantCode,leftStr,rightStr));
            workflowRunLogs.addAll(workflowRunLogQueryService.findByTenantCodeAndCreateTimeBetween(dateStr,tenantCode,leftStr,rightStr));
        }
        List<Map> mapList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Map obj = new HashMap();
            Map p = processRunLogs.get(i);
            Map w = workflowRunLogs.get(i);
            String day = ObjectUtils.getStringByObj(p.get("day"));
            Long total1 = ObjectUtils.getLongByObj(p.get("total"));
            Long failTotal1 = ObjectUtils.getLongByObj(p.get("failTotal"));
            Long total2 = ObjectUtils.getLongByObj(w.get("total"));
            Long failTotal2 = ObjectUtils.getLongByObj(w.get("failTotal"));
            //{"day":"05-19","total":2,"successTotal":0,"failTotal":2},
            obj.put("day",day.substring(5));
            Long total = total1 + total2;
            Long failTotal = failTotal1 + failTotal2;
            Long successTotal = total - failTotal;
            obj.put("total",total);
            obj.put("failTotal",failTotal);
            obj.put("successTotal",successTotal);
            // A day without calls reports rate "0" instead of dividing by zero; the totals are
            // still included.
            if (total == 0){
                obj.put("rate","0");
            }else {
                // Rate = successes / total * 100, printed with HALF_EVEN rounding: 2 failures out
                // of 8 calls leave 6 successes, giving "75".
                Double num = ((double)successTotal/total.longValue()) * 100;
                DecimalFormat df = new DecimalFormat("0");//格式化小数
                String rate = df.format(num);//返回的是String类型的
                obj.put("rate",rate);
            }
            mapList.add(obj);
        }
        return mapList;
    }

    /**
     * type: day: 每天14，至今  week：每周6，至今   month: 6-12月至今
     * @param tenantId
     * @param type
     * @return
     * @throws Exception
     */
    @Override
    public Map getScenarioTop5ByBranch(Long tenantId, String type) throws Exception {
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        String tenantCode = tenant.getCode();
        Map map = new HashMap();
        if (type.equals("day")) {
            Calendar calendar = Calendar.getInstance();
            // Day mode ends at yesterday, so the year, month and day of month read next belong to
            // yesterday, not today.
            calendar.add(Calendar.DATE, -1);
            //获取年月日
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int date = calendar.get(Calendar.DAY_OF_MONTH);
            //获取昨天
            Date yesterday = calendar.getTime();
            // 获取到14天前
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 14);
            Date last14Date = calendar.getTime();
            List<String> time = new ArrayList<>();
            //当前至14天前的时间段
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
            // Steps forward one day at a time from that start, adding an MM-dd label while the
            // date is still before yesterday. Both calendars keep the same time of day, so the
            // step that reaches yesterday ends the loop, and yesterday is appended once
            // afterwards, giving fourteen labels.
            while (true){
                calendar.add(Calendar.DATE, 1);
                Date time1 = calendar.getTime();
                if (yesterday.after(time1)) {
                    time.add(simpleDateFormat.format(time1));
                } else {
                    break;
                }
            }
            time.add(simpleDateFormat.format(yesterday));
            map.put("time",time);
            String last14DateStr = sdf.format(last14Date);
            String leftStr = last14DateStr + " 00:00:00";
            String rightStr = sdf.format(yesterday) + " 23:59:59";
            // 开始处理
            List<String> tableSuffixes = new ArrayList<>();
            // If yesterday's day of month is below 14, the window reaches back into the previous
            // month, so that month's table is added; the suffix rules match
            // getCallAbilitySuccessRateByBranch.
            if (date < 14) {
                if (month == 1) {
                    // 1月
                    tableSuffixes.add(year - 1  + "" + 12);
                    tableSuffixes.add(year + "0" + month);
                }else {
                    // 2-12月
                    if (month <= 9) {
                        tableSuffixes.add(year + "0" + (month - 1));
                        tableSuffixes.add(year + "0" + month);
                    }else if (month == 10){
                        tableSuffixes.add(year + "" + "09");
                        tableSuffixes.add(year + "" + month);
                    }else {
                        tableSuffixes.add(year + "" + (month - 1));
                        tableSuffixes.add(year + "" + month);
                    }
                }
            }else {
                if (month <= 9) {
                    tableSuffixes.add(year + "0" + month);
                }else {
                    tableSuffixes.add(year + "" + month);
                }
            }
            // Header rows carry scenario_code; their order decides which key, one to five, each
            // series goes under.
            List<Map> top5Header = processRunLogQueryService.findTop5Header(tableSuffixes,tenantCode,leftStr,rightStr);
            map.put("header",top5Header);
            // One extra query per header scenario; each returned row contributes its count, in the
            // query's order, as one point of that scenario's series.
            for (int i = 0; i < top5Header.size(); i++) {
                String scenarioId = ObjectUtils.getStringByObj(top5Header.get(i).get("scenario_code"));
                List<Map> top5ByScenario = processRunLogQueryService.find14DayTop5ByScenario(tableSuffixes,scenarioId,tenantCode,leftStr,rightStr);
                List<Long> simpleTop5ByScenario = new ArrayList<>();
                for (Map m : top5ByScenario) {
                    simpleTop5ByScenario.add(ObjectUtils.getLongByObj(m.get("count")));
                }
                // Position maps to a key; positions past 4 have no case and are dropped.
                switch (i){
                    case 0:
                        map.put("one",simpleTop5ByScenario);
                        break;
                    case 1:
                        map.put("two",simpleTop5ByScenario);
                        break;
                    case 2:
                        map.put("three",simpleTop5ByScenario);
                        break;
                    case 3:
                        map.put("four",simpleTop5ByScenario);
                        break;
                    case 4:
                        map.put("five",simpleTop5ByScenario);
                        break;
                }
            }
            return map;
        }else if (type.equals("week")) {
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            int nowYear = calendar.get(Calendar.YEAR);
            int nowMonth = calendar.get(Calendar.MONTH) + 1;
            int nowDate = calendar.get(Calendar.DAY_OF_MONTH);
            // With Monday set as the first day of the week, setting DAY_OF_WEEK to it moves the
            // calendar to this week's Monday.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            // 6周中第一周的周一
            calendar.add(Calendar.DATE, -35);
            int year = calendar.get(Calendar.YEAR);
            int lastMonth = calendar.get(Calendar.MONTH) + 1;
            Date last = calendar.getTime();
            String leftStr = sdf.format(last) + " 00:00:00";
            String rightStr = sdf.format(now) + " 23:59:59";
            // 前段显示用
            List<Map> weeksStartAndEndTime = DateUtil.get6WeeksStartAndEndTime(new SimpleDateFormat("MM-dd"));
            List<String> weeksDay = new ArrayList<>();
            for (int i = weeksStartAndEndTime.size() - 1; i >= 0; i--) {
                String start = (String)weeksStartAndEndTime.get(i).get("start");
                String end = (String)weeksStartAndEndTime.get(i).get("end");
                weeksDay.add(start + "~" + end);
            }
            map.put("time",weeksDay);
            List<String> tableSuffixes = new ArrayList<>();
            // 从起始周一所在月份到当前月份，逐月生成表后缀
            while (true) {
                int yy = calendar.get(Calendar.YEAR);
                int mm = calendar.get(Calendar.MONTH) + 1;
                if (mm < 10) {
                    tableSuffixes.add(yy + "0" + mm);
                }else {
                    tableSuffixes.add(yy + "" + mm);
                }
                if (yy == nowYear && mm == nowMonth) {
                    break;
                }
                calendar.add(Calendar.MONTH,1);
            }
            List<Map> top5Header = processRunLogQueryService.findTop5Header(tableSuffixes,tenantCode,leftStr,rightStr);
            map.put("header",top5Header);
            for (int i = 0; i < top5Header.size(); i++) {
                String scenarioId = ObjectUtils.getStringByObj(top5Header.get(i).get("scenario_code"));
                List<Map> top5ByScenario = processRunLogQueryService.findSixWeekTop5ByScenario(tableSuffixes,scenarioId,tenantCode,leftStr,rightStr);
                List<Long> simpleTop5ByScenario = new ArrayList<>();
                // The series query is read as one row per day starting at the first Monday: rows 0
                // to 6 sum to week one, 7 to 13 to week two, up to rows 28 to 34 for week five.
                // Each count must be a BigDecimal, and at least 35 rows must come back.
                for (int index = 0; index < 5; index++) {
                    Long monday = ((BigDecimal) top5ByScenario.get(0 + index * 7).get("count")).longValue();
                    Long tuesday = ((BigDecimal) top5ByScenario.get(1 + index * 7).get("count")).longValue();
                    Long wednesday = ((BigDecimal) top5ByScenario.get(2 + index * 7).get("count")).longValue();
                    Long thursday = ((BigDecimal) top5ByScenario.get(3 + index * 7).get("count")).longValue();
                    Long friday= ((BigDecimal) top5ByScenario.get(4 + index * 7).get("count")).longValue();
                    Long saturday= ((BigDecimal) top5ByScenario.get(5 + index * 7).get("count")).longValue();
                    Long sunday= ((BigDecimal) top5ByScenario.get(6 + index * 7).get("count")).longValue();
                    simpleTop5ByScenario.add(monday + tuesday + wednesday + thursday + friday + saturday + sunday);
                }
                Long cnt = 0L;
                // Rows from index 35 on are the days of the current, possibly partial, week; with
                // 38 rows, three days are summed into the sixth value.
                for (int i1 = 7 * 5; i1 < top5ByScenario.size(); i1++) {
                    cnt += ((BigDecimal) top5ByScenario.get(i1).get("count")).longValue();
                }
                simpleTop5ByScenario.add(cnt);
                switch (i){
                    case 0:
                        map.put("one",simpleTop5ByScenario);
                        break;
                    case 1:
                        map.put("two",simpleTop5ByScenario);
                        break;
                    case 2:
                        map.put("three",simpleTop5ByScenario);
                        break;
                    case 3:
                        map.put("four",simpleTop5ByScenario);
                        break;
                    case 4:
                        map.put("five",simpleTop5ByScenario);
                        break;
                }
            }

        }else if (type.equals("month")) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            String before_six = "";
            String timePrefix = "";
            //获取6个月前的年和月
            if (month > 6) {
                //当前月份为7-12月
                before_six = year + "0" + (month - 5);
                timePrefix = year + "-0" + (month - 5);
            } else if (month == 6){
                before_six = year + "01";
                timePrefix = year + "-01";
            }else {
                //当前月份为1-5月
                int m = 12 + month - 6 + 1;
                if (m < 10) {
                    before_six = (year - 1) + "0" + m;
                    timePrefix = (year - 1) + "-0" + m;
                }else {
                    before_six = (year - 1) + "" + m;
                    timePrefix = (year - 1) + "-" + m;
                }
            }
            ArrayList<String> tableSuffixes = new ArrayList<>();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
            Calendar min = Calendar.getInstance();
            Calendar max = Calendar.getInstance();
            min.setTime(sdf.parse(before_six));
            // min is the first day of the start month and max the second day of the current month,
            // so the loop below includes the current month and stops right after it.
            min.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), 1);
            max.setTime(sdf.parse(sdf.format(new Date())));
            max.set(max.get(Calendar.YEAR), max.get(Calendar.MONTH), 2);
           //前端展示
            Calendar curr = min;
            List<String> tableString = new ArrayList<>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
            //前6个月的年和月
            while (curr.before(max)) {
                tableSuffixes.add(sdf.format(curr.getTime()));
                tableString.add(simpleDateFormat.format(curr.getTime()));
                curr.add(Calendar.MONTH, 1);
            }
            map.put("time",tableString);
            // The window opens on the first day of the start month at midnight and closes at today
            // 23:59:59.
            String leftStr = timePrefix + "-01 00:00:00";
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            String rightStr = s.format(new Date()) + " 23:59:59";
            List<Map> top5Header = processRunLogQueryService.findTop5Header(tableSuffixes,tenantCode,leftStr,rightStr);
            map.put("header",top5Header);
            for (int i = 0; i < top5Header.size(); i++) {
                String scenarioId = ObjectUtils.getStringByObj(top5Header.get(i).get("scenario_code"));
                List<Map> top5ByScenario = processRunLogQueryService.findSixMonthTop5ByScenario(tableSuffixes,scenarioId,tenantCode,leftStr,rightStr);
                List<Long> simpleTop5ByScenario = new ArrayList<>();
                for (Map m : top5ByScenario) {
                    simpleTop5ByScenario.add(ObjectUtils.getLongByObj(m.get("count")));
                }
                switch (i){
                    case 0:
                        map.put("one",simpleTop5ByScenario);
                        break;
                    case 1:
                        map.put("two",simpleTop5ByScenario);
                        break;
                    case 2:
                        map.put("three",simpleTop5ByScenario);
                        break;
                    case 3:
                        map.put("four",simpleTop5ByScenario);
                        break;
                    case 4:
                        map.put("five",simpleTop5ByScenario);
                        break;
                }
            }
        }
        return map;
    }

  @Override
  public Map getSystemInfoByUserId(String userId, String userType) throws Exception {

    Map<String, Object> retMap = new HashMap<>();
    Long scenarioCount = 0L, abilityCount = 0L, domainServiceCount = 0L, extensionCount = 0L;
    List<Map> totalCount = new ArrayList<Map>();
    Long todayNewScenario = 0L, todayNewAbility = 0L, todayNewDomainService = 0L, todayNewExtension = 0L;
    List<Map> todayNewCount = new ArrayList<Map>();
    Long scenarioUsedTotal = 0L, abilityUsedTotal = 0L, domainServiceUsedTotal = 0L, extensionCountDecided = 0L;
    String extImplPercent = "0";
    Long extensionCountImpl = 0L;
    List<Map> todayAbiCount = new ArrayList<Map>();
    // Scenario queries are scoped to the domain with this code; when no such domain exists,
    // domainId 0 is passed instead.
    String domainCode = "BAO";
    Long domainId = 0l;
    Domain domain = domainQueryService.findByCode(domainCode);
    if (domain != null) {
      domainId = domain.getDomainId();
    }

    String currentTime = DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd");
    String todayDateS = currentTime + " 00:00:00";
    String todayDateE = currentTime + " 23:59:59";
    if (("admin").equals(userType)) {
      totalCount = scenarioQueryService.findAllScenarioAbilityDomainExtension(domainId);
      todayNewCount = scenarioQueryService.findTodayScenarioAbilityDomainExtension(domainId, todayDateS, todayDateE);
      // The current date string from DateUtils.getCurrentYearMonthDay selects today's call counts.
      todayAbiCount = abiRunCountService.countScenarioEtcInfoByCurrentDate(DateUtils.getCurrentYearMonthDay());
      List<Tenant> tenantList = tenantQueryService.findByDataStatus("1");
      List<Long> tenantIdList = new ArrayList<>();
      // The implementation count is only queried when tenants of data status "1" exist; otherwise
      // it stays 0 and RATE becomes 0 too.
      if (CollectionUtils.isNotEmpty(tenantList)) {
        for (Tenant tenant : tenantList) {
          tenantIdList.add(tenant.getTenantId());
        }
        extensionCountImpl = bizIdentifierQueryService.findExtensionCountBytenantIdAndImpl(tenantIdList);
      }
    } else if (("tenant").equals(userType)) {
      List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
      List<Long> tenantIdList = new ArrayList<>();
      if (tenantMapList.size() > 0) {
        for (Map tenangMap : tenantMapList) {
          tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
        }
      }

      // Builds a SQL fragment from the tenant ids: ids 1 and 2 give "AND (TENANT_ID='1' OR
      // TENANT_ID='2' )", where cutting three characters removes the final "OR " and leaves a
      // trailing space. The inserted values are Long ids.
      StringBuffer tenantIdStr = new StringBuffer();

      for (Long id : tenantIdList) {
        tenantIdStr.append("TENANT_ID='");
        tenantIdStr.append(id);
        tenantIdStr.append("' OR ");
      }

      String tenantIdStrs = "";
      if (tenantIdList.size() > 0) {
        tenantIdStrs = "AND (" + tenantIdStr.substring(0, tenantIdStr.length() - 3) + ")";
      }

      // Without tenants there is no fragment, and today's call counts stay empty, so the used
      // totals stay zero.
      if (!StringUtils.equals(tenantIdStrs, "")) {
        todayAbiCount = abiRunCountService.countScenarioEtcInfoByCurrentDateTenantInfos(tenantIdStrs, DateUtils.getCurrentYearMonthDay()); // 今日被调用
      }

      if (CollectionUtils.isNotEmpty(tenantIdList)) {
        totalCount = scenarioQueryService.findSelfScenarioAbilityDomainExtension(domainId, tenantIdList);
        todayNewCount = scenarioQueryService.findTodaySelfScenarioAbilityDomainExtension(domainId, tenantIdList,todayDateS, todayDateE);
        extensionCountImpl = bizIdentifierQueryService.findExtensionCountBytenantIdAndImpl(tenantIdList);
      }
    } else if (("bpTenant").equals(userType)) {
      String tenantCode = null;
      String tenantId = null;
      List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
      List<Long> tenantIdList = new ArrayList<>();
      if (tenantInfoMapList.size() > 0) {
        // Only the first tenant row is used; with none, code and id stay null and the later
        // queries are skipped.
        tenantCode = tenantInfoMapList.get(0).get("code").toString();
        tenantId = tenantInfoMapList.get(0).get("tenantId").toString();
        tenantIdList.add(Long.valueOf(tenantInfoMapList.get(0).get("tenantId").toString()));
      }
      if (StringUtils.isNotEmpty(tenantCode) && StringUtils.isNotEmpty(tenantId)) {
        todayAbiCount = abiRunCountService.countScenarioEtcInfoByCurrentDateTenantInfo(tenantCode, tenantId,DateUtils.getCurrentYearMonthDay()); // 今日被调用
      }
      if (CollectionUtils.isNotEmpty(tenantIdList)) {
        totalCount = scenarioQueryService.findSelfScenarioAbilityDomainExtension(domainId, tenantIdList);
        todayNewCount = scenarioQueryService.findTodaySelfScenarioAbilityDomainExtension(domainId, tenantIdList,todayDateS, todayDateE);
        extensionCountImpl = bizIdentifierQueryService.findExtensionCountBytenantIdAndImpl(tenantIdList);
      }
    }
    // Rows are read by position: 0 scenarios, 1 abilities, 2 domain services, 3 extensions, so a
    // non-empty list must contain all four in that order.
    if (totalCount.size() > 0) {
      scenarioCount = Long.valueOf(totalCount.get(0).get("count").toString());
      abilityCount = Long.valueOf(totalCount.get(1).get("count").toString());
      domainServiceCount = Long.valueOf(totalCount.get(2).get("count").toString());
      extensionCount = Long.valueOf(totalCount.get(3).get("count").toString());
    }
    if (todayNewCount.size() > 0) {
      todayNewScenario = Long.valueOf(todayNewCount.get(0).get("count").toString());
      todayNewAbility = Long.valueOf(todayNewCount.get(1).get("count").toString());
      todayNewDomainService = Long.valueOf(todayNewCount.get(2).get("count").toString());
      todayNewExtension = Long.valueOf(todayNewCount.get(3).get("count").toString());
    }
    // Today's call list is read at positions 0 to 2 only: scenarios, abilities and domain
    // services.
    if (todayAbiCount.size() > 0) {
      scenarioUsedTotal = Long.valueOf(todayAbiCount.get(0).get("count").toString());
      abilityUsedTotal = Long.valueOf(todayAbiCount.get(1).get("count").toString());
      domainServiceUsedTotal = Long.valueOf(todayAbiCount.get(2).get("count").toString());
    }

    if (extensionCount.equals(0L)) {
      extImplPercent = "0";
    } else {
      // Example: 3 implemented extensions out of 12 give 25, shown as "25%". A zero result keeps
      // "0".
      float num = (float) extensionCountImpl / (float) extensionCount * 100;
      DecimalFormat df = new DecimalFormat("0");
      if (num > 0) {
        extImplPercent = df.format(num);
      }
    }

    retMap.put("SCENARIO_TOTAL", scenarioCount);
    retMap.put("ABILITY_TOTAL", abilityCount);
    retMap.put("DOMAIN_SERVICE_TOTAL", domainServiceCount);
    retMap.put("EXTENSION_COUNT", extensionCount);
    retMap.put("TODAY_NEW_SCENARIO", todayNewScenario);
    retMap.put("TODAY_NEW_ABILITY", todayNewAbility);
    retMap.put("TODAY_NEW_DOMAIN_SERVICE", todayNewDomainService);
    retMap.put("TODAY_NEW_EXTENSION", todayNewExtension);
    retMap.put("SCENARIO_USED_TOTAL", scenarioUsedTotal);
    retMap.put("ABILITY_USED_TOTAL", abilityUsedTotal);
    retMap.put("DOMAIN_SERVICE_USED_TOTAL", domainServiceUsedTotal);
    retMap.put("RATE", extImplPercent + "%");

    return retMap;
  }

  @Override
  public Map getSceneSort(String userId, String userType) throws Exception {
    Map returnMap = new HashMap();
    List<Map> mapList = new ArrayList<>();
    if (("admin").equals(userType)) {
      List<Scenario> scenario = scenarioQueryService.getAllScenario();
      List<ScenarioCatalog> parentCatalog = scenarioCatalogQueryService.findByParentScenarioCatalogIsNull();
      List<ScenarioCatalog> all = scenarioCatalogQueryService.findAll();
      List<CatalogScenarios> allRel = catalogScenariosQueryService.findAll();

      for (ScenarioCatalog scenarioCatalog : parentCatalog) {
        Map map = new HashMap();
        map.put("SCENARIO_NAME", scenarioCatalog.getName());
        map.put("SCENARIO_CODE", scenarioCatalog.getCode());
        int cnt = 0;
        for (Scenario s : scenario) {
          CatalogScenarios catalogScenarios = allRel.stream().filter(ele -> ele.getScenarioId().equals(s.getScenarioId())).findFirst().orElse(null);
          // Unlinked scenarios are skipped, and a scenario with several links counts only under
          // its first.
          if (catalogScenarios == null) continue;

          ScenarioCatalog sc = getTopScenarioCatalog(catalogScenarios.getScenarioCatalogId(), all);
          if (sc.getScenarioCatalogId().equals(scenarioCatalog.getScenarioCatalogId())) {
            cnt = cnt + 1;
          }
        }
        map.put("SCENARIO_COUNT", cnt);
        mapList.add(map);
        returnMap.put("resultMap", mapList);
      }
    } else if (("tenant").equals(userType)) {
      List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
      List<Long> tenantIdList = new ArrayList<>();

      List<Map> allUsedList = new ArrayList<>();
      List<Map> scenarioMap = new ArrayList<>();
      List<String> scenarioIdList = new ArrayList<>();
      List<CatalogScenarios> allRel = new ArrayList<CatalogScenarios>();
      List<ScenarioCatalog> all = new ArrayList<ScenarioCatalog>();

      // Two SQL fragments are built in turn: the tenant filter from numeric ids, then a
      // SCENARIO_ID filter from the ids the first query returns; each ends with a trailing space
      // after the last "OR " is cut.
      StringBuffer sb = new StringBuffer();
      StringBuffer tenantIdStr = new StringBuffer();
      String tenantIdStrs = "";
      String sqlStr = "";

      if (tenantMapList.size() > 0) {
        for (Map tenangMap : tenantMapList) {
          tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
        }
      }

      for (Long id : tenantIdList) {
        tenantIdStr.append("TENANT_ID='");
        tenantIdStr.append(id);
        tenantIdStr.append("' OR ");
      }

      if (tenantIdList.size() > 0) {
        tenantIdStrs = "AND (" + tenantIdStr.substring(0, tenantIdStr.length() - 3) + ")";
      }

      if (!StringUtils.equals(tenantIdStrs, "")) {
        scenarioMap = tenantCatalogQueryService.findScenarioIdByTenantIds(tenantIdStrs);
      }

      for (Map scen : scenarioMap) {
        // The row key is spelled senarioId as the query returns it, and its value must be numeric
        // text, because it is read back with Long.valueOf below.
        scenarioIdList.add(scen.get("senarioId").toString());
      }

      for (String scenarioId : scenarioIdList) {
        sb.append("SCENARIO_ID='");
        sb.append(scenarioId);
        sb.append("' OR ");
      }

      if (scenarioIdList.size() > 0) {
        sqlStr = "AND (" + sb.substring(0, sb.length() - 3) + ")";
      }

      if (!StringUtils.equals(sqlStr, "")) {
        allUsedList = scenarioCatalogQueryService.getScenarioCatalogByScenarioIds(sqlStr);
        allRel = catalogScenariosQueryService.findAll();
        all = scenarioCatalogQueryService.findAll();
      }

      // 该租户场景相关的场景目录分组集合
      for (Map scenarioCatalogMap : allUsedList) {
        List<Map> mapArrayList = new ArrayList<>();
        Map map = new HashMap();
        map.put("SCENARIO_NAME", scenarioCatalogMap.get("scenarioCatalogName"));
        map.put("SCENARIO_CODE", scenarioCatalogMap.get("scenarioCatalogCode"));
        int cnt = 0;
        for (String s : scenarioIdList) {
          CatalogScenarios catalogScenarios = allRel.stream().filter(ele -> ele.getScenarioId().equals(Long.valueOf(s))).findFirst().orElse(null);
          if (catalogScenarios == null) continue;

          ScenarioCatalog sc = getTopScenarioCatalog(catalogScenarios.getScenarioCatalogId(), all);
          // Long.equals is true only when the row value is also a Long of the same value; an
          // Integer or BigDecimal in the row never matches, leaving that count at zero.
          if (sc.getScenarioCatalogId().equals(scenarioCatalogMap.get("scenarioCatalogId"))) {
            cnt = cnt + 1;
          }
        }
        map.put("SCENARIO_COUNT", cnt);
        // Each catalog row yields exactly one entry, so duplicate catalog rows yield duplicate
        // entries.
        mapArrayList.add(map);
        mapList.addAll(mapArrayList);
      }
      returnMap.put("resultMap", mapList);
    } else if (("bpTenant").equals(userType)) {
      String tenantId = null;
      List<ScenarioCatalog> all = new ArrayList<ScenarioCatalog>();
      List<Scenario> scenario = new ArrayList<Scenario>();
      List<Map> allUsedList = new ArrayList<Map>();
      List<CatalogScenarios> allRel = new ArrayList<CatalogScenarios>();
      List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
      // With no tenant row all lists stay empty and resultMap holds an empty list.
      if (tenantInfoMapList.size() > 0) {
        tenantId = tenantInfoMapList.get(0).get("tenantId").toString();
        all = scenarioCatalogQueryService.findAll();
        scenario = scenarioQueryService.findByTenantId(Long.valueOf(tenantId));
        allUsedList = scenarioCatalogQueryService.getScenarioCatalogByTenantId(tenantId);
        allRel = catalogScenariosQueryService.findAll();
      }

      for (Map scenarioCatalogMap : allUsedList) {
        Map map = new HashMap();
        map.put("SCENARIO_NAME", scenarioCatalogMap.get("scenarioCatalogName"));
        map.put("SCENARIO_CODE", scenarioCatalogMap.get("scenarioCatalogCode"));
        int cnt = 0;
        for (Scenario s : scenario) {
          CatalogScenarios catalogScenarios = allRel.stream().filter(ele -> ele.getScenarioId().equals(s.getScenarioId())).findFirst().orElse(null);
          if (catalogScenarios == null) continue;

          ScenarioCatalog sc = getTopScenarioCatalog(catalogScenarios.getScenarioCatalogId(), all);
          if (sc.getScenarioCatalogId().equals(scenarioCatalogMap.get("scenarioCatalogId"))) {
            cnt = cnt + 1;
          }
        }
        map.put("SCENARIO_COUNT", cnt);
        mapList.add(map);
      }
      returnMap.put("resultMap", mapList);
    }
    return returnMap;
  }

  /**
   * Resolves the tenants visible to a user: all tenants for admin, the tenants whose ids are
   * returned for the user for tenant, and a single tenant for bpTenant. Any other type gives an
   * empty list. The bpTenant branch reads the first row without a size check, so such a user must
   * map to at least one tenant.
   */
  public List<Tenant> getAllTenantList(String userId, String userType) throws Exception{
    List<Tenant> allTenant = new ArrayList<Tenant>();
    if("admin".equals(userType)){//超级管理员获取所有租户
      allTenant = tenantQueryService.findAllTenant();
    }else if("tenant".equals(userType)){//普通租户只能获取底下用户的
      List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
      List<Long> tenantIdList = new ArrayList<Long>();
      if(tenantMapList.size() > 0){
        for (Map tenangMap : tenantMapList) {
          tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
        }
      }
      // With no ids the lookup receives an empty list.
      List<Tenant> tenants = tenantQueryService.findByTenantIdIsIn(tenantIdList);
      allTenant.addAll(tenants);
    }else if("bpTenant".equals(userType)){//bpTenant只能获取单个租户
      List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
      String tenantId = tenantInfoMapList.get(0).get("tenantId").toString();
      Tenant tenantSingle = tenantQueryService.findByTenantId(Long.valueOf(tenantId));
      allTenant.add(tenantSingle);
    }
    return allTenant;
  }

  /**
   * Sums run counts per scenario code over the logs of the given tenants since a start time: month
   * is 30 days back, week 7 days back, day midnight today, and any other value the current moment.
   * Each workflow log row adds one run, each process log row adds its run_count. Example: two
   * workflow rows and one process row with run_count 5 for code A give A -> 7.
   */
  public Map<String,Integer> getScenarioRunMap(List<Tenant> allTenant, String dateType) throws Exception{
    Map<String,Integer> scenarioRunMap = new HashMap<String,Integer>();
    // A set removes duplicate tenant codes before the code list is passed to both queries.
    Set<String> tenantCodeSet = new HashSet<String>();//租户编码
    for (Tenant tenant : allTenant) {
      tenantCodeSet.add(tenant.getCode());
    }
    List<String> tenantCodeList = new ArrayList<>(tenantCodeSet);
    Calendar calendar = Calendar.getInstance();
    if("month".equals(dateType)){//近30天
      calendar.add(Calendar.DAY_OF_MONTH, -30);
    }else if("week".equals(dateType)){//近7天
      calendar.add(Calendar.DAY_OF_MONTH, -7);
    }else if("day".equals(dateType)){//今日
      // Only hour, minute and second are cleared; the milliseconds keep their current value.
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
    }

    //查询日志
    List<Map> workflowLogList = workflowRunLogQueryService.findWorkflowRunLogAfterDate(calendar.getTime(),tenantCodeList);
    List<Map> processLogList = processRunLogQueryService.findProcessRunLogAfterDate(calendar.getTime(),tenantCodeList);
    String scenarioCode = null;
    if(CollectionUtils.isNotEmpty(workflowLogList)){//编排
      for (Map map : workflowLogList) {
        scenarioCode = (String) map.get("scenario_code");
        if(scenarioRunMap.containsKey(scenarioCode)){
          scenarioRunMap.put(scenarioCode,scenarioRunMap.get(scenarioCode) + 1);
        }else{
          scenarioRunMap.put(scenarioCode,1);
        }
      }
    }

    if(CollectionUtils.isNotEmpty(processLogList)){//剧本
      Integer runCount = 0;
      for (Map map : processLogList) {
        // run_count must be a non-null Integer, since it is unboxed for the addition.
        runCount = (Integer) map.get("run_count");
        scenarioCode = (String) map.get("scenario_code");
        if(scenarioRunMap.containsKey(scenarioCode)){
          scenarioRunMap.put(scenarioCode,scenarioRunMap.get(scenarioCode) + runCount);
        }else{
          scenarioRunMap.put(scenarioCode,runCount);
        }
      }
    }
    return scenarioRunMap;
  }

  @Override
  public Map getSceneSortNew(String dateType, String userId, String userType) throws Exception {
    Map retMap = new HashMap();

    //查询租户
    List<Tenant> allTenant = getAllTenantList(userId,userType);
    if(CollectionUtils.isEmpty(allTenant)){
      retMap.put("resultMap",new HashMap<>());
    }

    //查询日志获取场景运行次数
    Map<String,Integer> scenarioRunMap = getScenarioRunMap(allTenant,dateType);

    //遍历map，按场景编码查询目录名称，并按目录汇总运行次数
    if(MapUtil.isNotEmpty(scenarioRunMap)){
      List scenarioCodeList = new ArrayList<>();
      for (String scenarioCode : scenarioRunMap.keySet()) {
        scenarioCodeList.add(scenarioCode);
      }
      // Rows are [scenario code, catalog name] pairs; a null in either position becomes an empty
      // string.
      List<Object[]> list = scenarioQueryService.findScenarioCatalogNameByCodeIn(scenarioCodeList);
      Map<String,List<String>> scenarioCodeAndCatalogNameMap = new HashMap<String,List<String>>();
      if (null != list && list.size() > 0) {
        for(Object obj : list){
          // Rows that are not Object arrays are skipped.
          if(obj instanceof Object[]) {
            Object[] arr = (Object[]) obj;
            String scenarioCode = arr[0] == null ? "" : arr[0].toString();
            String catalogName = arr[1] == null ? "" : arr[1].toString();
            List<String> scenarioCodes = new ArrayList<>();
            // Builds catalog name -> list of codes; a code listed under two catalog names counts
            // toward both.
            if(scenarioCodeAndCatalogNameMap.containsKey(catalogName)){
              scenarioCodes = scenarioCodeAndCatalogNameMap.get(catalogName);
              scenarioCodes.add(scenarioCode);
              scenarioCodeAndCatalogNameMap.put(catalogName,scenarioCodes);
            }else {
              scenarioCodes.add(scenarioCode);
              scenarioCodeAndCatalogNameMap.put(catalogName,scenarioCodes);
            }
          }
        }
      }

      List<Map> scenarioRunList = new ArrayList<Map>();
      for (String catalogName : scenarioCodeAndCatalogNameMap.keySet()) {
        Map map = new HashMap();
        map.put("SCENARIO_NAME", catalogName);
        List<String> scenarioCodes = scenarioCodeAndCatalogNameMap.get(catalogName);
        Integer scenarioCount = 0;
        for (String scenarioCode : scenarioCodes) {
          // Adds up the run counts of the catalog's codes; items come out in HashMap iteration
          // order.
          scenarioCount += scenarioRunMap.get(scenarioCode);
        }
        map.put("SCENARIO_COUNT",scenarioCount);
        scenarioRunList.add(map);
      }
      retMap.put("resultMap",scenarioRunList);
    }
    return retMap;
  }

    /**
     * 业务场景使用top
     * 租户：下面的场景使用量
     * 管理员：所有场景的使用量
     * <p>
     * 提供日，周，月的相关数据
     */
    @Override
    public Map getBusinessSceneUsedTop(String type, String userId, String userType) throws Exception {
        Map returnMap = new HashMap();
        //取最近月的数据
        if("month".equals(type)){
            List<String> last7Months = DateUtils.getLast7Months();
            List<Map> totalList = new ArrayList();
            //管理员
            if("admin".equals(userType)){
                //取所有月日志记录
                for(String month:last7Months){
                    // One query per month; rows are scenarioId and count pairs.
                    List<Map> allUsedList = workflowRunLogQueryService.findAllWorkflowRunLogOnMonth(month);
                    //当前月的所有处理数据
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0;i < allUsedList.size();i++){
                        // Merges rows with the same scenarioId by adding counts into the first
                        // such row, which stays in the output: (A,2), (B,1), (A,3) become (A,5),
                        // (B,1). The row maps from the query are modified in place.
                        String scenarioId = String.valueOf(allUsedList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allUsedList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for(int j = 0;j < countList.size();j++){
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countList.add(allUsedList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }
            }else if("tenant".equals(userType)){
                //取租户旗下场景列表
                List<Long> tenantIdList = new ArrayList<>();           //租户ID列表
                List<String> scenarioIdList = new ArrayList<>();
                StringBuffer sb = new StringBuffer();
                String sqlStr = "";
                //取租户列表
                List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
                if(tenantMapList.size() > 0){
                    for(Map tenangMap: tenantMapList){
                        tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
                    }
                }
                // Scenario codes are collected once each, in first-seen order.
                List<Scenario> scenario = scenarioQueryService.getAllScenarioByTenantIds(tenantIdList);
                //循环迭代取出租户旗下场景ID
                for(Scenario scen: scenario ){
                    if(!scenarioIdList.contains(scen.getCode())){
                        scenarioIdList.add(scen.getCode());
                    }
                }
                //拼接（单引号转义）
                for(String scenarioId:scenarioIdList){
                    sb.append("SCENARIO_ID='");
                    // Single quotes in a code are doubled so the code stays one SQL string
                    // literal: O'K becomes 'O''K'.
                    sb.append(scenarioId == null ? null : scenarioId.replace("'", "''"));
                    sb.append("' OR ");
                }
                if(scenarioIdList.size() > 0){
                    // Cuts the final "OR ", leaving a trailing space before the closing
                    // parenthesis; with no scenarios the fragment stays empty and no month is
                    // queried.
                    sqlStr = "AND ("+ sb.substring(0,sb.length()-3) +")";
                }
                //当租户下场景不为空
                if(!StringUtils.equals(sqlStr,"")){
                    //根据月，以及场景ID取日志记录
                    for(String month:last7Months){
                        List<Map> allUsedList = workflowRunLogQueryService.findAllRunLogOnMonthAndScenarioId(sqlStr,month);
                        List<Map> countList = new ArrayList();
                        //相同的场景ID的日志记录进行累加
                        for (int i = 0;i < allUsedList.size();i++){
                            String scenarioId = String.valueOf(allUsedList.get(i).get("scenarioId"));
                            int count = Integer.parseInt(String.valueOf(allUsedList.get(i).get("count")));
                            int flag = 0;
                            for(int j = 0;j < countList.size();j++){
                                String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                                int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                                if(scenarioId.equals(scenarioId_)){
                                    int sum = count+count_;
                                    countList.get(j).put("count",sum);
                                    flag = 1;
                                }
                            }
                            if(flag == 0){
                                countList.add(allUsedList.get(i));
                            }
                        }
                        totalList.addAll(countList);
                    }
                }
            }else if("bpTenant".equals(userType)){
                //取租户编码
                List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
                // Reads the first tenant row without a size check, so the user must map to at
                // least one tenant.
                String tenantCode = tenantInfoMapList.get(0).get("code").toString();
                //根据月，以及租户编码取日志记录
                for(String month:last7Months) {
                    List<Map> allUsedList = workflowRunLogQueryService.findAllWorkflowRunLogOnMonthAndTenantCode(tenantCode, month);
                    //当前月的所有处理数据
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0; i < allUsedList.size(); i++) {
                        String scenarioId = String.valueOf(allUsedList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allUsedList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for (int j = 0; j < countList.size(); j++) {
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if (scenarioId.equals(scenarioId_)) {
                                int sum = count + count_;
                                countList.get(j).put("count", sum);
                                flag = 1;
                            }
                        }
                        if (flag == 0) {
                            countList.add(allUsedList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }
            }
            //累加相同场景ID的日志记录
            List<Map> countArrayList = new ArrayList();
            // Merges the per-period lists again so each scenario appears once with its count over
            // all periods.
            for (int i = 0;i < totalList.size();i++){
                String  scenarioId = String.valueOf(totalList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(totalList.get(i).get("count")));
                int flag = 0;
                for(int j = 0;j < countArrayList.size();j++){
                    String  scenarioId_ = String.valueOf(countArrayList.get(j).get("scenarioId"));
                    int count_ = Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
                    if(scenarioId.equals(scenarioId_)){
                        int sum = count+count_;
                        countArrayList.get(j).put("count",sum);
                        flag = 1;
                    }
                }
                if(flag == 0){
                    countArrayList.add(totalList.get(i));
                }
            }
            //按照日志记录数降序排序
            Collections.sort(countArrayList, new Comparator<Map>() {
                public int compare(Map o1, Map o2) {
                    Integer value1 = Integer.valueOf(o1.get("count").toString());
                    Integer value2 = Integer.valueOf(o2.get("count").toString());
                    return value2.compareTo(value1);
                }
            });
            //取前5场景ID
            List<String> alist = new ArrayList();
            // Keeps at most the first five ids; fewer scenarios give a shorter list.
            for (int i = 0; i < countArrayList.size(); i++) {
                if (i < 5) {
                    alist.add(countArrayList.get(i).get("scenarioId").toString());
                }
            }
            //取相关场景计数
            List<Map> tenantUsedScenList = new ArrayList<>();
            Map mapFin = new HashMap();
            for(String scenarioIdStr: alist){
                List scenarioIdStrList= new ArrayList();
                for(String strMonth :last7Months){
                    List<Map> countInfoList = new ArrayList();
                    // One query per scenario and month; after merging, the first entry's count is
                    // the month's value and a month without rows gives 0, so each series has one
                    // value per month in getLast7Months order.
                    List<Map> allInfoList = workflowRunLogQueryService.findAllWorkflowRunLogOnMonthAndScenarioId(scenarioIdStr,strMonth);
                    for (int i = 0;i < allInfoList.size();i++){
                        String scenarioId = String.valueOf(allInfoList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allInfoList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for(int j = 0;j < countInfoList.size();j++){
                            String scenarioId_ = String.valueOf(countInfoList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countInfoList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countInfoList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countInfoList.add(allInfoList.get(i));
                        }
                    }
                    if(countInfoList.size() > 0){
                        scenarioIdStrList.add(countInfoList.get(0).get("count"));
                    }else{
                        scenarioIdStrList.add(0);
                    }
                }
                Map map = new HashMap();
                // A code without a scenario row still produces an item, with null code and name.
                Scenario scenario = scenarioQueryService.findScenarioByCode(scenarioIdStr);
                map.put("scenCode",scenario == null ? null : scenario.getCode());
                map.put("tenantUsedScenData",scenarioIdStrList);
                map.put("scenName",scenario == null ? null : scenario.getName());
                tenantUsedScenList.add(map);
            }
            mapFin.put("lists",tenantUsedScenList);
            // Labels come from a separate DateUtils call, DateUtils.getLastMonths(7), placed
            // beside series built from getLast7Months.
            mapFin.put("dates",DateUtils.getLastMonths(7));
            returnMap.put("resultMap",mapFin);
        }else if("week".equals(type)){
            //取最近7周的数据
            List<String> weekBetween = DateUtils.getWeekBetween(7);
            List<Map> totalList = new ArrayList();
            //管理员
            if("admin".equals(userType)){
                for(String strWeek:weekBetween){
                    // Each week string holds comma-separated dates; its first and last pieces are
                    // the start and end as yyyy-MM-dd.
                    String[] spl = strWeek.split(",");
                    String startWeekDate = spl[0];
                    String endWeekDate = spl[spl.length - 1];
                    String[] startWeek = startWeekDate.split("-");
                    // yyyyMM suffixes for the monthly log tables: a week inside one month reads
                    // one table, a week running into the next month reads both and joins the rows
                    // before merging.
                    String sWeek = startWeek[0] + startWeek[1];
                    String[] endWeek = endWeekDate.split("-");
                    String eDate = endWeek[0] + endWeek[1];
                    List<Map> workflowRunLogList = new ArrayList<>();
                    List<Map> workflowRunLogListInfo = new ArrayList<>();
                    if(sWeek.equals(eDate)){
                        workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeek(startWeekDate, endWeekDate, sWeek);
                    }else{
                        workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeek(startWeekDate, endWeekDate, sWeek);
                        workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeek(startWeekDate, endWeekDate, eDate);
                    }
                    List<Map> allList = new ArrayList<>();
                    allList.addAll(workflowRunLogList);
                    allList.addAll(workflowRunLogListInfo);
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0;i < allList.size();i++){
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        for(int j = 0;j < countList.size();j++){
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countList.add(allList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }
            }else if("tenant".equals(userType)){
                //取租户旗下场景列表
                List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
                List<Long> tenantIdList = new ArrayList<>();
                if(tenantMapList.size() > 0){
                    for(Map tenangMap: tenantMapList){
                        tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
                    }
                }
                List<Scenario> scenario = scenarioQueryService.getAllScenarioByTenantIds(tenantIdList);
                //循环迭代取出租户旗下场景ID
                List<String> scenarioIdList = new ArrayList<>();
                for(Scenario scen: scenario ){
                    if(!scenarioIdList.contains(scen.getCode())){
                        scenarioIdList.add(scen.getCode());
                    }
                }
                //拼接（单引号转义）
                StringBuffer sb = new StringBuffer();
                String sqlStr = "";
                for(String scenarioId:scenarioIdList){
                    sb.append("SCENARIO_ID='");
                    // Quotes are doubled as in the month branch, keeping each code inside its SQL
                    // literal.
                    sb.append(scenarioId == null ? null : scenarioId.replace("'", "''"));
                    sb.append("' OR ");
                }
                if(scenarioIdList.size() > 0){
                    sqlStr = "AND ("+ sb.substring(0,sb.length()-3) +")";
                }
                //当租户下场景不为空
                if(!StringUtils.equals(sqlStr,"")){
                    //根据周，以及场景ID取日志记录
                    for(String strWeek:weekBetween){
                        String[] spl = strWeek.split(",");
                        String startWeekDate = spl[0];
                        String endWeekDate = spl[spl.length - 1];
                        String[] startWeek = startWeekDate.split("-");
                        String sWeek = startWeek[0] + startWeek[1];
                        String[] endWeek = endWeekDate.split("-");
                        String eDate = endWeek[0] + endWeek[1];
                        List<Map> workflowRunLogList = new ArrayList<>();
                        List<Map> workflowRunLogListInfo = new ArrayList<>();
                        if(sWeek.equals(eDate)){
                            workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCodes(startWeekDate, endWeekDate, sqlStr,sWeek);
                        }else{
                            workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCodes(startWeekDate, endWeekDate, sqlStr,sWeek);
                            workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCodes(startWeekDate, endWeekDate, sqlStr,eDate);
                        }
                        List<Map> allList = new ArrayList<>();
                        allList.addAll(workflowRunLogList);
                        allList.addAll(workflowRunLogListInfo);
                        List<Map> countList = new ArrayList();
                        //相同的场景ID的日志记录进行累加
                        for (int i = 0;i < allList.size();i++){
                            String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                            int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                            int flag = 0;
                            for(int j = 0;j < countList.size();j++){
                                String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                                int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                                if(scenarioId.equals(scenarioId_)){
                                    int sum = count+count_;
                                    countList.get(j).put("count",sum);
                                    flag = 1;
                                }
                            }
                            if(flag == 0){
                                countList.add(allList.get(i));
                            }
                        }
                        totalList.addAll(countList);
                    }
                }
            }else if("bpTenant".equals(userType)){
                //取租户编码
                List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
                // First tenant row only, read without a size check.
                String tenantCode = tenantInfoMapList.get(0).get("code").toString();
                //根据周，以及租户编码取日志记录
                for (String strWeek : weekBetween) {
                    String[] spl = strWeek.split(",");
                    String startWeekDate = spl[0];
                    String endWeekDate = spl[spl.length - 1];
                    String[] startWeek = startWeekDate.split("-");
                    String sWeek = startWeek[0] + startWeek[1];
                    String[] endWeek = endWeekDate.split("-");
                    String eDate = endWeek[0] + endWeek[1];
                    List<Map> workflowRunLogList = new ArrayList<>();
                    List<Map> workflowRunLogListInfo = new ArrayList<>();
                    if(sWeek.equals(eDate)){
                        workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate, endWeekDate, tenantCode,sWeek);
                    }else {
                        workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate, endWeekDate, tenantCode,sWeek);
                        workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate, endWeekDate, tenantCode,eDate);
                    }
                    List<Map> allList = new ArrayList<>();
                    allList.addAll(workflowRunLogList);
                    allList.addAll(workflowRunLogListInfo);
                    //当前周的所有处理数据
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0; i < allList.size(); i++) {
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for (int j = 0; j < countList.size(); j++) {
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if (scenarioId.equals(scenarioId_)) {
                                int sum = count + count_;
                                countList.get(j).put("count", sum);
                                flag = 1;
                            }
                        }
                        if (flag == 0) {
                            countList.add(allList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }

            }
            //累加相同场景ID的日志记录
            List<Map> countArrayList = new ArrayList();
            for (int i = 0;i < totalList.size();i++){
                String  scenarioId = String.valueOf(totalList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(totalList.get(i).get("count")));
                int flag = 0;
                for(int j = 0;j < countArrayList.size();j++){
                    String  scenarioId_ = String.valueOf(countArrayList.get(j).get("scenarioId"));
                    int count_ = Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
                    if(scenarioId.equals(scenarioId_)){
                        int sum = count+count_;
                        countArrayList.get(j).put("count",sum);
                        flag = 1;
                    }
                }
                if(flag == 0){
                    countArrayList.add(totalList.get(i));
                }
            }
            //按照日志记录数降序排序
            Collections.sort(countArrayList, new Comparator<Map>() {
                public int compare(Map o1, Map o2) {
                    Integer value1 = Integer.valueOf(o1.get("count").toString());
                    Integer value2 = Integer.valueOf(o2.get("count").toString());
                    return value2.compareTo(value1);
                }
            });
            //取前5场景ID
            List<String> alist = new ArrayList();
            for (int i = 0; i < countArrayList.size(); i++) {
                if (i < 5) {
                    alist.add(countArrayList.get(i).get("scenarioId").toString());
                }
            }
            List<Map> tenantUsedScenList = new ArrayList<>();
            Map mapFin = new HashMap();
            for(String scenarioIdStr:alist) {
                List scenarioIdStrlist= new ArrayList();
                for(String strWeek:weekBetween){
                    String[] spl = strWeek.split(",");
                    String startWeekDate = spl[0];
                    String endWeekDate = spl[spl.length - 1];
                    String[] startWeek = startWeekDate.split("-");
                    String sWeek = startWeek[0] + startWeek[1];
                    String[] endWeek = endWeekDate.split("-");
                    String eDate = endWeek[0] + endWeek[1];
                    List<Map> workflowRunLogList = new ArrayList<>();
                    List<Map> workflowRunLogListInfo = new ArrayList<>();
                    if(sWeek.equals(eDate)){
                        workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndScenarioId(startWeekDate, endWeekDate,scenarioIdStr,sWeek);
                    }else{
                        workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndScenarioId(startWeekDate, endWeekDate,scenarioIdStr,sWeek);
                        workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndScenarioId(startWeekDate, endWeekDate,scenarioIdStr,eDate);
                    }
                    List<Map> countInfoList = new ArrayList();
                    List<Map> allList = new ArrayList<>();
                    allList.addAll(workflowRunLogList);
                    allList.addAll(workflowRunLogListInfo);
                    for (int i = 0;i < allList.size();i++){
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for(int j = 0;j < countInfoList.size();j++){
                            String scenarioId_ = String.valueOf(countInfoList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countInfoList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countInfoList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countInfoList.add(allList.get(i));
                        }
                    }
                    if(countInfoList.size() > 0){
                        scenarioIdStrlist.add(countInfoList.get(0).get("count"));
                    }else{
                        scenarioIdStrlist.add(0);
                    }
                }
                Map map = new HashMap();
                Scenario scenario = scenarioQueryService.findScenarioByCode(scenarioIdStr);
                map.put("scenCode",scenario == null ? null : scenario.getCode());
                map.put("tenantUsedScenData",scenarioIdStrlist);
                map.put("scenName",scenario == null ? null : scenario.getName());
                tenantUsedScenList.add(map);
            }
            mapFin.put("lists",tenantUsedScenList);
            // Week labels without the year come from DateUtils.getWeekBetweenNoYear(7).
            mapFin.put("dates",DateUtils.getWeekBetweenNoYear(7));
            returnMap.put("resultMap",mapFin);

        }
        //取7天的数据
        else if("day".equals(type)){
            // Seven day strings as yyyy-MM-dd from DateUtils.getBeforeYearMonthDay(6).
            List<String> dayBetween = DateUtils.getBeforeYearMonthDay(6);
            List<Map> totalList = new ArrayList();
            //管理员
            if("admin".equals(userType)){
                for(String strDay:dayBetween){
                    String[] startDay = strDay.split("-");
                    // Year and month joined give the yyyyMM table suffix for that day.
                    String sDay = startDay[0] + startDay[1] ;
                    List<Map> allList = workflowRunLogQueryService.findAllWorkflowRunLogOnDay(strDay,sDay);
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0;i < allList.size();i++){
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        for(int j = 0;j < countList.size();j++){
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countList.add(allList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }
            }else if("tenant".equals(userType)){
                List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
                List<Long> tenantIdList = new ArrayList<>();
                if(tenantMapList.size() > 0){
                    for(Map tenangMap: tenantMapList){
                        tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
                    }
                }
                List<Scenario> scenario = scenarioQueryService.getAllScenarioByTenantIds(tenantIdList);
                //循环迭代取出租户旗下场景ID
                List<String> scenarioIdList = new ArrayList<>();
                for(Scenario scen: scenario ){
                    if(!scenarioIdList.contains(scen.getCode())){
                        scenarioIdList.add(scen.getCode());
                    }
                }
                //拼接（单引号转义）
                StringBuffer sb = new StringBuffer();
                String sqlStr = "";
                for(String scenarioId:scenarioIdList){
                    sb.append("SCENARIO_ID='");
                    sb.append(scenarioId == null ? null : scenarioId.replace("'", "''"));
                    sb.append("' OR ");
                }
                if(scenarioIdList.size() > 0){
                    sqlStr = "AND ("+ sb.substring(0,sb.length()-3) +")";
                }
                //根据日，以及场景ID取日志记录
                if(!StringUtils.equals(sqlStr,"")){
                for(String strDay:dayBetween){
                    String[] startDay = strDay.split("-");
                    String sDay = startDay[0] + startDay[1] ;
                    List<Map> allList = workflowRunLogQueryService.findAllWorkflowRunLogOnDayAndTenantCodes(sqlStr,strDay,sDay);
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0;i < allList.size();i++){
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        for(int j = 0;j < countList.size();j++){
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countList.add(allList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }
                }
            }else if("bpTenant".equals(userType)){
                //取租户编码
                List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
                String tenantCode = tenantInfoMapList.get(0).get("code").toString();
                //根据日，以及租户编码取日志记录
                for(String strDay:dayBetween) {
                    String[] startDay = strDay.split("-");
                    String sDay = startDay[0] + startDay[1];
                    List<Map> allList = workflowRunLogQueryService.findAllWorkflowRunLogOnDayAndTenantCode(tenantCode, strDay, sDay);
                    //当天的所有处理数据
                    List<Map> countList = new ArrayList();
                    //相同的场景ID的日志记录进行累加
                    for (int i = 0; i < allList.size(); i++) {
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for (int j = 0; j < countList.size(); j++) {
                            String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                            if (scenarioId.equals(scenarioId_)) {
                                int sum = count + count_;
                                countList.get(j).put("count", sum);
                                flag = 1;
                            }
                        }
                        if (flag == 0) {
                            countList.add(allList.get(i));
                        }
                    }
                    totalList.addAll(countList);
                }
            }
            //累加相同场景ID的日志记录
            List<Map> countArrayList = new ArrayList();
            for (int i = 0;i < totalList.size();i++){
                String  scenarioId = String.valueOf(totalList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(totalList.get(i).get("count")));
                int flag = 0;
                for(int j = 0;j < countArrayList.size();j++){
                    String  scenarioId_ = String.valueOf(countArrayList.get(j).get("scenarioId"));
                    int count_ = Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
                    if(scenarioId.equals(scenarioId_)){
                        int sum = count+count_;
                        countArrayList.get(j).put("count",sum);
                        flag = 1;
                    }
                }
                if(flag == 0){
                    countArrayList.add(totalList.get(i));
                }
            }
            //按照日志记录数降序排序
            Collections.sort(countArrayList, new Comparator<Map>() {
                public int compare(Map o1, Map o2) {
                    Integer value1 = Integer.valueOf(o1.get("count").toString());
                    Integer value2 = Integer.valueOf(o2.get("count").toString());
                    return value2.compareTo(value1);
                }
            });
            //取前5场景ID
            List<String> alist = new ArrayList();
            for (int i = 0; i < countArrayList.size(); i++) {
                if (i < 5) {
                    alist.add(countArrayList.get(i).get("scenarioId").toString());
                }
            }
            List<Map> enantUsedScenReturnList = new ArrayList<>();
            Map mapFin = new HashMap();
            for(String scenarioIdStr:alist) {
                List scenarioIdStrList= new ArrayList();
                for(String strDay:dayBetween){
                    List<Map> countInfoList = new ArrayList();
                    String[] startDay = strDay.split("-");
                    String sDay = startDay[0] + startDay[1] ;
                    // Per scenario and day, the first merged entry's count, or 0 when the day has
                    // no rows.
                    List<Map> allList = workflowRunLogQueryService.findAllWorkflowRunLogOnDayAndScenarioId(strDay, scenarioIdStr,sDay);
                    for (int i = 0;i < allList.size();i++){
                        String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                        int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                        int flag = 0;
                        //累加日志记录
                        for(int j = 0;j < countInfoList.size();j++){
                            String scenarioId_ = String.valueOf(countInfoList.get(j).get("scenarioId"));
                            int count_ = Integer.parseInt(String.valueOf(countInfoList.get(j).get("count")));
                            if(scenarioId.equals(scenarioId_)){
                                int sum = count+count_;
                                countInfoList.get(j).put("count",sum);
                                flag = 1;
                            }
                        }
                        if(flag == 0){
                            countInfoList.add(allList.get(i));
                        }
                    }
                    if(countInfoList.size() > 0){
                        scenarioIdStrList.add(countInfoList.get(0).get("count"));
                    }else{
                        scenarioIdStrList.add(0);
                    }
                }
                Map map = new HashMap();
                Scenario scenario = scenarioQueryService.findScenarioByCode(scenarioIdStr);
                map.put("scenCode",scenario == null ? null : scenario.getCode());
                map.put("tenantUsedScenData",scenarioIdStrList);
                map.put("scenName",scenario == null ? null : scenario.getName());
                enantUsedScenReturnList.add(map);
            }
            mapFin.put("lists",enantUsedScenReturnList);
            // Day labels come from DateUtils.getBeforeMonthDay(6).
            mapFin.put("dates",DateUtils.getBeforeMonthDay(6));
            returnMap.put("resultMap",mapFin);
        }
        return  returnMap;
    }

    @Override
    public List<Map> getBusinessSceneUsedTopNew(String dateType,String userId,String userType) throws Exception{
        Map returnMap = new HashMap();
        List<Tenant> allTenant = getAllTenantList(userId,userType);
        if (CollectionUtils.isEmpty(allTenant)) {
            return null;
        }

        Map<String,Integer> scenarioRunMap = getScenarioRunMap(allTenant, dateType);
        List<Map> scenarioRunRetList = new ArrayList<Map>();
        if (MapUtil.isNotEmpty(scenarioRunMap)) {
            List scenarioCodeList = new ArrayList();
            List<Map> scenarioRunList = new ArrayList<Map>();
            for (String scenarioCode : scenarioRunMap.keySet()) {
                Map map = new HashMap();
                map.put("scenarioCode", scenarioCode);
                map.put("runCount", scenarioRunMap.get(scenarioCode));

                scenarioRunList.add(map);
                scenarioCodeList.add(scenarioCode);
            }

            // Returns 1 when the first count is smaller, so higher counts sort first.
            Collections.sort(scenarioRunList, new Comparator<Map>() {
                @Override
                public int compare(Map p1, Map p2) {
                    Integer runCount1 = (Integer) p1.get("runCount");
                    Integer runCount2 = (Integer) p2.get("runCount");
                    if (runCount1 < runCount2) {
                        return 1;
                    }
                    if (runCount1.intValue() == runCount2.intValue()) {
                        return 0;
                    }
                    return -1;
                }
            });

            if (scenarioRunList.size() > 5) {
                // subList gives a view of the first five of the sorted list; the view is only read
                // afterwards.
                scenarioRunList = scenarioRunList.subList(0, 5);
            }

            List<Scenario> scenarioList = scenarioQueryService.findScenarioByCodeIn(scenarioCodeList);
            Map<String,String> scenarioCodeAndNameMap = new HashMap();
            for (Scenario scenario : scenarioList) {
                scenarioCodeAndNameMap.put(scenario.getCode(), scenario.getName());
            }

            for(Map map1 : scenarioRunList){
                Map map = new HashMap();
                String scenarioCode = (String)map1.get("scenarioCode");
                if (scenarioCodeAndNameMap.containsKey(scenarioCode)) {
                    map.put("SCENARIO_CODE", scenarioCode);
                    map.put("SCENARIO_NAME", scenarioCodeAndNameMap.get(scenarioCode));
                    map.put("RUN_COUNT", (Integer)map1.get("runCount"));

                    scenarioRunRetList.add(map);
                }
            }
        }
        return scenarioRunRetList;
    }

    @SuppressWarnings("rawtypes")
	@Override
    public Map getTenantUsedNum(String type ,String userId,String userType) throws Exception {
    	List<Map> returnList = new ArrayList<Map>();
    	Map returnMap = new HashMap<>();
    	
        List<Map> tenantList = new ArrayList<Map>();
        Map tenantMap = new HashMap<>();
        List<Tenant> newAllTenant = new ArrayList<Tenant>();
        List<ScenarioCatalog> scenarioCatalogParentList = scenarioCatalogQueryService.findByParentScenarioCatalogIsNull();
        List<String> scenarioCatalogNameList = new ArrayList<String>();
        List<Long> scenarioCatalogIdList = new ArrayList<Long>();
        for(ScenarioCatalog scenarioCatalog : scenarioCatalogParentList){
            scenarioCatalogNameList.add(scenarioCatalog.getName());
            scenarioCatalogIdList.add(scenarioCatalog.getScenarioCatalogId());
        }

        List<Tenant> allTenant = new ArrayList<Tenant>();
        if ("admin".equals(userType)) {
            allTenant = tenantQueryService.findAllTenant();
        }else if ("tenant".equals(userType)) {
            List<Map> tenantMapList = tenantService.findTenantBySecTenantId(userId);
            List<Long> tenantIdList = new ArrayList<Long>();
            if(tenantMapList.size()  > 0){
                for(Map tenangMap: tenantMapList){
                    tenantIdList.add(Long.valueOf(String.valueOf(tenangMap.get("tenantId"))));
                }
            }
            List<Tenant> tenants = tenantQueryService.findByTenantIdIsIn(tenantIdList);
            allTenant.addAll(tenants);
        }else if ("bpTenant".equals(userType)) {
        	 List<Map> tenantInfoMapList = tenantService.findTenantInfoBySecTenantId(userId);
     		 String tenantId = tenantInfoMapList.get(0).get("tenantId").toString();
     		 Tenant tenantSingle = tenantQueryService.findByTenantId(Long.valueOf(tenantId));
     		 allTenant.add(tenantSingle);
        }
        //only the first five tenants are counted
        if(allTenant.size() > 5){
            newAllTenant = allTenant.subList(0,5);
        }else{
            newAllTenant = allTenant;
        }

        if("month".equals(type)){
	        for(Tenant tenant : newAllTenant){
	        	// The month string from DateUtils.getCurrentMonth selects both the month and its
	        	// table.
	        	String currentMonth = DateUtils.getCurrentMonth();
				//get scenario id and count on month and tenant code
	        	List<Map> allList = workflowRunLogQueryService.findAllWorkflowRunLogOnMonthAndTenantCode(tenant.getCode(),currentMonth);
				//get scenario id and count,unique
				List<Map> countList = new ArrayList<Map>();
				for(int i = 0; i < allList.size(); i++ ){
					// Merges rows with the same scenarioId by adding their counts into the first
					// such row.
					String tenantIdStr = String.valueOf(allList.get(i).get("scenarioId"));
					int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
					int flag = 0;
					for(int j = 0; j < countList.size(); j++){
						String tenantId_ = String.valueOf(countList.get(j).get("scenarioId"));
						int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
						if(tenantIdStr.equals(tenantId_)){
							int sum = count + count_;
							countList.get(j).put("count",sum);
							flag = 1;
						}
					}
					if(flag == 0){
						countList.add(allList.get(i));
					}
				}
				//get scenario used in one scenario catalog
				List tenantUsedScenData = new ArrayList<>();
	            for(Long scenarioCatalogId : scenarioCatalogIdList){
					int sum = 0;
					List tenantUsedList = new ArrayList<>();
					// The catalog query runs only when the tenant has rows, once per tenant and
					// catalog; a tenant without rows gets zeros without any catalog query.
					if(countList.size()>0) {
						List<Map> scenarioCatalogIdMapList = scenarioCatalogQueryService.findScenarioCatalogIdAndParentCatalogIdByScenarioCatalogId(scenarioCatalogId);
						for (Map map : scenarioCatalogIdMapList) {
							tenantUsedList.add(map.get("scenarioId").toString());
						}
					}
					for(Map map: countList){
						//if tenant used list contains current map,add
					 	if(tenantUsedList.contains(map.get("scenarioId").toString())){
						  int countNum = 0;
						  countNum = Integer.parseInt(String.valueOf(map.get("count")));
						  sum += countNum;
					  }
				  }
				  tenantUsedScenData.add(sum);
			  }
			  Map tenantUsedScenMap = new HashMap<>();
			  tenantUsedScenMap.put("total",tenantUsedScenData);
			  tenantUsedScenMap.put("tenantName",tenant == null ? null : tenant.getName());
			tenantUsedScenMap.put("tenantCode",tenant == null ? null : tenant.getCode());
			tenantList.add(tenantUsedScenMap);
	        }
	        tenantMap.put("tenants",tenantList);
	        tenantMap.put("sceCatalog",scenarioCatalogNameList);
	
	
	        returnList.add(tenantMap);
	        returnMap.put("resultMap", tenantMap);
        } else if ("week".equals(type)) {
        	for(Tenant tenant : newAllTenant){
        		//get scenario id and count on week and tenant code
        		String[] spl = ((String) DateUtils.getWeekBetween(1).get(0)).split(",");
	        	String startWeekDate = spl[0];
	        	String endWeekDate = spl[spl.length - 1];
	        	//判断开始、结束时间是否是同一个月份，若开始和结束时间是同一个月份只需要检索一次数据,不是同一个月份则两个月都需要检索
	        	//produce aprtition date,like 201904,using spilt
	        	String[] startWeek = startWeekDate.split("-");
	        	String sWeek = startWeek[0]+ startWeek[1];
	        	String[] endWeek = endWeekDate.split("-");
	        	String eDate = endWeek[0] + endWeek[1];
	        	//as conditional judgement
	        	List<Map> workflowRunLogList = new ArrayList<Map>();
	        	List<Map> workflowRunLogListInfo = new ArrayList<Map>();
	        	// A week inside one month reads one table; one crossing a month boundary reads
	        	// both months' tables.
	        	if(sWeek.equals(eDate)){
	        		workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate,endWeekDate,tenant.getCode(),sWeek);
	        	}else {
	        		workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate,endWeekDate,tenant.getCode(),sWeek);
	        		workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate,endWeekDate,tenant.getCode(),eDate);
	        	}
	        	List<Map> allList = new ArrayList<>();
	        	allList.addAll(workflowRunLogList);
	        	allList.addAll(workflowRunLogListInfo);
	        	//get scenario id and count,unique
				List<Map> countList = new ArrayList<Map>();
				for(int i = 0; i < allList.size(); i++ ){
					String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
					int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
					int flag = 0;
					for(int j = 0; j < countList.size(); j++){
						String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
						int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
						if(scenarioId.equals(scenarioId_)){
							int sum = count + count_;
							countList.get(j).put("count",sum);
							flag = 1;
						}
					}
					if(flag == 0){
						countList.add(allList.get(i));
					}
				}
				//get scenario used in one scenario catalog
				List tenantUsedScenData = new ArrayList<>();
               	for(Long scenarioCatalogId : scenarioCatalogIdList){
	                int sum = 0;
	                List tenantUsedList = new ArrayList<>();
	                if(countList.size()>0) {
	                    List<Map> scenarioCatalogIdMapList = scenarioCatalogQueryService.findScenarioCatalogIdAndParentCatalogIdByScenarioCatalogId(scenarioCatalogId);
	                    for (Map map : scenarioCatalogIdMapList) {
	                        tenantUsedList.add(map.get("scenarioId").toString());
	                    }
	                }
	                for(Map map: countList){
	                    //if tenant used list contains current map,add
	                    if(tenantUsedList.contains(map.get("scenarioId").toString())){
	                        int countNum = 0;
	                        countNum = Integer.parseInt(String.valueOf(map.get("count")));
	                        sum += countNum;
	                    }
	                }
	                tenantUsedScenData.add(sum);
	            }
	            Map tenantUsedScenMap = new HashMap<>();
	            tenantUsedScenMap.put("total",tenantUsedScenData);
	            tenantUsedScenMap.put("tenantName",tenant == null ? null : tenant.getName());
	            tenantUsedScenMap.put("tenantCode",tenant == null ? null : tenant.getCode());
	            tenantList.add(tenantUsedScenMap);
        	}
        	 tenantMap.put("tenants",tenantList);
             tenantMap.put("sceCatalog",scenarioCatalogNameList);
             returnList.add(tenantMap);
             returnMap.put("resultMap", tenantMap);
        } else if ("day".equals(type)) {
	        for(Tenant tenant : newAllTenant){
	        	// Today's date gives both the day string and the yyyyMM table suffix.
	        	Date date = new Date();
	        	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        	String strDay = dateFormat.format(date);
	        	//produce aprtition date,like 201904,using spilt
	        	String[] startDay = strDay.split("-");
	        	String sDay = startDay[0]+ startDay[1];
	        	String tenantCode = tenant.getCode();
	        	List<Map> allList = workflowRunLogQueryService.findAllTenantWorkflowRunLogOnDay(strDay,tenantCode,sDay);
	        	//get scenario id and count,unique
				List<Map> countList = new ArrayList<Map>();
				for(int i = 0; i < allList.size(); i++ ){
					String scenarioIdStr = String.valueOf(allList.get(i).get("scenarioId"));
					int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
					int flag = 0;
					for(int j = 0; j < countList.size(); j++){
						String scenarioIdStr_ = String.valueOf(countList.get(j).get("scenarioId"));
						int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
						if(scenarioIdStr.equals(scenarioIdStr_)){
							int sum = count + count_;
							countList.get(j).put("count",sum);
							flag = 1;
						}
					}
					if(flag == 0){
						countList.add(allList.get(i));
					}
				}
				//get scenario used in one scenario catalog
				List tenantUsedScenData = new ArrayList<>();
               for(Long scenarioCatalogId : scenarioCatalogIdList){
					int sum = 0;
					List tenantUsedList = new ArrayList<>();
					if(countList.size()>0) {
						List<Map> scenarioCatalogIdMapList = scenarioCatalogQueryService.findScenarioCatalogIdAndParentCatalogIdByScenarioCatalogId(scenarioCatalogId);
						for (Map map : scenarioCatalogIdMapList) {
							tenantUsedList.add(map.get("scenarioId").toString());
						}
					}
					for(Map map: countList){
						//if tenant used list contains current map,add
					 	if(tenantUsedList.contains(map.get("scenarioId").toString())){
						  int countNum = 0;
						  countNum = Integer.parseInt(String.valueOf(map.get("count")));
						  sum += countNum;
					  }
				  }
				  tenantUsedScenData.add(sum);
			  }
			  Map tenantUsedScenMap = new HashMap<>();
			  tenantUsedScenMap.put("total",tenantUsedScenData);
			  tenantUsedScenMap.put("tenantName",tenant == null ? null : tenant.getName());
			tenantUsedScenMap.put("tenantCode",tenant == null ? null : tenant.getCode());
			tenantList.add(tenantUsedScenMap);
	        }
	        tenantMap.put("tenants",tenantList);
	        tenantMap.put("sceCatalog",scenarioCatalogNameList);
	
	
	        returnList.add(tenantMap);
	        returnMap.put("resultMap", tenantMap);
        }

        return returnMap;
    }

    /**
     * Holds one scenario row from findAllCataScenarioTenantInfoList with its catalog, that
     * catalog's parent, and the root catalog that recScenarioList resolves later. Instances are
     * keyed by scenario code.
     */
    private class ScenarioTenantObj {
        private Long scenarioId;

        private String scenarioCode;

        private String scenarioName;

        private Integer scenarioStatus;

        private Long scenarioCataId;

        /**
         * Parent catalog id; null marks a root catalog.
         */
        private Long scenarioPCataId;

        private String scenarioCataName;

        /**
         * Root catalog id, filled in after all rows are read; null when the parent chain cannot be
         * followed to a root within the rows.
         */
        private Long rootScenarioCataId;

        /**
         * Root catalog name, known only when some row places a scenario directly in that root.
         */
        private String rootScenarioCataName;

        public Long getScenarioId() {
            return scenarioId;
        }

        public void setScenarioId(Long scenarioId) {
            this.scenarioId = scenarioId;
        }

        public String getScenarioCode() {
            return scenarioCode;
        }

        public void setScenarioCode(String scenarioCode) {
            this.scenarioCode = scenarioCode;
        }

        public String getScenarioName() {
            return scenarioName;
        }

        public void setScenarioName(String scenarioName) {
            this.scenarioName = scenarioName;
        }

        public Integer getScenarioStatus() {
            return scenarioStatus;
        }

        public void setScenarioStatus(Integer scenarioStatus) {
            this.scenarioStatus = scenarioStatus;
        }

        public Long getScenarioCataId() {
            return scenarioCataId;
        }

        public void setScenarioCataId(Long scenarioCataId) {
            this.scenarioCataId = scenarioCataId;
        }

        public Long getScenarioPCataId() {
            return scenarioPCataId;
        }

        public void setScenarioPCataId(Long scenarioPCataId) {
            this.scenarioPCataId = scenarioPCataId;
        }

        public String getScenarioCataName() {
            return scenarioCataName;
        }

        public void setScenarioCataName(String scenarioCataName) {
            this.scenarioCataName = scenarioCataName;
        }

        public Long getRootScenarioCataId() {
            return rootScenarioCataId;
        }

        public void setRootScenarioCataId(Long rootScenarioCataId) {
            this.rootScenarioCataId = rootScenarioCataId;
        }

        public String getRootScenarioCataName() {
            return rootScenarioCataName;
        }

        public void setRootScenarioCataName(String rootScenarioCataName) {
            this.rootScenarioCataName = rootScenarioCataName;
        }
    }

    //builds scenario objects keyed by scenario code, each resolved to its root catalog
    private Map<String,ScenarioTenantObj> recScenarioList(List<Map> dataList){
        // Three lookups built from the rows: root catalog id -> name, catalog id -> parent id, and
        // scenario code -> catalog id; a later row for the same key overwrites an earlier one.
        Map<Long,String> rootScenarioMap = new HashMap<>();
        Map<Long,Long> scenarioCataIdMap = new HashMap<>();
        Map<String,Long> scenarioCodeCataIdMap = new HashMap<>();
        Map<String,ScenarioTenantObj> scenarioObjMap = new HashMap<>();

        Long scenarioId = null;
        String scenarioCode = null;
        String scenarioName = null;
        Integer scenarioStatus = null;
        Long scenarioCataId = null;
        Long scenarioPCataId = null;
        String scenarioCataName = null;
        ScenarioTenantObj scenarioTenantObj = null;

        for(Map data : dataList){
             // Values are cast directly: SCENARIO_ID, SCENARIO_CATAID and SCENARIO_P_CATAID must
             // be Long, SCENARIO_STATUS Integer, and the code and names String.
             scenarioId = (Long)data.get("SCENARIO_ID");
             scenarioCode = (String)data.get("SCENARIO_CODE");
             scenarioName = (String)data.get("SCENARIO_NAME");
             scenarioStatus = (Integer)data.get("SCENARIO_STATUS");
             scenarioCataId = (Long)data.get("SCENARIO_CATAID");
             scenarioPCataId = (Long)data.get("SCENARIO_P_CATAID");
             scenarioCataName = (String)data.get("SCENARIO_CATA_NAME");
            // Root names come only from rows whose own catalog has no parent, so a scenario under
            // a child catalog whose root holds no scenario directly gets a root id but no root
            // name.
            if(null == scenarioPCataId){
                rootScenarioMap.put(scenarioCataId,scenarioCataName);
            }
            scenarioCataIdMap.put(scenarioCataId,scenarioPCataId);
            scenarioCodeCataIdMap.put(scenarioCode,scenarioCataId);

            scenarioTenantObj = new ScenarioTenantObj();
            scenarioTenantObj.setScenarioId(scenarioId);
            scenarioTenantObj.setScenarioCode(scenarioCode);
            scenarioTenantObj.setScenarioName(scenarioName);
            scenarioTenantObj.setScenarioStatus(scenarioStatus);
            scenarioTenantObj.setScenarioCataId(scenarioCataId);
            scenarioTenantObj.setScenarioPCataId(scenarioPCataId);
            scenarioTenantObj.setScenarioCataName(scenarioCataName);
            scenarioObjMap.put(scenarioCode,scenarioTenantObj);
        }

        Set<Long> scenarioCataIdSet = scenarioCataIdMap.keySet();
        Map<Long,Long> scenarioRecCataIdMap = new HashMap<>();
        Long _midTempId = null;
        Long _tempId = null;
        // Walks each catalog up its parent links: with 3 -> 2 -> 1 and 1 having no parent, catalog
        // 3 maps to root 1 and a root maps to itself. If a parent id has no row of its own, the
        // walk stops without recording a root. The chain is assumed to contain no cycle.
        for(Long cataId: scenarioCataIdSet){
            _midTempId = cataId;

            //skip catalog ids whose root has already been resolved
            if(scenarioRecCataIdMap.containsKey(_midTempId)){
                continue;
            }

            //walk up the parent chain until a catalog without parent is reached
            while(null == _midTempId || scenarioCataIdMap.containsKey(_midTempId)){
                _tempId = scenarioCataIdMap.get(_midTempId);
                if(null == _tempId){
                    scenarioRecCataIdMap.put(cataId,_midTempId);
                    break;
                }
                _midTempId = _tempId;
            }
        }

        Set<String> scenarioCodeSet = scenarioCodeCataIdMap.keySet();
        Long rootScenarioCataId = null;
        String rootScenarioCataName = null;
        // Copies root id and name onto each scenario object; a missing root leaves both null.
        for(String codeId: scenarioCodeSet){
            scenarioCataId = scenarioCodeCataIdMap.get(codeId);
            rootScenarioCataId = scenarioRecCataIdMap.get(scenarioCataId);
            rootScenarioCataName = rootScenarioMap.get(rootScenarioCataId);
            scenarioTenantObj = scenarioObjMap.get(codeId);
            scenarioTenantObj.setRootScenarioCataId(rootScenarioCataId);
            scenarioTenantObj.setRootScenarioCataName(rootScenarioCataName);
        }

        return scenarioObjMap;
    }

    @Override
    public Map getTenantUsedNumNew(String type, String userId, String userType) throws Exception {
        Map returnMap = new HashMap<>();
        Map tenantMap = new HashMap<>();
        List<Map> returnList = new ArrayList<>();
        // tenantMap sits in returnMap from the start and is filled later; because the map is
        // shared by reference, later puts appear in what is returned, including on the early
        // returns.
        tenantMap.put("tenants",null);
        tenantMap.put("sceCatalog",null);
        returnList.add(tenantMap);
        returnMap.put("resultMap",tenantMap);

        List<Tenant> allTenant = this.getAllTenantList(userId,userType);
        if (CollectionUtils.isEmpty(allTenant)){
            return returnMap;
        }
        Map<String,String> _tenantMap = new HashMap<>();
        List<Long> tenantIdList = new ArrayList<>();
        Set<String> tenantCodeSet = new HashSet<>();
        for (Tenant tenant : allTenant){
            _tenantMap.put(tenant.getCode(),tenant.getName());
            tenantIdList.add(tenant.getTenantId());
            tenantCodeSet.add(tenant.getCode());
        }

        //查询所有根分类名称
        List<ScenarioCatalog> scenarioCatalogParentList = scenarioCatalogQueryService.findByParentScenarioCatalogIsNull();
        if (null == scenarioCatalogParentList || scenarioCatalogParentList.size()==0 ){
            return returnMap;
        }
        List<String> rootScenarioCataNameList = new ArrayList<>();
        for (ScenarioCatalog scenarioCatalog : scenarioCatalogParentList){
            rootScenarioCataNameList.add(scenarioCatalog.getName());
        }
        tenantMap.put("sceCatalog",rootScenarioCataNameList);

        //查询所有可用场景，包括组织、场景、分类、分类父分类、创建时间等
        List<Map> scenarioMapList = scenarioQueryService.findAllCataScenarioTenantInfoList();
        if (null == scenarioMapList || scenarioMapList.size()==0)
            return returnMap;

        Map<String,ScenarioTenantObj> scenarioTenantObjMap = this.recScenarioList(scenarioMapList);

        List<String> tenantCodeList = null;
        // admin passes null instead of a tenant code list to both log queries.
        if (!"admin".equals(userType)){
            tenantCodeList = new ArrayList<>(tenantCodeSet);
        }

        //查找使用该租户所参与的场景，参数开始时间
        Calendar calendar = Calendar.getInstance();
        //type: month:近30天,week:近7天,day:当天
        if ("month".equals(type)){
            calendar.add(Calendar.DATE, -30);
        }else  if ("week".equals(type)){
            calendar.add(Calendar.DATE, -7);
        }else if ("day".equals(type)){
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
        }

        List<Map> workflowLogList = workflowRunLogQueryService.findWorkflowRunLogAfterDate(calendar.getTime(),tenantCodeList);
        List<Map> processLogList = processRunLogQueryService.findProcessRunLogAfterDate(calendar.getTime(),tenantCodeList);

        Map<String,Integer> tenantRunTimes = new HashMap<>();//租户运行次数
        Map<String,Map<String,Integer>> tenantScenarioMap = new HashMap<>();//跟租户与场景的对应关系
        Map<String,Integer> _scenarioMap = null;

        String _tenantCode = null;
        String _scenarioCode = null;
        ScenarioTenantObj scenarioTenantObj = null;
        //将工作流和服务流数据累加
        if (CollectionUtils.isNotEmpty(workflowLogList)){
            for (Map map : workflowLogList){
                _tenantCode = (String)map.get("tenant_code");//组织code
                _scenarioCode = (String)map.get("scenario_code");//场景code
                // Log rows whose scenario code matches no scenario row are logged and skipped, so
                // they count for no tenant.
                scenarioTenantObj = scenarioTenantObjMap.get(_scenarioCode);
                if (null == scenarioTenantObj){
                    log.error("HomePageSVImpl.getTenantUsedNumNew--{}工作流根据场景编码" + _scenarioCode + "无法找到对应数据!");
                    continue ;
                }
                //根据当前日志中场景编码得到对应的根分类名称
                String rootScenarioCataName = scenarioTenantObj.getRootScenarioCataName();
                if (tenantScenarioMap.containsKey(_tenantCode)){
                    _scenarioMap = tenantScenarioMap.get(_tenantCode);
                    if(_scenarioMap.containsKey(rootScenarioCataName)){
                        //累加场景运行次数
                        _scenarioMap.put(rootScenarioCataName,_scenarioMap.get(rootScenarioCataName)+1);
                    }else{
                        //类别不存在，此场景次数为1
                        _scenarioMap.put(rootScenarioCataName,1);
                    }
                }else{
                    _scenarioMap = new HashMap<>();
                    //没有该租户该场景的运行记录
                    _scenarioMap.put(rootScenarioCataName,1);
                    tenantScenarioMap.put(_tenantCode,_scenarioMap);
                }

                //租户运行次数
                if (tenantRunTimes.containsKey(_tenantCode)){
                    tenantRunTimes.put(_tenantCode,tenantRunTimes.get(_tenantCode)+1);
                }else{
                    tenantRunTimes.put(_tenantCode,1);
                }
            }
        }

        Integer runCount = 0;
        if (CollectionUtils.isNotEmpty(processLogList)){
            for (Map map : processLogList){
                _tenantCode = (String)map.get("tenant_code");//组织code
                // run_count is unboxed and added to both the catalog tally and the tenant total.
                runCount = (Integer)map.get("run_count");//服务流运行次数
                _scenarioCode = (String)map.get("scenario_code");//场景code
                scenarioTenantObj = scenarioTenantObjMap.get(_scenarioCode);
                if (null == scenarioTenantObj){
                    log.error("HomePageSVImpl.getTenantUsedNumNew--{}服务流根据场景编码"+ _scenarioCode + "无法找到对应数据!");
                    continue ;
                }
                String rootScenarioCataName = scenarioTenantObj.getRootScenarioCataName();
                if (tenantScenarioMap.containsKey(_tenantCode)){
                    _scenarioMap = tenantScenarioMap.get(_tenantCode);
                    if (_scenarioMap.containsKey(rootScenarioCataName)){
                        _scenarioMap.put(rootScenarioCataName,_scenarioMap.get(rootScenarioCataName)+runCount);
                    }else{
                        _scenarioMap.put(rootScenarioCataName,runCount);
                    }
                }else{
                    _scenarioMap = new HashMap<>();
                    //没有该租户该场景的运行记录
                    _scenarioMap.put(rootScenarioCataName,runCount);
                    tenantScenarioMap.put(_tenantCode,_scenarioMap);
                }

                if (tenantRunTimes.containsKey(_tenantCode)){
                    tenantRunTimes.put(_tenantCode,tenantRunTimes.get(_tenantCode)+runCount);
                }else{
                    tenantRunTimes.put(_tenantCode,runCount);
                }
            }
        }

        // No countable runs: tenants stays null in the result while sceCatalog is already set.
        if (tenantRunTimes.isEmpty()){
            return returnMap;
        }

        //排序
        List<Map> tenantRunList = new ArrayList<>();
        Map ele = null;
        for (String runTenantCode : tenantRunTimes.keySet()){
            ele = new HashMap();
            ele.put("tenantCode",runTenantCode);
            ele.put("runCount",tenantRunTimes.get(runTenantCode));
            tenantRunList.add(ele);
        }
        // Descending by tenant total; equal totals keep their HashMap iteration order.
        Collections.sort(tenantRunList,new Comparator<Map>() {
            @Override
            public int compare(Map map1, Map map2) {
                Integer runCount1 = (Integer)map1.get("runCount");
                Integer runCount2 = (Integer)map2.get("runCount");
                if (runCount1 < runCount2){
                    return 1;
                }else if (runCount1.intValue() == runCount2.intValue()){
                    return 0;
                }else {
                    return -1;
                }
            }
        });

        //取前五
        if (tenantRunList.size() >= 5){
            tenantRunList = tenantRunList.subList(0,5);
        }

        //获取结果
        List<Map> tenants = new ArrayList<>();
        List<Integer> scenarioRunTimeList = null;
        Map eleMap = null;
        String tenantCode = null;
        String tenantName = null;
        Map<String,Integer> inTenantScenarioMap = null;
        for (Map tenantRunMap : tenantRunList){
            tenantCode = (String) tenantRunMap.get("tenantCode");
            // The name comes from the visible tenants; a log tenant code not among them has a null
            // name.
            tenantName = _tenantMap.get(tenantCode);
            inTenantScenarioMap = tenantScenarioMap.get(tenantCode);
            scenarioRunTimeList = new ArrayList<>();
            for (String _rootScenarioName : rootScenarioCataNameList){
                //跟scenarioCataName的顺序对应
                scenarioRunTimeList.add(null==inTenantScenarioMap.get(_rootScenarioName)?0:inTenantScenarioMap.get(_rootScenarioName));
            }
            eleMap = new HashMap<>();
            eleMap.put("tenantName",tenantName);
            eleMap.put("tenantCode",tenantCode);
            eleMap.put("total",scenarioRunTimeList);
            tenants.add(eleMap);
        }
        tenantMap.put("sceCatalog",rootScenarioCataNameList);//场景根分类名称
        tenantMap.put("tenants",tenants);//租户统计信息
        return returnMap;
    }

    @Override
    public List<Map> getTenantUsedScenarioDetails(String type, String
            scenarioCatalognName, String tenantCode, String scenarioName, String scenarioCode) throws Exception {
        List<Map> returnList = new ArrayList<>();

        // Only scenarios returned by this search are listed; matching below is on the scenarioId
        // value, which holds the scenario code.
        List<Scenario> scenarioList = scenarioQueryService.findByNameLikeOrCodeLike(scenarioName,scenarioCode);
        List<String> scenarioCodeList = new ArrayList<>();
        for (Scenario scenario : scenarioList){
            scenarioCodeList.add(scenario.getCode());
        }

        if ("month".equals(type)){
            String dateStr = DateUtils.getCurrentMonth();
            List<Map> allList = workflowRunLogQueryService.getTenentUsedWorkflowRunLogOnMonth(tenantCode,dateStr);
            //合并同流程log数据
            List<Map> countList = new ArrayList<>();
            for (int i=0;i<allList.size();i++) {
                String scenarioId =  String.valueOf(allList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                int flag = 0;
                for (int j=0;j<countList.size();j++) {
                    String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                    int count_ =  Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                    if(scenarioId.equals(scenarioId_)){
                        int sum = count + count_;
                        countList.get(j).put("count", sum);
                        flag =1;
                    }
                }
                if(flag == 0) {
                    countList.add(allList.get(i));
                }
            }
            List list = new ArrayList();
            for (Map proMap : countList) {
                if(scenarioCodeList.contains(proMap.get("scenarioId").toString())){
                    Map map = new HashMap();
                    Scenario scenario = scenarioQueryService.findScenarioByCode(proMap.get("scenarioId").toString());
                    map.put("scenarioCatalogName",scenarioCatalognName);
                    map.put("scenarioName",scenario==null?null:scenario.getName());
                    map.put("scenarioDescription",scenario==null?null:scenario.getDescription());
                    map.put("scenarioCode",scenario==null?null:scenario.getCode());
                    map.put("usedNum",proMap.get("count"));
                    list.add(map);
                }
            }
            returnList.addAll(list);
        }else if ("week".equals(type)){
            String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).toString();
            // DateUtils.getPastDate(6, today) supplies the other end; its last comma-separated
            // piece gives the second month suffix.
            String endDate = DateUtils.getPastDate(6,dateStr);
            String[] spl1 = endDate.split(",");
            String endWeekDate =  spl1[spl1.length-1];
            String[] startWeek = dateStr.split("-");
            String sWeek = startWeek[0] + startWeek[1];
            String[] endWeek = endWeekDate.split("-");
            String eDate = endWeek[0] + endWeek[1];
            List<Map> workflowRunLogList = new ArrayList();
            List<Map> workflowRunLogListInfo = new ArrayList();
            // A span within one month reads one monthly table, otherwise both months' tables.
            if(sWeek.equals(eDate)){
                workflowRunLogList = workflowRunLogQueryService.getTenentUsedWorkflowRunLogOnWeek(dateStr,endDate,tenantCode,sWeek);
            }else{
                workflowRunLogList = workflowRunLogQueryService.getTenentUsedWorkflowRunLogOnWeek(dateStr,endDate,tenantCode,sWeek);
                workflowRunLogListInfo = workflowRunLogQueryService.getTenentUsedWorkflowRunLogOnWeek(dateStr,endDate,tenantCode,eDate);
            }
            List<Map> allList = new ArrayList<>();
            allList.addAll(workflowRunLogList);
            allList.addAll(workflowRunLogListInfo);
            //合并同流程log数据
            List<Map> countList = new ArrayList<>();
            for (int i=0;i<allList.size();i++) {
                String scenarioId =  String.valueOf(allList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                int flag = 0;
                for (int j=0;j<countList.size();j++) {
                    String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                    int count_ =  Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                    if(scenarioId.equals(scenarioId_)){
                        int sum = count + count_;
                        countList.get(j).put("count", sum);
                        flag =1;
                    }
                }
                if(flag == 0) {
                    countList.add(allList.get(i));
                }
            }
            List list = new ArrayList();
            for (Map proMap : countList) {
                if(scenarioCodeList.contains(proMap.get("scenarioId").toString())){
                    Map map = new HashMap();
                    Scenario scenario = scenarioQueryService.findScenarioByCode(proMap.get("scenarioId").toString());
                    map.put("scenarioCatalogName",scenarioCatalognName);
                    map.put("scenarioName",scenario==null?null:scenario.getName());
                    map.put("scenarioDescription",scenario==null?null:scenario.getDescription());
                    map.put("scenarioCode",scenario==null?null:scenario.getCode());
                    map.put("usedNum",proMap.get("count"));
                    list.add(map);
                }
            }
            returnList.addAll(list);
        }else if ("day".equals(type)){
            String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String[] startDay = dateStr.split("-");
            String sDay = startDay[0] + startDay[1];
            List<Map> allList = workflowRunLogQueryService.getTenentUsedWorkflowRunLogOnDay(dateStr,tenantCode,sDay);
            //合并同流程log数据
            List<Map> countList = new ArrayList<>();
            for (int i=0;i<allList.size();i++) {
                String scenarioId =  String.valueOf(allList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                int flag = 0;
                for (int j=0;j<countList.size();j++) {
                    String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                    int count_ =  Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                    if(scenarioId.equals(scenarioId_)){
                        int sum = count + count_;
                        countList.get(j).put("count", sum);
                        flag =1;
                    }
                }
                if(flag == 0) {
                    countList.add(allList.get(i));
                }
            }
            List list = new ArrayList();
            for (Map proMap : countList) {
                if(scenarioCodeList.contains(proMap.get("scenarioId").toString())){
                    Map map = new HashMap();
                    Scenario scenario = scenarioQueryService.findScenarioByCode(proMap.get("scenarioId").toString());
                    map.put("scenarioCatalogName",scenarioCatalognName);
                    map.put("scenarioName",scenario==null?null:scenario.getName());
                    map.put("scenarioDescription",scenario==null?null:scenario.getDescription());
                    map.put("scenarioCode",scenario==null?null:scenario.getCode());
                    map.put("usedNum",proMap.get("count"));
                    list.add(map);
                }
            }
            returnList.addAll(list);
        }

        return returnList;
    }

    @Override
    public List<Map> getTenantUsedScenarioDetailsNew(String type, String scenarioCatalognName, String tenantCode,
            String scenarioName, String scenarioCode) throws Exception {
        List<Map> retList = new ArrayList<Map>();
        // Only the first tenant with this code is used.
        List<Tenant> tenantList = tenantQueryService.findByCode(tenantCode);
        if (CollectionUtils.isEmpty(tenantList)) {
            return retList;
        }
        Tenant tenant = tenantList.get(0);
        List<Long> tenantIdList = new ArrayList<Long>();
        tenantIdList.add(tenant.getTenantId());
        List<Map> scenarioMapList = scenarioQueryService.findAllCataScenarioTenantInfoList();
        if (null == scenarioMapList || scenarioMapList.size() == 0) {
            return retList;
        }
        Map<String, ScenarioTenantObj> scenarioTenantObjMap = recScenarioList(scenarioMapList);

        List<String> tenantCodeList = new ArrayList<String>();
        tenantCodeList.add(tenant.getCode());

        Calendar calendar = Calendar.getInstance();
        if ("month".equals(type)) {
            calendar.add(Calendar.DATE, -30);
        } else if ("week".equals(type)) {
            calendar.add(Calendar.DATE, -7);
        } else if ("day".equals(type)) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }

        List<Map> workflowLogList = workflowRunLogQueryService.findWorkflowRunLogAfterDate(calendar.getTime(),
                tenantCodeList);
        List<Map> processLogList = processRunLogQueryService.findProcessRunLogAfterDate(calendar.getTime(),
                tenantCodeList);

        String _tenantCode = null;
        String _scenarioCode = null;
        String _scenarioName = null;
        ScenarioTenantObj scenarioTenantObj = null;
        Map<String, Integer> scenarioRunTimeMap = new HashMap();
        Map<String, String> scenarioCodeNameMap = new HashMap();
        if (CollectionUtils.isNotEmpty(workflowLogList)) {
            for (Map map : workflowLogList) {
                _scenarioCode = (String) map.get("scenario_code");
                _tenantCode = (String) map.get("tenant_code");
                // Rows of any other tenant code are skipped.
                if (!_tenantCode.equals(tenantCode)) {
                    continue;
                }
                scenarioTenantObj = scenarioTenantObjMap.get(_scenarioCode);
                if (null == scenarioTenantObj) {
                    log.error("HomePageSVImpl.getTenantUsedNumNew--{}工作流根据场景编码" + _scenarioCode + "无法找到对应数据!");
                    continue;
                }
                _scenarioName = scenarioTenantObj.getScenarioName();
                String rootScenarioCataName = scenarioTenantObj.getRootScenarioCataName();
                if (!rootScenarioCataName.equals(scenarioCatalognName)) {
                    continue;
                }
                // Example: scenarioCode "PAY" keeps code "PAY01"; a code without it is still kept
                // when the scenario name contains scenarioName.
                if (!(StringUtils.isEmpty(scenarioCode) || (_scenarioCode.indexOf(scenarioCode) >= 0 || _scenarioName
                        .indexOf(scenarioName) >= 0))) {
                    continue;
                }
                scenarioCodeNameMap.put(_scenarioCode, scenarioTenantObj.getScenarioName());
                if (scenarioRunTimeMap.containsKey(_scenarioCode)) {
                    scenarioRunTimeMap.put(_scenarioCode, scenarioRunTimeMap.get(_scenarioCode) + 1);
                } else {
                    scenarioRunTimeMap.put(_scenarioCode, 1);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(processLogList)) {
            Integer runCount = 0;
            for (Map map : processLogList) {
                runCount = (Integer) map.get("run_count");
                _scenarioCode = (String) map.get("scenario_code");
                _tenantCode = (String) map.get("tenant_code");
                if (!_tenantCode.equals(tenantCode)) {
                    continue;
                }
                scenarioTenantObj = scenarioTenantObjMap.get(_scenarioCode);
                if (null == scenarioTenantObj) {
                    log.error("HomePageSVImpl.getTenantUsedNumNew--{}服务流根据场景编码" + _scenarioCode + "无法找到对应数据!");
                    continue;
                }
                _scenarioName = scenarioTenantObj.getScenarioName();
                if (!(StringUtils.isEmpty(scenarioCode) || (_scenarioCode.indexOf(scenarioCode) >= 0 || _scenarioName
                        .indexOf(scenarioName) >= 0))) {
                    continue;
                }
                String rootScenarioCataName = scenarioTenantObj.getRootScenarioCataName();
                if (!rootScenarioCataName.equals(scenarioCatalognName)) {
                    continue;
                }
                scenarioCodeNameMap.put(_scenarioCode, scenarioTenantObj.getScenarioName());
                if (scenarioRunTimeMap.containsKey(_scenarioCode)) {
                    scenarioRunTimeMap.put(_scenarioCode, scenarioRunTimeMap.get(_scenarioCode) + runCount);
                } else {
                    scenarioRunTimeMap.put(_scenarioCode, runCount);
                }
            }
        }
        // Items follow the HashMap order of the kept codes.
        Set<String> codeSet = scenarioCodeNameMap.keySet();
        Map retMap = null;
        for (String code : codeSet) {
            retMap = new HashMap();
            retMap.put("scenarioCatalogName", scenarioCatalognName);
            retMap.put("scenarioCode", code);
            retMap.put("scenarioName", scenarioCodeNameMap.get(code));
            retMap.put("usedNum", scenarioRunTimeMap.get(code));
            retList.add(retMap);
        }

        return retList;
    }

    @Override
    public Map getMessageTop5(String userType, String userId) throws Exception {
        Map retMap = new HashMap();
        List retList = new ArrayList();
        List<Approval> approvalList = new ArrayList<>();
        if ("admin".equals(userType)) {
            retMap.put("DATAS", new ArrayList<>());
            retMap.put("TOTAL", 0);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "执行完成");
            return retMap;
        } else if ("tenant".equals(userType)) {
            approvalList = approvalQueryService.findByApprovalOpIdAndStateAndIsReadResultOrderByDoneDateDesc(userId,
                    Approval.STATE.UnApproved, Approval.IS_READ_RESULT.UnRead);
        } else if ("bpTenant".equals(userType)) {
            approvalList = approvalQueryService.findByCreateOpIdAndStateNotAndIsReadResultOrderByDoneDateDesc(userId,
                    Approval.STATE.UnApproved, Approval.IS_READ_RESULT.UnRead);
        }
        if (CollectionUtils.isNotEmpty(approvalList)) {
            for (Approval approval : approvalList) {
                Map map = new HashMap();
                map.put("APPROVAL_ID", approval.getApprovalId());
                map.put("BIZ_OBJECT_ID", approval.getBizObjectId());
                map.put("BIZ_OBJECT_TYPE", approval.getBizObjectType());
                map.put("CONTENT", approval.getContent() == null ? "" : approval.getContent());
                // Enum fields are sent as their codes; the done date goes through
                // DateUtil.parseDate2String with a null pattern argument.
                map.put("IS_READ_RESULT", approval.getIsReadResult().getCode());
                map.put("CREATE_OP_ID", approval.getCreateOpId());
                map.put("APPROVAL_OP_ID", approval.getApprovalOpId());
                map.put("STATE", approval.getState().getCode());
                map.put("DONE_DATE", DateUtil.parseDate2String(approval.getDoneDate(), null));
                retList.add(map);
            }
        }
        if (CollectionUtils.isEmpty(retList)) {
            retMap.put("DATAS", new ArrayList<>());
            retMap.put("TOTAL", 0);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "执行完成");
            return retMap;
        } else if (retList.size() <= 5) {
            retMap.put("DATAS", retList);
            retMap.put("TOTAL", retList.size());
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "执行完成");
            return retMap;
        } else {
            retMap.put("DATAS", retList.subList(0, 5));
            retMap.put("TOTAL", retList.size());
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "执行完成");
            return retMap;
        }
    }

    @Override
    public List<Map> getMessageList(String userType, String userId, String search, String status, String type,
            String startDate, String endDate) throws Exception {
        List retList = new ArrayList();
        List<Map> approvalList = new ArrayList<>();
        if ("admin".equals(userType)) {
            return retList;
        } else if ("tenant".equals(userType)) {
            approvalList = approvalQueryService.findApprovalBySearch(userId, search, status, type, startDate, endDate);

        } else if ("bpTenant".equals(userType)) {
            approvalList = approvalQueryService.findMyApprovalBySearch(userId, search, status, type, startDate, endDate);
        }
        if (CollectionUtils.isNotEmpty(approvalList)) {
            for (Map beanMap : approvalList) {
                Map map = new HashMap();
                map.put("NAME", beanMap.get("NAME"));
                map.put("APPROVAL_ID", beanMap.get("APPROVAL_ID"));
                map.put("BIZ_OBJECT_ID", beanMap.get("BIZ_OBJECT_ID"));
                map.put("BIZ_OBJECT_TYPE", beanMap.get("BIZ_OBJECT_TYPE"));
                map.put("CONTENT", beanMap.get("CONTENT") == null ? "" : beanMap.get("CONTENT"));
                map.put("CREATE_OP_ID", beanMap.get("CREATE_OP_ID"));
                map.put("APPROVAL_OP_ID", beanMap.get("APPROVAL_OP_ID"));
                map.put("STATE", beanMap.get("STATE"));
                map.put("DONE_DATE", beanMap.get("DONE_DATE").toString());
                retList.add(map);
            }
        }
        return retList;
    }

    @Override
    public Map setMessageRead(String approvalIds) throws Exception {
        Map retMap = new HashMap<String, String>();
        if (StringUtils.isNotEmpty(approvalIds)) {
            int retTotal = approvalService.setApprovalReadByIds(approvalIds);
            if (retTotal > 0) {
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 执行成功！");
            } else {
                retMap.put("RESULT_CODE", "0");
                retMap.put("RESULT_MSG", " 执行失败！");
            }
        }
        return retMap;

    }

    /**
     * 根据场景code查询该场景下的所有的能力监测列表
     */
    @Override
    public Map getListAbilityMonitorInfoByScenarioCode(String scenarioCode) throws Exception {
        Map retMap = new HashMap();
        Scenario scenario = scenarioQueryService.findScenarioByCode(scenarioCode);
        if (scenario == null) {
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "该场景code:<" + scenarioCode + ">,数据库不存在！请确认！");
            return retMap;
        }
        List<ScenarioCatalog> scenarioCatalogParentList = scenarioCatalogQueryService.findByParentScenarioCatalogIsNull();
        CatalogScenarios catalogScenariosInfo = catalogScenariosQueryService.findByScenarioId(scenario.getScenarioId());

        Long catalogScenarioId = null;
        if (catalogScenariosInfo != null)
            catalogScenarioId = catalogScenariosInfo.getScenarioCatalogId();

        List<Long> scenarioCatalogIdList = new ArrayList<>();
        for (ScenarioCatalog scenarioCatalog : scenarioCatalogParentList) {
            scenarioCatalogIdList.add(scenarioCatalog.getScenarioCatalogId());
        }
        // A scenario linked to a catalog that is not top-level reports that catalog's parent, one
        // level up only, so a deeper catalog reports its direct parent rather than the root.
        if (catalogScenariosInfo != null && !scenarioCatalogIdList.contains(catalogScenariosInfo.getScenarioCatalogId())) {
            catalogScenarioId = scenarioCatalogQueryService.findScenarioCatalog(catalogScenarioId).getParentCatalogId();
        }

        retMap.put("scenario_id", scenario.getScenarioId());
        retMap.put("scenario_code", scenario.getCode());
        retMap.put("scenario_name", scenario.getName());
        retMap.put("scenario_description", scenario.getDescription());
        retMap.put("catalog_scenario_id", catalogScenarioId);
        List<ScenarioAbility> scenarioIdList = scenarioAbilityQueryService.findByScenarioId(scenario.getScenarioId());
        if (CollectionUtils.isEmpty(scenarioIdList)) {
            retMap.put("abilities", new ArrayList<>());
            return retMap;
        }
        List<Long> ids = new ArrayList<>();
        for (ScenarioAbility scenarioAbility : scenarioIdList) {
            ids.add(scenarioAbility.getAbilityId());
        }
        List<Ability> abilities = abilityQueryService.findByAbilityIdIn(ids);
        // 日期
        Date today = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        int year = calendar.get(calendar.YEAR);
        int month = calendar.get(calendar.MONTH) + 1;
        int date = calendar.get(calendar.DATE);
        // Window and table suffixes follow the rules of getCallAbilitySuccessRateByBranch: six
        // days ago to today, adding the previous month's table before day 7.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 6);
        Date last7Date = calendar.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String last7DateStr = sdf.format(last7Date);

        String leftStr = last7DateStr;
        String rightStr = sdf.format(today);
        List<String> tableSuffixes = new ArrayList<>();

        if (date < 7) {
            // 如果是1月份,就跨度为上一年12月份和本月的数据
            if (month == 1) {
                String lastDateStr = (year - 1) + "" + 12;
                String dateStr = year + "0" + month;
                tableSuffixes.add(lastDateStr);
                tableSuffixes.add(dateStr);
            } else {
                String lastDateStr = "";
                String dateStr = "";
                // 如果是2至9月份,就跨度为前一个月份的数据和本月的数据
                if (month <= 9) {
                    lastDateStr = year + "0" + (month - 1);
                    dateStr = year + "0" + month;
                    // 如果是10月份,就跨度数据为9月份和10月份的数据
                } else if (month == 10) {
                    lastDateStr = year + "09";
                    dateStr = year + "10";
                    // 其他月份就跨度为前一个月份的数据和本月的数据
                } else {
                    lastDateStr = year + "" + (month - 1);
                    dateStr = year + "" + month;
                }
                tableSuffixes.add(lastDateStr);
                tableSuffixes.add(dateStr);
            }
        } else {
            String dateStr = "";
            if (month <= 9) {
                dateStr = year + "0" + month;
            } else {
                dateStr = year + "" + month;
            }
            tableSuffixes.add(dateStr);
        }
        leftStr += " 00:00:00";
        rightStr += " 23:59:59";
        List<Map> mapList = new ArrayList<>();
        for (Ability ability : abilities) {
            Map map = new HashMap<>();
            map.put("ABILITY_ID", ability.getAbilityId());
            // STATUS is first set to the enum's code and then overwritten by the mapping below:
            // Inactive 0, Active 1, any other 2.
            map.put("STATUS", ability.getStatus().getCode());
            if (Ability.Status.Inactive.equals(ability.getStatus())) {
                map.put("STATUS", 0);
            } else if (Ability.Status.Active.equals(ability.getStatus())) {
                map.put("STATUS", 1);
            } else {
                map.put("STATUS", 2);
            }
            // SOURCE: Create 0, Vob 1, anything else, including null, 2.
            if (Ability.Source.Create.equals(ability.getSource())) {
                map.put("SOURCE", 0);
            } else if (Ability.Source.Vob.equals(ability.getSource())) {
                map.put("SOURCE", 1);
            } else {
                map.put("SOURCE", 2);
            }
            map.put("VERSION", ability.getVersion());
            map.put("ABILITY_CODE", ability.getCode());
            map.put("ABILITY_DESRIPTION", ability.getDescription());
            map.put("ABILITY_NAME", ability.getName());
            // Catalog fields are added only when a link of data status "1" and the catalog itself
            // both exist.
            CatalogAbilities catalogAbilities = abilityCatalogQueryService
                    .findByAbilityIdAndDataStatus(ability.getAbilityId(), "1");
            if (catalogAbilities != null) {
                AbilityCatalog abilityCatalog = abilityCatalogQueryService
                        .findAbilityCatalog(catalogAbilities.getAbilityCatalogId());
                if (abilityCatalog != null) {
                    map.put("CATALOG_NAME", abilityCatalog.getName());
                    map.put("CATALOG_ID", abilityCatalog.getAbilityCatalogId());
                }

            }
            // Daily rows for this scenario code and ability code within the window and tables.
            List<Map> dayInfos = processRunLogQueryService.findByScenarioIdAndFlowTemplateId(tableSuffixes,
                    scenario.getCode(), ability.getCode(), leftStr, rightStr);

            List<Map> rates = new ArrayList<>();
            Double sumHealth = 0D;
            for (Map dayInfo : dayInfos) {
                Map m = new HashMap<>();
                String day = ObjectUtils.getStringByObj(dayInfo.get("day"));
                Long total = ObjectUtils.getLongByObj(dayInfo.get("total"));
                Long failTotal = ObjectUtils.getLongByObj(dayInfo.get("failTotal"));
                Long successTotal = total - failTotal;
                m.put("day", day.substring(5));
                m.put("total", total);
                m.put("failTotal", failTotal);
                m.put("successTotal", successTotal);
                if (total == 0l) {
                    m.put("rate", "0");
                    sumHealth += 0;
                } else {
                    // Daily rate = success / total * 100; the unrounded value is added to the
                    // health sum.
                    Double num = (successTotal / (double) total) * 100D;
                    sumHealth += num;
                    DecimalFormat df = new DecimalFormat("0");
                    String rate = df.format(num);

                    m.put("rate", rate);
                }
                rates.add(m);
            }
            map.put("rates", rates);
            DecimalFormat decimalFormat = new DecimalFormat("0");
            // Health divides by 7 whatever the number of days returned, so missing days count as
            // 0. Example: 100, 100, 80, 90, 100, 70 and 60 sum to 600; 600 / 7 is about 85.7,
            // printed "86", level 3.
            String format = decimalFormat.format(sumHealth / 7D);
            Long health = Long.parseLong(format);
            // Levels: 90 to 100 is 4, 70 to 89 is 3, 50 to 69 is 2, below 50 is 1.
            if (90 <= health && health <= 100) {
                map.put("HEALTH_LEVEL", 4);
            } else if (70 <= health && health < 90) {
                map.put("HEALTH_LEVEL", 3);
            } else if (50 <= health && health < 70) {
                map.put("HEALTH_LEVEL", 2);
            } else if (50 > health) {
                map.put("HEALTH_LEVEL", 1);
            }

            mapList.add(map);
        }
        retMap.put("abilities", mapList);
        return retMap;
    }


	/**
     * Success rates of the five most used abilities over the recent months, weeks or days.
     * @param type "month", "week" or "day"
     * @return map holding "resultMap"; empty for any other type
     */
    @Override
    public Map getBusinessUsedSuccessRate(String type) throws Exception {
    	  Map returnMap=new HashMap();
	    	if ("month".equals(type)) {
    		//业务场景使用情况（包括使用次数）-按月
    		List<String> last7Months = DateUtils.getLast7Months();
    		List<Map> totalList=new ArrayList<Map>();
    		for (String strMonth : last7Months) {
    			List<Map> allUsedList =workflowRunLogQueryService.findAllWorkflowRunLogOfAbilityOnMonth(strMonth);
    			List<Map> countList=new ArrayList<Map>();
    			 // Merges rows of the same abilityId by adding counts into the first such row, as
    			 // in the scenario rankings.
    			 for(int i=0;i<allUsedList.size();i++){
    				 String abilityId=String.valueOf(allUsedList.get(i).get("abilityId"));
    				 int count=Integer.parseInt(String.valueOf(allUsedList.get(i).get("count")));
    	    		 int flag=0;
    	    		 for(int j=0;j<countList.size();j++){
    	    			 String abilityId_=String.valueOf(countList.get(j).get("abilityId"));
    	    			 int count_=Integer.parseInt(String.valueOf(countList.get(j).get("count")));
    	    			 
    	    			 if(abilityId.equals(abilityId_)){
    	    				 int sum=count+count_;
    	    				 countList.get(j).put("count", sum);
    	    				 flag=1;
    	    			 }
    	    		 }
    	    		 if(flag==0){
    	    			 countList.add(allUsedList.get(i));
    	    		 }
    			 }
    			 totalList.addAll(countList);
    		}
    		List<Map> countArrayList=new ArrayList<Map>();
    		for(int i=0;i<totalList.size();i++){
    			 String scenarioId=String.valueOf(totalList.get(i).get("abilityId"));
   				 int count=Integer.parseInt(String.valueOf(totalList.get(i).get("count")));
   				 int flag=0;
    			 for(int j=0;j<countArrayList.size();j++){
    				 String scenarioId_=String.valueOf(countArrayList.get(j).get("abilityId"));
    				 int count_=Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
    				 
    				 if(scenarioId.equals(scenarioId_)){
    					 int sum=count+count_;
    					 countArrayList.get(j).put("count", sum);
    					 flag=1;
    				 }
    			 }
    			 if(flag==0){
    				 countArrayList.add(totalList.get(i));
    			 }
    		}
    		//对countArrayList中的元素进行排序
    		Collections.sort(countArrayList, new Comparator<Map>(){
    			public int compare(Map o1, Map o2){    
    				Integer value1 = Integer.valueOf(o1.get("count").toString());    
    				Integer value2 = Integer.valueOf( o2.get("count").toString());    
    				return value2.compareTo(value1);    
    				}    
    		}); 
    		List<String> alist=new ArrayList<String>();
    		List abilityNameList=new ArrayList();
    		for(int i=0;i<countArrayList.size();i++){
    			if(i<5){
    				alist.add(countArrayList.get(i).get("abilityId").toString());
    				// abilityName comes from the same ranking row, so names line up with the kept
    				// ids one to one.
    				abilityNameList.add(countArrayList.get(i).get("abilityName"));
    			}
    		}
    		//所有成功率
    		List abilityUsedList=new ArrayList();
    		Map map;
    		Map mapFin=new HashMap();
    		Long sum;
    		
    		for (String abilityIdStr : alist) {
    			List<Long> rateStrList= new ArrayList<Long>();
    			for (String strMonth : last7Months) {
    				List<Map> countInfoList=new ArrayList<Map>();
    		       List<Map> allInfoList =workflowRunLogQueryService.findAllWorkflowRunLogOnMonthAndAbilityId(abilityIdStr, strMonth);
    		       //遍历合并能力id相同的logList
    		       for(int i=0;i<allInfoList.size();i++){
    					 String abilityId=String.valueOf(allInfoList.get(i).get("abilityId"));
    					 int successnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("successnum")));
    					 int failnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("failnum")));
    		    		 int flag=0;
    		    		 for(int j=0;j<countInfoList.size();j++){
    		    			 String abilityId_=String.valueOf(countInfoList.get(j).get("abilityId"));
    		    			 int successnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("successnum")));
    		    			 int failnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("failnum")));
    		    			 
    		    			 if(abilityId.equals(abilityId_)){
    		    				 int successnumsum=successnum+successnum_;
    		    				 int failnumsum=failnum+failnum_;
    		    				 countInfoList.get(j).put("successnum", successnumsum);
    		    				 countInfoList.get(j).put("failnum", failnumsum);
    		    				 flag=1;
    		    			 }
    		    		 }
    		    		 if(flag==0){
    		    			 countInfoList.add(allInfoList.get(i));
    		    		 }
    				 }
    		       //统计当前能力的成功率
    		       if(countInfoList.size()>0){
    		    	   // Only the first merged entry is read; this query takes the ability id, so
    		    	   // that entry holds the ability's month totals.
    		    	   Long successnum=Long.valueOf(String.valueOf(countInfoList.get(0).get("successnum")))*100;
    		    	   sum=Long.valueOf(String.valueOf(countInfoList.get(0).get("successnum")))+Long.valueOf(String.valueOf(countInfoList.get(0).get("failnum")));
    		    	   
    		    	   // Long division runs before Math.round, so the rounding step receives a
    		    	   // whole number already.
    		    	   rateStrList.add(Long.valueOf(Math.round(successnum/sum)));
    		    	   
    		       }else{
    		    	   rateStrList.add(0l);
    		       }
    			}
	    		map=new HashMap();
	    		map.put("successRate", rateStrList);
	    		abilityUsedList.add(map);
    		}
    		mapFin.put("lists", abilityUsedList);
    		mapFin.put("abilityName", abilityNameList);
    		mapFin.put("dates", DateUtils.getLast7Months());
    		returnMap.put("resultMap", mapFin);
		}else if("week".equals(type))
		{
			List<String> weekBetween = DateUtils.getWeekBetween(7);
			
    		List<Map> totalList=new ArrayList<Map>();
    		for (String strWeek : weekBetween) {
    			String[] spl = strWeek.split(",");
    			String startWeekDate = spl[0];
    			String endWeekDate = spl[spl.length-1];
    			
    			String[] startWeek = startWeekDate.split("-");
    			String sWeek = startWeek[0]+startWeek[1];
    			
    			String[] endWeek = endWeekDate.split("-");
    			String eDate = endWeek[0]+endWeek[1];
    			
    			List<Map> workflowRunLogList = new ArrayList<Map>();
    			List<Map> workflowRunLogListInfo = new ArrayList<Map>();
    			if(sWeek.equals(eDate))
    			{
    				// The three-argument form gives counts per ability for the week; the
    				// four-argument form below also takes the ability id.
    				workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndAbilityId(startWeekDate, endWeekDate, sWeek);
    			}else {
					workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndAbilityId(startWeekDate, endWeekDate, sWeek);
					workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndAbilityId(startWeekDate, endWeekDate, eDate);
				}
    			//相同的场景合并
    			List<Map> allList =new ArrayList<>();
    			allList.addAll(workflowRunLogList);
    			allList.addAll(workflowRunLogListInfo);
    			List<Map> countList=new ArrayList<Map>();
    			 for(int i=0;i<allList.size();i++){
    				 String scenarioId=String.valueOf(allList.get(i).get("abilityId"));
    				 int count=Integer.parseInt(String.valueOf(allList.get(i).get("count")));
    	    		 int flag=0;
    	    		 for(int j=0;j<countList.size();j++){
    	    			 String scenarioId_=String.valueOf(countList.get(j).get("abilityId"));
    	    			 int count_=Integer.parseInt(String.valueOf(countList.get(j).get("count")));
    	    			 
    	    			 if(scenarioId.equals(scenarioId_)){
    	    				 int sum=count+count_;
    	    				 countList.get(j).put("count", sum);
    	    				 flag=1;
    	    			 }
    	    		 }
    	    		 if(flag==0){
    	    			 countList.add(allList.get(i));
    	    		 }
    			 }
    			 totalList.addAll(countList);
    		}
    		
    		//遍历totalList,求同一场景的count和
    		List<Map> countArrayList=new ArrayList<Map>();
    		for(int i=0;i<totalList.size();i++){
    			 String scenarioId=String.valueOf(totalList.get(i).get("abilityId"));
   				 int count=Integer.parseInt(String.valueOf(totalList.get(i).get("count")));
   				 int flag=0;
    			 for(int j=0;j<countArrayList.size();j++){
    				 String scenarioId_=String.valueOf(countArrayList.get(j).get("abilityId"));
    				 int count_=Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
    				 
    				 if(scenarioId.equals(scenarioId_)){
    					 int sum=count+count_;
    					 countArrayList.get(j).put("count", sum);
    					 flag=1;
    				 }
    			 }
    			 if(flag==0){
    				 countArrayList.add(totalList.get(i));
    			 }
    		}
    		//对countArrayList中的元素进行排序
    		Collections.sort(countArrayList, new Comparator<Map>(){
    			public int compare(Map o1, Map o2){    
    				Integer value1 = Integer.valueOf(o1.get("count").toString());    
    				Integer value2 = Integer.valueOf( o2.get("count").toString());    
    				return value2.compareTo(value1);    
    				}    
    		}); 
    		List<String> alist=new ArrayList<String>();
    		List abilityNameList=new ArrayList();
    		for(int i=0;i<countArrayList.size();i++){
    			if(i<5){
    				alist.add(countArrayList.get(i).get("abilityId").toString());
    				abilityNameList.add(countArrayList.get(i).get("abilityName"));
    			}
    		}
    		//所有成功率
    		List abilityUsedList=new ArrayList();
    		Map map;
    		Map mapFin=new HashMap();
    		Long sum;
    		
    		for (String abilityIdStr : alist) {
    			List<Long> rateStrList= new ArrayList<Long>();
    			for (String strW : weekBetween) {
    				String[] splilt = strW.split(",");
        			String sWDate = splilt[0];
        			String eWDate = splilt[splilt.length-1];
        			
        			String[] sWeeks = sWDate.split("-");
        			String sW = sWeeks[0]+sWeeks[1];
        			
        			String[] endWeeks = eWDate.split("-");
        			String eD = endWeeks[0]+endWeeks[1];
        			
    				List<Map> workflowRunLogList = new ArrayList<Map>();
        			List<Map> workflowRunLogListInfo = new ArrayList<Map>();
        			if(sW.equals(eD))
        			{
        				workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndAbilityId(sWDate, eWDate, abilityIdStr,sW);
        			}else {
    					workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndAbilityId(sWDate, eWDate, abilityIdStr,sW);
    					workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndAbilityId(sWDate, eWDate, abilityIdStr,eD);
    				}
        			List<Map> countInfoList=new ArrayList<Map>();
        			
        			//相同的场景合并
        			List<Map> allInfoList =new ArrayList<>();
        			allInfoList.addAll(workflowRunLogList);
        			allInfoList.addAll(workflowRunLogListInfo);
        		       //遍历合并能力id相同的logList
        		       for(int i=0;i<allInfoList.size();i++){
        					 String abilityId=String.valueOf(allInfoList.get(i).get("abilityId"));
        					 int successnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("successnum")));
        					 int failnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("failnum")));
        		    		 int flag=0;
        		    		 for(int j=0;j<countInfoList.size();j++){
        		    			 String abilityId_=String.valueOf(countInfoList.get(j).get("abilityId"));
        		    			 int successnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("successnum")));
        		    			 int failnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("failnum")));
        		    			 
        		    			 if(abilityId.equals(abilityId_)){
        		    				 int successnumsum=successnum+successnum_;
        		    				 int failnumsum=failnum+failnum_;
        		    				 countInfoList.get(j).put("successnum", successnumsum);
        		    				 countInfoList.get(j).put("failnum", failnumsum);
        		    				 flag=1;
        		    			 }
        		    		 }
        		    		 if(flag==0){
        		    			 countInfoList.add(allInfoList.get(i));
        		    		 }
        				 }
        		       //统计当前能力的成功率
        		       if(countInfoList.size()>0){
        		    	   Long successnum=Long.valueOf(String.valueOf(countInfoList.get(0).get("successnum")))*100;
        		    	   sum=Long.valueOf(String.valueOf(countInfoList.get(0).get("successnum")))+Long.valueOf(String.valueOf(countInfoList.get(0).get("failnum")));
        		    	   
        		    	   rateStrList.add(Long.valueOf(Math.round(successnum/sum)));
        		    	   
        		       }else{
        		    	   rateStrList.add(0l);
        		       }
    			}
	    		map=new HashMap();
	    		map.put("successRate", rateStrList);
	    		abilityUsedList.add(map);
    		}
    		mapFin.put("lists", abilityUsedList);
    		mapFin.put("abilityName", abilityNameList);
    		mapFin.put("dates", DateUtils.getWeekBetweenNoYear(7));
    		returnMap.put("resultMap", mapFin);
		}else if("day".equals(type))
		{
		
    		// Seven days from DateUtils.getBeforeYearMonthDay(6); each day's yyyyMM suffix picks
    		// its monthly table.
    		List<String> dayBetween = DateUtils.getBeforeYearMonthDay(6);
    		List<Map> totalList=new ArrayList<Map>();
    		for (String strDay : dayBetween) {
    			String[] startDay = strDay.split("-");
    			String sDay = startDay[0]+startDay[1];
    			List<Map> allList =workflowRunLogQueryService.findAllWorkflowRunLogOnDayAndAbilityId(strDay,sDay);
    			List<Map> countList=new ArrayList<Map>();
    			 for(int i=0;i<allList.size();i++){
    				 String scenarioId=String.valueOf(allList.get(i).get("abilityId"));
    				 int count=Integer.parseInt(String.valueOf(allList.get(i).get("count")));
    	    		 int flag=0;
    	    		 for(int j=0;j<countList.size();j++){
    	    			 String scenarioId_=String.valueOf(countList.get(j).get("abilityId"));
    	    			 int count_=Integer.parseInt(String.valueOf(countList.get(j).get("count")));
    	    			 
    	    			 if(scenarioId.equals(scenarioId_)){
    	    				 int sum=count+count_;
    	    				 countList.get(j).put("count", sum);
    	    				 flag=1;
    	    			 }
    	    		 }
    	    		 if(flag==0){
    	    			 countList.add(allList.get(i));
    	    		 }
    			 }
    			 totalList.addAll(countList);
    		}
    		
    		//遍历totalList求同一场景的count和
    		List<Map> countArrayList=new ArrayList<Map>();
    		for(int i=0;i<totalList.size();i++){
    			 String scenarioId=String.valueOf(totalList.get(i).get("abilityId"));
   				 int count=Integer.parseInt(String.valueOf(totalList.get(i).get("count")));
   				 int flag=0;
    			 for(int j=0;j<countArrayList.size();j++){
    				 String scenarioId_=String.valueOf(countArrayList.get(j).get("abilityId"));
    				 int count_=Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
    				 
    				 if(scenarioId.equals(scenarioId_)){
    					 int sum=count+count_;
    					 countArrayList.get(j).put("count", sum);
    					 flag=1;
    				 }
    			 }
    			 if(flag==0){
    				 countArrayList.add(totalList.get(i));
    			 }
    		}
    		//对countArrayList中的元素进行排序
    		Collections.sort(countArrayList, new Comparator<Map>(){
    			public int compare(Map o1, Map o2){    
    				Integer value1 = Integer.valueOf(o1.get("count").toString());    
    				Integer value2 = Integer.valueOf( o2.get("count").toString());    
    				return value2.compareTo(value1);    
    				}    
    		}); 
    		List<String> alist=new ArrayList<String>();
    		List abilityNameList=new ArrayList();
    		for(int i=0;i<countArrayList.size();i++){
    			if(i<5){
    				alist.add(countArrayList.get(i).get("abilityId").toString());
    				abilityNameList.add(countArrayList.get(i).get("abilityName"));
    			}
    		}
    		
    		List<String> dateList=new ArrayList<String>();
    		for(int i=0;i<dayBetween.size();i++)
    		{
    			String[] startDay = dayBetween.get(i).split("-");
    			
    			dateList.add(startDay[1]+"-"+startDay[startDay.length-1]);
    		}
    		//所有成功率
    		List abilityUsedList=new ArrayList();
    		Map map;
    		Map mapFin=new HashMap();
    		Long sum;
    		
    		for (String abilityIdStr : alist) {
    			List<Long> rateStrList= new ArrayList<Long>();
    			for (String strDay : dayBetween) {
    				List<Map> countInfoList=new ArrayList<Map>();
    				String[] startDay = strDay.split("-");
        			String sDay = startDay[0]+startDay[1];
    		       List<Map> allInfoList =workflowRunLogQueryService.findAllWorkflowRunLogOnDayAndAbilityId(strDay, abilityIdStr, sDay);
    		       //遍历合并能力id相同的logList
    		       for(int i=0;i<allInfoList.size();i++){
    					 String abilityId=String.valueOf(allInfoList.get(i).get("abilityId"));
    					 int successnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("successnum")));
    					 int failnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("failnum")));
    		    		 int flag=0;
    		    		 for(int j=0;j<countInfoList.size();j++){
    		    			 String abilityId_=String.valueOf(countInfoList.get(j).get("abilityId"));
    		    			 int successnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("successnum")));
    		    			 int failnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("failnum")));
    		    			 
    		    			 if(abilityId.equals(abilityId_)){
    		    				 int successnumsum=successnum+successnum_;
    		    				 int failnumsum=failnum+failnum_;
    		    				 countInfoList.get(j).put("successnum", successnumsum);
    		    				 countInfoList.get(j).put("failnum", failnumsum);
    		    				 flag=1;
    		    			 }
    		    		 }
    		    		 if(flag==0){
    		    			 countInfoList.add(allInfoList.get(i));
    		    		 }
    				 }
    		       //统计当前能力的成功率
    		       if(countInfoList.size()>0){
    		    	   Long successnum=Long.valueOf(String.valueOf(countInfoList.get(0).get("successnum")))*100;
    		    	   sum=Long.valueOf(String.valueOf(countInfoList.get(0).get("successnum")))+Long.valueOf(String.valueOf(countInfoList.get(0).get("failnum")));
    		    	   
    		    	   rateStrList.add(Long.valueOf(Math.round(successnum/sum)));
    		    	   
    		       }else{
    		    	   rateStrList.add(0l);
    		       }
    			}
	    		map=new HashMap();
	    		map.put("successRate", rateStrList);
	    		abilityUsedList.add(map);
    		}
    		mapFin.put("lists", abilityUsedList);
    		mapFin.put("abilityName", abilityNameList);
    		mapFin.put("dates", DateUtils.getBeforeMonthDay(6));
    		returnMap.put("resultMap", mapFin);
		}
		return returnMap;
	}


    /**
     * Success and failure counts of a scene in this month or last month.
     * @param scenarioName scene name
     * @param type "thisMonth" or "lastMonth"
     * @return map holding "successNum" and "failnum"
     * @throws Exception 
     */
    @Override
    public Map getSceneHealth(String scenarioName,String type) throws Exception {
				Map returnMap=new HashMap();
            	//本月及上月
        		List<String> lastMonthBetween = DateUtils.getLastMonthBetween(2);
        		if("thisMonth".equals(type))
        		{
        			 List<Map> allInfoList =workflowRunLogQueryService.findAllWorkflowRunLogOnMonthAndScenarioName(scenarioName, lastMonthBetween.get(0));
		    		       List<Map> countInfoList=new ArrayList<Map>();
		    		       //遍历合并场景id相同的logList
		    		       for(int i=0;i<allInfoList.size();i++){
		    					 String scenarioId=String.valueOf(allInfoList.get(i).get("scenarioId"));
		    					 int successnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("successnum")));
		    					 int failnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("failnum")));
		    		    		 int flag=0;
		    		    		 for(int j=0;j<countInfoList.size();j++){
		    		    			 String scenarioId_=String.valueOf(countInfoList.get(j).get("scenarioId"));
		    		    			 int successnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("successnum")));
		    		    			 int failnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("failnum")));
		    		    			 
		    		    			 if(scenarioId.equals(scenarioId_)){
		    		    				 int successnumsum=successnum+successnum_;
		    		    				 int failnumsum=failnum+failnum_;
		    		    				 countInfoList.get(j).put("successnum", successnumsum);
		    		    				 countInfoList.get(j).put("failnum", failnumsum);
		    		    				 flag=1;
		    		    			 }
		    		    		 }
		    		    		 if(flag==0){
		    		    			 countInfoList.add(allInfoList.get(i));
		    		    		 }
		    				 }
		    		       for(Map map:countInfoList)
		    		       {
		    		    	   returnMap.put("successNum", map.get("successnum"));
	    		        		returnMap.put("failnum", map.get("failnum"));
		    		       }
        		}else if("lastMonth".equals(type))
        		{
        			
        			 List<Map> allInfoList =workflowRunLogQueryService.findAllWorkflowRunLogOnMonthAndScenarioName(scenarioName, lastMonthBetween.get(1));
		    		       List<Map> countInfoList=new ArrayList<Map>();
		    		       //遍历合并场景id相同的logList
		    		       for(int i=0;i<allInfoList.size();i++){
		    					 String scenarioId=String.valueOf(allInfoList.get(i).get("scenarioId"));
		    					 int successnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("successnum")));
		    					 int failnum=Integer.parseInt(String.valueOf(allInfoList.get(i).get("failnum")));
		    		    		 int flag=0;
		    		    		 for(int j=0;j<countInfoList.size();j++){
		    		    			 String scenarioId_=String.valueOf(countInfoList.get(j).get("scenarioId"));
		    		    			 int successnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("successnum")));
		    		    			 int failnum_=Integer.parseInt(String.valueOf(countInfoList.get(j).get("failnum")));
		    		    			 
		    		    			 if(scenarioId.equals(scenarioId_)){
		    		    				 int successnumsum=successnum+successnum_;
		    		    				 int failnumsum=failnum+failnum_;
		    		    				 countInfoList.get(j).put("successnum", successnumsum);
		    		    				 countInfoList.get(j).put("failnum", failnumsum);
		    		    				 flag=1;
		    		    			 }
		    		    		 }
		    		    		 if(flag==0){
		    		    			 countInfoList.add(allInfoList.get(i));
		    		    		 }
		    				 }
		    		       for(Map map:countInfoList)
		    		       {
		    		    	   returnMap.put("successNum", map.get("successnum"));
	    		        		returnMap.put("failnum", map.get("failnum"));
		    		       }
        		}
		return returnMap;
	}

    /*
     场景丰富度：（上个月或本月）
     每个月创建10个及以上流程，分数为100分；
     每个月创建8-9个，分数为95分；
     每个月创建6-7个，分数为90分；
     每个月创建4-5个，分数为85分
     每个月创建1-3个，分数为82分
     未创建为0分
    */
    @Override
    public Map getSceneRichness(String scenarioName, String type) throws Exception {
        Map returnMap = new HashMap();
        //获取上个月、本月的月份列表。
        List<String> lastMonthBetween = DateUtils.getLastMonthBetween(2);
        if ("thisMonth".equals(type)) {
            Long sum = workflowRunLogQueryService.findSceneRichnessOnMonthAndScenarioName(scenarioName, lastMonthBetween.get(0));
            if (sum >= 10) {
                returnMap.put("score", 100);
            } else if (sum >= 8) {
                returnMap.put("score", 95);
            } else if (sum >= 6) {
                returnMap.put("score", 90);
            } else if (sum >= 4) {
                returnMap.put("score", 85);
            } else if (sum >= 1) {
                returnMap.put("score", 82);
            } else {
                returnMap.put("score", 0);
            }
        } else if ("lastMonth".equals(type)) {
            Long sum = workflowRunLogQueryService.findSceneRichnessOnMonthAndScenarioName(scenarioName, lastMonthBetween.get(1));
            if (sum >= 10) {
                returnMap.put("score", 100);
            } else if (sum >= 8) {
                returnMap.put("score", 95);
            } else if (sum >= 6) {
                returnMap.put("score", 90);
            } else if (sum >= 4) {
                returnMap.put("score", 85);
            } else if (sum >= 1) {
                returnMap.put("score", 82);
            } else {
                returnMap.put("score", 0);
            }
        }
        return returnMap;
    }

    /*
    场景热度：（上个月或本月）
    按场景调用数总和排名：第1名100分；第2名98分；第3名96分；第4名94分；第5名92分；
    第6-10名90分；第11-15名85分；第16-20名80分；第21-25名75分；其余70分。
    */
    @Override
    public Map getSceneHot(String scenarioName, String type) throws Exception {
        Map returnMap = new HashMap();
        //获取上个月、本月的月份列表
        List<String> lastMonthBetween = DateUtils.getLastMonthBetween(2);
        if ("thisMonth".equals(type)) {
            List<Map> allInfoList = workflowRunLogQueryService.findSceneHotOnMonthAndScenarioName(lastMonthBetween.get(0));
            //查找当前场景ID
           Long scenarioId = scenarioQueryService.findScenarioIdByScenarioName(scenarioName);
            //去重且合并场景调用数
            List<Map> countArrayList = new ArrayList<Map>();
            // Merges rows with the same scenarioId value by adding their counts into the first
            // such row.
            for(int i =0;i<allInfoList.size();i++){
                String abilityId = String.valueOf(allInfoList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(allInfoList.get(i).get("count")));
                int flag = 0;
                for(int j =0;j<countArrayList.size();j++){
                    String abilityId_ = String.valueOf(countArrayList.get(j).get("scenarioId"));
                    int count_ = Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
                    if(abilityId.equals(abilityId_)){
                        int countsum = count+count_;
                        countArrayList.get(j).put("count",countsum);
                        flag = 1;
                    }
                }
                if(flag==0) {
                    countArrayList.add(allInfoList.get(i));
                }
            }
            //按调用数降序排序
            Collections.sort(countArrayList, new Comparator<Map>() {
                @Override
                public int compare(Map o1, Map o2) {
                    Integer value1 = Integer.valueOf(o1.get("count").toString());
                    Integer value2 = Integer.valueOf(o2.get("count").toString());
                    return value2.compareTo(value1);
                }
            });
            //判断当前名次并对应打分
            if(countArrayList.size()>0&&scenarioId!=null){
                // Positions are checked from the top down, and get throws
                // IndexOutOfBoundsException once it passes the end; the catch turns that into 70.
                // Example: a ranking of 3 without the scene throws at get(3) and scores 70, while
                // a scene at the third position matches at get(2) first and scores 96.
                try {
                if(countArrayList.get(0).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",100);
                }else if(countArrayList.get(1).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",98);
                }else if(countArrayList.get(2).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",96);
                }else if(countArrayList.get(3).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",94);
                }else if(countArrayList.get(4).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",92);
                }else if(countArrayList.get(5).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(6).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(7).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(8).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(9).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",90);
                }else if(countArrayList.get(10).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(11).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(12).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(13).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(14).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",85);
                }else if(countArrayList.get(15).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(16).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(17).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(18).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(19).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",80);
                }else if(countArrayList.get(20).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(21).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(22).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(23).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(24).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",75);
                }else{
                    returnMap.put("score",70);
                }
                } catch (IndexOutOfBoundsException e) {
                    //排名列表较短且不含当前场景
                    returnMap.put("score",70);
                }
            }
        }else if("lastMonth".equals(type)){
            // Same ranking for the month at index 1 of getLastMonthBetween(2).
            List<Map> allInfoList = workflowRunLogQueryService.findSceneHotOnMonthAndScenarioName(lastMonthBetween.get(1));
            //查找当前场景ID
            Long scenarioId = scenarioQueryService.findScenarioIdByScenarioName(scenarioName);
            //去重且合并场景调用数
            List<Map> countArrayList = new ArrayList<Map>();
            for(int i =0;i<allInfoList.size();i++){
                String abilityId = String.valueOf(allInfoList.get(i).get("scenarioId"));
                int count = Integer.parseInt(String.valueOf(allInfoList.get(i).get("count")));
                int flag = 0;
                for(int j =0;j<countArrayList.size();j++){
                    String abilityId_ = String.valueOf(countArrayList.get(j).get("scenarioId"));
                    int count_ = Integer.parseInt(String.valueOf(countArrayList.get(j).get("count")));
                    if(abilityId.equals(abilityId_)){
                        int countsum = count+count_;
                        countArrayList.get(j).put("count",countsum);
                        flag = 1;
                    }
                }
                if(flag==0) {
                    countArrayList.add(allInfoList.get(i));
                }
            }
            //按调用数降序排序
            Collections.sort(countArrayList, new Comparator<Map>() {
                @Override
                public int compare(Map o1, Map o2) {
                    Integer value1 = Integer.valueOf(o1.get("count").toString());
                    Integer value2 = Integer.valueOf(o2.get("count").toString());
                    return value2.compareTo(value1);
                }
            });
            //判断当前名次并对应打分
            if(countArrayList.size()>0&&scenarioId!=null){
                try {
                if(countArrayList.get(0).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",100);
                }else if(countArrayList.get(1).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",98);
                }else if(countArrayList.get(2).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",96);
                }else if(countArrayList.get(3).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",94);
                }else if(countArrayList.get(4).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",92);
                }else if(countArrayList.get(5).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(6).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(7).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(8).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(9).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",90);
                }else if(countArrayList.get(10).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(11).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(12).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(13).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(14).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",85);
                }else if(countArrayList.get(15).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(16).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(17).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(18).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(19).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",80);
                }else if(countArrayList.get(20).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(21).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(22).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(23).get("scenarioId").toString().equals(scenarioId.toString())
                        || countArrayList.get(24).get("scenarioId").toString().equals(scenarioId.toString())){
                    returnMap.put("score",75);
                }else{
                    returnMap.put("score",70);
                }
                } catch (IndexOutOfBoundsException e) {
                    //排名列表较短且不含当前场景
                    returnMap.put("score",70);
                }
            }
        }
        return  returnMap;
    }

    /*
      场景定制化分数打分规则：（上个月或本月）
      流程数≥12，100分；≥10，98分；≥8，95分；≥6，91分；
      4-5，86分；3，80分；2，73分；其余65分
    */
    @Override
    public Map getSceneCustomization(String scenarioName, String type) throws Exception {
        Map returnMap = new HashMap();
        //获取上个月、本月的月份列表。
        List<String> monthBetween = DateUtils.getMonthBetween(2);
        if ("thisMonth".equals(type)) {
            String[] split = monthBetween.get(0).split(",");
            String startMonth = split[0];
            String endMonth = split[0];
            Long sum = processRunLogQueryService.findSceneCustomizationProcessOnMonthAndScenarioName(scenarioName, startMonth, endMonth);
            if (sum >= 12) {
                returnMap.put("score", 100);
            } else if (sum >= 10) {
                returnMap.put("score", 98);
            } else if (sum >= 8) {
                returnMap.put("score", 95);
            } else if (sum >= 6) {
                returnMap.put("score", 91);
            } else if (sum >= 4) {
                returnMap.put("score", 86);
            } else if (sum == 3) {
                returnMap.put("score", 80);
            } else if (sum == 2) {
                returnMap.put("score", 73);
            } else {
                returnMap.put("score", 65);
            }
        } else if ("lastMonth".equals(type)) {
            String[] split = monthBetween.get(1).split(",");
            String startMonth = split[0];
            String endMonth = split[0];
            Long sum = processRunLogQueryService.findSceneCustomizationProcessOnMonthAndScenarioName(scenarioName, startMonth, endMonth);
            if (sum >= 12) {
                returnMap.put("score", 100);
            } else if (sum >= 10) {
                returnMap.put("score", 98);
            } else if (sum >= 8) {
                returnMap.put("score", 95);
            } else if (sum >= 6) {
                returnMap.put("score", 91);
            } else if (sum >= 4) {
                returnMap.put("score", 86);
            } else if (sum == 3) {
                returnMap.put("score", 80);
            } else if (sum == 2) {
                returnMap.put("score", 73);
            } else {
                returnMap.put("score", 65);
            }
        }
        return returnMap;
    }

    /*
       场景复用分数打分规则：（上个月或本月）
       调用场景流程次数≥8，100分；7，98分；6，95分；5，91分；
       4，86分；3，80分；2，73分；其余65分
    */
    @Override
    public Map getSceneReuse(String scenarioName, String type) throws Exception {
        Map returnMap = new HashMap();
        //获取上个月、本月的月份列表。
        List<String> lastMonthBetween = DateUtils.getLastMonthBetween(2);
        if ("thisMonth".equals(type)) {
            Long sum = processRunLogQueryService.findSceneReuseProcessOnMonthAndScenarioName(scenarioName, lastMonthBetween.get(0));
            if (sum >= 8) {
                returnMap.put("score", 100);
            } else if (sum >= 7) {
                returnMap.put("score", 98);
            } else if (sum >= 6) {
                returnMap.put("score", 95);
            } else if (sum >= 5) {
                returnMap.put("score", 91);
            } else if (sum >= 4) {
                returnMap.put("score", 86);
            } else if (sum >= 3) {
                returnMap.put("score", 80);
            } else if (sum >= 2) {
                returnMap.put("score", 73);
            } else {
                returnMap.put("score", 65);
            }
        } else if ("lastMonth".equals(type)) {
            Long sum = processRunLogQueryService.findSceneReuseProcessOnMonthAndScenarioName(scenarioName, lastMonthBetween.get(1));
            if (sum >= 8) {
                returnMap.put("score", 100);
            } else if (sum >= 7) {
                returnMap.put("score", 98);
            } else if (sum >= 6) {
                returnMap.put("score", 95);
            } else if (sum >= 5) {
                returnMap.put("score", 91);
            } else if (sum >= 4) {
                returnMap.put("score", 86);
            } else if (sum >= 3) {
                returnMap.put("score", 80);
            } else if (sum >= 2) {
                returnMap.put("score", 73);
            } else {
                returnMap.put("score", 65);
            }
        }
        return returnMap;
    }

    @Override
    public Map getScreenTenantUsedNum(String type) throws Exception {
        List<Map> returnList = new ArrayList<>();
        Map returnMap = new HashMap();
        List<Map> tenantList = new ArrayList<>();
        Map tenantMap = new HashMap();

        List<Tenant> newAllTenant = new ArrayList<>();
        List<ScenarioCatalog> scenarioCatalogParentList = scenarioCatalogQueryService.findByParentScenarioCatalogIsNull();
        List<String> scenarioCatalogNameList = new ArrayList<>();
        List<Long> scenarioCatalogIdList = new ArrayList<>();
        for (ScenarioCatalog scenarioCatalog : scenarioCatalogParentList) {
            scenarioCatalogNameList.add(scenarioCatalog.getName());
            scenarioCatalogIdList.add(scenarioCatalog.getScenarioCatalogId());
        }
        List<Tenant> allTenant = tenantQueryService.findAllTenant();
        if (allTenant.size() > 5) {
            newAllTenant = allTenant.subList(0, 5);
        } else {
            newAllTenant = allTenant;
        }
        if ("month".equals(type)) {
            for (Tenant tenant : newAllTenant) {
                String currentMonth = DateUtils.getCurrentMonth();
				List<Map> allList = workflowRunLogQueryService
						.findAllWorkflowRunLogOnMonthAndTenantCode(tenant.getCode(), currentMonth);
                List<Map> countList = new ArrayList<>();
                for (int i = 0; i < allList.size(); i++) {
                    String tenantIdStr = String.valueOf(allList.get(i).get("scenarioId"));
                    int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                    int flag = 0;
                    for (int j = 0; j < countList.size(); j++) {
                        String tenantId_ = String.valueOf(countList.get(j).get("scenarioId"));
                        int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                        if (tenantIdStr.equals(tenantId_)) {
                            int sum = count + count_;
                            countList.get(j).put("count", sum);
                            flag = 1;
                        }
                    }
                    if (flag == 0) {
                        countList.add(allList.get(i));
                    }
                }
                List tenantUsedScenData = new ArrayList();
                for(Long scenarioCatalogId : scenarioCatalogIdList){
                    int sum = 0;
                    List tenantUsedList = new ArrayList();
                    if(countList.size() > 0){
                        List<Map> scenarioCatalogIdMapList = scenarioCatalogQueryService.findScenarioCatalogIdAndParentCatalogIdByScenarioCatalogId(scenarioCatalogId);
                        for(Map map:scenarioCatalogIdMapList){
                            tenantUsedList.add(map.get("scenarioId").toString());
                        }
                    }
                    for(Map map : countList){
                        if(tenantUsedList.contains(map.get("scenarioId").toString())){
                            int countNum = 0;
                            countNum = Integer.parseInt(String.valueOf(map.get("count")));
                            sum += countNum;
                        }
                    }
                    tenantUsedScenData.add(sum);
                }
                Map tenantUsedScenMap = new HashMap<>();
                tenantUsedScenMap.put("total",tenantUsedScenData);
                String tenantName = tenant.getName();
                String tenantCode = tenant.getCode();
                tenantUsedScenMap.put("tenantName", tenantName);
                tenantUsedScenMap.put("tenantCode", tenantCode);
                tenantList.add(tenantUsedScenMap);
            }
            tenantMap.put("tenants",tenantList);
            tenantMap.put("sceCatalog",scenarioCatalogNameList);
            returnList.add(tenantMap);
            returnMap.put("resultMap",tenantMap);
        } else if ("week".equals(type)) {
            // Queried once before the tenant loop; its single entry bounds the week for every
            // tenant.
            List<String> weekBetween = DateUtils.getWeekBetween(1);
            for (Tenant tenant : newAllTenant) {
                String[] spl = weekBetween.get(0).split(",");
                String startWeekDate = spl[0];
                String endWeekDate = spl[spl.length - 1];

                String[] startWeek = startWeekDate.split("-");
                String sWeek = startWeek[0] + startWeek[1];
                String[] endWeek = endWeekDate.split("-");
                String eDate = endWeek[0] + endWeek[1];
                List<Map> workflowRunLogList = new ArrayList<>();
                List<Map> workflowRunLogListInfo = new ArrayList<>();
                if (sWeek.equals(eDate)) {
                    workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate, endWeekDate, tenant.getCode(), sWeek);
                } else {
                    workflowRunLogList = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate, endWeekDate, tenant.getCode(), sWeek);
                    workflowRunLogListInfo = workflowRunLogQueryService.findAllWorkflowRunLogOnWeekAndTenantCode(startWeekDate, endWeekDate, tenant.getCode(), eDate);
                }
                List<Map> allList = new ArrayList<>();
                allList.addAll(workflowRunLogList);
                allList.addAll(workflowRunLogListInfo);
                List<Map> countList = new ArrayList<>();
                for (int i = 0; i < allList.size(); i++) {
                    String scenarioId = String.valueOf(allList.get(i).get("scenarioId"));
                    int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                    int flag = 0;
                    for (int j = 0; j < countList.size(); j++) {
                        String scenarioId_ = String.valueOf(countList.get(j).get("scenarioId"));
                        int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                        if (scenarioId.equals(scenarioId_)) {
                            int sum = count + count_;
                            countList.get(j).put("count", sum);
                            flag = 1;
                        }
                    }
                    if (flag == 0) {
                        countList.add(allList.get(i));
                    }
                }
                List tenantUsedScenData = new ArrayList();
                for(Long scenarioCatalogId : scenarioCatalogIdList){
                    int sum = 0;
                    List tenantUsedList = new ArrayList();
                    if(countList.size() > 0){
                        List<Map> scenarioCatalogIdMapList = scenarioCatalogQueryService.findScenarioCatalogIdAndParentCatalogIdByScenarioCatalogId(scenarioCatalogId);
                        for(Map map:scenarioCatalogIdMapList){
                            tenantUsedList.add(map.get("scenarioId").toString());
                        }
                    }
                    for(Map map : countList){
                        if(tenantUsedList.contains(map.get("scenarioId").toString())){
                            int countNum = 0;
                            countNum = Integer.parseInt(String.valueOf(map.get("count")));
                            sum += countNum;
                        }
                    }
                    tenantUsedScenData.add(sum);
                }
                Map tenantUsedScenMap = new HashMap<>();
                tenantUsedScenMap.put("total",tenantUsedScenData);
                String tenantName = tenant.getName();
                String tenantCode = tenant.getCode();
                tenantUsedScenMap.put("tenantName", tenantName);
                tenantUsedScenMap.put("tenantCode", tenantCode);
                tenantList.add(tenantUsedScenMap);
            }
            tenantMap.put("tenants",tenantList);
            tenantMap.put("sceCatalog",scenarioCatalogNameList);
            returnList.add(tenantMap);
            returnMap.put("resultMap",tenantMap);
        } else if ("day".equals(type)) {
            for (Tenant tenant : newAllTenant) {
                Date date = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String strDay = dateFormat.format(date);
                String[] startDay = strDay.split("-");
                String sDay = startDay[0] + startDay[1];
                String tenantCode = tenant.getCode();
                List<Map> allList = workflowRunLogQueryService.findAllTenantWorkflowRunLogOnDay(strDay, tenantCode, sDay);
                List<Map> countList = new ArrayList<>();
                for (int i = 0; i < allList.size(); i++) {
                    String tenantIdStr = String.valueOf(allList.get(i).get("scenarioId"));
                    int count = Integer.parseInt(String.valueOf(allList.get(i).get("count")));
                    int flag = 0;
                    for (int j = 0; j < countList.size(); j++) {
                        String tenantId_ = String.valueOf(countList.get(j).get("scenarioId"));
                        int count_ = Integer.parseInt(String.valueOf(countList.get(j).get("count")));
                        if (tenantIdStr.equals(tenantId_)) {
                            int sum = count + count_;
                            countList.get(j).put("count", sum);
                            flag = 1;
                        }
                    }
                    if (flag == 0) {
                        countList.add(allList.get(i));
                    }
                }
                List tenantUsedScenData = new ArrayList();
                for(Long scenarioCatalogId : scenarioCatalogIdList){
                    int sum = 0;
                    List tenantUsedList = new ArrayList();
                    if(countList.size() > 0){
                        List<Map> scenarioCatalogIdMapList = scenarioCatalogQueryService.findScenarioCatalogIdAndParentCatalogIdByScenarioCatalogId(scenarioCatalogId);
                        for(Map map:scenarioCatalogIdMapList){
                            tenantUsedList.add(map.get("scenarioId").toString());
                        }
                    }
                    for(Map map : countList){
                        if(tenantUsedList.contains(map.get("scenarioId").toString())){
                            int countNum = 0;
                            countNum = Integer.parseInt(String.valueOf(map.get("count")));
                            sum += countNum;
                        }
                    }
                    tenantUsedScenData.add(sum);
                }
                Map tenantUsedScenMap = new HashMap<>();
                tenantUsedScenMap.put("total",tenantUsedScenData);
                String tenantName = tenant.getName();
                String tenantCode_ = tenant.getCode();
                tenantUsedScenMap.put("tenantName", tenantName);
                tenantUsedScenMap.put("tenantCode", tenantCode_);
                tenantList.add(tenantUsedScenMap);
            }
            tenantMap.put("tenants",tenantList);
            tenantMap.put("sceCatalog",scenarioCatalogNameList);
            returnList.add(tenantMap);
            returnMap.put("resultMap",tenantMap);
        }
        return returnMap;
    }

    @Override
    public List<Map> getNoticeInfos(long noticeId, String noticeTitle, String status) throws Exception {
        List<Notice> noticeList = noticeQueryService.findNoticeInfos(noticeId, noticeTitle, status);
        List datas = new ArrayList();
        if (CollectionUtils.isNotEmpty(noticeList)) {
            Timestamp now = DateUtils.getDefaultSysDate();
            for (Notice notice : noticeList) {
                Map m = new HashMap();
                m.put("NOTICE_ID", notice.getId());
                m.put("NOTICE_TITLE", notice.getNoticeTitle());
                m.put("NOTICE_CONTENT", notice.getNoticeContent());
                m.put("RECEIVER_TYPE", notice.getReceiverType());
                m.put("EXAMINE_ID", notice.getExamineId());
                m.put("EXAMINE_STATUS", notice.getExamineStatus().getStatus());
                m.put("EXAMINE_COMMENTS", notice.getExamineComments());
                m.put("VALID_DATE", DateUtils.getFormatDate(notice.getValidDate(), "yyyy-MM-dd HH:mm:ss"));
                m.put("EXPIRE_DATE", DateUtils.getFormatDate(notice.getExpireDate(), "yyyy-MM-dd HH:mm:ss"));
                // Status is compared by its numeric value; the valid date is tested first, so a
                // notice both not yet valid and already expired shows 3.
                if (Notice.EXAMINESTATUS.Active.getStatus() == notice.getExamineStatus().getStatus()) { //调整实时状态
                    if (notice.getValidDate().after(now)) {
                        m.put("EXAMINE_STATUS", Integer.parseInt("3")); //尚未开始
                    } else if (notice.getExpireDate().before(now)) {
                        m.put("EXAMINE_STATUS", Integer.parseInt("4")); //已失效
                    }
                }
                datas.add(m);
            }
        }
        return datas;
    }

    @Override
    public long saveNotice(String noticeTitle, String noticeContent, String receiverType, String examineId, String validDate, String expireDate, String opId, String orgId, Integer examineStatus) throws Exception {
        Notice notice = new Notice();
        notice.setNoticeTitle(noticeTitle);
        notice.setNoticeContent(noticeContent);
        notice.setExamineId(examineId);
        notice.setValidDate(DateUtils.getFormatDate(validDate, "yyyy-MM-dd HH:mm:ss"));
        notice.setExpireDate(DateUtils.getFormatDate(expireDate, "yyyy-MM-dd HH:mm:ss"));
        notice.setExamineStatus(Notice.EXAMINESTATUS.Active);
        notice.setCreateOpId(opId);
        notice.setOpId(opId);
        notice.setCreateOrgId(orgId);
        notice.setOrgId(orgId);
        notice.setCreateDate(DateUtils.getDefaultSysDate());
        // The done date is set to the create timestamp, so both record the same moment.
        notice.setDoneDate(notice.getCreateDate());

        notice = noticeService.saveNotice(notice);
        return notice.getId();
    }

    @Override
    public Map getNoticeAndMessageTop5(String userType, String userId) throws Exception {
        Map retMap = new HashMap();

        Map msgMap = getMessageTop5(userType, userId);
        // getMessageTop5 builds a new HashMap on each call, so removing keys here affects only
        // this result.
        msgMap.remove("RESULT_CODE");
        msgMap.remove("RESULT_MSG");
        retMap.put("MESSAGE_TOP", msgMap);

        DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd HH:mm:ss");
        List<Map> noticeList = getNoticeInfos(-1l, null, "1");
        Map noticeMap = new HashMap();
        noticeMap.put("TOTAL", 0);
        noticeMap.put("DATAS", new ArrayList());
        if (CollectionUtils.isNotEmpty(noticeList)) {
            // A subList view of the first five notices; TOTAL keeps the full number.
            noticeMap.put("DATAS", noticeList.size() > 5 ? noticeList.subList(0, 5) : noticeList); //只显示前5条
            noticeMap.put("TOTAL", noticeList.size());
        }
        retMap.put("NOTICE_TOP", noticeMap);

        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }

    @Override
    public long modifyNotice(long noticeId, String noticeTitle, String noticeContent, String validDate, String expireDate, String status) throws Exception {
        Notice notice = noticeQueryService.findById(noticeId);

        notice.setNoticeTitle(noticeTitle);
        notice.setNoticeContent(noticeContent);
        notice.setExamineStatus(Notice.EXAMINESTATUS.getStatusByCode(Integer.parseInt(status)));
        notice.setValidDate(DateUtils.getFormatDate(validDate, "yyyy-MM-dd HH:mm:ss"));
        notice.setExpireDate(DateUtils.getFormatDate(expireDate, "yyyy-MM-dd HH:mm:ss"));

        notice = noticeService.saveNotice(notice);
        return notice.getId();
    }

    @Override
    public void deleteNotice(Long noticeId) throws Exception {
        Notice notice = noticeQueryService.findById(noticeId);
        notice.setExpireDate(new Date());//立即失效
        noticeService.saveNotice(notice);
    }

    @Override
    public Map getDomainUsedNum1(String type) throws Exception {
        Map returnMap = new HashMap();
        if ("month".equals(type)) {
            // Index 29 is read, so the list from getBeforeYearMonthDay(29) must hold at least 30
            // days; the week branch likewise reads index 6 of seven.
            List<String> daylist = DateUtils.getBeforeYearMonthDay(29);
            String firstday = daylist.get(0);
            String lastday = daylist.get(29);
            List<Map> domainusedlist = processRunLogQueryService.findDomainusedlistOnWeek(firstday, lastday);
            returnMap.put("resultmap", domainusedlist);
        } else if ("day".equals(type)) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String createdate = sdf.format(date);
            List<Map> domainusedlist = processRunLogQueryService.findDomainusedlistOnDay(createdate);
            returnMap.put("resultmap", domainusedlist);
        } else if ("week".equals(type)) {
            int days = 7;
            List<String> daylist = DateUtils.getBeforeYearMonthDay(days - 1);
            String firstday = daylist.get(0);
            String lastday = daylist.get(6);
            List<Map> domainusedlist = processRunLogQueryService.findDomainusedlistOnWeek(firstday, lastday);
            returnMap.put("resultmap", domainusedlist);
        }
        return returnMap;
    }

    @Override
    public Map findAbilityCalledTimes(String type) throws Exception {
        Map returnMap = new HashMap();
        //当前时间段
        String startTimestr = "";
        String endTimestr = "";
        //查询时间段
        List<String> timeRange = null;
        if("month".equals(type)){
            // Of the seven months the last five are kept; index 4, the last, is queried first.
            timeRange = DateUtils.getLast7Months().subList(2,7);
            startTimestr = timeRange.get(4);
            endTimestr = timeRange.get(4);
        }else if("week".equals(type)){
            timeRange = DateUtils.getWeekBetween(5);
            // Week entries are read as "start,end": characters 0 to 9 are the start date, from 11
            // on the end date, each joined to a time with a comma.
            startTimestr = timeRange.get(4).substring(0,10) + ",00:00:00";
            endTimestr = timeRange.get(4).substring(11) + ",23:59:59";
        }else if("day".equals(type)){
            timeRange = DateUtils.getBeforeYearMonthDay(4);
            startTimestr = timeRange.get(4) + ",00:00:00";
            endTimestr = timeRange.get(4) + ",23:59:59";
        }
        //处理时间段
        List<String> times = new ArrayList<>();
        if("day".equals(type)){
            times = timeRange;
        }else if("month".equals(type)){
            for (String month:timeRange) {
                // yyyyMM becomes yyyy-MM for the label.
                times.add(month.substring(0,4) + "-" + month.substring(4,6));
            }
        }else{
            // Week labels 前4周 to 前1周 then 本周, matching indexes 0 to 4.
            for (int i = 4;i>0;i--) {
                times.add("前"+i+"周");
            }
            times.add("本周");
        }
        returnMap.put("dates", times);

        List<Map> processRunLogList = processRunLogQueryService.findTop5CalledOfDayWeekOrMonth(type, startTimestr, endTimestr, null);
        if(processRunLogList.size() == 0){
            return returnMap;
        }
        List<int[]> datas = new ArrayList<>();
        List<String> abilityCodes = new ArrayList<>();
        StringBuilder abilitys = new StringBuilder();
        Map<String, Integer> abilityIndex = new HashMap<>();
        int index = 0;
        for(Map data : processRunLogList){
            String abilityCode = ObjectUtils.getStringByObj(data.get("ABILITY_CODE"));
            abilityCodes.add(abilityCode);
            // Builds ",'A','B'" from the codes; the leading comma is cut with substring(1) when
            // the list is passed to the later queries.
            abilitys.append(",").append("'").append(abilityCode).append("'");
            abilityIndex.put(abilityCode, index++);
            // Slot 4 holds the current period's count; slots 0 to 3 start at 0 and are filled by
            // the loop below.
            int[] abilityCallTimes = new int[5];
            datas.add(abilityCallTimes);
            abilityCallTimes[4] = Integer.parseInt(ObjectUtils.getStringByObj(data.get("COUNT")));
        }
        for(int i = 3 ;i >= 0;i--){
            if("month".equals(type)){
                startTimestr = timeRange.get(i);
                endTimestr = timeRange.get(i);
            }else if("week".equals(type)){
                startTimestr = timeRange.get(i).substring(0,10) + ",00:00:00";
                endTimestr = timeRange.get(i).substring(11) + ",23:59:59";
            }else if("day".equals(type)){
                startTimestr = timeRange.get(i) + ",00:00:00";
                endTimestr = timeRange.get(i) + ",23:59:59";
            }
            List<Map> processRunLogCount = processRunLogQueryService.findTop5CalledOfDayWeekOrMonth(type, startTimestr, endTimestr,
                    abilitys.toString().substring(1));
            for(Map data : processRunLogCount){
                String abilityCode = ObjectUtils.getStringByObj(data.get("ABILITY_CODE"));
                // A returned code must be one of the current codes, since the index lookup is
                // unboxed to int.
                int tmpIndex = abilityIndex.get(abilityCode);
                datas.get(tmpIndex)[i] = Integer.parseInt(ObjectUtils.getStringByObj(data.get("COUNT")));
            }
        }

        Map<String, String> abilityCodeAndName = new HashMap<>();
        List<Ability> abilityList = abilityQueryService.findByCodeIn(abilityCodes);
        if(null != abilityList && abilityList.size() > 0){
            for(Ability ability : abilityList){
                abilityCodeAndName.put(ability.getCode(), ability.getName());
            }
        }
        List<String> abilityNames = new ArrayList<>();
        for(String code : abilityCodes){
            // Abilities without a record keep their code as the display name.
            abilityNames.add(abilityCodeAndName.containsKey(code) ? abilityCodeAndName.get(code) : code);
        }
        returnMap.put("lists", datas);
        returnMap.put("abilityName", abilityNames);
        return returnMap;
    }

}
