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

@Service
@Transactional
public class HomePageSVImpl implements IHomePageSV {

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
    
    private Map tenantJoinInfo(String tenantId) throws Exception{
        Map retMap = new HashMap();
        int todayCount = 0;
        int yesterdayCount = 0;
        String percent = "0";

        String currentTime = DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd");
        String todayDateS = currentTime + " 00:00:00";
        String todayDateE = currentTime + " 23:59:59";
        todayDateS = URLDecoder.decode(todayDateS, "UTF-8");
        todayDateE = URLDecoder.decode(todayDateE, "UTF-8");
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date start = sf.parse(todayDateS);
        Date end = sf.parse(todayDateE);

        /*
		 * 租户当天数量
		 */
        List<Tenant> todayTenantList = tenantQueryService.findByDataStatusAndCreateDateBetween("1", start, end);
        todayCount = todayTenantList == null ? 0 : todayTenantList.size();

        /*
		 * 租户昨天数量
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

        List<Tenant> yesterdayTenantList = tenantQueryService.findByDataStatusAndCreateDateBetween("1", start, end);
        yesterdayCount = yesterdayTenantList == null ? 0 : yesterdayTenantList.size();


        // 计算租户增长率

        if (yesterdayCount > 0) {
            float num = (float) (todayCount - yesterdayCount) / yesterdayCount * 100;
            DecimalFormat df = new DecimalFormat("0");
            if (num > 0) {
                percent = df.format(num);
                percent = "+" + percent;
            } else {
                percent = df.format(num);
            }

        } else {
            float num = (float) (todayCount - yesterdayCount) / 1 * 100;
            DecimalFormat df = new DecimalFormat("0");
            percent = df.format(num);
            percent = "+" + percent;
        }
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
            float num = (float) (todayCount - yesterdayCount) / yesterdayCount * 100;
            DecimalFormat df = new DecimalFormat("0");
            if (num > 0) {
                abilityPercent = df.format(num);
                abilityPercent = "+" + abilityPercent;
            } else {
                abilityPercent = df.format(num);
            }
        } else {
            float num = (float) (todayCount - yesterdayCount) / 1 * 100;
            DecimalFormat df = new DecimalFormat("0");
            abilityPercent = df.format(num);
            abilityPercent = "+" + abilityPercent;
        }

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(DateUtils.getDefaultSysDate());
        calendar.add(calendar.DATE, -1);

        retMap.put("DATE",
                DateUtils.getFormatDate(calendar.getTime(), "yyyy-MM-dd") + "~" + DateUtils.getFormatDate(DateUtils.getDefaultSysDate(), "yyyy-MM-dd"));
        retMap.put("TENANTCOUNT", tenantMap.get("TENANTCOUNT"));
        retMap.put("TENPERCENT", tenantMap.get("PERCENT"));
        retMap.put("ABIPERCENT", abilityPercent);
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
            float num = (float) (todayCount - yesterdayCount) / yesterdayCount * 100;
            DecimalFormat df = new DecimalFormat("0");
            if (num > 0) {
                abiOnlinePercent = df.format(num);
                abiOnlinePercent = "+" + abiOnlinePercent;
            } else {
                abiOnlinePercent = df.format(num);
            }
        } else {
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
    

    public int getExtImplByCreateDate(String startDate, String endDate) throws Exception {
        int totalCount = 0;
        int enumDefault = 0;
        int textDefault = 0;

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

                    String enumCode = ((EnumExtImpl) extImpl).getEnumCode() == null ? ""
                            : ((EnumExtImpl) extImpl).getEnumCode();
                    Extension extension = extensionQueryService.findExtension(extImpl.getExtensionId());
                    if (extension != null && extension instanceof EnumExtension) {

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
                } else if (extImpl instanceof TextExtImpl) {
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

        yesterdayCount = getExtImplByCreateDate(yesterdayS, yesterdayE);


        // 计算实施插件增长率

        if (yesterdayCount > 0) {
            float num = (float) (todayCount - yesterdayCount) / yesterdayCount * 100;
            DecimalFormat df = new DecimalFormat("0");
            if (num > 0) {
                extInPercent = df.format(num);
                extInPercent = "+" + extInPercent;
            } else {
                extInPercent = df.format(num);
            }

        } else {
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

}
