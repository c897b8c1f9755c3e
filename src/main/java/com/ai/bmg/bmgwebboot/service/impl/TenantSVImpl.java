/*
 * Implements the tenant service behind the web layer: tenants with their catalog links and
 * operation logs, tenant characteristic specs, tenant environments, tenant-ability links with
 * their business identifiers and extension implementations, custom jar packages found by scanning,
 * approvals, app signing keys and user favourites. Most methods load entities through the injected
 * query services and edit the returned object graph in memory, often by clearing and refilling an
 * owned child list. They then write it back through the matching save service inside the
 * class-wide Spring transaction. Screens read a tenant ability's services and extensions through
 * getTenantAbilityUsedService, and saveTenantAbilityBiz takes that same map shape back; the apply
 * methods file approvals that approveForBizObject later decides. Replies are entities, text where
 * "ok" or "1" usually means success, or maps with upper-case keys whose RESULT_CODE is mostly "1"
 * for success and "0" for failure.
 */
package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.ability.service.AbilityService;
import com.ai.bmg.approval.service.ApprovalQueryService;
import com.ai.bmg.approval.service.ApprovalService;
import com.ai.bmg.approval.service.TenantScenariosApplyOperateService;
import com.ai.bmg.approval.service.TenantScenariosApplyQueryService;
import com.ai.bmg.approval.service.TenantScenariosApplyService;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.model.ClassExtImpl;
import com.ai.bmg.biz_identifier.model.EnumExtImpl;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.biz_identifier.model.TextExtImpl;
import com.ai.bmg.biz_identifier.service.BizIdentifierQueryService;
import com.ai.bmg.biz_identifier.service.BizIdentifierService;
import com.ai.bmg.bmgwebboot.exception.BmgWebBootException;
import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.bmgwebboot.service.interfaces.IScenarioSV;
import com.ai.bmg.bmgwebboot.service.interfaces.ITenantSV;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.domain.service.ClassInterfaceQueryService;
import com.ai.bmg.domain.service.DomainClassQueryService;
import com.ai.bmg.domain.service.DomainQueryService;
import com.ai.bmg.domain.service.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.domain.service.ExtensionQueryService;
import com.ai.bmg.log_record.service.DataOpLogService;
import com.ai.bmg.redis.service.LoadBmgMetaData;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.scenario.service.ScenarioService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.service.AppSignService;
import com.ai.bmg.tenant.service.ObjectKeepService;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantAbilityService;
import com.ai.bmg.tenant.service.TenantCustPkgQueryService;
import com.ai.bmg.tenant.service.TenantCustPkgService;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant.service.TenantScenariosQueryService;
import com.ai.bmg.tenant.service.TenantService;
import com.ai.bmg.tenantCharSpec.service.TenantCharSpecQueryService;
import com.ai.bmg.tenantCharSpec.service.TenantCharSpecService;
import com.ai.bmg.tenant_catalog.model.CatalogTenants;
import com.ai.bmg.tenant_catalog.service.TenantCatalogQueryService;
import com.ai.bmg.tenant_catalog.service.TenantCatalogService;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.bmgwebboot.utils.PageUtil;
import com.ai.bmg.common.bean.RetBean;
import com.ai.bmg.common.bean.RetBeanUtils;
import com.ai.bmg.tenant.model.TenantChar;
import com.ai.bmg.tenant.model.TenantCharValue;
import com.ai.bmg.tenantCharSpec.model.TenantCharSpec;
import com.ai.bmg.tenantCharSpec.model.TenantCharValueSpec;
import java.util.Iterator;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.log_record.model.DataOpLog;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.model.TenantCustImplPkg;
import com.ai.bmg.tenant.model.TenantCustPkgImportLog;
import com.ai.bmg.tenant.model.TenantEnv;
import net.sf.json.JSONArray;
import com.ai.bmg.tenant.model.TenantEnvItem;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.biz_identifier.model.ClassImplMethod;
import com.ai.bmg.biz_identifier.model.ScriptExtImpl;
import com.ai.bmg.domain.model.ClassExtension;
import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.EnumValue;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.model.TextExtension;
import com.ai.bmg.biz_identifier.model.ImplMethod;
import com.ai.bmg.scenario.model.Scenario;
import java.util.stream.Collectors;
import com.ai.bmg.extension.scanner.bean.ExtensionImplBean;
import java.sql.Timestamp;
import com.ai.bmg.approval.model.Approval;
import com.ai.bmg.approval.model.TenantScenariosApply;
import com.ai.bmg.tenant_catalog.model.TenantCatalog;
import com.ai.bmg.tenant.model.AppSign;
import com.ai.bmg.tenant.model.ObjectKeep;
import java.util.Arrays;

@Service
@Transactional
public class TenantSVImpl implements ITenantSV {
	private static final Logger log = LoggerFactory.getLogger(TenantSVImpl.class);

	@Autowired
	private TenantService tenantService;
	@Autowired
	private TenantCatalogService tenantCatalogService;
	@Autowired
	private TenantCatalogQueryService tenantCatalogQueryService;

	@Autowired
	private BizIdentifierService bizIdentifierService;
	@Autowired
	private DomainQueryService domainQueryService;
	@Autowired
	private DomainServiceQueryService domainServiceQueryService;
	/**
	 * Called after identifier, tenant-ability and app-sign writes to save them and refresh their
	 * cached copies, and after app-sign deletes to drop the cached entry for the tenant code.
	 */
	@Autowired
	private SaveAndRefreshRedis saveAndRefreshRedis;

	@Autowired
	TenantScenariosApplyOperateService tenantScenariosApplyOperateService;
	@Autowired
	TenantScenariosApplyQueryService tenantScenariosApplyQueryService;
	@Autowired
	TenantScenariosQueryService tenantScenariosQueryService;
	/**
	 * Saves domain-service entities when approveForBizObject activates or deactivates one; the
	 * model class with the same simple name is always written fully qualified in this file.
	 */
	@Autowired
	DomainService domainServiceSrv;
	/**
	 * Used only by approveForBizObject, which hands an approved scenario subscription to it
	 * together with the channels map and returns its reply unchanged.
	 */
	@Autowired
	private IScenarioSV scenarioSV;

	@Autowired
	private DataOpLogService dataOpLogService;
	@Autowired
	private ObjectKeepService objectKeepService;
	@Autowired
	private TenantCharSpecService tenantCharSpecService;
	@Autowired
	private TenantQueryService tenantQueryService;
	@Autowired
	private AbilityQueryService abilityQueryService;
	@Autowired
	private TenantCharSpecQueryService tenantCharSpecQueryService;
	@Autowired
	private ClassInterfaceQueryService classInterfaceQueryService;
	@Autowired
	private DomainClassQueryService domainClassQueryService;
	@Autowired
	private TenantAbilityQueryService tenantAbilityQueryService;
	@Autowired
	private TenantAbilityService tenantAbilityService;
	@Autowired
	private BizIdentifierQueryService bizIdentifierQueryService;
	@Autowired
	private ExtensionQueryService extensionQueryService;
	@Autowired
	private TenantCustPkgQueryService tenantCustPkgQueryService;
	@Autowired
	private TenantCustPkgService tenantCustPkgService;

	@Autowired
	private ScenarioQueryService scenarioQueryService;
	@Autowired
	private ScenarioService scenarioService;

	@Autowired
	private ApprovalQueryService approvalQueryService;
	@Autowired
	private ApprovalService approvalService;
	@Autowired
	private TenantScenariosApplyService tenantScenariosApplyService;
	/**
	 * Reloads one business identifier's metadata by id; saveScanToExtensionImpl calls it for every
	 * identifier it saves.
	 */
	@Autowired
	private LoadBmgMetaData loadBmgMetaData;

	@Autowired
	private AbilityService abilityService;
	@Autowired
	private AppSignService appSignService;

	/**
	 * Without a catalog id, returns every tenant with data status "1" and ignores the name and
	 * code filters entirely. With a catalog id, collects the tenant ids linked to that catalog
	 * with data status "1" and searches only those tenants with LIKE patterns on name or code. A
	 * catalog with no active links leaves the result as the empty list created here.
	 */
	@Override
	public List<Tenant> getTenantInfos(String tenantCatalogId, String tenantName, String tenantCode) throws Exception {
		List<Tenant> tenantList = new ArrayList<Tenant>();

		if (StringUtils.isEmpty(tenantCatalogId)){
			tenantList = tenantQueryService.findByDataStatus("1");
		}


		if (!StringUtils.isEmpty(tenantCatalogId)) {
			List<CatalogTenants> catalogTenantsList = tenantCatalogQueryService
					.findCatalogTenantsByTenantCatalogIdAndDataStatus(Long.valueOf(tenantCatalogId), "1");

			if (catalogTenantsList != null && catalogTenantsList.size() > 0) {
				// The ids are joined into one comma string and split back into numbers; for linked
				// tenants 5 and 9 this gives "5,9," then "5,9" after the last comma is cut, then
				// the list [5, 9]. Blank pieces are skipped before parsing.
				String tenantIdsStr = "";

				for (CatalogTenants catalogTenants : catalogTenantsList) {
					tenantIdsStr += catalogTenants.getTenantId() + ",";
				}

				String ids = tenantIdsStr.substring(0, tenantIdsStr.length() - 1);
				String[] strIds = ids.split(",");
				List<Long> idList = new ArrayList<Long>();

				for (String strId : strIds) {
					if (null != strId && !strId.trim().isEmpty()) {
						idList.add(Long.parseLong(strId));
					}
				}

				// The filters are wrapped in % for a LIKE search; an empty name gives "%%", which
				// matches any name, while a null one becomes the text "%null%" through string
				// concatenation.
				tenantList = tenantQueryService.findByNameLikeOrCodeLikeAndTenantIdsIn("%" + tenantName + "%",
						"%" + tenantCode + "%", idList);
			}
		}

		return tenantList;
	}

	/**
	 * 获取指定租户首页的租户能力信息
	 * 
	 * @param tenantId
	 * @param abilityName
	 * @param abilityCode
	 * @return
	 */
	@Override
	public List<Map> getRelTenantAbiInfosByTenantId(Long tenantId, String abilityName, String abilityCode)
			throws Exception {
		// When a name or code filter is given, both are URL-decoded as UTF-8 and first turned into
		// a list of matching ability ids; if no ability matches, the call ends at once with an
		// empty list. Without filters abilityIds stays empty and is handed as is to the identifier
		// query together with the tenant id.
		List<Map> dataList = new ArrayList<>();
		List<Long> abilityIds = new ArrayList<>();
		if ((null != abilityName && !abilityName.trim().isEmpty())
				|| (null != abilityCode && !abilityCode.trim().isEmpty())) {
			abilityName = null == abilityName ? null : URLDecoder.decode(abilityName, "utf-8");
			abilityCode = null == abilityCode ? null : URLDecoder.decode(abilityCode, "utf-8");
			// step2: 根据abilityName和Code筛选能力 .
			List<Ability> abilities = abilityQueryService.findByNameLikeAndCodeLike(abilityName, abilityCode);
			if (null == abilities || abilities.size() <= 0) {
				return dataList;
			}
			for (Ability ability : abilities) {
				abilityIds.add(ability.getAbilityId());
			}
		}

		// step3:根据租户ID查询租户能力
		List<BizIdentifier> bizIdentifierList = bizIdentifierQueryService.findByTenantIdAndAbilityIdIn(tenantId,
				abilityIds);
		// Each business identifier found becomes one row map for the front end, keyed by
		// upper-case column names; DONE_DATE is formatted by DateUtil with a null pattern, so that
		// helper's default format applies.
		if (null != bizIdentifierList && bizIdentifierList.size() > 0) {
			for (BizIdentifier bizIdentifier : bizIdentifierList) {
				Map<String, Object> bean = new HashMap<String, Object>();
				bean.put("TENANT_REL_ABILITY_ID", bizIdentifier.getBizIdentifierId());
				bean.put("BUSINESS_IDENTITY_CODE", bizIdentifier.getCode());
				bean.put("BUSINESS_ABILITY_DESCRIPTION", bizIdentifier.getDescription());
				bean.put("STATUS", bizIdentifier.getDataStatus());
				bean.put("DONE_DATE", DateUtil.parseDate2String(bizIdentifier.getDoneDate(), null));
				dataList.add(bean);
			}
		}

		return dataList;
	}

	/**
	 * Turns abilities into row maps for the front end. ABILITY_TYPE encodes the source: "0" for
	 * Create, "1" for Vob, and "2" for any other source, null included. STATUS holds the code of
	 * the status enum, so each ability needs a non-null status.
	 */
	private List<Map> getDataFormatReturn(List<Ability> abilityList) {
		List mapList = new ArrayList();
		for (Ability ability : abilityList) {
			Map map = new HashMap();
			map.put("ABILITY_ID", ability.getAbilityId());
			map.put("ABILITY_CODE", ability.getCode());
			map.put("ABILITY_NAME", ability.getName());
			map.put("STATUS", ability.getStatus().getCode());
			map.put("VERSION", ability.getVersion());
			map.put("DONE_DATE", DateUtil.parseDate2String(ability.getDoneDate(), null));
			map.put("ABILITY_DESCRIPTION", ability.getDescription());

			// 自定义能力标识
			// 0创建,1vob导入,2其他
			if (Ability.Source.Create.equals(ability.getSource())) {
				map.put("ABILITY_TYPE", "0");
			} else if (Ability.Source.Vob.equals(ability.getSource())) {
				map.put("ABILITY_TYPE", "1");
			} else {
				map.put("ABILITY_TYPE", "2");

			}
			mapList.add(map);
		}

		return mapList;
	}

	/**
	 * 根据租户ID,操作类型等条件查询出匹配的能力(及自定义能力标识)列表
	 * 
	 * @param tenantId
	 * @param abilityName
	 * @param abilityCode
	 * @param isDisplayChildAbi
	 * @return
	 */
	@Override
	public List<Map> getAbilityInfosByTenantId(String tenantId, String abilityName, String abilityCode,
			String isDisplayChildAbi) throws Exception {

		// A blank tenant id is reported through AIExtensionExceptionUtils with code 602002 before
		// any lookup is made.
		if (StringUtils.isEmpty(tenantId)) {
			AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602002);
		}

		// Collects the ability ids the tenant has already configured: each active identifier of
		// the tenant is mapped through its tenant-ability row to an ability id, one lookup per
		// identifier, so the list can hold the same id more than once.
		List<BizIdentifier> bizIdentifiers = bizIdentifierQueryService
				.findByTenantIdAndDataStatus(Long.parseLong(tenantId), "1");
		List<Long> idList = new ArrayList<Long>();
		if (null != bizIdentifiers && bizIdentifiers.size() > 0) {
			for (BizIdentifier identifier : bizIdentifiers) {
				idList.add(tenantAbilityQueryService.findByTenantAbilityId(identifier.getTenantAbilityId()).getAbilityId());
			}
		}

		// Decoded filters go to a query that also excludes idList, so the result lists matching
		// abilities the tenant has not yet configured; null filters stay null.
		abilityName = null == abilityName ? null : URLDecoder.decode(abilityName, "utf-8");
		abilityCode = null == abilityCode ? null : URLDecoder.decode(abilityCode, "utf-8");
		List<Ability> abilities = abilityQueryService.findByNameLikeAndCodeLikeAndAbilityIdsNotIn(abilityName,
				abilityCode, idList);

		return getDataFormatReturn(abilities);
	}

	/**
	 * Builds the activity view of one ability for one tenant. It looks up the identifier coded
	 * tenantCode_abilityCode (tenant "shop" with ability "pay" gives "shop_pay"), loads the
	 * ability's used domain services with their extension rows through
	 * getTenantAbilityUsedService, and marks each extension row IS_CUSTOMED.
	 */
	@Override
	public List<Map> getTenantActInfos(Long abilityId, Long tenantId, String abilityCode, String tenantCode)
			throws Exception {
		// 返回前端的数据
		List<Map> activityValueslist = new ArrayList<Map>();

		// step1:根据租户Code和能力Code去换取商业标识Code
		String ideCode = tenantCode + "_" + abilityCode;
		List<BizIdentifier> identifiers = bizIdentifierQueryService.findByCode(ideCode);
		boolean isCustomed = false;
		BizIdentifier bizIdentifier = null;
		// 标识是否存在
		List<ExtsionImpl> implExtensions = null;
		// Only the first identifier with that code is used; isCustomed becomes true only when that
		// identifier already holds at least one extension implementation.
		if (null != identifiers && identifiers.size() > 0) {
			bizIdentifier = identifiers.get(0);
			implExtensions = bizIdentifier.getExtsionImplList();
			if (null != implExtensions && implExtensions.size() > 0) {
				isCustomed = true;
			}
		}

		// step2:根据能力Id找到能力
		Ability ability = abilityQueryService.findAbility(abilityId);

		// step3:能力使用的系统能力及本租户的扩展实现
		List<Map> usedServices = null == ability ? null : getTenantAbilityUsedService(tenantId, abilityId,
				null == bizIdentifier ? 0L : bizIdentifier.getBizIdentifierId());
		// With no identifier, bizId 0 was passed, which getTenantAbilityUsedService treats as
		// nothing to overlay. When the ability is missing, or uses no services, usedServices is
		// null and the empty list is returned.
		if (null != usedServices) {
			for (Map activity : usedServices) {
				for (Map extMap : (List<Map>) activity.get("EXT_LIST")) {
					// A row is flagged "1" only when the identifier has implementations and this
					// very row received an EXTSION_IMPL_ID during the overlay; every other row
					// gets "0".
					extMap.put("IS_CUSTOMED", isCustomed && extMap.containsKey("EXTSION_IMPL_ID") ? "1" : "0");
				}
			}
			activityValueslist.addAll(usedServices);
		}
		return activityValueslist;
	}

	/**
	 * 保存租户概图修改的数据.请求数据构造.
	 * abilityCode + tenantCode
	 * 
	 * @param tenantId
	 * @param abilityCode
	 * @param extList
	 * @return
	 */
	@Override
	public String saveTenantProfileInfos(String opId, String orgId, Long tenantId, String tenantCode, Long abilityId,
			String abilityCode, List<Map> extList) throws Exception {
		// Saves a tenant's profile edits for one ability as the extension implementations of the
		// identifier coded tenantCode_abilityCode, creating that identifier on first save. The
		// identifier is then saved and refreshed through SaveAndRefreshRedis, and its id is
		// returned as text.
		Map retMap = new HashMap<>();

		// step1:检查租户是否存在,返回包含租户的名称
		String tenantName = null;
		// An unknown tenant or ability is reported with code 602000 or 602001, carrying the given
		// id in the detail map.
		Tenant tenant = tenantQueryService.findTenant(tenantId);
		if (tenant == null) {
			retMap.put("TENANT_NAME", tenantId);
			AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602000, retMap);
		}
		tenantName = tenant.getName();

		// step2:检查abilityId是否在能力列表中.
		String abilityName = null;
		Ability ability = abilityQueryService.findAbility(abilityId);
		if (ability == null) {
			retMap.put("ABILITY_NAME", abilityId);
			AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602001, retMap);
		}
		abilityName = ability.getName();
		// step3:构造唯一标识数据
		String ideCode = tenantCode + "_" + abilityCode;
		// Identifier code and name follow the same pattern: tenant "shop" named "Shop" with
		// ability "pay" named "Payment" give code "shop_pay" and name "Shop_Payment".
		String ideName = tenantName + "_" + abilityName;

		long countVesion = 0;
		// step4:查询标识是否存在
		List<BizIdentifier> identifiers = bizIdentifierQueryService.findByCode(ideCode);
		BizIdentifier bizIdentifier = null;

		// Only the first identifier with the code is edited; a missing one is created further
		// down.
		if (null != identifiers && identifiers.size() > 0) {
			bizIdentifier = identifiers.get(0);
		}

		// 将扩展实现提取出来
		List<ExtsionImpl> getExtsionImplList = new ArrayList<>();
		Map<Long, ExtsionImpl> getExtsionImplMap = new HashMap<>();
		// Each incoming map becomes a fresh implementation keyed by EXTENSION_ID. EXTENSION_TYPE
		// and EXTENSION_ID are cast to int, so the maps must hold Integer values. Type 1 fills a
		// ClassExtImpl from CONTENT, type 2 an EnumExtImpl from ENUM_DEFAULT, type 3 a TextExtImpl
		// from EXTENSION_DOCUMENT_CONTENT.
		for (Map extensionImplMap : extList) {
			ExtsionImpl extsionImpl = null;
			int type = (int) extensionImplMap.get("EXTENSION_TYPE");
			// 1:代码,2:枚举,3:文档(// 扩展类型 1-类扩展 2-枚举扩展 3-文档扩展)
			switch (type) {
			case 1:
				extsionImpl = new ClassExtImpl();
				extsionImpl.setImplDesc((String) extensionImplMap.get("CONTENT")); // 类扩展只有文本说明
				extsionImpl.setDataStatus("1");
				extsionImpl.setCreateDate(DateUtil.getNowDate());
				extsionImpl.setDoneDate(DateUtil.getNowDate());
				break;
			case 2:
				extsionImpl = new EnumExtImpl();
				((EnumExtImpl) extsionImpl).setEnumCode((String) extensionImplMap.get("ENUM_DEFAULT"));
				extsionImpl.setDataStatus("1");
				extsionImpl.setCreateDate(DateUtil.getNowDate());
				extsionImpl.setDoneDate(DateUtil.getNowDate());
				break;
			case 3:
				extsionImpl = new TextExtImpl();
				((TextExtImpl) extsionImpl)
						.setTextContent((String) extensionImplMap.get("EXTENSION_DOCUMENT_CONTENT"));
				extsionImpl.setDataStatus("1");
				extsionImpl.setCreateDate(DateUtil.getNowDate());
				extsionImpl.setDoneDate(DateUtil.getNowDate());
				break;
			default:
				break;
			}
			Long extensionId = new Long((int) extensionImplMap.get("EXTENSION_ID"));
			extsionImpl.setExtensionId(extensionId);
			extsionImpl.setOpId(opId);
			extsionImpl.setOrgId(orgId);
			getExtsionImplList.add(extsionImpl);
			// A later map with the same EXTENSION_ID replaces the earlier one in the lookup map,
			// while both stay in the list.
			getExtsionImplMap.put(extensionId, extsionImpl);
		}

		// stpe5:若不存在，插入业务标识,已经修改的数据入库
		if (null == bizIdentifier) {
			// A new identifier starts at version "1" and takes the whole incoming list as its
			// implementations.
			bizIdentifier = new BizIdentifier();
			bizIdentifier.setCode(ideCode);
			bizIdentifier.setName(ideName);
			bizIdentifier.setOpId(opId);
			bizIdentifier.setOrgId(orgId);
			bizIdentifier.setCreateOpId(opId);
			bizIdentifier.setCreateOrgId(orgId);
			bizIdentifier.setVersion("1");
			bizIdentifier.setDataStatus("1");
			bizIdentifier.setDataStatus("1");
			bizIdentifier.setCreateDate(new Date());
			bizIdentifier.setDoneDate(DateUtil.getNowDate());
			bizIdentifier.setExtsionImplList(getExtsionImplList);
		} else {
			// 否则，更新版本信息
			String version = bizIdentifier.getVersion();
			// An existing identifier's version goes up by one, e.g. "3" becomes "4"; a null or
			// blank version becomes "0", and a non-numeric one makes parseInt throw.
			int newVersion = 0;
			if (null != version && !version.trim().isEmpty()) {
				newVersion = Integer.parseInt(version) + 1;
			}
			bizIdentifier.setVersion(String.valueOf(newVersion));
			bizIdentifier.setDataStatus("1");
			bizIdentifier.setDoneDate(DateUtil.getNowDate());
			List<ExtsionImpl> oriExtList = bizIdentifier.getExtsionImplList(); // 被更新对象
			// 数据库的ExtsionImpl
			List<Integer> delList = new ArrayList<>();

			// The merge works in place on the stored list: stored implementations whose extension
			// id appears in the request take the new values, ids handled are remembered in
			// existExtId, and class implementations left with an empty description are queued for
			// removal by their index.
			if (CollectionUtils.isNotEmpty(oriExtList)) {
				// 存量的扩展实现
				int size = oriExtList.size();
				// 临时存放原始的扩展实现列表的ExtensionId
				Set<Long> existExtId = new HashSet<>();
				for (int i = 0; i < size; i++) {
					ExtsionImpl oriExtsion = oriExtList.get(i);
					Long extensionId = oriExtsion.getExtensionId();
					ExtsionImpl getExtsionImpl = getExtsionImplMap.get(extensionId);
					// 若原始存量
					if (null != getExtsionImpl) {
						if (oriExtsion instanceof ClassExtImpl) {
							oriExtsion.setImplDesc(getExtsionImpl.getImplDesc());
							oriExtsion.setDoneDate(DateUtil.getNowDate());
							// A class implementation whose new description is empty is not kept;
							// its index is queued because removing now would shift the positions
							// the loop still walks.
							if (StringUtils.isEmpty(oriExtsion.getImplDesc())) {
								delList.add(i);
							}
						} else if (oriExtsion instanceof EnumExtImpl) {
							((EnumExtImpl) oriExtsion).setEnumCode(((EnumExtImpl) getExtsionImpl).getEnumCode());
							oriExtsion.setImplDesc(getExtsionImpl.getImplDesc());
							oriExtsion.setDoneDate(DateUtil.getNowDate());
							oriExtsion.setDoneDate(DateUtil.getNowDate());
						} else if (oriExtsion instanceof TextExtImpl) {
							((TextExtImpl) oriExtsion).setTextContent(((TextExtImpl) getExtsionImpl).getTextContent());
							oriExtsion.setDoneDate(DateUtil.getNowDate());
						}
						// Only matched stored implementations add their id, so unmatched stored
						// ones stay untouched and are kept.
						existExtId.add(oriExtsion.getExtensionId());
					}

				}
				// 新增的ExtensionImpl数据
				for (ExtsionImpl extImpl : getExtsionImplList) {
					// Request entries whose extension id was not matched are appended to the end
					// of the stored list, which leaves the queued indexes pointing at the same
					// elements.
					if (!existExtId.contains(extImpl.getExtensionId())) {
						bizIdentifier.getExtsionImplList().add(getExtsionImplMap.get(extImpl.getExtensionId()));
					}
				}
			} else {
				// With no stored implementations the request list is attached as is; delList stays
				// empty on this path, so the removal loop below never reaches the null oriExtList.
				bizIdentifier.setExtsionImplList(getExtsionImplList);
			}
			// 被删除的列表, 从后往前删除以免下标错位
			for (int j = delList.size() - 1; j >= 0; j--) {
				// Indexes were queued in ascending order, so removing from the last one keeps the
				// earlier ones valid; for queued [1, 4], index 4 goes first, then 1.
				oriExtList.remove(delList.get(j).intValue());
			}

		}
		// Persists the identifier with its implementation list and refreshes its cached copy in
		// one call.
		saveAndRefreshRedis.saveBizIdentifierAndRefresh(bizIdentifier);

		return String.valueOf(bizIdentifier.getBizIdentifierId());
	}

	@Override
	public Tenant findByCode(String code) throws Exception {
		// Returns the first tenant with the code, or null when none exists.
		List<Tenant> list = tenantQueryService.findByCode(code);
		if (CollectionUtils.isEmpty(list)) {
			return null;
		} else
			return list.get(0);
	}

    /**
     * Adds or modifies a tenant characteristic spec. ADD refuses an existing code with result "1"
     * and a message; MOD loads the spec by id and overwrites only the non-empty fields. Both save
     * through tenantCharSpecService and end with result "0", which here means success; any other
     * operation saves nothing and still returns "0".
     */
    @Override
    public Map saveTenantCharSpec(String tenantCharSpecCode,String name,String opId,String type,String operation, Long id, List<Map> valueList)throws Exception{
        Map rtn = new HashMap();
        if("ADD".equals(operation)) {
            TenantCharSpec existBean = tenantCharSpecQueryService.getTenantCharSpecByCode(tenantCharSpecCode);
            if(null != existBean) {
                rtn.put("result", "1");
                rtn.put("msg", "租户编码" + tenantCharSpecCode + "已存在，请重新输入！");
                return rtn;
            }
            TenantCharSpec tenantCharSpec = new TenantCharSpec();
            tenantCharSpec.setCode(tenantCharSpecCode);
            tenantCharSpec.setName(name);
            tenantCharSpec.setCreateOpId(opId);
            //新增，默认数据状态赋值为 1
            tenantCharSpec.setDataStatus("1");
            tenantCharSpec.setType(type);

            //封装规格值
            if (CollectionUtils.isNotEmpty(valueList)){
                // Values are attached only on add and only for a non-empty valueList; each gets
                // code and name from its map and data status "1".
                List<TenantCharValueSpec> valueSpecs = new ArrayList<>();
                tenantCharSpec.setTenantCharValueSpecs(valueSpecs);
                for (Map value : valueList){
                    TenantCharValueSpec bean = new TenantCharValueSpec();
                    valueSpecs.add(bean);
                    bean.setCode(ObjectUtils.getStringByObj(value.get("code")));
                    bean.setName(ObjectUtils.getStringByObj(value.get("name")));
                    bean.setDataStatus("1");
                }
            }

            //保存
            tenantCharSpecService.saveTenantCharSpec(tenantCharSpec);
        }else if("MOD".equals(operation)){
            // MOD expects the spec with this id to exist.
            TenantCharSpec tenantCharSpec = tenantCharSpecQueryService.getTenantCharSpecListById(id);

            if (StringUtils.isNotEmpty(tenantCharSpecCode)){
                TenantCharSpec tenantCharSpecByCode = tenantCharSpecQueryService.getTenantCharSpecByCode(tenantCharSpecCode);
                // A clash is reported only when the code is owned by some spec and differs from
                // this spec's current code, so resubmitting the unchanged code passes.
                if(tenantCharSpecByCode!=null && !tenantCharSpecCode.equals(tenantCharSpec.getCode())){
                    rtn.put("result", "1");
                    rtn.put("msg", "TENANT_CHAR_SPEC_CODE为"+tenantCharSpecCode+"的租户特征规格已存在，不允许修改！");
                    return rtn;
                }

                tenantCharSpec.setCode(tenantCharSpecCode);
            }
            if (StringUtils.isNotEmpty(name)){
                tenantCharSpec.setName(name);
            }
            if (StringUtils.isNotEmpty(type)){
                //修改规格类型
                if ("1".equals(type) && "2".equals(tenantCharSpec.getType())){
                    //类型由2改为1时，需要删除规格值
                    List<TenantCharValueSpec> charValueSpecs = tenantCharSpec.getTenantCharValueSpecs();
                    if(charValueSpecs!=null && charValueSpecs.size()>0){
                        charValueSpecs.clear();
                        tenantCharSpec.setTenantCharValueSpecs(charValueSpecs);
                    }
                }else if("2".equals(type)){
                    //类型为2时，按传入的值重建规格值
                    List<TenantCharValueSpec> valueSpecs = null;
                    if (tenantCharSpec.getTenantCharValueSpecs()!=null){
                        //已经存在规格值，清空
                        valueSpecs = tenantCharSpec.getTenantCharValueSpecs();
                        valueSpecs.clear();
                    }else{
                        valueSpecs = new ArrayList<>();
                        tenantCharSpec.setTenantCharValueSpecs(valueSpecs);
                    }

                    // Type "2" always rebuilds the values from valueList after clearing the old
                    // ones, so a null valueList leaves the spec with none.
                    if (valueList!=null){
                        for (Map value : valueList){
                            TenantCharValueSpec bean = new TenantCharValueSpec();
                            valueSpecs.add(bean);
                            bean.setCode(ObjectUtils.getStringByObj(value.get("code")));
                            bean.setName(ObjectUtils.getStringByObj(value.get("name")));
                            bean.setDataStatus("1");
                        }
                    }
                }

                // The type is stored last, after the value list has been adjusted against the old
                // type read above.
                tenantCharSpec.setType(type);
            }


            tenantCharSpecService.saveTenantCharSpec(tenantCharSpec);
        }
        // Reached after either branch saved, and also for an unknown operation.
        rtn.put("result","0");



        return rtn;
    }
    /**
     * Searches specs by code or name and type, keeps only specs owning a value that matches
     * codeOrNameOfValue when one is given, then pages the result between start and end with
     * PageUtil and wraps it with the full filtered count.
     */
    @Override
    public RetBean getTenantCharSpecWithValue(String codeOrName,String type,String codeOrNameOfValue,int start,int end)throws Exception{
        RetBean retBean = null;

        // Both search texts are URL-decoded as UTF-8 and must therefore be non-null.
        codeOrName= URLDecoder.decode(codeOrName,"utf-8");
        codeOrNameOfValue= URLDecoder.decode(codeOrNameOfValue,"utf-8");

        // The same text is passed as both the code and the name filter.
        List<TenantCharSpec> tenantCharSpecList = tenantCharSpecQueryService.getTenantCharSpecListByCodeAndNameAndType(codeOrName,codeOrName,type);


        if (StringUtils.isNotEmpty(codeOrNameOfValue)){
            //如果参与查询的参数中有规格值查询条件

            Iterator<TenantCharSpec> it = tenantCharSpecList.iterator();
            // isMatch is reset for every spec; a spec with a value whose name or code contains the
            // text survives, others are removed through the iterator, which allows changing the
            // list while walking it.
            boolean isMatch = false;
            while (it.hasNext()){
                isMatch=false;
                TenantCharSpec item = it.next();
                List<TenantCharValueSpec> charValueSpecs = item.getTenantCharValueSpecs();
                for(TenantCharValueSpec valueSpec:charValueSpecs){
                    // Value names and codes must be non-null for the substring test; a spec
                    // without a value list cannot be iterated here.
                    if (valueSpec.getName().indexOf(codeOrNameOfValue)!=-1 || valueSpec.getCode().indexOf(codeOrNameOfValue)!=-1){
                        isMatch=true;
                    }
                }

                if (!isMatch){
                    it.remove();
                }
            }
        }

        // The total is taken before paging so the caller sees the full match count, not the size
        // of the returned page.
        int totalCount = tenantCharSpecList.size();
        List<TenantCharSpec> retList = PageUtil.getPagedData(tenantCharSpecList,start, end);
        retBean = RetBeanUtils.getRetBean(retList,totalCount);


        return retBean;
    }

    /**
     * Deletes a spec only when it exists and no tenant characteristic refers to it; returns "ok"
     * or a message telling why not.
     */
    @Override
    public String delTenantCharSpecById(Long tenantCharSpecId) throws Exception{
        TenantCharSpec tenantCharSpec = tenantCharSpecQueryService.getTenantCharSpecListById(tenantCharSpecId);
        if(tenantCharSpec==null){
            return "tenantCharSpecId为"+tenantCharSpecId+"的租户特征规格不存在！";
        }


        List<TenantChar> tenantChars = tenantQueryService.findTenantCharByCharSpecId(tenantCharSpecId);

        if (CollectionUtils.isNotEmpty(tenantChars)){
            return "此租户特征规格已被租户使用不允许删除！";
        }

        tenantCharSpecService.delTenantCharSpecById(tenantCharSpecId);


        return "ok";
    }

    /**
     * Removes one value from a spec's list and saves the whole spec. The in-use check against
     * tenant characteristic values runs before the value is looked for in the spec.
     */
    @Override
    public String delTenantCharSpecValueById(Long tenantCharSpecId,Long tenantCharSpecValueId) throws Exception{
        TenantCharSpec tenantCharSpec = tenantCharSpecQueryService.getTenantCharSpecListById(tenantCharSpecId);
        if(tenantCharSpec==null){
            return "tenantCharSpecId为"+tenantCharSpecId+"的租户特征规格不存在！";
        }

        List<TenantCharValue> tenantCharValues = tenantQueryService.findTenantCharValueByCharValueSpecId(tenantCharSpecValueId);
        if(CollectionUtils.isNotEmpty(tenantCharValues)){
            return "此租户特征值规格已被租户使用不允许删除！";
        }

        List<TenantCharValueSpec> tenantCharValueSpecs = tenantCharSpec.getTenantCharValueSpecs();
        boolean isExist = false;
        // The iterator removes the first value with the id and stops; if none matches, a not-found
        // message is returned and nothing is saved.
        Iterator<TenantCharValueSpec> it = tenantCharValueSpecs.iterator();
        while (it.hasNext()){
            TenantCharValueSpec valueSpec = it.next();
            if(valueSpec.getTenantCharValueSpecId().equals(tenantCharSpecValueId)){
                it.remove();
                isExist=true;
                break;
            }
        }

        if (!isExist){
            return "tenantCharSpecValueId为"+tenantCharSpecValueId+"的租户特征值规格不存在！";
        }

        tenantCharSpecService.saveTenantCharSpec(tenantCharSpec);

        return "ok";
    }

    /**
     * Same field-by-field update as the MOD branch of saveTenantCharSpec, without rebuilding
     * values for type "2"; only a switch from "2" to "1" empties the values. The spec is expected
     * to exist.
     */
    @Override
    public String modTenantCharSpec(Long tenantCharSpecId,String code,String name,String type)throws Exception{
        TenantCharSpec tenantCharSpec = tenantCharSpecQueryService.getTenantCharSpecListById(tenantCharSpecId);

        if (StringUtils.isNotEmpty(code)){
            TenantCharSpec tenantCharSpecByCode = tenantCharSpecQueryService.getTenantCharSpecByCode(code);
            // Refuses a code owned by a spec when it also differs from this spec's current code,
            // so keeping the same code passes.
            if(tenantCharSpecByCode!=null && !code.equals(tenantCharSpec.getCode())){
                return "TENANT_CHAR_SPEC_CODE为"+code+"的租户特征规格已存在，不允许修改！";
            }
            tenantCharSpec.setCode(code);
        }
        if (StringUtils.isNotEmpty(name)){
            tenantCharSpec.setName(name);
        }
        if (StringUtils.isNotEmpty(type)){
            //修改规格类型
            if ("1".equals(type) && "2".equals(tenantCharSpec.getType())){
                //类型由2改为1时，需要删除规格值
                List<TenantCharValueSpec> charValueSpecs = tenantCharSpec.getTenantCharValueSpecs();
                if(charValueSpecs!=null && charValueSpecs.size()>0){
                    charValueSpecs.clear();
                    tenantCharSpec.setTenantCharValueSpecs(charValueSpecs);
                }
            }

            tenantCharSpec.setType(type);
        }


        tenantCharSpecService.saveTenantCharSpec(tenantCharSpec);


        return "ok";
    }

    /**
     * Renames or recodes one value of a spec. Returns "ok" after saving the spec, or a message
     * when the spec, the value or a free code is missing.
     */
    @Override
    public String modTenantCharSpecValue(Long tenantCharSpecId,Long tenantCharValueSpecId,String code,String name)throws Exception{

        TenantCharSpec tenantCharSpec = tenantCharSpecQueryService.getTenantCharSpecListById(tenantCharSpecId);
        if (null == tenantCharSpec){
            return "要修改的ID为"+tenantCharSpecId+"的租户特征规格不存在！";
        }
        List<TenantCharValueSpec> charValueSpecs = tenantCharSpec.getTenantCharValueSpecs();


        if (StringUtils.isNotEmpty(code)){
            // A new code is refused when the value that already owns it, found across all specs,
            // has a different id.
            TenantCharValueSpec charValueSpec = tenantCharSpecQueryService.getTenantCharValueSpecByCode(code);
            if(charValueSpec != null  && !charValueSpec.getTenantCharValueSpecId().equals(tenantCharValueSpecId)){
                //如果传入的编码已被其它规格值使用，则提示不允许修改
                return "要修改的编码"+code+"已存在，不允许修改！";
            }
        }


        // The value is searched inside this spec only; a spec without values cannot contain it.
        if (CollectionUtils.isEmpty(charValueSpecs)){
            //规格下没有规格值，要修改的规格值不存在
            return "要修改的租户特征值编号"+tenantCharValueSpecId+"不存在，请确认！";
        }else{

            boolean isExist = false;
            // Only non-empty name and code are applied to the matching value before the loop
            // stops.
            for (TenantCharValueSpec bean : charValueSpecs){
                if (bean.getTenantCharValueSpecId().equals(tenantCharValueSpecId)){
                    isExist=true;
                    if (StringUtils.isNotEmpty(name)){
                        bean.setName(name);
                    }
                    if (StringUtils.isNotEmpty(code)){
                        bean.setCode(code);
                    }
                    break;
                }
            }


            // When the id is not among this spec's values, the returned text is the same one used
            // for a code clash.
            if(!isExist){
                //规格值ID在此规格下不存在
                return "要修改的编码"+code+"已存在，不允许修改！";
            }

            tenantCharSpecService.saveTenantCharSpec(tenantCharSpec);
        }


        return "ok";
    }
    
    /**
     * Adds, modifies or deletes a tenant according to operType and returns "ok" on success or a
     * message when refused. Empty code or name is reported as error 602006 before the type is even
     * checked. Add and modify write a DataOpLog row with data type "1001" and op type "101" or
     * "102" after the tenant is saved; delete writes op type "103" before its checks.
     */
    @Override
    public String operateTenantInfos(String opId, String tenantCode, String orgId,
            Long tenantId, String operType,
            String tenantName,
            Long catalogId,
            String tenantDescription,
            List charList) throws Exception {
        Long retId = 0L;
        if (StringUtils.isEmpty(tenantCode) || StringUtils.isEmpty(tenantName)) {
            Map map = new HashMap();
            map.put("TENANT_NAME", tenantName);
            map.put("TENANT_CODE", tenantCode);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602006, map);
        } else if ("ADD".equals(operType)) {
            Map<String, Object> param = new HashMap<>();
            //验证租户编码是否存在
            param.put("code", tenantCode);
            // Tenant codes must be unique on add; an existing one returns a message and nothing is
            // written.
            List<Tenant> tenantSameList = tenantQueryService.findByCode(tenantCode);
            if (tenantSameList != null && tenantSameList.size() > 0) {
                return tenantCode + "已存在，不允许新增！";
            }

            //参数整理
            Tenant addTenant = new Tenant();
            addTenant.setCode(tenantCode);
            addTenant.setName(tenantName);
            addTenant.setDescription(tenantDescription);
            addTenant.setCreateDate(DateUtils.getDefaultSysDate());
            addTenant.setDoneDate(DateUtils.getDefaultSysDate());
            addTenant.setOpId(opId);
            addTenant.setOrgId(orgId);
            addTenant.setDataStatus("1");
            addTenant.setStatus(Tenant.Status.Active);

            //租户特征参数
            String msg = addCharListToTenant(charList, addTenant);
            // Characteristics are checked and attached before the save, so an invalid list returns
            // its message with nothing written.
            if (!"ok".equals(msg)) {
                return msg;
            }

            //新增租户
            retId = tenantService.saveTenant(addTenant).getTenantId();
            // The generated tenant id drives both the log row and the catalog link; retId > 0
            // guards each of them.
            if (retId > 0L) {
                DataOpLog dataOpLog = new DataOpLog();
                dataOpLog.setOpDataType("1001");
                dataOpLog.setOpType("101");
                dataOpLog.setDataPkId(retId);
                dataOpLog.setCreateDate(new Date());
                dataOpLog.setCreateOpId(opId);
                dataOpLog.setDataStatus("1");
                dataOpLogService.saveDataOpLog(dataOpLog);
            }

            // Links the new tenant to catalogId with status Active and data status "1".
            if (retId > 0L) {
                CatalogTenants catalogTenants = new CatalogTenants();
                catalogTenants.setTenantId(retId);
                catalogTenants.setTenantCatalogId(catalogId);
                catalogTenants.setCreateDate(DateUtils.getDefaultSysDate());
                catalogTenants.setDoneDate(DateUtils.getDefaultSysDate());
                catalogTenants.setOpId(opId);
                catalogTenants.setOrgId(orgId);
                catalogTenants.setDataStatus("1");
                catalogTenants.setStatus(CatalogTenants.Status.Active);
                tenantCatalogService.saveCatalogTenants(catalogTenants).getTenantId();
            }
        } else if ("MOD".equals(operType)) {
            //修改方法
            Tenant tenant = tenantQueryService.findTenant(tenantId);
            if (tenant == null) {
                return "租户编号为"+tenantId+"的租户不存在，请确认！";
            }
            //验证租户编码不能重复
            List<Tenant> tenantSameList = tenantQueryService.findByCode(tenantCode);
            // On modify the code may stay with the tenant itself; only the first tenant found with
            // the code is compared by id.
            if (tenantSameList != null && tenantSameList.size() > 0) {
                if (!tenantSameList.get(0).getTenantId().equals(tenantId)) {
                    return "租户编码"+tenantCode+"已存在不允许修改！";
                }
            }
            tenant.setCode(tenantCode);
            tenant.setName(tenantName);
            tenant.setDescription(tenantDescription);
            tenant.setOpId(opId);
            tenant.setOrgId(orgId);
            tenant.setDoneDate(DateUtils.getDefaultSysDate());

            //删除原来租户特征，再重新添加
            if (CollectionUtils.isEmpty(charList)) {
                // An empty characteristic list clears the tenant's existing characteristics;
                // otherwise addCharListToTenant replaces them with the new ones.
                tenant.getTenantCharList().clear();
            } else {
                String msg = addCharListToTenant(charList, tenant);
                if (!"ok".equals(msg)) {
                    return msg;
                }
            }
            retId = tenantService.saveTenant(tenant).getTenantId();

            if (retId > 0L) {
                DataOpLog dataOpLog = new DataOpLog();
                dataOpLog.setOpDataType("1001");
                dataOpLog.setOpType("102");
                dataOpLog.setDataPkId(retId);
                dataOpLog.setCreateDate(new Date());
                dataOpLog.setCreateOpId(opId);
                dataOpLog.setDataStatus("1");
                dataOpLogService.saveDataOpLog(dataOpLog);
            }
        } else if ("DEL".equals(operType)) {
            Tenant delTenant = tenantQueryService.findTenant(tenantId);
            if (delTenant == null) {
                return "待删除的租户数据不存在，请确认！";
            }
            //删除记录日志。
            DataOpLog dataOpLog = new DataOpLog();
            // The delete log row is saved before the ability and catalog checks below.
            dataOpLog.setOpDataType("1001");
            dataOpLog.setOpType("103");
            dataOpLog.setDataPkId(delTenant.getTenantId());
            dataOpLog.setCreateDate(new Date());
            dataOpLog.setCreateOpId(opId);
            dataOpLog.setDataStatus("1");
            dataOpLogService.saveDataOpLog(dataOpLog);

            //判断是否租户与商业能力还有关联，如果有就不能被删除
            List<TenantAbility> bizIdentifierList = tenantAbilityQueryService.findByTenantIdAndDataStatus(tenantId, "1");
            // A tenant with any active tenant-ability link is refused.
            if (bizIdentifierList != null && bizIdentifierList.size() > 0) {
                return "租户已关联商业能力不允许删除！";
            }
            //删除租户与租户目录关联关系
            CatalogTenants delCatalogTenants = tenantCatalogQueryService.findByTenantIdAndDataStatus(tenantId, "1");
            // Expects one active catalog link for the tenant; it is removed through the catalog
            // service before the tenant itself is deleted.
            tenantCatalogService.deleteCatalogTenants(delCatalogTenants.getTenantCatalogId(), delCatalogTenants.getCatalogTenantsId());
            //删除租户
            tenantService.deleteTenant(tenantId);
        } else {
            // Any other operType, null included, returns this message without writing anything.
            return "操作类型不允许为空，请检查！";
        }
        return "ok";
    }

    /**
     * Replaces the tenant's characteristic list with entries built from charList and returns "ok",
     * or a message for a repeated or unknown spec id. The entity's existing list is cleared and
     * reused, so the tenant keeps the same collection object; because the clear happens before
     * validation, a refused call leaves that list empty in memory.
     */
    private String addCharListToTenant(List<Map> charList, Tenant tenant) throws Exception {
        String msg = "ok";
        if (CollectionUtils.isNotEmpty(charList)) {
            List<TenantChar> tenantChars;
            if (tenant.getTenantCharList() == null) {
                tenantChars = new ArrayList<>();
                tenant.setTenantCharList(tenantChars);
            } else {
                tenantChars = tenant.getTenantCharList();
                tenantChars.clear();
            }

            Set<Long> charSpecId = new HashSet<>();
            for (Map charSpec : charList) {
                // Set.add returns false on a repeat, so the second map with the same
                // tenantCharSpecId ends the call; for ids [3, 7, 3] the third entry is refused.
                boolean isRepeat = charSpecId.add(ObjectUtils.getLongByObj(charSpec.get("tenantCharSpecId")));
                if (!isRepeat) {
                    return "租户特征" + ObjectUtils.getStringByObj(charSpec.get("tenantCharSpecName")) + "重复，不允许操作！";
                }
            }
            List<TenantCharSpec> tenantCharSpecList = tenantCharSpecQueryService.getTenantCharSpecListByIds(new ArrayList<>(charSpecId));
            
            // Fewer specs found than distinct ids means some ids are unknown: the found ids are
            // removed from the set and the rest are listed, e.g. ids {3, 7, 9} with 3 and 9 found
            // gives "7,".
            if(tenantCharSpecList.size()<charSpecId.size()){
				for(TenantCharSpec spec:tenantCharSpecList){
					charSpecId.remove(spec.getTenantCharSpecId());
				}
				StringBuilder stringBuilder = new StringBuilder();
				for(Long id:charSpecId){
					stringBuilder.append(id).append(",");
				}
				
				return "租户特征编号为"+stringBuilder.toString()+"的租户特征规格不存在，请确认";
            }

            // Each map becomes a TenantChar with optional text value, spec id, spec name and data
            // status "1"; it is added to the tenant's list before its fields are set.
            for (Map charItem : charList) {
                TenantChar tenantChar = new TenantChar();
                tenantChars.add(tenantChar);
                //设置属性值
                if(charItem.containsKey("charTextValue")){
                	tenantChar.setCharTextValue(ObjectUtils.getStringByObj(charItem.get("charTextValue")));
                }
                
                tenantChar.setTenantCharSpecId(ObjectUtils.getLongByObj(charItem.get("tenantCharSpecId")));
                tenantChar.setTenantCharSpecName(ObjectUtils.getStringByObj(charItem.get("tenantCharSpecName")));
                tenantChar.setDataStatus("1");
                // "children" holds the chosen values as a JSON array string; each element becomes
                // a TenantCharValue with spec name, sort order and, when present, the value spec
                // id.
                if (charItem.containsKey("children")) {
                    String json = ObjectUtils.getStringByObj(charItem.get("children"));
                    // json-lib parses the text and converts the array into a list of maps.
                    JSONArray valueArray = JSONArray.fromObject(json);
					List<Map> valueList = (List) JSONArray.toCollection(valueArray,  Map.class);

                    List<TenantCharValue> tenantCharValues = new ArrayList<>();
                    tenantChar.setTenantCharValueList(tenantCharValues);
                    for (Map value : valueList) {
                        TenantCharValue charValue = new TenantCharValue();
                        tenantCharValues.add(charValue);

                        charValue.setTenantCharValueSpecName(ObjectUtils.getStringByObj(value.get("tenantCharValueSpecName")));
                        charValue.setSort(ObjectUtils.getIntegerByObj(value.get("sort")));
                        if(value.containsKey("tenantCharValueSpecId")){
							charValue.setTenantCharValueSpecId(ObjectUtils.getLongByObj(value.get("tenantCharValueSpecId")));
                        }
                        charValue.setDataStatus("1");
                    }
                }
            }

        }
        return msg;
    }

    /**
     * Lists the tenant's abilities matching search on name or code. Each row carries the
     * tenant-ability id and the status code of that link rather than of the ability itself. The
     * tenant must exist.
     */
    @Override
    public List<Map> getTenantAbilityList(Long tenantId, String search) throws Exception {
        List retList = new ArrayList();
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        List<TenantAbility> tenantAbilityList = tenant.getTenantAbilityList();
        if (CollectionUtils.isNotEmpty(tenantAbilityList)) {
            List<Long> abilityIdList = new ArrayList<>();
            //商业能力id与租户能力id
            Map<Long, Long> idMap = new HashMap<>();
            //tenantAbilityId与状态
            Map<Long , Integer> idAndStatus = new HashMap<>();
            // idMap goes from ability id to tenant-ability id and idAndStatus from tenant-ability
            // id to its status code; STATUS is read through both. If the tenant links the same
            // ability twice, the later link wins.
            for (TenantAbility tenantAbility : tenantAbilityList) {
                abilityIdList.add(tenantAbility.getAbilityId());
                idMap.put(tenantAbility.getAbilityId(), tenantAbility.getTenantAbilityId());
                idAndStatus.put(tenantAbility.getTenantAbilityId(),tenantAbility.getStatus().getCode());
            }

            Ability param = new Ability();
            List<Ability> abilities = abilityQueryService.findByNameLikeOrCodeLikeAndStatusAndAbilityIdsIn("%" + search + "%", param, abilityIdList);
            if (CollectionUtils.isNotEmpty(abilities)) {
                for (Ability ability : abilities) {
                    Map map = new HashMap();
                    map.put("ABILITY_ID", ability.getAbilityId());
                    map.put("CODE", ability.getCode());
                    map.put("NAME", ability.getName());
                    // Two lookups: ability id to link id, then link id to the link's status code.
                    map.put("STATUS", idAndStatus.get(idMap.get(ability.getAbilityId())));
                    map.put("TENANT_ABILITY_ID", idMap.get(ability.getAbilityId()));
                    map.put("TENANT_ID", tenant.getTenantId());
                    map.put("TENANT_NAME", tenant.getName());
                    map.put("TENANT_CODE", tenant.getCode());
                    retList.add(map);
                }
            }
        }
        return retList;
    }

    /**
     * Returns the custom packages found by the search text as entities.
     */
    @Override
    public List<TenantCustImplPkg> getTenantCustPackageList(String search) throws Exception {
        List<TenantCustImplPkg> dataList = new ArrayList<>();
        dataList = tenantQueryService.findTenantPkgBySearch(search);
        return dataList;
    }

    @Override
    public List<Map> getTenantCustPackageLog(Long tenantPackageId) throws Exception {
        List<Map> retList = new ArrayList<>();
        List<TenantCustPkgImportLog> tenantPkgLogList = tenantQueryService.findTenantPkgLogByTenantPackageId(tenantPackageId);
        if (CollectionUtils.isNotEmpty(tenantPkgLogList)) {
            for (TenantCustPkgImportLog tenantPkgLog : tenantPkgLogList) {
                Map map = new HashMap();
                map.put("PKG_IMPORT_LOG_ID", tenantPkgLog.getServiceImportLogId());
                map.put("TENANT_PACKAGE_ID", tenantPkgLog.getTenantPackageId());
                map.put("JAR_PACKAGE_NAME", tenantPkgLog.getJarPackageName());
                map.put("ERROR_MESSAGE", tenantPkgLog.getErrorMessage() == null ? "" : tenantPkgLog.getErrorMessage());
                map.put("STATE", tenantPkgLog.getState().getCode());
                map.put("DONE_DATE", DateUtil.parseDate2String(tenantPkgLog.getDoneDate(), null));
                map.put("CREATE_DATE", DateUtil.parseDate2String(tenantPkgLog.getCreateDate(), null));
                map.put("OP_ID", tenantPkgLog.getOpId());
                // The organisation id is stored under the key ORD_ID, as in getTenantEnvList; a
                // null error message becomes an empty string.
                map.put("ORD_ID", tenantPkgLog.getOrgId());
                retList.add(map);

            }
        }
        return retList;
    }

    /**
     * An unknown package id is reported with code 603000 and the id before any delete.
     */
    @Override
    public void deleteTenantCustPackage(Long tenantPackageId) throws Exception {
        TenantCustImplPkg tenantCustImplPkg = tenantQueryService.findTenantPkgByTenantPackageId(tenantPackageId);
        if (tenantCustImplPkg == null) {
            Map map = new HashMap();
            map.put("TENANT_PACKAGE_ID", String.valueOf(tenantPackageId));
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603000, map);
        }
        tenantService.deleteTenantCustPackage(tenantPackageId);
    }

    @Override
    public List<Map> getTenantEnvList(String search) throws Exception {
        List retList = new ArrayList();

        List<TenantEnv> tenantEnvList = tenantQueryService.findTenantEnvBySearch(search);
        if (CollectionUtils.isNotEmpty(tenantEnvList)) {
            for (TenantEnv tenantEnv : tenantEnvList) {
                Map map = new HashMap();
                map.put("CODE", tenantEnv.getCode());
                map.put("NAME", tenantEnv.getName());
                map.put("DESCRIPTION", tenantEnv.getDescription());
                // ENV_ITEM_LIST carries the item entities themselves, not maps, so their own
                // fields are what the caller sees.
                map.put("ENV_ITEM_LIST", tenantEnv.getTenantEnvItemList());
                map.put("DONE_DATE", DateUtil.parseDate2String(tenantEnv.getDoneDate(), null));
                map.put("CREATE_DATE", DateUtil.parseDate2String(tenantEnv.getCreateDate(), null));
                map.put("OP_ID", tenantEnv.getOpId());
                map.put("ORD_ID", tenantEnv.getOrgId());
                retList.add(map);
            }
        }
        return retList;
    }

    /**
     * 递归组装环境信息项
     */
    private List<TenantEnvItem> addTenantEnvItem(String opId, Long tenantEnvId, List<Map> tenantEnvItemListMap, List<TenantEnvItem> tenantEnvItems) throws Exception {
        // Recursively turns item maps into TenantEnvItem objects appended to tenantEnvItems, which
        // is also returned. A map with a non-empty value becomes a leaf; a map without one becomes
        // a group whose envItemList is processed the same way into its children. tenantEnvId is
        // only passed down the recursion. All items of one call share one timestamp.
        Date nowDate = new Date();
        Map tenantEnvItemMap;
        for (int j = 0; j < tenantEnvItemListMap.size(); j++) {
            tenantEnvItemMap = tenantEnvItemListMap.get(j);
            Long envSpecId = ObjectUtils.getLongByObj(tenantEnvItemMap.get("envSpecId"));
            String parentTenantEnvItemIdStr = ObjectUtils.getStringByObj(tenantEnvItemMap.get("parentEnvSpecId"));
            // A blank parentEnvSpecId becomes 0.
            Long parentEnvSpecId = (StringUtils.isNotEmpty(parentTenantEnvItemIdStr)) ? Long.valueOf(parentTenantEnvItemIdStr) : 0L;
            ObjectUtils.getStringByObj(tenantEnvItemMap.get("envSpecCode"));
            String envSpecName = ObjectUtils.getStringByObj(tenantEnvItemMap.get("envSpecName"));
            String value = ObjectUtils.getStringByObj(tenantEnvItemMap.get("value"));
            /*如果存在value值，构建对应的环境信息项对象 */
            if (StringUtils.isNotEmpty(value)) {
                TenantEnvItem tenantEnvItem = new TenantEnvItem();
                tenantEnvItem.setEnvSpecId(envSpecId);
                tenantEnvItem.setEnvSpecName(envSpecName);
                tenantEnvItem.setValue(value);
                tenantEnvItem.setCreateDate(nowDate);
                tenantEnvItem.setDoneDate(nowDate);
                tenantEnvItem.setDataStatus("1");
                tenantEnvItem.setOpId(opId);
                tenantEnvItem.setStatus(TenantEnvItem.Status.Active);
                //判断是否存在父环境规格
                if (parentEnvSpecId >= 0L) {
                    // Leaves test >= 0, so the default 0 still queries items by spec id 0 and
                    // links the first one found; only a negative id takes the else branch. The
                    // parent link is the first stored item with that spec id.
                    List<TenantEnvItem> parentTentEnvItem = tenantQueryService.findTenantItemByEnvSpecId(parentEnvSpecId);
                    if (parentTentEnvItem != null && parentTentEnvItem.size() > 0)
                        tenantEnvItem.setParentTenantEnvItemId(parentTentEnvItem.get(0).getTenantEnvItemId());
                } else {
                    tenantEnvItem.setParentTenantEnvItemId(null);
                }
                tenantEnvItems.add(tenantEnvItem);
            }
            /*如果不存在value值，则构建对应嵌套环境信息项 */
            else {
                TenantEnvItem tenantEnvItem = new TenantEnvItem();
                tenantEnvItem.setEnvSpecId(envSpecId);
                tenantEnvItem.setEnvSpecName(envSpecName);
                tenantEnvItem.setCreateDate(nowDate);
                tenantEnvItem.setDoneDate(nowDate);
                tenantEnvItem.setDataStatus("1");
                tenantEnvItem.setOpId(opId);
                tenantEnvItem.setStatus(TenantEnvItem.Status.Active);
                //判断是否存在父环境规格
                if (parentEnvSpecId > 0L) {
                    // Groups test > 0, so a group without parent spec gets no lookup and a null
                    // parent.
                    List<TenantEnvItem> parentTentEnvItem = tenantQueryService.findTenantItemByEnvSpecId(parentEnvSpecId);
                    if (parentTentEnvItem != null && parentTentEnvItem.size() > 0)
                        tenantEnvItem.setParentTenantEnvItemId(parentTentEnvItem.get(0).getTenantEnvItemId());
                } else {
                    tenantEnvItem.setParentTenantEnvItemId(null);
                }
                List<TenantEnvItem> childTenantEnvItems = new ArrayList<>();
                // A group map must carry envItemList; its items go into their own fresh list that
                // becomes the group's children.
                List<Map> childTenantEnvItemListMap = (List<Map>) tenantEnvItemMap.get("envItemList");
                List<TenantEnvItem> getChildTenantEnvItems = addTenantEnvItem(opId, tenantEnvId, childTenantEnvItemListMap, childTenantEnvItems);
                tenantEnvItem.setChildren(getChildTenantEnvItems);
                tenantEnvItems.add(tenantEnvItem);
            }
        }
        return tenantEnvItems;
    }

    /**
     * Adds, modifies or deletes a tenant environment. The reply starts as RESULT_CODE "0" with a
     * failure message and is switched to "1" only after the save or delete call returns.
     * Exceptions thrown in the branches are caught and turned into code "0" with the exception's
     * message instead of being rethrown.
     */
    @Override
    public Map operateTenantEnv(
            String opId,
            String operType,
            Long tenantEnvId,
            Long tenantId,
            String tenantEnvCode,
            String tenantEnvName,
            String tenantEnvDesc,
            List<Map> tenantEnvItemListMap
    ) throws Exception {

        //返回参数
        Map retMap = new HashMap<>();
        Date nowDate = new Date();

        //初始化返回信息
        retMap.put("RESULT_CODE", "0");
        retMap.put("RESULT_MSG", "执行失败！");

        try {
            //添加ADD
            if ("ADD".equals(operType)) {
                /*先校验该编码是否已经存在，如存在，则给提示不予新增！*/
                TenantEnv tenantEnvtSame = tenantQueryService.findTenantEnvByCode(tenantEnvCode);
                if (tenantEnvtSame != null) {
                    retMap.put("RESULT_MSG", " 该租户环境编码:<" + tenantEnvCode + ">已存在，不予新增！");
                    return retMap;
                }
                //对象组装
                TenantEnv tenantEnv = new TenantEnv();
                tenantEnv.setCode(tenantEnvCode);
                tenantEnv.setName(tenantEnvName);
                tenantEnv.setTenantId(tenantId);
                tenantEnv.setDescription(tenantEnvDesc);
                tenantEnv.setCreateDate(nowDate);
                tenantEnv.setDoneDate(nowDate);
                tenantEnv.setDataStatus("1");
                tenantEnv.setOpId(opId);
                tenantEnv.setStatus(TenantEnv.Status.Active);

                /* 组装新的环境信息项集合对象 */
                if (CollectionUtils.isNotEmpty(tenantEnvItemListMap)) {
                    List<TenantEnvItem> tenantEnvItems = new ArrayList<>();
                    // On add tenantEnvId only passes through the recursion; the items go into a
                    // new list attached to the new environment.
                    List<TenantEnvItem> getTenantEnvItemList = addTenantEnvItem(opId, tenantEnvId, tenantEnvItemListMap, tenantEnvItems);
                    tenantEnv.setTenantEnvItemList(getTenantEnvItemList);
                }

                //保存对象
                tenantService.addTenantEnv(tenantId, tenantEnv);
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 新增租户环境成功！");
            }

            //修改MOD
            else if ("MOD".equals(operType)) {
                //根据租户环境ID 查询租户环境数据
                TenantEnv tenantEnv = tenantQueryService.findTenantEnvByTenantEnvId(tenantEnvId);
                // Modify and delete need the environment to exist; otherwise they return code "0"
                // with a message.
                if (tenantEnv == null) {
                    retMap.put("RESULT_MSG", " 该租户环境ID：<" + tenantEnvId + ">不存在，不予修改!");
                    return retMap;
                }
                /*在修改时候首先校验该编码是否已经存在，如存在，则给提示；因该编码需唯一*/
                TenantEnv tenantEnvtSame = tenantQueryService.findTenantEnvByCode(tenantEnvCode);
                // Modify refuses a code owned by a different environment; keeping its own code
                // passes.
                if (tenantEnvtSame != null && !tenantEnvtSame.getTenantEnvId().equals(tenantEnvId)) {
                    retMap.put("RESULT_MSG", " 该租户环境编码:<" + tenantEnvCode + ">已存在，不予修改！");
                    return retMap;
                }
                tenantEnv.setCode(tenantEnvCode);
                tenantEnv.setName(tenantEnvName);
                tenantEnv.setTenantId(tenantId);
                tenantEnv.setDescription(tenantEnvDesc);
                tenantEnv.setOpId(opId);
                tenantEnv.setDoneDate(nowDate);

                /* 组装新的环境信息项集合对象 */
                if (CollectionUtils.isNotEmpty(tenantEnvItemListMap)) {
                    // Modify clears the stored item list and refills the same collection; an empty
                    // request list leaves the stored items as they were.
                    List<TenantEnvItem> tenantEnvItems = tenantEnv.getTenantEnvItemList();
                    tenantEnvItems.clear();
                    List<TenantEnvItem> getTenantEnvItemList = addTenantEnvItem(opId, tenantEnvId, tenantEnvItemListMap, tenantEnvItems);
                    tenantEnv.setTenantEnvItemList(getTenantEnvItemList);
                }

                //保存对象
                tenantService.addTenantEnv(tenantId, tenantEnv);
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 编辑租户环境成功！");
            }

            //删除DEL
            else if ("DEL".equals(operType)) {
                //根据租户环境ID 查询租户环境数据
                TenantEnv tenantEnv = tenantQueryService.findTenantEnvByTenantEnvId(tenantEnvId);
                if (tenantEnv == null) {
                    retMap.put("RESULT_MSG", " 该租户环境ID：<" + tenantEnvId + ">不存在，不予删除!");
                    return retMap;
                }
                // Deletes by tenant id and environment id after the existence check.
                tenantService.deleteTenantEnv(tenantId, tenantEnvId);
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 删除租户环境成功! ");
            } else {
                retMap.put("RESULT_MSG", " 操作类型不能为空，请检查操作类型字段！");
                return retMap;
            }
        } catch (Exception e) {
            // Any exception is reported as code "0" with its message.
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", e.getMessage());
            return retMap;
        }
        return retMap;
    }

    /**
     * Returns the tenant's characteristics merged with their specs as JSON objects. A null tenant
     * id gives 602002, an unknown tenant 602005, characteristics with no matching specs 602010; a
     * tenant without characteristics gives an empty RetBean with count 0.
     */
    @Override
    public RetBean getTenantCharList(Long tenantId) throws Exception {
        if (null == tenantId) {
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602002);
        }

        RetBean retBean = new RetBean();
        retBean.setDataList(null);
        retBean.setTotalCount(0);

        //根据ID获取源租户数据对象
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        if (null == tenant) {
            log.error("租户ID<" + tenantId + ">信息不存在！");
            Map param = new HashMap<>();
            param.put("TENANT_ID", tenantId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602005, param);
        }

        List<TenantChar> tenantCharList = tenant.getTenantCharList();
        //判断特征信息数据集合获取数据是否为空
        if (CollectionUtils.isEmpty(tenantCharList)) {
            if (log.isDebugEnabled()) {
                log.debug("根据租户ID<" + tenantId + ">查询到的租户特征信息列表为空!");
            }
            return retBean;
        }

        //合并特征规格ID
        List<Long> tenantSpecIdList = new ArrayList<>();
        Map<Long, JSONObject> tempMap = new HashMap<>();
        JSONObject jsonObject = null;
        // Each characteristic is serialized to JSON with fastjson and keyed by spec id; two
        // characteristics with the same spec id keep only the later one.
        for (TenantChar tenantChar : tenantCharList){
            Long chaSpecId = tenantChar.getTenantCharSpecId();
            tenantSpecIdList.add(chaSpecId);
            jsonObject =JSONObject.parseObject(JSON.toJSONString(tenantChar));
            tempMap.put(chaSpecId,jsonObject);
        }

        List<TenantCharSpec> tenantCharSpecList = tenantCharSpecQueryService.getTenantCharSpecListByIds(tenantSpecIdList);
        //判断特征规格数据集合获取数据是否为空
        if (CollectionUtils.isEmpty(tenantCharSpecList)) {
            log.error("租户ID<" + tenantId + ">下特征列表对应的特征规格为空！");
            Map param = new HashMap<>();
            param.put("TENANT_ID", tenantId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602010, param);
        }

        List<JSONObject> retList = new ArrayList<>();
        // Output order follows the spec query, not the tenant's list. Spec fields
        // TENANT_CHAR_SPEC_ID, NAME, CODE, TYPE and the tenant id are added on top of the
        // characteristic's own fields.
        for (TenantCharSpec tenantCharSpec : tenantCharSpecList){
            //赋值特征信息
            jsonObject = tempMap.get(tenantCharSpec.getTenantCharSpecId());
            jsonObject.put("TENANT_ID",tenantId);
            jsonObject.put("TENANT_CHAR_SPEC_ID",tenantCharSpec.getTenantCharSpecId());
            //赋值新属性
            jsonObject.put("NAME",tenantCharSpec.getName());
            jsonObject.put("CODE", tenantCharSpec.getCode());
            jsonObject.put("TYPE", tenantCharSpec.getType());
            //处理特征值
            List<TenantCharValueSpec>  values = tenantCharSpec.getTenantCharValueSpecs();
            // Only type "2" specs list their possible values, under VAL_LIST.
            if("2".equals(tenantCharSpec.getType()) && CollectionUtils.isNotEmpty(values)) {
                List<JSONObject> list = new ArrayList<>();
                for(TenantCharValueSpec value:values) {
                    JSONObject inObj = new JSONObject();
                    inObj.put("TENANT_CHAR_VALUE_SPEC_ID",value.getTenantCharValueSpecId());
                    inObj.put("TENANT_CHAR_VALUE_SPEC_CODE",value.getCode());
                    inObj.put("NAME",value.getName());
                    list.add(inObj);
                }
                jsonObject.put("VAL_LIST",list);
            }
            retList.add(jsonObject);
        }
        retBean.setDataList(retList);
        retBean.setTotalCount(retList.size());

        return retBean;
    }

    /**
     * 保存租户的商业能力配置信息
     */
    @Override
    public Tenant saveTenantAbility(Long tenantId, String tenantCode, Long abilityId, List<Map> bizCodeList, String dmnXml) throws Exception {
        //根据ID获取源租户数据对象
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        // Creates or updates the tenant's link to abilityId with the decision XML, saves the
        // tenant to persist the link, then syncs the link's business identifiers from bizCodeList.
        // An unknown tenant is reported as 602005.
        if (null == tenant) {
            log.error("租户商业能力业务身份保存：租户ID<" + tenantId + ">数据不存在!");
            Map map = new HashMap<>();
            map.put("TENANT_ID", tenantId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602005, map);
        }
        //已经存在的对象列表
        List<TenantAbility> newTenantAbilityList = new ArrayList<>();
        // A copy of the current links is scanned for the one matching tenant and ability; the last
        // match wins. The tenant's link list must be non-null for the copy.
        List<TenantAbility> tenantAbilityList = tenant.getTenantAbilityList();
        newTenantAbilityList.addAll(tenantAbilityList);
        TenantAbility saveOne = null;
        if (CollectionUtils.isNotEmpty(newTenantAbilityList)) {
            for (TenantAbility tenantAbility : newTenantAbilityList) {
                if (tenantId.equals(tenantAbility.getTenantId()) && abilityId.equals(tenantAbility.getAbilityId())) {
                    saveOne = tenantAbility;
                }
            }
        }

        Date newDate = new Date();
        //商业能力新增
        if (null == saveOne) {
            // A new link starts Active with data status "1" and the current time as its creation
            // date.
            saveOne = new TenantAbility();
            saveOne.setCreateDate(newDate);
            saveOne.setDataStatus("1");
            saveOne.setStatus(TenantAbility.Status.Active);
            newTenantAbilityList.add(saveOne);
        }
        saveOne.setTenantId(tenantId);
        saveOne.setAbilityId(abilityId);
        saveOne.setDecisionContent(dmnXml);
        saveOne.setDoneDate(newDate);

        //设置租户商业能力信息
        tenant.getTenantAbilityList().clear();
        // The owned list is cleared and refilled from the copy, so the tenant keeps its collection
        // object while gaining the new link.
        tenant.getTenantAbilityList().addAll(newTenantAbilityList);

        //保存租户基本信息-进而保存商业能力集合信息
        Tenant retTenant = tenantService.saveTenant(tenant);
        /**
         * 重新获取该商业能力ID
         */
        List<TenantAbility> retTenantAbilityList = retTenant.getTenantAbilityList();
        // The link is found again in the saved tenant, where a newly created link carries its
        // generated id.
        for (TenantAbility tenantAbility : retTenantAbilityList) {
            if (tenantId.equals(tenantAbility.getTenantId()) && abilityId.equals(tenantAbility.getAbilityId())) {
                saveOne = tenantAbility;
            }
        }
        Long tenantAbilityId = saveOne.getTenantAbilityId();

        /**
         * 查询已经存在的业务标识数据列表
         */
        List<BizIdentifier> bizList = bizIdentifierQueryService.findByTenantAbilityId(tenantAbilityId);
        BizIdentifier bizIdentifier = null;
        // With no identifiers yet, every CODE in bizCodeList becomes an identifier named and
        // described by its code with version "0"; OP_STATUS is not read on this path.
        if (CollectionUtils.isEmpty(bizList)) {
            bizList = new ArrayList<>();
            String code = null;
            for (Map map : bizCodeList) {
                code=(String) map.get("CODE");
                bizIdentifier = new BizIdentifier();
                bizIdentifier.setTenantAbilityId(tenantAbilityId);
                bizIdentifier.setCode(code);
                bizIdentifier.setName(code);
                bizIdentifier.setDescription(code);
                bizIdentifier.setDataStatus("1");
                bizIdentifier.setVersion("0");
                bizIdentifier.setCreateDate(newDate);
                bizIdentifier.setDoneDate(newDate);
                bizList.add(bizIdentifier);
            }
            bizIdentifierService.saveBatchBizIdentifier(bizList);
        } else {
            //待删除数据
            Set<String> delSet = new HashSet<>();
            // Otherwise OP_STATUS drives the change: "add" builds a new identifier, "delete" marks
            // the code, any other status is skipped.
            List<BizIdentifier> addBizList = new ArrayList<>();
            List<BizIdentifier> deleteList = new ArrayList<>();
            String code = null,opStatus = null;
            for (Map map : bizCodeList) {
                code=(String) map.get("CODE");
                opStatus=(String) map.get("OP_STATUS");
                if ("add".equals(opStatus)) {
                    bizIdentifier = new BizIdentifier();
                    bizIdentifier.setTenantAbilityId(tenantAbilityId);
                    bizIdentifier.setCode(code);
                    bizIdentifier.setName(code);
                    bizIdentifier.setDescription(code);
                    bizIdentifier.setDataStatus("1");
                    bizIdentifier.setVersion("0");
                    bizIdentifier.setCreateDate(newDate);
                    bizIdentifier.setDoneDate(newDate);
                    addBizList.add(bizIdentifier);
                    continue;
                }
                if ("delete".equals(opStatus)) {
                    delSet.add(code);
                }
            }
            // Marked codes are matched against the link's stored identifiers; codes not stored are
            // ignored.
            Iterator<BizIdentifier> it = bizList.iterator();
            while (it.hasNext()) {
                BizIdentifier next = it.next();
                if (delSet.contains(next.getCode())) {
                    deleteList.add(next);
                }
            }
            // Deletes go in one batch before the additions are saved in another.
            if (CollectionUtils.isNotEmpty(deleteList)) {
                bizIdentifierService.deleteBatchBizIdentifier(deleteList);
            }
            if (CollectionUtils.isNotEmpty(addBizList)) {
                bizIdentifierService.saveBatchBizIdentifier(addBizList);
            }
        }
        // Returns the tenant as loaded and modified here, not the copy returned by the save.
        return tenant;
    }
    
    /**
	 * 保存修改后的 商业能力中的 决策表 数据
	 */
	@Override
	public String saveTenantAbilityBmnTable(Long tenantId,Long abilityId,Long tenantAbilityId,String dmnXml,List<Map> bizList) throws Exception{
		// Stores new decision XML on an existing tenant-ability link and returns the link id as
		// text; tenantId and abilityId only fill the detail of error 602011 for a missing link.
		Date newDate=new Date();
		TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
		if(null==tenantAbility){
			log.error("当前租户<"+tenantId+">和商业能力<"+abilityId+">之间关系数据为空!");
			Map map =new HashMap();
			map.put("TENANT_ID", tenantId);
			map.put("ABILITY_ID", abilityId);
			AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602011, map);
		}else{
			tenantAbility.setDecisionContent(dmnXml);
			tenantAbility.setDoneDate(newDate);
			tenantAbilityService.saveTenantAbility(tenantAbility);
		}

		return String.valueOf(tenantAbility.getTenantAbilityId());
	}

    /**
	 * 删除租户与商业能力关联关系
	 */

	@Override
	public Map deleteTenantAbility(Long tenantId, Long abilityId)
			throws Exception {
		// Deletes a tenant-ability link with its business identifiers unless the link is Released.
		// The reply starts as code "0" with a failure message.
		Map retMap = new HashMap();
		retMap.put("RESULT_CODE", "0");
		retMap.put("RESULT_MSG", "执行失败！");
		TenantAbility tenantAbility = tenantQueryService.findTenantAbilityByTenantIdAndAbilityId(tenantId, abilityId);
		if(null == tenantAbility){
			retMap.put("RESULT_MSG", " 该租户< "+tenantId+">与商业能力<"+abilityId+">关联关系不存在，请确认！");
			return retMap;
		}
		TenantAbility.Status status=tenantAbility.getStatus();
		if (TenantAbility.Status.Release.equals(status)){
			retMap.put("RESULT_MSG", " 该租户< "+tenantId+">与商业能力<"+abilityId+">关联已发布，不予删除！");
			return retMap;
		}
		//删除 identifier 相关配置
		List<BizIdentifier> bizIdentifierList=bizIdentifierQueryService.findByTenantAbilityId(tenantAbility.getTenantAbilityId());
		// Identifiers are deleted before the link row they point to.
		if(CollectionUtils.isNotEmpty(bizIdentifierList)){
			bizIdentifierService.deleteBatchBizIdentifier(bizIdentifierList);
		}
		//删除 TenantAbility 表关联数据
		int ret=tenantService.deleteTenantAbilityByTenantAbilityId(tenantAbility.getTenantAbilityId());
		// Success is reported only when the delete reports at least one row; otherwise the initial
		// failure reply is returned.
		if(ret>0){
			retMap.put("RESULT_CODE", "1");
			retMap.put("RESULT_MSG", " 执行成功! ");
			return retMap;
		}
		return retMap;
	}

    /**
     * Builds one map per domain service with its code, name, domain group, artifact and code, its
     * interface method details, and an EXT_LIST of extension maps carrying type-specific fields
     * and a derived implementation class name. Returns null when no service is found. Lookups are
     * batched by level: services, domains, class interfaces, then domain classes.
     */
    private List<Map> getDomainServiceMapList(List<Long> domainServiceIds, String abilityCode, String tenantCode) throws Exception {
        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainQueryService.findDomainServicesByServiceIdsIn(domainServiceIds);
        // Group ids come back keyed by the service id as text.
        Map<String,String> domainServiceAndGroupId = domainQueryService.findDomainInfoOfDomainServiceId(domainServiceIds,"groupId");
        if(CollectionUtils.isEmpty(domainServiceList)){
            log.debug("当前商业能力<"+abilityCode+">下无关联的系统能力列表");
            return null;
        }
        // groupArtifactMap holds, per service id, a map that starts with the domain id and is
        // later filled with group id, artifact id and domain code.
        List<Long> domainIdList = new ArrayList<>();
        Map<Long,Map> groupArtifactMap = new HashMap<>();
        for(com.ai.bmg.domain.model.DomainService domainService : domainServiceList){
            domainIdList.add(domainService.getDomainId());
            Map inMap = new HashMap();
            inMap.put("DOMAIN_ID",domainService.getDomainId());
            groupArtifactMap.put(domainService.getDomainServiceId(),inMap);
        }
        List<Domain> domainList = domainQueryService.findByDomainIdIn(domainIdList);
        Map<Long,Domain> domainMap = new HashMap<>();
        for (Domain _domain : domainList){
            domainMap.put(_domain.getDomainId(),_domain);
        }
        // Each service's domain is expected in domainList; its coordinates are copied into the
        // service's map.
        for(Long _domainServiceId : groupArtifactMap.keySet()){
            Map inMap = groupArtifactMap.get(_domainServiceId);
            Long domainId = (Long) inMap.get("DOMAIN_ID");
            Domain _domain = domainMap.get(domainId);
            String groupId = _domain.getGroupId();
            String artifactId = _domain.getArtifactId();
            inMap.put("GROUP_ID",groupId);
            inMap.put("ARTIFACT_ID",artifactId);
            inMap.put("DOMAIN_CODE",_domain.getCode());
        }
        //获取 所有接口构造数据
        Set<Long> domainClasssInterfaceIdSet = new HashSet<>();
        // domainClassInterfaceIdList gets every service's own interface id and each extension
        // interface id once, so one query later covers both kinds.
        List<Long> domainClassInterfaceIdList = new ArrayList<>();
        List<Map> domainServiceMapList = new ArrayList<>();
        Map domainServiceMap = null;
        Map<Long, Long> idMap = new HashMap<>();
        for(com.ai.bmg.domain.model.DomainService domainService : domainServiceList){
            idMap.put(domainService.getDomainServiceId(), domainService.getDomainClassInterfaceId());
            domainClassInterfaceIdList.add(domainService.getDomainClassInterfaceId());
            domainServiceMap = new HashMap();
            domainServiceMapList.add(domainServiceMap);
            Map inMap = groupArtifactMap.get(domainService.getDomainServiceId());
            domainServiceMap.put("DOMAIN_SERVICE_ID",domainService.getDomainServiceId());
            domainServiceMap.put("DOMAIN_SERVICE_CODE",domainService.getCode());
            domainServiceMap.put("NAME", domainService.getName());
            domainServiceMap.put("DOMAIN_CLASS_INTERFACE_ID",domainService.getDomainClassInterfaceId());
            domainServiceMap.put("SOURCE",domainService.getSource());
            domainServiceMap.put("DESCRIPTION",domainService.getDescription());
            domainServiceMap.put("PARAMETER_NAMES",domainService.getParameterNames());
            domainServiceMap.put("DOMAIN_ID",domainService.getDomainId());
            // OP_STATUS starts as "init" on every service and extension map; saveTenantAbilityBiz
            // later reads "add", "mod" or "delete" from the extension maps it receives back.
            domainServiceMap.put("OP_STATUS","init");
            domainServiceMap.putAll(inMap);
            //获取能力下所有外部扩展
            List<Map> extMapList = new ArrayList();
            domainServiceMap.put("EXT_LIST",extMapList);
            List<Extension>extensionList = domainService.getExtensionList();
            if(CollectionUtils.isNotEmpty(extensionList)){
                Map extMap = null;
                for(Extension extension : extensionList){
                    if(domainClasssInterfaceIdSet.add(extension.getDomainClassInterfaceId())){
                        domainClassInterfaceIdList.add(extension.getDomainClassInterfaceId());
                    }
                    extMap = new HashMap();
                    extMap.put("EXTENSION_ID",extension.getExtensionId());
                    extMap.put("DOMAIN_CLASS_INTERFACE_ID",extension.getDomainClassInterfaceId());
                    extMap.put("CODE",extension.getCode());
                    extMap.put("NAME",extension.getName());
                    extMap.put("OP_STATUS","init");

                    // The class name is built from the third "_" part of the service code, the
                    // tenant code and the ability code, each capitalised. Service "ord_svc_create"
                    // in group "com.x" for tenant "shop" and ability "pay" gives
                    // "com.x.ord_svc_create.shop.CreateShopPayImpl". Service codes need at least
                    // three parts and tenant and ability codes at least one character.
                    String groupId = domainServiceAndGroupId.get(domainService.getDomainServiceId().toString());
                    String domainServiceCode = domainService.getCode();
                    String[] domainServiceCodeArr = domainServiceCode.split("\\_");
                    String mainMethodName =domainServiceCodeArr[2];
                    String _domainServiceCode = mainMethodName.substring(0,1).toUpperCase() + mainMethodName.substring(1);
                    String _tenantCode = tenantCode.substring(0,1).toUpperCase() + tenantCode.substring(1);
                    String _abilityCode = abilityCode.substring(0,1).toUpperCase() + abilityCode.substring(1);
                    String pkgPath=groupId+"."+domainServiceCode.toLowerCase()+"."+tenantCode.toLowerCase();
                    String className=_domainServiceCode+_tenantCode+_abilityCode+"Impl";
                    extMap.put("CLASS_FULL_NAME",pkgPath+"."+className );

                    extMapList.add(extMap);
                    // Class extensions add only TYPE; enum extensions add the raw enum value list
                    // and set ENUM_CODE to the code of the value marked default 1, the last one if
                    // several are; text extensions add DEFAULT_TEXT.
                    if(extension instanceof ClassExtension){
                        ClassExtension _extension = (ClassExtension) extension ;
                        extMap.put("TYPE","ClassExtension");
                    }else if(extension instanceof EnumExtension){
                        EnumExtension _extension = (EnumExtension) extension ;
                        extMap.put("TYPE","EnumExtension");
                        List<EnumValue> enumValueList = _extension.getEnumValueList();
                        List<Map> enumValueMapList = new ArrayList<>();
                        Map enumValueMap = null;
                        extMap.put("ENUM_VALUE_LIST",enumValueList);
                        for(EnumValue enumValue : enumValueList){
                            enumValueMap = new HashMap();
                            enumValueMap.put("ENUM_VALUE_ID",enumValue.getEnumValueId());
                            enumValueMap.put("NAME",enumValue.getName());
                            enumValueMap.put("CODE",enumValue.getCode());
                            enumValueMap.put("IS_DEFAULT",enumValue.getIsDefault());
                            enumValueMap.put("OP_STATUS","init");
                            if(enumValue.getIsDefault().intValue() == 1){
                                extMap.put("ENUM_CODE",enumValue.getCode());
                            }
                            enumValueMapList.add(enumValueMap);
                        }
                    }else if(extension instanceof TextExtension){
                        TextExtension _extension = (TextExtension) extension ;
                        extMap.put("TYPE","TextExtension");
                        extMap.put("DEFAULT_TEXT",_extension.getDefaultText());
                    }
                }
            }
        }
        //获取所有接口数据
        List<ClassInterface> classInterfaceList = classInterfaceQueryService.findByIdList(domainClassInterfaceIdList);
        // Distinct domain class ids of all interfaces are gathered for one batch lookup of class
        // codes.
        List<Long> domainClassIdList = new ArrayList<>();
        Set<Long> idSet = new HashSet<>();
        Map<Long, ClassInterface> idMap2 = new HashMap<>();
        for (ClassInterface classInterface : classInterfaceList){
            if(idSet.add(classInterface.getDomainClassId())){
                domainClassIdList.add(classInterface.getDomainClassId());
            }
            idMap2.put(classInterface.getDomainClassInterfaceId(),classInterface);
        }
        List<DomainClass> domainClassList = domainClassQueryService.findByIdList(domainClassIdList);
        Map<Long, String> domainClassMap = new HashMap<>();
        for(DomainClass domainClass : domainClassList){
            domainClassMap.put(domainClass.getDomainClassId(),domainClass.getCode());
        }
        // Adds the method name, parameters, REST type and class path of each service's own
        // interface, and the same for every extension's interface; each interface id must be among
        // those found.
        for(Map map : domainServiceMapList){
            Long domainClassInterfaceId = ObjectUtils.getLongByObj(map.get("DOMAIN_CLASS_INTERFACE_ID"));
            ClassInterface classInterface = idMap2.get(domainClassInterfaceId);
            Long domainClassId = classInterface.getDomainClassId();
            String methodName = classInterface.getCode();
            String methodParameters = classInterface.getParameters();
            String restType = classInterface.getRestType();
            String classpath = domainClassMap.get(domainClassId);
            map.put("METHOD_NAME",methodName);
            map.put("METHOD_PARAMETERS",methodParameters);
            map.put("REST_TYPE",restType);
            map.put("CLASS_PATH",classpath);
            List<Map> extMapList = (List<Map>) map.get("EXT_LIST");
            if(CollectionUtils.isNotEmpty(extMapList)){
                for(Map _extMap : extMapList){
                    Long _domainClassInterfaceId = ObjectUtils.getLongByObj(_extMap.get("DOMAIN_CLASS_INTERFACE_ID"));
                    ClassInterface _classInterface = idMap2.get(_domainClassInterfaceId);
                    Long _domainClassId = _classInterface.getDomainClassId();
                    String _methodName = _classInterface.getCode();
                    String _methodParameters = _classInterface.getParameters();
                    String _restType = _classInterface.getRestType();
                    String _classpath = domainClassMap.get(_domainClassId);
                    _extMap.put("METHOD_NAME",_methodName);
                    _extMap.put("METHOD_PARAMETERS",_methodParameters);
                    _extMap.put("REST_TYPE",_restType);
                    _extMap.put("CLASS_PATH",_classpath);
                    _extMap.put("IS_MAIN","0");
                    // IS_MAIN is "1" only when the extension uses the service's own interface,
                    // otherwise "0".
                    if(domainClassInterfaceId.equals(_domainClassInterfaceId)){
                        _extMap.put("IS_MAIN","1");
                    }
                }
            }
        }
        return domainServiceMapList;
    }
    
    /**
     * 获取商业能力下所有可用外部扩展，包含能力接口对应的扩展，和其他扩展
     * @throws Exception
     */
    @Override
    public List<Map> getTenantAbilityUsedService(Long tenantId,Long abilityId,Long bizId)  throws Exception{
        // Returns the service maps built by getDomainServiceMapList for the ability's used
        // services. When bizId > 0 and the identifier exists, each extension map is overlaid with
        // that identifier's stored implementation for the extension. Returns null when the ability
        // uses no services; ability and tenant are expected to exist.
        RetBean retBean = new RetBean();
        retBean.setTotalCount(0);
        retBean.setDataList(null);
        Ability ability = abilityQueryService.findAbility(abilityId);
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        List<AbilityUsedService> abilityUsedServiceList = ability.getAbilityUsedServiceList();
        if(CollectionUtils.isEmpty(abilityUsedServiceList)){
            log.debug("当前商业能力<"+abilityId+">下无关联的系统能力列表");
            return null;
        }
        List<Long> domainServiceIds = new ArrayList<>();
        for(AbilityUsedService abilityUsedService : abilityUsedServiceList){
            domainServiceIds.add(abilityUsedService.getDomainServiceId());
        }
        List<Map> domainServiceMapList = getDomainServiceMapList(domainServiceIds,ability.getCode(),tenant.getCode());
        //构造商业能力实现数据
        if(bizId > 0L){
            // bizId is unboxed in the test above, so callers pass 0 rather than null for no
            // identifier; an unknown id returns the maps without overlay.
            BizIdentifier bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizId);
            if(null == bizIdentifier){
                return domainServiceMapList;
            }
            List<ExtsionImpl> extsionImplList = bizIdentifier.getExtsionImplList();
            Map<Long,ExtsionImpl> extsionImplMap = new HashMap<>();
            // Implementations are indexed by extension id; with two for the same extension, the
            // later one is shown.
            for(ExtsionImpl extsionImpl : extsionImplList){
                extsionImplMap.put(extsionImpl.getExtensionId(), extsionImpl);
            }
            for(Map map : domainServiceMapList){
                List<Map> extMapList = (List<Map>) map.get("EXT_LIST");
                for(Map extMap : extMapList){
                    Long extensionId = ObjectUtils.getLongByObj(extMap.get("EXTENSION_ID"));
                    // Extensions without a stored implementation keep their design fields only and
                    // get no EXTSION_IMPL_ID.
                    if(!extsionImplMap.containsKey(extensionId)){
                        continue;
                    }
                    ExtsionImpl extsionImpl = extsionImplMap.get(extensionId);
                    extMap.put("EXTSION_IMPL_ID",extsionImpl.getExtsionImplId());
                    extMap.put("BIZ_IDENTIFIER_ID",bizId);
                    extMap.put("IMPL_DESC",extsionImpl.getImplDesc());
                    // The stored class name replaces the one derived by getDomainServiceMapList.
                    extMap.put("CLASS_FULL_NAME",extsionImpl.getClassFullName());
                    extMap.put("OP_STATUS","init");
                    // Class implementations list their methods with type code and name; script,
                    // enum and text implementations add SCRIPT_CONTENT, ENUM_CODE or DEFAULT_TEXT.
                    if(extsionImpl instanceof ClassExtImpl){
                        ClassExtImpl _ext = (ClassExtImpl) extsionImpl;
                        List<ClassImplMethod> implMethodList = _ext.getImplMethodList();
                        List<Map> implMethodMapList = new ArrayList<>();
                        Map implMethodMap = null;
                        for(ClassImplMethod implMethod : implMethodList){
                            implMethodMap = new HashMap();
                            implMethodMap.put("IMPL_METHOD_ID",implMethod.getImplMethodId());
                            implMethodMap.put("METHOD_IMPL_TYPE",implMethod.getMethodImplType().getCode());
                            implMethodMap.put("NAME",implMethod.getName());
                            implMethodMap.put("OP_STATUS","init");
                            implMethodMapList.add(implMethodMap);
                        }
                        extMap.put("IMPL_METHOD_LIST", implMethodMapList);
                    }else if(extsionImpl instanceof ScriptExtImpl){
                        ScriptExtImpl _ext = (ScriptExtImpl) extsionImpl;
                        extMap.put("SCRIPT_CONTENT", _ext.getScriptContent());
                    }else if(extsionImpl instanceof EnumExtImpl){
                        EnumExtImpl _ext = (EnumExtImpl) extsionImpl;
                        extMap.put("ENUM_CODE", _ext.getEnumCode());
                    }else if(extsionImpl instanceof TextExtImpl){
                        TextExtImpl _ext = (TextExtImpl) extsionImpl;
                        extMap.put("DEFAULT_TEXT", _ext.getTextContent());
                    }
                }
            }
        }
        return domainServiceMapList;
    }

	/**
	 * 新增/修改 保存租户能力和业务身份
	 */
	@Override
	public String saveTenantAbilityBiz(Long tenantId, Long abilityId, String tenantCode, String abilityCode,
			Long bizId, String bizCode,List<Map> activeList) throws Exception {

		// Saves the extension design of an identifier from activeList, service maps shaped like
		// those from getTenantAbilityUsedService. A positive bizId edits that identifier;
		// otherwise a new Inactive tenant-ability link and a default identifier are created. The
		// identifier is saved, its link reloaded and refreshed through SaveAndRefreshRedis, and
		// "1" returned.
		Date newDate = new Date();

		BizIdentifier bizIdentifier = null;

		// The edit path expects the identifier to exist.
		if (bizId != null && bizId > 0) {// 修改
			bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizId);
			List<ExtsionImpl> extImplList = bizIdentifier.getExtsionImplList();


			List<ExtsionImpl> oriExtImplList = new ArrayList<>();

			// If the identifier has no implementations yet, every extension map is turned into a
			// new implementation and OP_STATUS is ignored; class extensions without methods in
			// IMPL_METHOD_LIST are skipped.
			if (CollectionUtils.isEmpty(extImplList)) {

				for (Map active : activeList) {

					String groupId = (String) active.get("GROUP_ID");

					String artifactId = (String) active.get("ARTIFACT_ID");

					String domainServiceCode = (String) active.get("DOMAIN_SERVICE_CODE");
					// Same class name rule as getDomainServiceMapList: the third "_" part of the
					// service code capitalised, then tenant and ability codes capitalised and
					// "Impl", under groupId.serviceCode.tenantCode in lower case.
					String[] domainServiceCodeArr = domainServiceCode.split("\\_");

					String domainCode = domainServiceCodeArr[0];

					String mainMethodName = domainServiceCodeArr[2];

					String classFullName = groupId + "." + domainServiceCode.toLowerCase() + "." + tenantCode.toLowerCase();

					String _domainServiceCode = mainMethodName.substring(0, 1).toUpperCase()
							+ mainMethodName.substring(1);

					String _tenantCode = tenantCode.substring(0, 1).toUpperCase() + tenantCode.substring(1);

					String _abilityCode = abilityCode.substring(0, 1).toUpperCase() + abilityCode.substring(1);

					String className = _domainServiceCode + _tenantCode + _abilityCode + "Impl";

					classFullName = classFullName + "." + className;

					// Every extension map of this service gets the same classFullName and status
					// Designed.
					List<Map> extList = ObjectUtils.getMapsByObj(active.get("EXT_LIST"));

					for (Map extMap : extList) {
						Long extensionId = ObjectUtils.getLongByObj(extMap.get("EXTENSION_ID"));
						String type = ObjectUtils.getStringByObj(extMap.get("TYPE"));
						String implDesc = ObjectUtils.getStringByObj(extMap.get("IMPL_DESC"));
						if ("ClassExtension".equals(type)) {
							List<Map> implMethodList = ObjectUtils.getMapsByObj(extMap.get("IMPL_METHOD_LIST"));
							if (CollectionUtils.isNotEmpty(implMethodList)) {
								ClassExtImpl impl = new ClassExtImpl();
								impl.setExtensionId(extensionId);
								impl.setImplDesc(implDesc);
								impl.setClassFullName(classFullName);
								impl.setStatus(ExtsionImpl.Status.Designed);
								impl.setDataStatus("1");
								impl.setCreateDate(newDate);
								impl.setDoneDate(newDate);

								List<ClassImplMethod> classImplMethodList = new ArrayList<>();


								for (Map implMethodMap : implMethodList) {
									ClassImplMethod implMethod = new ClassImplMethod();
									String methodType = ObjectUtils.getStringByObj(implMethodMap.get("METHOD_IMPL_TYPE"));
									// METHOD_IMPL_TYPE is matched against the enum codes; an
									// unknown code leaves the method type unset.
									if (methodType.equals(ImplMethod.MethodImplType.Before.getCode())) {
										implMethod.setMethodImplType(ImplMethod.MethodImplType.Before);
									} else if (methodType.equals(ImplMethod.MethodImplType.After.getCode())) {
										implMethod.setMethodImplType(ImplMethod.MethodImplType.After);
									} else if (methodType.equals(ImplMethod.MethodImplType.Replace.getCode())) {
										implMethod.setMethodImplType(ImplMethod.MethodImplType.Replace);
									} else if (methodType.equals(ImplMethod.MethodImplType.Exception.getCode())) {
										implMethod.setMethodImplType(ImplMethod.MethodImplType.Exception);
									} else if (methodType.equals(ImplMethod.MethodImplType.Reflect.getCode())) {
										implMethod.setMethodImplType(ImplMethod.MethodImplType.Reflect);
									}
									implMethod.setCreateDate(newDate);
									implMethod.setDoneDate(newDate);
									implMethod.setName(ObjectUtils.getStringByObj(implMethodMap.get("NAME")));
									classImplMethodList.add(implMethod);
								}
								// Methods are copied into the implementation's own list rather
								// than replacing it.
								impl.getImplMethodList().clear();
								impl.getImplMethodList().addAll(classImplMethodList);
								oriExtImplList.add(impl);
							}
						} else if ("EnumExtension".equals(type)) {
							String enumCode = ObjectUtils.getStringByObj(extMap.get("ENUM_CODE"));

							EnumExtImpl impl = new EnumExtImpl();
							impl.setExtensionId(extensionId);
							impl.setImplDesc(implDesc);
							impl.setEnumCode(enumCode);
							impl.setClassFullName(classFullName);
							impl.setStatus(ExtsionImpl.Status.Designed);
							impl.setDataStatus("1");
							impl.setCreateDate(newDate);
							impl.setDoneDate(newDate);
							oriExtImplList.add(impl);

						} else if ("TextExtension".equals(type)) {
							String textContent = ObjectUtils.getStringByObj(extMap.get("DEFAULT_TEXT"));

							TextExtImpl impl = new TextExtImpl();
							impl.setExtensionId(extensionId);
							impl.setImplDesc(implDesc);
							impl.setTextContent(textContent);
							impl.setClassFullName(classFullName);
							impl.setStatus(ExtsionImpl.Status.Designed);
							impl.setDataStatus("1");
							impl.setCreateDate(newDate);
							impl.setDoneDate(newDate);
							oriExtImplList.add(impl);
						}
					}
				}

				// The stored list is cleared and refilled with the new implementations.
				extImplList.clear();
				extImplList.addAll(oriExtImplList);
			} else {
				// With stored implementations, a working copy is edited per OP_STATUS: "delete"
				// removes every implementation of the extension id, "add" appends a new one, "mod"
				// updates in place. Maps with any other status are left alone.
				oriExtImplList.addAll(extImplList);

				for (Map active : activeList) {

					String groupId = (String) active.get("GROUP_ID");

					String artifactId = (String) active.get("ARTIFACT_ID");

					String domainServiceCode = (String) active.get("DOMAIN_SERVICE_CODE");
					String[] domainServiceCodeArr = domainServiceCode.split("\\_");

					String domainCode = domainServiceCodeArr[0];

					String mainMethodName = domainServiceCodeArr[2];

					String classFullName = groupId + "." + domainServiceCode.toLowerCase() + "." + tenantCode.toLowerCase();

					String _domainServiceCode = mainMethodName.substring(0, 1).toUpperCase()
							+ mainMethodName.substring(1);

					String _tenantCode = tenantCode.substring(0, 1).toUpperCase() + tenantCode.substring(1);

					String _abilityCode = abilityCode.substring(0, 1).toUpperCase() + abilityCode.substring(1);

					String className = _domainServiceCode + _tenantCode + _abilityCode + "Impl";

					classFullName = classFullName + "." + className;

					List<Map> extList = ObjectUtils.getMapsByObj(active.get("EXT_LIST"));

					for (Map extMap : extList) {
						Long extensionId = ObjectUtils.getLongByObj(extMap.get("EXTENSION_ID"));
						String type = ObjectUtils.getStringByObj(extMap.get("TYPE"));
						String implDesc = ObjectUtils.getStringByObj(extMap.get("IMPL_DESC"));

						String opStatus = ObjectUtils.getStringByObj(extMap.get("OP_STATUS"));

						if ("delete".equals(opStatus)) {// 删除


							// The iterator lets every implementation with the id be removed in one
							// pass.
							Iterator<ExtsionImpl> it=oriExtImplList.iterator();
							while(it.hasNext()){
								ExtsionImpl impl=it.next();
								if (extensionId.longValue() == impl.getExtensionId().longValue()) {

									it.remove();

								}
							}

						} else if ("add".equals(opStatus)) {// 新增
							if ("ClassExtension".equals(type)) {
								List<Map> implMethodList = ObjectUtils.getMapsByObj(extMap.get("IMPL_METHOD_LIST"));
								if (CollectionUtils.isNotEmpty(implMethodList)) {
									ClassExtImpl impl = new ClassExtImpl();
									impl.setExtensionId(extensionId);
									impl.setImplDesc(implDesc);
									// Implementations added here also carry an explicit type
									// string and their methods point back to the owning
									// ClassExtImpl.
									impl.setType("ClassExtImpl");
									impl.setClassFullName(classFullName);
									impl.setStatus(ExtsionImpl.Status.Designed);
									impl.setDataStatus("1");
									impl.setCreateDate(newDate);
									impl.setDoneDate(newDate);

									List<ClassImplMethod> classImplMethodList = new ArrayList<>();

									for (Map implMethodMap : implMethodList) {
										ClassImplMethod implMethod = new ClassImplMethod();
										String methodType = ObjectUtils
												.getStringByObj(implMethodMap.get("METHOD_IMPL_TYPE"));
										if (methodType.equals(ImplMethod.MethodImplType.Before.getCode())) {
											implMethod.setMethodImplType(ImplMethod.MethodImplType.Before);
										} else if (methodType.equals(ImplMethod.MethodImplType.After.getCode())) {
											implMethod.setMethodImplType(ImplMethod.MethodImplType.After);
										} else if (methodType.equals(ImplMethod.MethodImplType.Replace.getCode())) {
											implMethod.setMethodImplType(ImplMethod.MethodImplType.Replace);
										} else if (methodType.equals(ImplMethod.MethodImplType.Exception.getCode())) {
											implMethod.setMethodImplType(ImplMethod.MethodImplType.Exception);
										} else if (methodType.equals(ImplMethod.MethodImplType.Reflect.getCode())) {
											implMethod.setMethodImplType(ImplMethod.MethodImplType.Reflect);
										}

										implMethod.setDataStatus("1");
										implMethod.setCreateDate(newDate);
										implMethod.setDoneDate(newDate);
										implMethod.setClassExtImpl(impl);
										implMethod.setName(ObjectUtils.getStringByObj(implMethodMap.get("NAME")));
										classImplMethodList.add(implMethod);
									}
									impl.getImplMethodList().clear();
									impl.getImplMethodList().addAll(classImplMethodList);
									oriExtImplList.add(impl);
								}
							} else if ("EnumExtension".equals(type)) {
								String enumCode = ObjectUtils.getStringByObj(extMap.get("ENUM_CODE"));

								EnumExtImpl impl = new EnumExtImpl();
								impl.setExtensionId(extensionId);
								impl.setImplDesc(implDesc);
								impl.setEnumCode(enumCode);
								impl.setType("EnumExtImpl");
								impl.setClassFullName(classFullName);
								impl.setStatus(ExtsionImpl.Status.Designed);
								impl.setDataStatus("1");
								impl.setCreateDate(newDate);
								impl.setDoneDate(newDate);
								oriExtImplList.add(impl);

							} else if ("TextExtension".equals(type)) {

								String textContent = ObjectUtils.getStringByObj(extMap.get("DEFAULT_TEXT"));

								TextExtImpl impl = new TextExtImpl();
								impl.setExtensionId(extensionId);
								impl.setImplDesc(implDesc);
								impl.setTextContent(textContent);
								impl.setType("TextExtImpl");
								impl.setClassFullName(classFullName);
								impl.setStatus(ExtsionImpl.Status.Designed);
								impl.setDataStatus("1");
								impl.setCreateDate(newDate);
								impl.setDoneDate(newDate);
								oriExtImplList.add(impl);
							}

						} else if ("mod".equals(opStatus)) {// 修改

							if ("ClassExtension".equals(type)) {

								// "mod" for a class extension visits every implementation with the
								// extension id and casts it to ClassExtImpl.
								int size=oriExtImplList.size();

								for(int i=0;i<size;i++){

								 	ExtsionImpl _impl=oriExtImplList.get(i);

									if (extensionId.longValue() == _impl.getExtensionId().longValue()) {
										ClassExtImpl impl = (ClassExtImpl) oriExtImplList.get(i);

										impl.setImplDesc(implDesc);
										impl.setClassFullName(classFullName);
										impl.setStatus(ExtsionImpl.Status.Designed);
										impl.setDoneDate(newDate);

										List<ClassImplMethod> oriClassImplMethodList = impl.getImplMethodList();


										List<Map> implMethodList = ObjectUtils
												.getMapsByObj(extMap.get("IMPL_METHOD_LIST"));

										//如果实现方法列表不存在，则将原有保存的方式清空
										if(CollectionUtils.isEmpty(implMethodList)){
											// An empty IMPL_METHOD_LIST drops the implementation
											// from the copy.
											oriClassImplMethodList.clear();
											oriExtImplList.remove(i);// 从集合里删除掉这个接口扩展的设计
											// Stepping i and size back keeps the loop from
											// skipping the element that moved into position i.
											i--;
											size--;
										}else if (CollectionUtils.isNotEmpty(implMethodList)) {

											// 先删除以前存在但现在不存在的
											HashSet<Long> newIds=new HashSet<>();
											// Methods are synced by IMPL_METHOD_ID: stored methods
											// whose id is absent from the request are removed
											// first.
											if(CollectionUtils.isNotEmpty(implMethodList)){
												for(Map newplMethod:implMethodList){
													newIds.add(ObjectUtils.getLongByObj(newplMethod.get("IMPL_METHOD_ID")));
												}
											}
											if(CollectionUtils.isNotEmpty(oriClassImplMethodList)){
												Iterator<ClassImplMethod> itr=oriClassImplMethodList.iterator();
												while(itr.hasNext()){
													ClassImplMethod classImplMethod=itr.next();

													if(!newIds.contains(classImplMethod.getImplMethodId())){
														itr.remove();
													}

												}
											}

											// Ids that survived the removal decide which request
											// entries rename an existing method.
											HashSet<Long> oldIds=new HashSet<>();
											if(CollectionUtils.isNotEmpty(oriClassImplMethodList)){
												for(ClassImplMethod oldImplMethod:oriClassImplMethodList){
													oldIds.add(oldImplMethod.getImplMethodId());
												}
											}
											// If no stored method survived, every request entry is
											// added as a new method, whatever its id.
											if (CollectionUtils.isEmpty(oriClassImplMethodList)) {

												for (Map implMethodMap : implMethodList) {
													ClassImplMethod implMethod = new ClassImplMethod();
													String methodType = ObjectUtils
															.getStringByObj(implMethodMap.get("METHOD_IMPL_TYPE"));
													if (methodType.equals(ImplMethod.MethodImplType.Before.getCode())) {
														implMethod.setMethodImplType(ImplMethod.MethodImplType.Before);
													} else if (methodType.equals(ImplMethod.MethodImplType.After.getCode())) {
														implMethod.setMethodImplType(ImplMethod.MethodImplType.After);
													} else if (methodType.equals(ImplMethod.MethodImplType.Replace.getCode())) {
														implMethod.setMethodImplType(ImplMethod.MethodImplType.Replace);
													} else if (methodType.equals(ImplMethod.MethodImplType.Exception.getCode())) {
														implMethod.setMethodImplType(ImplMethod.MethodImplType.Exception);
													} else if (methodType.equals(ImplMethod.MethodImplType.Reflect.getCode())) {
														implMethod.setMethodImplType(ImplMethod.MethodImplType.Reflect);
													}

													implMethod.setDataStatus("1");
													implMethod.setCreateDate(newDate);
													implMethod.setDoneDate(newDate);
													implMethod.setClassExtImpl(impl);
													implMethod.setName(ObjectUtils.getStringByObj(implMethodMap.get("NAME")));
													oriClassImplMethodList.add(implMethod);
												}
											} else {

												for (Map implMethodMap : implMethodList) {

													Long implMethodId = ObjectUtils
															.getLongByObj(implMethodMap.get("IMPL_METHOD_ID"));

													// A known id renames the stored method and refreshes
													// its done date; the search stops at the first
													// match.
													if (implMethodId != null&&oldIds.contains(implMethodId)) {// 老的实现方式
														Iterator<ClassImplMethod> it=oriClassImplMethodList.iterator();
														while(it.hasNext()){
															ClassImplMethod classImplMethod=it.next();

															if (implMethodId.longValue() == classImplMethod
																	.getImplMethodId().longValue()) {
																// 修改:修改时仅支持修改方法的名称，方法的实现方式不能修改
																classImplMethod.setName(ObjectUtils
																		.getStringByObj(implMethodMap.get("NAME")));
																classImplMethod.setDoneDate(newDate);
																break;
															}
														}
													} else if (implMethodId==null) {// 新的实现方式

														// Entries without an id become new methods; an entry
														// whose id is not among the surviving methods is
														// ignored.
														ClassImplMethod implMethod = new ClassImplMethod();
														String methodType = ObjectUtils
																.getStringByObj(implMethodMap.get("METHOD_IMPL_TYPE"));
														if (methodType.equals(ImplMethod.MethodImplType.Before.getCode())) {
															implMethod.setMethodImplType(ImplMethod.MethodImplType.Before);
														} else if (methodType.equals(ImplMethod.MethodImplType.After.getCode())) {
															implMethod.setMethodImplType(ImplMethod.MethodImplType.After);
														} else if (methodType.equals(ImplMethod.MethodImplType.Replace.getCode())) {
															implMethod.setMethodImplType(ImplMethod.MethodImplType.Replace);
														} else if (methodType.equals(ImplMethod.MethodImplType.Exception.getCode())) {
															implMethod.setMethodImplType(ImplMethod.MethodImplType.Exception);
														} else if (methodType.equals(ImplMethod.MethodImplType.Reflect.getCode())) {
															implMethod.setMethodImplType(ImplMethod.MethodImplType.Reflect);
														}

														implMethod.setDataStatus("1");
														implMethod.setCreateDate(newDate);
														implMethod.setDoneDate(newDate);
														implMethod.setClassExtImpl(impl);
														implMethod.setName(ObjectUtils.getStringByObj(implMethodMap.get("NAME")));
														oriClassImplMethodList.add(implMethod);
													}
												}
											}

										}

									}
								}
							} else if ("EnumExtension".equals(type)) {

								// Enum and text updates match by EXTSION_IMPL_ID rather than
								// extension id, change only the enum code or text, and stop at the
								// first match; the id must be present in the map.
								String enumCode = ObjectUtils.getStringByObj(extMap.get("ENUM_CODE"));

								Long extsionImplId = ObjectUtils.getLongByObj(extMap.get("EXTSION_IMPL_ID"));

								Iterator<ExtsionImpl> it=oriExtImplList.iterator();

								while(it.hasNext()){
									ExtsionImpl impl=it.next();

									if (extsionImplId.longValue() == impl.getExtsionImplId().longValue()) {
										EnumExtImpl _impl=(EnumExtImpl)impl;

										_impl.setEnumCode(enumCode);
										_impl.setDoneDate(newDate);

										break;

									}

								}

							} else if ("TextExtension".equals(type)) {
								String textContent = ObjectUtils.getStringByObj(extMap.get("DEFAULT_TEXT"));

								Long extsionImplId = ObjectUtils.getLongByObj(extMap.get("EXTSION_IMPL_ID"));

								Iterator<ExtsionImpl> it=oriExtImplList.iterator();

								while(it.hasNext()){
									ExtsionImpl impl=it.next();
									if (extsionImplId.longValue() == impl.getExtsionImplId().longValue()) {

										TextExtImpl _impl=(TextExtImpl)impl;

										_impl.setTextContent(textContent);
										_impl.setDoneDate(newDate);
										break;
									}
								}
							}
						}
					}
				}
			}


			// The edited copy replaces the stored list's contents, and the list is set back on the
			// identifier.
			extImplList.clear();
			extImplList.addAll(oriExtImplList);
			bizIdentifier.setExtsionImplList(extImplList);
		} else {// 新增


			// An unknown tenant is reported as 602005.
			Tenant tenant = tenantQueryService.findTenant(tenantId);
			if(null == tenant){
				log.error("租户< " + tenantId + ">不存在！");
				Map map = new HashMap();
				map.put("TENANT_ID",tenantId);
				AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602005, map);
			}
			List<TenantAbility> tenantAbilityList = tenant.getTenantAbilityList();

			// The tenant's link list is copied, cleared and refilled with the copy plus the new
			// Inactive link, keeping the owned collection object.
			List<TenantAbility> addTenantAbilityList = new ArrayList<>();

			addTenantAbilityList.addAll(tenantAbilityList);

			tenantAbilityList.clear();

			TenantAbility tenantAbility = new TenantAbility();
			tenantAbility.setAbilityId(abilityId);
			tenantAbility.setTenantId(tenantId);
			tenantAbility.setStatus(TenantAbility.Status.Inactive);
			tenantAbility.setCreateDate(newDate);
			tenantAbility.setDoneDate(newDate);
			tenantAbility.setDataStatus("1");

			addTenantAbilityList.add(tenantAbility);

			tenantAbilityList.addAll(addTenantAbilityList);

			Tenant retTenant = tenantService.saveTenant(tenant);

			// The new link's id is read from the saved tenant by ability id; if several links
			// point at the ability, the last in the list wins, and none leaves 0.
			tenantAbilityList = retTenant.getTenantAbilityList();

			Iterator<TenantAbility> it = tenantAbilityList.iterator();

			Long tenantAbilityId = 0L;

			while(it.hasNext()){
				TenantAbility _obj=it.next();
				if (_obj.getAbilityId().longValue() == abilityId.longValue()) {
					tenantAbilityId = _obj.getTenantAbilityId();
				}
			}

			// The incoming bizCode is replaced; tenant "shop" with ability "pay" gives
			// "shop_pay_default".
			bizCode = tenantCode + "_" + abilityCode + "_default";

			bizIdentifier = new BizIdentifier();
			bizIdentifier.setTenantAbilityId(tenantAbilityId);
			bizIdentifier.setCode(bizCode);
			bizIdentifier.setName(bizCode);
			bizIdentifier.setDescription("默认业务身份");
			bizIdentifier.setVersion("0");
			bizIdentifier.setDataStatus("1");
			bizIdentifier.setCreateDate(newDate);
			bizIdentifier.setDoneDate(newDate);

			// With no activeList the default identifier is saved and "1" returned without the
			// cache refresh below.
			if(CollectionUtils.isEmpty(activeList)){
				bizIdentifierService.saveBizIdentifier(bizIdentifier);
				return "1";
			}

			// New implementations are built exactly as in the first-save branch of the edit path.
			List<ExtsionImpl> oriExtsionList = new ArrayList<>();

			for (Map active : activeList) {

				String groupId = (String) active.get("GROUP_ID");

				String artifactId = (String) active.get("ARTIFACT_ID");

				String domainServiceCode = (String) active.get("DOMAIN_SERVICE_CODE");
				String[] domainServiceCodeArr = domainServiceCode.split("\\_");

				String domainCode = domainServiceCodeArr[0];

				String mainMethodName = domainServiceCodeArr[2];

				String classFullName = groupId + "." + domainServiceCode.toLowerCase() + "." + tenantCode.toLowerCase();

				String _domainServiceCode = mainMethodName.substring(0, 1).toUpperCase() + mainMethodName.substring(1);

				String _tenantCode = tenantCode.substring(0, 1).toUpperCase() + tenantCode.substring(1);

				String _abilityCode = abilityCode.substring(0, 1).toUpperCase() + abilityCode.substring(1);

				String className = _domainServiceCode + _tenantCode + _abilityCode + "Impl";

				classFullName = classFullName + "." + className;

				List<Map> extList = ObjectUtils.getMapsByObj(active.get("EXT_LIST"));

				for (Map extMap : extList) {
					Long extensionId = ObjectUtils.getLongByObj(extMap.get("EXTENSION_ID"));
					String type = ObjectUtils.getStringByObj(extMap.get("TYPE"));
					String implDesc = ObjectUtils.getStringByObj(extMap.get("IMPL_DESC"));

					if ("ClassExtension".equals(type)) {
						List<Map> implMethodList = ObjectUtils.getMapsByObj(extMap.get("IMPL_METHOD_LIST"));
						if (CollectionUtils.isNotEmpty(implMethodList)) {
							ClassExtImpl impl = new ClassExtImpl();
							impl.setExtensionId(extensionId);
							impl.setImplDesc(implDesc);
							impl.setClassFullName(classFullName);
							impl.setStatus(ExtsionImpl.Status.Designed);
							impl.setDataStatus("1");
							impl.setCreateDate(newDate);
							impl.setDoneDate(newDate);

							List<ClassImplMethod> classImplMethodList = new ArrayList<>();

							for (Map implMethodMap : implMethodList) {
								ClassImplMethod implMethod = new ClassImplMethod();
								String methodType = ObjectUtils.getStringByObj(implMethodMap.get("METHOD_IMPL_TYPE"));
								if (methodType.equals(ImplMethod.MethodImplType.Before.getCode())) {
									implMethod.setMethodImplType(ImplMethod.MethodImplType.Before);
								} else if (methodType.equals(ImplMethod.MethodImplType.After.getCode())) {
									implMethod.setMethodImplType(ImplMethod.MethodImplType.After);
								} else if (methodType.equals(ImplMethod.MethodImplType.Replace.getCode())) {
									implMethod.setMethodImplType(ImplMethod.MethodImplType.Replace);
								} else if (methodType.equals(ImplMethod.MethodImplType.Exception.getCode())) {
									implMethod.setMethodImplType(ImplMethod.MethodImplType.Exception);
								} else if (methodType.equals(ImplMethod.MethodImplType.Reflect.getCode())) {
									implMethod.setMethodImplType(ImplMethod.MethodImplType.Reflect);
								}

								implMethod.setName(ObjectUtils.getStringByObj(implMethodMap.get("NAME")));

								implMethod.setDataStatus("1");
								implMethod.setCreateDate(newDate);
								implMethod.setDoneDate(newDate);

								classImplMethodList.add(implMethod);
							}
							impl.getImplMethodList().clear();
							impl.getImplMethodList().addAll(classImplMethodList);

							oriExtsionList.add(impl);
						}
					} else if ("EnumExtension".equals(type)) {
						String enumCode = ObjectUtils.getStringByObj(extMap.get("ENUM_CODE"));

						EnumExtImpl impl = new EnumExtImpl();
						impl.setExtensionId(extensionId);
						impl.setImplDesc(implDesc);
						impl.setEnumCode(enumCode);
						impl.setClassFullName(classFullName);
						impl.setStatus(ExtsionImpl.Status.Designed);
						impl.setDataStatus("1");
						impl.setCreateDate(newDate);
						impl.setDoneDate(newDate);
						oriExtsionList.add(impl);
					} else if ("TextExtension".equals(type)) {
						String textContent = ObjectUtils.getStringByObj(extMap.get("DEFAULT_TEXT"));

						TextExtImpl impl = new TextExtImpl();
						impl.setExtensionId(extensionId);
						impl.setImplDesc(implDesc);
						impl.setTextContent(textContent);
						impl.setClassFullName(classFullName);
						impl.setStatus(ExtsionImpl.Status.Designed);
						impl.setDataStatus("1");
						impl.setCreateDate(newDate);
						impl.setDoneDate(newDate);
						oriExtsionList.add(impl);
					}
				}
			}
			// The identifier's own list is cleared and refilled rather than replaced.
			bizIdentifier.getExtsionImplList().clear();
			bizIdentifier.getExtsionImplList().addAll(oriExtsionList);

		}

		// Both paths meet here: the identifier is saved with its implementations, then the cached
		// tenant-ability data is refreshed.
		bizIdentifierService.saveBizIdentifier(bizIdentifier);

		// 获取租户能力信息，并刷新至redis缓存
		TenantAbility tenantAbility = tenantAbilityQueryService
				.findByTenantAbilityId(bizIdentifier.getTenantAbilityId());

		saveAndRefreshRedis.saveTenantAbilityAndRefresh(tenantAbility);


	   return "1";
	}

    @Override
    public String validateTenantAbilityBizCodes(Long tenantAbilityId, List<String> bizCodeList) throws Exception {
        // Checks bizCodeList against the link's stored identifier codes. A link without
        // identifiers is reported as 603010.
        List<BizIdentifier> bizIdentifierList = bizIdentifierQueryService.findByTenantAbilityId(tenantAbilityId);
        if (CollectionUtils.isEmpty(bizIdentifierList)) {
            log.error("当前租户和商业能力关系[" + tenantAbilityId + "]下业务身份信息为空！");
            Map map = new HashMap();
            map.put("TENANT_ABILITY_ID", tenantAbilityId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603010, map);
        }
        Set<String> oldBizCodeSet = new HashSet<>();
        for (BizIdentifier bizIdentifier : bizIdentifierList) {
            oldBizCodeSet.add(bizIdentifier.getCode());
        }
        String retMsg = "1";
        StringBuilder ret = new StringBuilder();
        // Returns "1" when all codes are known; otherwise the unknown codes each preceded by a
        // comma, e.g. unknown "a" and "b" give ",a,b".
        for (String bizCode : bizCodeList) {
            if (!oldBizCodeSet.contains(bizCode)) {
                ret.append(",").append(bizCode);
            }
        }
        if (ret.length() > 0) {
            retMsg = ret.toString();
        }
        return retMsg;
    }

    @Override
    public TenantAbility findByTenantIdAndAbilityId(Long tenantId, Long abilityId) throws Exception {
        // Returns the link for the pair, as the query service gives it.
        TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantIdAndAbilityId(tenantId, abilityId);

        return tenantAbility;
    }

    @Override
    public List<Map> getTenantAbilityBizList(Long tenantAbilityId, String search) throws Exception {
        List retList = new ArrayList();
        List<BizIdentifier> bizList = new ArrayList();
        // An empty search lists all identifiers of the link; otherwise the text is wrapped in %
        // for a LIKE match on name or code.
        if (StringUtils.isEmpty(search)) {
            bizList = bizIdentifierQueryService.findByTenantAbilityId(tenantAbilityId);
        }
        else {
            bizList = bizIdentifierQueryService.findByNameLikeOrCodeLikeAndTenantAbilityId("%" + search + "%", tenantAbilityId);
        }

        // Null fields become empty strings in the row maps.
        for (BizIdentifier bizIdentifier : bizList) {
            Map bizMap = new HashMap();
            bizMap.put("BIZ_IDENTIFIER_ID", bizIdentifier.getBizIdentifierId() == null ? "" : bizIdentifier.getBizIdentifierId());
            bizMap.put("CODE", bizIdentifier.getCode() == null ? "" : bizIdentifier.getCode());
            bizMap.put("NAME", bizIdentifier.getName() == null ? "" : bizIdentifier.getName());
            bizMap.put("DESCRIPTION", bizIdentifier.getDescription() == null ? "" : bizIdentifier.getDescription());
            retList.add(bizMap);
        }
        return retList;
    }

    @Override
    public String updateBizIdentifier(Long bizId, String name, String desc) throws Exception {
        // An unknown id is reported as 600116; otherwise name and description are overwritten,
        // null included, and the id is returned as text.
        BizIdentifier bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizId);
        if (null == bizIdentifier) {
            log.error("业务身份<" + bizId + ">不存在!");
            Map map = new HashMap();
            map.put("BIZ_IDENTIFY_ID", bizId);
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600116, map);
        }
        bizIdentifier.setName(name);
        bizIdentifier.setDescription(desc);
        bizIdentifier.setDoneDate(new Date());
        bizIdentifierService.saveBizIdentifier(bizIdentifier);
        return "" + bizIdentifier.getBizIdentifierId();
    }

    @Override
    public Map getAutoBizCodeMax(Long tenantAbilityId) throws Exception {
        Map retMap = new HashMap();
        String bizCode = null;
        // Proposes the next identifier code for a link as
        // [scenarioCode_]tenantCode_abilityCode_suffix. An unknown link returns code "0"; tenant
        // and ability must exist.
        TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
        if (tenantAbility == null){
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", " 该租户关联商业能力ID："+"<"+tenantAbilityId+">不存在，不予新增!");
            return retMap;
        }
        Tenant tenant = tenantQueryService.findTenant(tenantAbility.getTenantId());
        Ability ability = abilityQueryService.findAbility(tenantAbility.getAbilityId());
        // A missing scenario leaves the prefix empty.
        Scenario scenario = scenarioQueryService.findById(tenantAbility.getScenarioId());
        String scenarioCode = "";
        if(scenario != null){
            scenarioCode = scenario.getCode()+"_";
        }

        List<BizIdentifier> allBizList = bizIdentifierQueryService.findByTenantAbilityIdOrderByCode(tenantAbilityId);
        String newMaxBizCode =null;
        // No identifiers yet gives the suffix "default".
        if (CollectionUtils.isEmpty(allBizList)) {
            newMaxBizCode = "default";
        }
        else {
            int length = allBizList.size();
            // A single identifier ending in "default" gives "001".
            if(length==1 && allBizList.get(0).getCode().endsWith("default")){
                newMaxBizCode="001";
            }else{
                int maxBizCode = 0;
                for (BizIdentifier biz : allBizList) {
                    // Otherwise the suffix is one more than the largest numeric last "_" part;
                    // non-numeric parts such as "default" are skipped.
                    String[] codeArr = biz.getCode().split("\\_");
                    String codeNumber = codeArr[codeArr.length-1];
                    if (StringUtils.isNotEmpty(codeNumber) && StringUtils.isNumeric(codeNumber)) {
                        maxBizCode = Math.max(maxBizCode, Integer.parseInt(codeNumber));
                    }
                }
                maxBizCode = maxBizCode + 1;
                // Pads to at least three digits: codes ending _default, _001 and _004 give "005";
                // past 999 the suffix simply grows, e.g. "1000".
                newMaxBizCode = String.format("%03d", maxBizCode); //不足补零
            }
        }
        // With scenario "s1", tenant "shop" and ability "pay" and suffix "005" the proposal is
        // "s1_shop_pay_005".
        bizCode = scenarioCode +tenant.getCode()+"_" + ability.getCode()+"_"+ newMaxBizCode;

        retMap.put("DATAS", bizCode);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "执行完成");
        return retMap;
    }
   
    /**
     * 操作业务身份信息，添加、修改或删除
     * @param operType ADD MOD DEL  添加、修改或删除
     */
    @Override
    public Map operateBizIdentifier(String opId,String operType, Long tenantAbilityId, Long bizId, String bizName, String bizCode)throws Exception{
        // Adds, renames or deletes one identifier according to operType and reports through
        // RESULT_CODE and RESULT_MSG; any exception becomes code "0" with its message.
        Map retMap = new HashMap();
        Date nowDate =new Date();
        retMap.put("RESULT_CODE", "0");
        retMap.put("RESULT_MSG", "执行失败！");

        try {
            if("ADD".equals(operType)){
                TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
                if (tenantAbility == null){
                    retMap.put("RESULT_MSG", " 该租户关联商业能力ID："+"<"+tenantAbilityId+">不存在，不予新增!");
                    return retMap;
                }
                // Codes are unique per tenant-ability link on add.
                BizIdentifier bizIdentifier = bizIdentifierQueryService.findByTenantAbilityIdAndCode(tenantAbilityId,bizCode);
                if(bizIdentifier != null){
                    retMap.put("RESULT_MSG", " 该业务身份编码："+"<"+bizCode+">已存在，不予新增！请重新操作！");
                    return retMap;
                }
                bizIdentifier = new BizIdentifier();
                bizIdentifier.setTenantAbilityId(tenantAbilityId);
                bizIdentifier.setCode(bizCode);
                bizIdentifier.setName(bizName);
                bizIdentifier.setCreateDate(nowDate);
                bizIdentifier.setDoneDate(nowDate);
                bizIdentifier.setDataStatus("1");
                bizIdentifier.setOpId(opId);
                // A null result from the save keeps the initial failure reply.
                BizIdentifier retBizIdentifier = bizIdentifierService.saveBizIdentifier(bizIdentifier);
                if(retBizIdentifier != null){
                    retMap.put("RESULT_CODE", "1");
                    retMap.put("RESULT_MSG", " 新增业务身份成功！");
                    return retMap;
                }else{
                    return retMap;
                }
            }else if("MOD".equals(operType)){
                BizIdentifier bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizId);
                if (bizIdentifier == null){
                    retMap.put("RESULT_MSG", " 该业务身份ID："+"<"+bizId+">不存在，不予修改!");
                    return retMap;
                }
                bizIdentifier.setName(bizName);
                bizIdentifier.setOpId(opId);
                bizIdentifier.setDoneDate(nowDate);
                BizIdentifier retBizIdentifier = bizIdentifierService.saveBizIdentifier(bizIdentifier);
                if(retBizIdentifier != null){
                    retMap.put("RESULT_CODE", "1");
                    retMap.put("RESULT_MSG", " 编辑业务身份成功！");
                    return retMap;
                }else{
                    return retMap;
                }
            }else if("DEL".equals(operType)){
                // Delete needs the identifier and its link to exist.
                BizIdentifier bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizId);
                if (bizIdentifier == null){
                    retMap.put("RESULT_MSG", " 该业务身份ID："+"<"+bizId+">不存在，请确认!");
                    return retMap;
                }
                TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
                if (tenantAbility == null){
                    retMap.put("RESULT_MSG", " 该租户关联商业能力ID："+"<"+tenantAbilityId+">不存在，请确认!");
                    return retMap;
                }
                // A Released link refuses deletion of its identifiers.
                if(TenantAbility.Status.Release.equals(tenantAbility.getStatus())){
                    retMap.put("RESULT_MSG", " 该租户关联商业能力ID："+"<"+tenantAbilityId+">已发布，不允删除!");
                    return retMap;
                }
                bizIdentifierService.deleteBizIdentifier(bizId);
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", " 删除业务身份成功! ");
                return retMap;
            }else{
                retMap.put("RESULT_MSG", " 操作类型不能为空，请检查操作类型字段！");
                return retMap;
            }
        }catch (Exception e){
            // Exceptions are reported instead of rethrown; the initial code "0" stays.
            retMap.put("RESULT_MSG", e.getMessage());
            return retMap;
        }
    }

    /**
     * 获取租户下允许给租户分配的商业能力列表
     * @param tenantId
     * @param search
     * @param start
     * @param end
     * @return
     * @throws Exception
     */
    @Override
    public RetBean getTenantUnusedAbilityList(Long tenantId,String search, int start, int end) throws Exception {
        // Lists abilities with data status "1" that the tenant has no link to, optionally filtered
        // by substring on name or code, paged between start and end with the count taken before
        // paging.
        RetBean retBean = new RetBean();
        retBean.setTotalCount(0);
        retBean.setDataList(null);

        List<TenantAbility> tenantAbilityList = tenantAbilityQueryService.findByTenantId(tenantId);
        if (CollectionUtils.isEmpty(tenantAbilityList)) {

            // Without links every active ability is a candidate.
            List<Ability> abilityList = abilityQueryService.findByDataStatus("1");
            if(CollectionUtils.isNotEmpty(abilityList)){
                if(StringUtils.isNotEmpty(search)){
                    // contains is case sensitive; name and code must be non-null.
                    abilityList = abilityList.stream().
                            filter(x -> x.getName().toString().contains(search)  || x.getCode().toString().contains(search)).
                            collect(Collectors.toList());
                }
                int totalCount = abilityList.size();
                abilityList = PageUtil.getPagedData(abilityList, start, end);
                retBean = RetBeanUtils.getRetBean(abilityList,totalCount);
            }
        }else{
            Set<Long> idSet = new HashSet();
            Map<Long, Long> idMap = new HashMap();
            for (TenantAbility tenantAbility : tenantAbilityList) {
                idSet.add(tenantAbility.getAbilityId());
                idMap.put(tenantAbility.getAbilityId(), tenantAbility.getTenantAbilityId());
            }

            List<Ability> abilityList = abilityQueryService.findByDataStatus("1");

            // Linked abilities are removed through the iterator because the list is changed while
            // walked.
            for (Iterator<Ability> iterator = abilityList.iterator(); iterator.hasNext(); ) {
                Ability ability = iterator.next();
                if (idSet.contains(ability.getAbilityId())) {
                    iterator.remove();
                }
            }
            // If every ability is linked, the empty RetBean made at the top is returned.
            if (abilityList.size() > 0) {
                if(StringUtils.isNotEmpty(search)){
                    abilityList = abilityList.stream().
                            filter(x -> x.getName().toString().contains(search)  || x.getCode().toString().contains(search)).
                            collect(Collectors.toList());
                }
                int totalCount = abilityList.size();
                abilityList = PageUtil.getPagedData(abilityList, start, end);
                retBean = RetBeanUtils.getRetBean(abilityList,totalCount);
            }
        }

        return retBean;
    }
    
    
	// 查询单个业务身份信息
    @Override
	public BizIdentifier findSingleBizIdentifierInfo(Long bizIdentifierId) throws Exception{
		// Returns the identifier as the query service gives it.
		BizIdentifier bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizIdentifierId);
		return bizIdentifier;
	}
	
	@Override
	public Map getBizScaffoldMap(Long bizId) throws Exception {
		// Gathers what scaffold generation needs for an identifier's implementations, grouped by
		// domain service code. An unknown identifier, link, ability or tenant, or no
		// implementations, gives an empty map.
		Map retMap = new HashMap();
		BizIdentifier bizIdentifier = bizIdentifierQueryService.findBizIdentifier(bizId);
		if (null != bizIdentifier) {
			Long tenantAbilityId = bizIdentifier.getTenantAbilityId();
			TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
			if (null != tenantAbility) {
				Long abilityId = tenantAbility.getAbilityId();
				Long tenantId = tenantAbility.getTenantId();
				Ability ability = abilityQueryService.findAbility(abilityId);
				if (null != ability) {
					String abilityCode = ability.getCode();
					Tenant tenant = tenantQueryService.findTenant(tenantId);
					if (null != tenant) {
						String tenantCode = tenant.getCode();
						List<ExtsionImpl> extsionList = bizIdentifier.getExtsionImplList();
						if (CollectionUtils.isNotEmpty(extsionList)) {
							String bizCode = bizIdentifier.getCode();
							List<Long> extensionIdList = new ArrayList();
							for (ExtsionImpl extsionImpl : extsionList) {
								Long extensionId = extsionImpl.getExtensionId();
								extensionIdList.add(extensionId);
							}
							// Every implementation's extension must exist: none found gives
							// 603006, a single missing one gives 603007 with its id.
							List<Extension> extensionList = extensionQueryService.findByExtensionIdIn(extensionIdList);
							if (CollectionUtils.isEmpty(extensionList)) {
								log.error("脚手架依赖数据生成失败：定制点数据为空！");
								AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603006);
							}
							Set<Long> extensionIdSet = new HashSet();
							for (Extension extension : extensionList) {
								extensionIdSet.add(extension.getExtensionId());
							}
							for (Long id : extensionIdList) {
								if (!extensionIdSet.contains(id)) {
									log.error("脚手架依赖数据生成失败：定制点ID-" + id + "数据不存在！");
									Map tmpMap = new HashMap();
									tmpMap.put("EXTENSION_ID", id);
									AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_603007, tmpMap);
								}
							}
							List<Long> domainServiceIdList = new ArrayList();
							List<Long> classInterfaceIdList = new ArrayList();
							// Lookup tables are built per level: extension to service, interface,
							// code and name; then interface to parameters and output type; service
							// to code and domain; domain to group, artifact and code.
							Map<Long, Map> idMap = new HashMap();
							for (Extension extension : extensionList) {
								Map inMap = new HashMap();
								inMap.put("DOMAIN_SERVICE_ID", extension.getDomainServiceId());
								inMap.put("CLASS_INTERFACE_ID", extension.getDomainClassInterfaceId());
								inMap.put("EXT_CODE", extension.getCode());
								inMap.put("METHOD_NAME", extension.getName());
								idMap.put(extension.getExtensionId(), inMap);
								domainServiceIdList.add(extension.getDomainServiceId());
								classInterfaceIdList.add(extension.getDomainClassInterfaceId());
							}
							List<ClassInterface> classInterfaceList = classInterfaceQueryService.findByIdList(classInterfaceIdList);
							Map<Long, Map> classInterfaceMap = new HashMap();
							for (ClassInterface classInterface : classInterfaceList) {
								Map inMap = new HashMap();
								inMap.put("PARAMETERS", classInterface.getParameters());
								inMap.put("OUTPUT_TYPE", classInterface.getOutputType());
								classInterfaceMap.put(classInterface.getDomainClassInterfaceId(), inMap);
							}
							List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainServiceIdIsIn(domainServiceIdList);
							List<Long> domainIdList = new ArrayList();
							Map domainServiceMap = new HashMap();
							Map<Long, Long> domainServiceIdMap = new HashMap();
							for (com.ai.bmg.domain.model.DomainService domainService : domainServiceList) {
								domainIdList.add(domainService.getDomainId());
								domainServiceMap.put(domainService.getDomainServiceId(), domainService.getCode());
								domainServiceIdMap.put(domainService.getDomainServiceId(), domainService.getDomainId());
							}
							List<Domain> domainList = domainQueryService.findByDomainIdIn(domainIdList);
							Map<Long, Map> domainMap = new HashMap();
							for (Domain domain : domainList) {
								Map inMap = new HashMap();
								inMap.put("GROUP_ID", domain.getGroupId());
								inMap.put("ARTIFACT_ID", domain.getArtifactId());
								inMap.put("DOMAIN_CODE", domain.getCode());
								domainMap.put(domain.getDomainId(), inMap);
							}
							Map<Long, Map> extensionDetailMap = new HashMap();
							Map<String, Map> domainServiceCodeMap = new HashMap(); // key:ds-code,value:map[List<ExtsionId>,group:..,artifact:..,code:...]
							// Walks extension ids in implementation order and groups them by
							// domain service code, creating a group with coordinates, ability and
							// tenant codes on first sight.
							for (Long id : extensionIdList) {
								Map inMap = idMap.get(id);
								Long domainServiceId = (Long)inMap.get("DOMAIN_SERVICE_ID");
								Long classInterfaceId = (Long)inMap.get("CLASS_INTERFACE_ID");
								String extCode = (String)inMap.get("EXT_CODE");
								String methodName = (String)inMap.get("METHOD_NAME");
								Long domainId = domainServiceIdMap.get(domainServiceId);
								inMap = classInterfaceMap.get(classInterfaceId);
								String parameters = (String)inMap.get("PARAMETERS");
								String outputType = (String)inMap.get("OUTPUT_TYPE");
								
								String domainServiceCode = (String)domainServiceMap.get(domainServiceId);
								inMap = domainMap.get(domainId);
								String groupId = (String)inMap.get("GROUP_ID");
								String artifactId = (String)inMap.get("ARTIFACT_ID");
								String domainCode = (String)inMap.get("DOMAIN_CODE");
								Map dataMap = new HashMap();
								dataMap.put("EXT_CODE", extCode);
								dataMap.put("METHOD_NAME", methodName);
								dataMap.put("PARAMETERS", parameters);
								dataMap.put("OUTPUT_TYPE", outputType);
								dataMap.put("DOMAIN_SERVICE_CODE", domainServiceCode);
								dataMap.put("GROUP_ID", groupId);
								dataMap.put("ARTIFACT_ID", artifactId);
								dataMap.put("DOMAIN_CODE", domainCode);
								extensionDetailMap.put(id, dataMap);
								Map _domainServiceCodeMap = null;
								if (domainServiceCodeMap.containsKey(domainServiceCode)) {
									_domainServiceCodeMap = domainServiceCodeMap.get(domainServiceCode);
									List<Long> extIdList = (List)_domainServiceCodeMap.get("EXT_ID_LIST");
									extIdList.add(id);
								} else {
									_domainServiceCodeMap = new HashMap();
									domainServiceCodeMap.put(domainServiceCode, _domainServiceCodeMap);
									_domainServiceCodeMap.put("GROUP_ID", groupId);
									_domainServiceCodeMap.put("ARTIFACT_ID", artifactId);
									_domainServiceCodeMap.put("DOMAIN_CODE", domainCode);
									_domainServiceCodeMap.put("ABILITY_CODE", abilityCode);
									_domainServiceCodeMap.put("TENANT_CODE", tenantCode);
									List<Long> extIdList = new ArrayList();
									extIdList.add(id);
									_domainServiceCodeMap.put("EXT_ID_LIST", extIdList);
								}
							}
							// Per extension id, a list of output maps; implementations are
							// dispatched on their stored type string, not on their class.
							Map<Long, List<Map>> extsionImplMap = new HashMap();
							for (ExtsionImpl extsionImpl : extsionList) {
								String type = extsionImpl.getType();
								Long extensionId = extsionImpl.getExtensionId();
								List<Map> _list = null;
								if (extsionImplMap.containsKey(extensionId)) {
									_list = extsionImplMap.get(extensionId);
								} else {
									_list = new ArrayList();
									extsionImplMap.put(extensionId, _list);
								}
								Map dataMap = extensionDetailMap.get(extensionId);
								if ("ClassExtImpl".equals(type)) {
									ClassExtImpl classExtImpl = (ClassExtImpl)extsionImpl;
									List<ClassImplMethod> classImplMethodList = classExtImpl.getImplMethodList();
									if (CollectionUtils.isNotEmpty(classImplMethodList)) {
										for (ClassImplMethod classImplMethod : classImplMethodList) {
											String methodImplType = classImplMethod.getMethodImplType().getCode();
											Map classMap = new HashMap();
											_list.add(classMap);
											classMap.put("D_TYPE", "CLASS");
											classMap.put("EXT_CODE", dataMap.get("EXT_CODE"));
											classMap.put("BUSI_CODE", bizCode);
											// A class implementation yields one map per method
											// with D_TYPE "CLASS" and return type "void" when the
											// interface has no output type.
											classMap.put("RET", dataMap.get("OUTPUT_TYPE") == null ? "void" : dataMap.get("OUTPUT_TYPE"));
											classMap.put("METHOD_NAME", classImplMethod.getName());
											classMap.put("CLASS_FULL_NAME", classExtImpl.getClassFullName());
											// The annotation name follows the method type code;
											// Reflect methods get @AIExtensionReflectImpl.
											if ("After".equals(methodImplType)) {
												classMap.put("annotation", "@AIExtensionAfterImpl");
											} else if ("Before".equals(methodImplType)) {
												classMap.put("annotation", "@AIExtensionBeforeImpl");
											} else if ("Replace".equals(methodImplType)) {
												classMap.put("annotation", "@AIExtensionReplaceImpl");
											} else if ("Exception".equals(methodImplType)) {
												classMap.put("annotation", "@AIExtensionExceptionImpl");
											} else if ("Reflect".equals(methodImplType)) {
												classMap.put("annotation", "@AIExtensionReflectImpl");
											}
											String parameters = (String)dataMap.get("PARAMETERS");
											if (StringUtils.isEmpty(parameters)) {
												classMap.put("params", null);
											} else {
												// Parameters are split on commas, then each piece on
												// whitespace into type and name: "String a,int b"
												// gives [{type String, name a}, {type int, name b}],
												// so the text is expected without a space after
												// commas.
												String[] paramArr = parameters.split(",");
												List<Map> params = new ArrayList();
												for (String paramStr : paramArr) {
													String[] spString = paramStr.split("\\s+");
													Map _param = new HashMap();
													_param.put("type", spString[0]);
													_param.put("name", spString[1]);
													params.add(_param);
												}
												classMap.put("params", params);
											}
										}
									}
								} else if ("EnumExtImpl".equals(type)) {
									EnumExtImpl enumExtImpl = (EnumExtImpl)extsionImpl;
									Map enumMap = new HashMap();
									_list.add(enumMap);
									enumMap.put("D_TYPE", "ENUM");
									enumMap.put("annotation", "@AIExtensionEnumImpl");
									enumMap.put("EXT_CODE", dataMap.get("EXT_CODE"));
									enumMap.put("BUSI_CODE", bizCode);
									enumMap.put("TYPE", "String");
									enumMap.put("NAME", dataMap.get("METHOD_NAME"));
									enumMap.put("VALUE", enumExtImpl.getEnumCode());
									enumMap.put("CLASS_FULL_NAME", enumExtImpl.getClassFullName());
								} else if ("TextExtImpl".equals(type)) {
									TextExtImpl textExtImpl = (TextExtImpl)extsionImpl;
									Map enumMap = new HashMap();
									_list.add(enumMap);
									enumMap.put("D_TYPE", "TEXT");
									enumMap.put("annotation", "@AIExtensionTextImpl");
									enumMap.put("EXT_CODE", dataMap.get("EXT_CODE"));
									enumMap.put("BUSI_CODE", bizCode);
									enumMap.put("TYPE", "String");
									enumMap.put("NAME", dataMap.get("METHOD_NAME"));
									enumMap.put("VALUE", textExtImpl.getTextContent());
									enumMap.put("CLASS_FULL_NAME", textExtImpl.getClassFullName());
								}
							}
							List<Map> implMapList = null;
							// Each group's IMPL_LIST concatenates the output maps of its extension
							// ids in order.
							for (String domainServiceCode : domainServiceCodeMap.keySet()) {
								Map inMap = domainServiceCodeMap.get(domainServiceCode);
								if (inMap.containsKey("IMPL_LIST")) {
									implMapList = (List)inMap.get("IMPL_LIST");
								} else {
									implMapList = new ArrayList();
									inMap.put("IMPL_LIST", implMapList);
								}
								List<Long> extIdList = (List)inMap.get("EXT_ID_LIST");
								for (Long extId : extIdList) {
									List<Map> _list = extsionImplMap.get(extId);
									implMapList.addAll(_list);
								}
							}
							// The grouped map becomes the reply.
							retMap = domainServiceCodeMap;
						}
					}
				}
			}
		}
		return retMap;
	}
	
	@Override
	public BizIdentifier uploadTenantCustomJarJudge(Long abilityId, Long bizIdentifierId) throws Exception {
		// Checks that the identifier (600116 otherwise) and the ability (600117) exist and returns
		// the identifier.
		BizIdentifier bizIdentifier =  bizIdentifierQueryService.findBizIdentifier(bizIdentifierId);
		if (bizIdentifier == null) {
			Map<String, String> exMap = new HashMap<>();
			exMap.put("BIZ_IDENTIFY_ID", String.valueOf(bizIdentifierId));
			AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600116, exMap);
		}
		Ability ability = abilityQueryService.findAbility(abilityId);
		if (ability == null) {
			AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600117);
		}
		return bizIdentifier;
	}

	private static BizIdentifier findBizIdentifierByCodeInList(List<BizIdentifier> bizIdentifierList, String code) {
		// Returns the first identifier whose code equals code ignoring case, or null.
		for (BizIdentifier bizIdentifier : bizIdentifierList) {
			if (bizIdentifier.getCode().equalsIgnoreCase(code)) {
				return bizIdentifier;
			}
		}
		return null;
	}

	/**
	 * 删除不存在的扩展点的实现
	 * 
	 * @param bizIdentifier
	 * @param extensionMap
	 * @param extensionImplMap
	 * @throws Exception
	 */
	private static void delNotExistImpl(BizIdentifier bizIdentifier,
			Map<Long, Extension> extensionMap, Map<Long, ExtensionImplBean> extensionImplMap) throws Exception {
		// 获取业务标识的扩展点实现列表
		List<ExtsionImpl> extsionImpls = bizIdentifier.getExtsionImplList();
		// Prunes an identifier's implementations against scanned beans. Only implementations whose
		// class name appears in the scan are examined; those with an unknown extension are
		// removed; for known ones, enum or text content is cleared when the bean has no value, and
		// class methods are removed for each Before, After, Replace or Exception slot the bean
		// leaves blank.
		Map<String, ExtensionImplBean> classImplMap = new HashMap<String, ExtensionImplBean>();
		for (ExtensionImplBean extensionImplBean:extensionImplMap.values()) {
			String className = extensionImplBean.getClassName();
			// Each distinct non-blank class name maps to its first bean.
			if (null == className
					|| className.trim().isEmpty())
				continue;
			if (null == classImplMap.get(className)) {
				classImplMap.put(className, extensionImplBean);
			}
		}

		// 针对扩展点的实现一次遍历
		for (int i = extsionImpls.size() - 1; i >= 0; i--) {
			// 获取业务标识的扩展点实现
			ExtsionImpl extsionImpl = extsionImpls.get(i);
			// The loop runs from the end so removals do not shift items still to visit; the bean
			// for a known extension is looked up by extension id and must exist.
			Long extensionId = extsionImpl.getExtensionId();
			// 获取扩展点
			Extension extension = extensionMap.get(extensionId);
			// 获取扩展点实现的class
			String className = extsionImpl.getClassFullName();
			// 在扩展点实现端有该class的扩展点实现
			if (null == classImplMap.get(className)) continue;
			// 在扩展点中不存在该扩展点
			if (null == extension) {
				// An implementation whose extension is unknown is dropped from the list.
				extsionImpls.remove(extsionImpl);
			} else {
				// 获取扩展点实现
				ExtensionImplBean extensionImplBean = extensionImplMap.get(extensionId);
				// 给扩展点实现赋值
				if (extension instanceof EnumExtension) {
					// A blank or null scanned value clears the stored enum code; a value present
					// leaves it unchanged here.
					String enumCode = extensionImplBean.getEnumValue();
					if (null == enumCode || enumCode.trim().equalsIgnoreCase("")) {
						if (null != ((EnumExtImpl)extsionImpl).getEnumCode()) {
							((EnumExtImpl)extsionImpl).setEnumCode(null);
						}
					}
				} else if (extension instanceof TextExtension) {
					String text = extensionImplBean.getTextValue();
					if (null == text || text.trim().equalsIgnoreCase("")) {
						if (null != ((TextExtImpl)extsionImpl).getTextContent()) {
							((TextExtImpl)extsionImpl).setTextContent(null);
						}
					}
				} else if (extension instanceof ClassExtension) {
					String beforeMethodName = extensionImplBean.getBeforeMethodName();
					String afterMethodName = extensionImplBean.getAfterMethodName();
					String replaceMethodName = extensionImplBean.getReplaceMethodName();
					String exceptionMethodName = extensionImplBean.getExceptionMethodName();
					List<ClassImplMethod> classImplMethodList = ((ClassExtImpl)extsionImpl).getImplMethodList();
					// Also walks backwards; a method is removed when its slot's name is blank in
					// the bean. Reflect methods are never removed here.
					for (int j = classImplMethodList.size() - 1; j >= 0; j--) {
						ClassImplMethod classImplMethod = classImplMethodList.get(j);
						if (classImplMethod.getMethodImplType().equals(ImplMethod.MethodImplType.Before)) {
							if (null == beforeMethodName || beforeMethodName.trim().equalsIgnoreCase("")) {
								classImplMethodList.remove(classImplMethod);
							}
						} else if (classImplMethod.getMethodImplType().equals(ImplMethod.MethodImplType.After)) {
							if (null == afterMethodName || afterMethodName.trim().equalsIgnoreCase("")) {
								classImplMethodList.remove(classImplMethod);
							}
						}
						if (classImplMethod.getMethodImplType().equals(ImplMethod.MethodImplType.Replace)) 
							if (null == replaceMethodName || replaceMethodName.trim().equalsIgnoreCase(""))
								classImplMethodList.remove(classImplMethod);
						if (classImplMethod.getMethodImplType().equals(ImplMethod.MethodImplType.Exception))
							if (null == exceptionMethodName || exceptionMethodName.trim().equalsIgnoreCase(""))
								classImplMethodList.remove(classImplMethod);
					}
				}
			}

		}
	}

	/**
	 * 处理扩展点实现
	 * 
	 * @param bizIdentifier    业务标识
	 * @param extensionImplBean   扩展点实现bean
	 * @param extension        扩展点
	 * @param opId             操作员
	 * @param orgId            操作组织
	 * @param updated 
	 * @throws Exception
	 */
	private static boolean dealExtensionImpl(BizIdentifier bizIdentifier, ExtensionImplBean extensionImplBean,
			Extension extension, boolean updated, String opId,
			String orgId, Long tenantCustImplPkgId) throws Exception {
		// 获取业务标识的扩展点实现列表
		List<ExtsionImpl> extsionImpls = bizIdentifier.getExtsionImplList();
		// 查找对应类型的扩展点实现
		ExtsionImpl extsionImpl = findExtsionImpl(extsionImpls, extension);
		// 获取扩展点实现的class
		String extImplClass = extensionImplBean.getClassName();
		// 给扩展点实现赋值
		if (extension instanceof EnumExtension) {
			// Merges one scanned bean into the identifier's implementation for extension, found by
			// findExtsionImpl with matching kind, or a new Developed one appended to the
			// identifier. Enum and text take the scanned value; class implementations sync up to
			// four methods through setImplMethod. Returns updated, set true for enum and text and
			// whenever a method, extension id or class name changes.
			String enumCode = extensionImplBean.getEnumValue();
			if (null == extsionImpl) {
				extsionImpl = new EnumExtImpl();
				extsionImpl.setDataStatus("1");
				// A new implementation is added to the identifier's list at once, before its
				// fields are set.
				bizIdentifier.getExtsionImplList().add(extsionImpl);
				extsionImpl.setStatus(ExtsionImpl.Status.Developed);
				if (tenantCustImplPkgId != null)
					extsionImpl.setTenantPackgeId(tenantCustImplPkgId);
			}
			((EnumExtImpl)extsionImpl).setEnumCode(enumCode);
			// The package id is set whenever given, on new and existing implementations.
			if (tenantCustImplPkgId != null)
				extsionImpl.setTenantPackgeId(tenantCustImplPkgId);
			// A blank description is filled from the scanned value; an existing one is kept.
			if (null == extsionImpl.getImplDesc()
					|| extsionImpl.getImplDesc().trim().isEmpty())
				extsionImpl.setImplDesc(enumCode);
			updated = true;
		} else if (extension instanceof TextExtension) {
			String text = extensionImplBean.getTextValue();
			if (null == extsionImpl) {
				extsionImpl = new TextExtImpl();
				extsionImpl.setDataStatus("1");
				bizIdentifier.getExtsionImplList().add(extsionImpl);
				extsionImpl.setStatus(ExtsionImpl.Status.Developed);
				if (tenantCustImplPkgId != null)
					extsionImpl.setTenantPackgeId(tenantCustImplPkgId);
			}
			((TextExtImpl)extsionImpl).setTextContent(text);
			if (tenantCustImplPkgId != null)
				extsionImpl.setTenantPackgeId(tenantCustImplPkgId);
			if (null == extsionImpl.getImplDesc()
					|| extsionImpl.getImplDesc().trim().isEmpty())
				extsionImpl.setImplDesc(text);
			updated = true;
		} else if (extension instanceof ClassExtension) {
			String beforeMethodName = extensionImplBean.getBeforeMethodName();
			String afterMethodName = extensionImplBean.getAfterMethodName();
			String replaceMethodName = extensionImplBean.getReplaceMethodName();
			String exceptionMethodName = extensionImplBean.getExceptionMethodName();
			// Joins the non-null method names with commas, e.g. before "pre" and replace "run"
			// give "pre,run".
			String implDesc = "";
			if (null != beforeMethodName) implDesc += beforeMethodName + ",";
			if (null != afterMethodName) implDesc += afterMethodName + ",";
			if (null != replaceMethodName) implDesc += replaceMethodName + ",";
			if (null != exceptionMethodName) implDesc += exceptionMethodName + ",";
			if (implDesc.endsWith(",")) implDesc = implDesc.substring(0, implDesc.length() - 1);
			if (null == extsionImpl) {
				extsionImpl = new ClassExtImpl();
				bizIdentifier.getExtsionImplList().add(extsionImpl);
				extsionImpl.setStatus(ExtsionImpl.Status.Developed);
				extsionImpl.setDataStatus("1");
				if (tenantCustImplPkgId != null)
					extsionImpl.setTenantPackgeId(tenantCustImplPkgId);
			}
			if (tenantCustImplPkgId != null)
				extsionImpl.setTenantPackgeId(tenantCustImplPkgId);
			if (null == extsionImpl.getImplDesc()
					|| extsionImpl.getImplDesc().trim().isEmpty())
				extsionImpl.setImplDesc(implDesc);
			// Each slot is synced in turn, carrying the updated flag through all four calls.
			updated = setImplMethod((ClassExtImpl)extsionImpl, ImplMethod.MethodImplType.Before, beforeMethodName, opId, orgId, updated);
			updated = setImplMethod((ClassExtImpl)extsionImpl, ImplMethod.MethodImplType.After, afterMethodName, opId, orgId, updated);
			updated = setImplMethod((ClassExtImpl)extsionImpl, ImplMethod.MethodImplType.Replace, replaceMethodName, opId, orgId, updated);
			updated = setImplMethod((ClassExtImpl)extsionImpl, ImplMethod.MethodImplType.Exception, exceptionMethodName, opId, orgId, updated);
		}
		
		// A new implementation gets its extension id here.
		if (null == extsionImpl.getExtensionId()) {
			extsionImpl.setExtensionId(extension.getExtensionId());
			updated = true;
		}

		// The scanned class name wins over the stored one; the bean's class name is expected
		// non-null.
		if (!extImplClass.equals(extsionImpl.getClassFullName())) {
			extsionImpl.setClassFullName(extImplClass);
			updated = true;
		}
		return updated;
	}

	/**
	 * 查找对应类型的扩展点实现
	 * 
	 * @param extsionImpls
	 * @param extension
	 * @return
	 */
	private static ExtsionImpl findExtsionImpl(List<ExtsionImpl> extsionImpls, Extension extension) {
		// Returns the first implementation with the same extension id whose subclass matches the
		// extension kind (enum, text or class), else null.
		for (ExtsionImpl extensionImpl:extsionImpls) {
			// Unboxing to long expects every implementation in the list to carry an extension id.
			long implExtensionId = extensionImpl.getExtensionId();
			if (implExtensionId == extension.getExtensionId().longValue()) {
				if (extensionImpl instanceof EnumExtImpl && extension instanceof EnumExtension) {
					return extensionImpl;
				} else if (extensionImpl instanceof TextExtImpl && extension instanceof TextExtension) {
					return extensionImpl;
				} else if (extensionImpl instanceof ClassExtImpl && extension instanceof ClassExtension) {
					return extensionImpl;
				}
			}
		}
		return null;
	}

	/**
	 * 设置class扩展点实现
	 * 
	 * @param extsionImpl
	 * @param methodImplType
	 * @param methodName
	 * @param opId
	 * @param orgId
	 * @param updated 
	 * @throws Exception
	 */
	private static boolean setImplMethod(ClassExtImpl extsionImpl, ImplMethod.MethodImplType methodImplType, String methodName, String opId,
			String orgId, boolean updated) throws Exception {
		// Syncs one method slot of a class implementation; only the first method of the given type
		// is considered.
		ClassImplMethod toBeChangedMethod = null;
		for (ClassImplMethod implMethod:extsionImpl.getImplMethodList()) {
			if (implMethod.getMethodImplType().equals(methodImplType)) {
				toBeChangedMethod = implMethod;
				break;
			}
		}
		// A non-blank name creates the slot's method if missing, then sets name, operator and done
		// time.
		if (null != methodName
				&& !methodName.trim().isEmpty()) {
			if (null == toBeChangedMethod) {
				toBeChangedMethod = new ClassImplMethod();
				extsionImpl.getImplMethodList().add(toBeChangedMethod);
				toBeChangedMethod.setMethodImplType(methodImplType);
				toBeChangedMethod.setCreateDate(new Timestamp(System.currentTimeMillis()));
				toBeChangedMethod.setCreateOpId(opId);
				toBeChangedMethod.setCreateOrgId(orgId);
				toBeChangedMethod.setClassExtImpl(extsionImpl);
			}
			toBeChangedMethod.setName(methodName);
			toBeChangedMethod.setOpId(opId);
			toBeChangedMethod.setOrgId(orgId);
			toBeChangedMethod.setDoneDate(new Timestamp(System.currentTimeMillis()));
			updated = true;
		} else {
			// A blank or null name removes the slot's existing method, if any.
			if (null != toBeChangedMethod) {
				extsionImpl.getImplMethodList().remove(toBeChangedMethod);
				updated = true;
			}
		}
		// The incoming updated flag is carried through, and whenever it is true the
		// implementation's done date is refreshed.
		if (updated)
			extsionImpl.setDoneDate(new Timestamp(System.currentTimeMillis()));
		return updated;
	}

	/**
	 * 保存租户定制扩点实现暂存包
	 * 
	 * @param jarPackageName
	 * @param bizIdentifier
	 * @param extension
	 * @param opId
	 * @param orgId
	 * @return
	 * @throws Exception 
	 */
	private long saveTenantCustImplPkg(String jarPackageName, BizIdentifier bizIdentifier,
			Extension extension, String opId, String orgId) throws Exception {
		// Creates or versions the package coded by the jar name, then writes an import log for it.
		// Group and artifact come from the domain behind the extension's service; the tenant comes
		// from the identifier's link.
		int newVersion = 0;
		Long tenantPackageId = null;
		try {
			TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(bizIdentifier.getTenantAbilityId());
			com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(extension.getDomainServiceId());
			Domain domain = domainQueryService.findDomain(domainService.getDomainId());
			// The code is the jar name without ".jar": "ext-1.0.jar" gives "ext-1.0".
			String pkgCode = jarPackageName.replace(".jar", "");
			TenantCustImplPkg tenantCustImplPkg = tenantQueryService.findTenantPkgByCode(pkgCode);
			// An existing package goes from version "2" to "3", or to "0" when blank; a new one
			// starts at "0".
			if (tenantCustImplPkg != null) {
				String version = tenantCustImplPkg.getVersion();
				if (null != version
						&& !version.trim().isEmpty())
					newVersion = Integer.parseInt(version) + 1;
				tenantCustImplPkg.setArtifactId(domain.getArtifactId());
				tenantCustImplPkg.setGroupId(domain.getGroupId());
				tenantCustImplPkg.setJarPackageName(jarPackageName);
				tenantCustImplPkg.setName(pkgCode);
				tenantCustImplPkg.setCode(pkgCode);
				tenantCustImplPkg.setTenantId(tenantAbility.getTenantId());
				tenantCustImplPkg.setCreateDate(new Timestamp(System.currentTimeMillis()));
				tenantCustImplPkg.setDoneDate(new Timestamp(System.currentTimeMillis()));
				tenantCustImplPkg.setVersion(newVersion + "");
				tenantCustImplPkg.setDataStatus("1");
				tenantCustImplPkg.setOpId(opId);
				tenantCustImplPkg.setOrgId(orgId);
			} else {
				tenantCustImplPkg = new TenantCustImplPkg();
				tenantCustImplPkg.setArtifactId(domain.getArtifactId());
				tenantCustImplPkg.setGroupId(domain.getGroupId());
				tenantCustImplPkg.setJarPackageName(jarPackageName);
				tenantCustImplPkg.setName(pkgCode);
				tenantCustImplPkg.setCode(pkgCode);
				tenantCustImplPkg.setTenantId(tenantAbility.getTenantId());
				tenantCustImplPkg.setCreateDate(new Timestamp(System.currentTimeMillis()));
				tenantCustImplPkg.setDoneDate(new Timestamp(System.currentTimeMillis()));
				tenantCustImplPkg.setVersion(newVersion + "");
				tenantCustImplPkg.setDataStatus("1");
				tenantCustImplPkg.setOpId(opId);
				tenantCustImplPkg.setOrgId(orgId);
			}

			// The saved package's id is what the log row and the return value carry.
			TenantCustImplPkg retTenantCustImplPkg = tenantService.saveTenantCustPackage(tenantCustImplPkg);
			tenantPackageId = retTenantCustImplPkg.getTenantPackageId();
			TenantCustPkgImportLog pkgImportLog = new TenantCustPkgImportLog();
			pkgImportLog.setTenantPackageId(tenantPackageId);
			pkgImportLog.setJarPackageName(jarPackageName);
			pkgImportLog.setState(TenantCustPkgImportLog.State.Active);
			pkgImportLog.setCreateDate(new Timestamp(System.currentTimeMillis()));
			pkgImportLog.setDoneDate(new Timestamp(System.currentTimeMillis()));
			pkgImportLog.setDataStatus("1");
			pkgImportLog.setOpId(opId);
			pkgImportLog.setOrgId(orgId);
			tenantService.saveTenantCustPkgImportLog(pkgImportLog);
		} catch (Exception e) {
			// Any exception above is caught and recorded as an import log row with its message and
			// no package id.
			TenantCustPkgImportLog pkgImportLog = new TenantCustPkgImportLog();
			pkgImportLog.setJarPackageName(jarPackageName);
			pkgImportLog.setErrorMessage(e.getMessage());
			pkgImportLog.setState(TenantCustPkgImportLog.State.Active);
			pkgImportLog.setCreateDate(new Timestamp(System.currentTimeMillis()));
			pkgImportLog.setDoneDate(new Timestamp(System.currentTimeMillis()));
			pkgImportLog.setDataStatus("1");
			pkgImportLog.setOpId(opId);
			pkgImportLog.setOrgId(orgId);
			tenantService.saveTenantCustPkgImportLog(pkgImportLog);
		}
		return tenantPackageId;
	}

    @Override
    public String saveScanToExtensionImpl(Long tenantId, List<ExtensionImplBean> extensionImplBeanList) throws Exception {

        // Stores implementations found by a jar scan. It indexes the beans, resolves extensions,
        // services and domains, creates missing packages or bumps existing ones with one import
        // log each, then rebuilds each known identifier's implementations from the beans.
        // Identifiers are saved in one batch and reloaded into the metadata cache. Returns the ids
        // of every identifier found for the codes, comma separated, or "-1" when none received
        // implementations.
        List<String> bizCodeList = new ArrayList<>();
        Set<String> bizCodeSet = new HashSet<>();
        List<String> pkgCodeList = new ArrayList<>();
        Set<String> pkgCodeSet = new HashSet<>();
        Map<String, String> bizExtCodePkgMap = new HashMap<>();
        Map<String, String> pkgCodeExtMap = new HashMap<>();
        List<String> extensionCodeList = new ArrayList<>();
        for (ExtensionImplBean bean : extensionImplBeanList) {
            if (bizCodeSet.add(bean.getBusiIdeCode())) {
                bizCodeList.add(bean.getBusiIdeCode());
            }
            String pkgCode = bean.getPkgName().replace(".jar", "");
            // The key "bizCode^extCode" records which package each pair came from, e.g.
            // "shop_pay_001^ext1".
            bizExtCodePkgMap.put(bean.getBusiIdeCode() + "^" + bean.getExtensionCode(), pkgCode);
            if (!pkgCodeExtMap.containsKey(pkgCode)) {
                pkgCodeExtMap.put(pkgCode, bean.getExtensionCode());
            }

            // pkgCodeExtMap keeps the first extension per package, used to find the package's
            // domain.
            extensionCodeList.add(bean.getExtensionCode());

            pkgCodeSet.add(pkgCode);
        }
        pkgCodeList.addAll(pkgCodeSet);

        // Extensions are matched by code; a bean with an unknown code later gets a null extension
        // id and is treated as a class implementation.
        List<Extension> extensionList = extensionQueryService.findByCodesIn(extensionCodeList);
        List<Long> domainServiceIdList = new ArrayList<>();
        Map<String, Long> extCodeDomainServiceIdMap = new HashMap<>();
        Map<String, Long> extCodeExtIdMap = new HashMap<>();
        Map<String, Extension> extCodeAndExt = new HashMap<>();
        for (Extension extension : extensionList) {
            domainServiceIdList.add(extension.getDomainServiceId());
            extCodeDomainServiceIdMap.put(extension.getCode(), extension.getDomainServiceId());
            extCodeExtIdMap.put(extension.getCode(), extension.getExtensionId());
            extCodeAndExt.put(extension.getCode(), extension);
        }

        List<com.ai.bmg.domain.model.DomainService> domainServiceList = domainServiceQueryService.findByDomainServiceIdIsIn(domainServiceIdList);
        List<Long> domainIdList = new ArrayList<>();
        Map<Long, Long> domainServiceDomainIdMap = new HashMap<>();
        for (com.ai.bmg.domain.model.DomainService domainService : domainServiceList) {
            domainIdList.add(domainService.getDomainId());
            domainServiceDomainIdMap.put(domainService.getDomainServiceId(), domainService.getDomainId());
        }

        List<Domain> domainList = domainQueryService.findByDomainIdIn(domainIdList);
        Map<Long, Map<String, String>> domainInfoMap = new HashMap<>();
        Map<String, String> inMap;
        for (Domain domain : domainList) {
            String artifactId = domain.getArtifactId();
            String groupId = domain.getGroupId();
            inMap = new HashMap<String, String>();
            inMap.put("artifactId", artifactId);
            inMap.put("groupId", groupId);
            domainInfoMap.put(domain.getDomainId(), inMap);
        }

        List<TenantCustImplPkg> tenantCustImplPkgList = tenantCustPkgQueryService.findPkgByCodesIn(pkgCodeList);
        TenantCustImplPkg tenantCustImplPkg;
        Date newDate = new Date();
        Map<String, Long> bizExtCodePkgIdMap = new HashMap<>();
        Set<String> bizExtCodeSet = bizExtCodePkgMap.keySet();
        // When none of the packages exists yet, all are created at version "0" with group and
        // artifact from the domain of their first extension, saved in one batch and read back to
        // get ids.
        if (CollectionUtils.isEmpty(tenantCustImplPkgList)) {
            List<TenantCustImplPkg> pkgDataList = new ArrayList<>();
            for (String _pkgCode : pkgCodeExtMap.keySet()) {
                String extensionCode = pkgCodeExtMap.get(_pkgCode);
                Long domainServiceId = extCodeDomainServiceIdMap.get(extensionCode);
                Long domainId = domainServiceDomainIdMap.get(domainServiceId);
                inMap = domainInfoMap.get(domainId);
                tenantCustImplPkg = new TenantCustImplPkg();
                tenantCustImplPkg.setTenantId(tenantId);
                tenantCustImplPkg.setCode(_pkgCode);
                tenantCustImplPkg.setName(_pkgCode);
                tenantCustImplPkg.setJarPackageName(_pkgCode + ".jar");
                tenantCustImplPkg.setVersion("0");
                tenantCustImplPkg.setGroupId(inMap.get("groupId"));
                tenantCustImplPkg.setArtifactId(inMap.get("artifactId"));
                tenantCustImplPkg.setCreateDate(newDate);
                tenantCustImplPkg.setDoneDate(newDate);
                tenantCustImplPkg.setDataStatus("1");
                pkgDataList.add(tenantCustImplPkg);
            }
            tenantCustPkgService.saveBatchTenantCustImplPkg(pkgDataList);
            tenantCustImplPkgList = tenantCustPkgQueryService.findPkgByCodesIn(pkgCodeList);

            List<TenantCustPkgImportLog> pkgImportLogs = new ArrayList<>();
            for (TenantCustImplPkg implPkg : tenantCustImplPkgList) {
                TenantCustPkgImportLog pkgImportLog = new TenantCustPkgImportLog();
                pkgImportLog.setTenantPackageId(implPkg.getTenantPackageId());
                pkgImportLog.setJarPackageName(implPkg.getJarPackageName());
                pkgImportLog.setState(TenantCustPkgImportLog.State.Active);
                pkgImportLog.setCreateDate(newDate);
                pkgImportLog.setDoneDate(newDate);
                pkgImportLog.setDataStatus("1");
                pkgImportLogs.add(pkgImportLog);

                // Every bizCode^extCode pair from this package is mapped to the package id.
                for (String _bizExtCode : bizExtCodeSet) {
                    String pkgCode = bizExtCodePkgMap.get(_bizExtCode);
                    if (pkgCode.equals(implPkg.getCode())) {
                        bizExtCodePkgIdMap.put(_bizExtCode, implPkg.getTenantPackageId());
                    }
                }
            }
            tenantCustPkgService.saveBatchTenantCustImplPkgLog(pkgImportLogs);
        } else {
            List<TenantCustPkgImportLog> pkgImportLogs = new ArrayList<>();
            for (TenantCustImplPkg implPkg : tenantCustImplPkgList) {
                // Existing packages go up one version, e.g. "4" to "5", and each gets an import
                // log.
                Long oldVersion = Long.valueOf(implPkg.getVersion());
                implPkg.setVersion((oldVersion + 1) + "");
                implPkg.setDoneDate(newDate);

                TenantCustPkgImportLog pkgImportLog = new TenantCustPkgImportLog();
                pkgImportLog.setTenantPackageId(implPkg.getTenantPackageId());
                pkgImportLog.setJarPackageName(implPkg.getJarPackageName());
                pkgImportLog.setState(TenantCustPkgImportLog.State.Active);
                pkgImportLog.setCreateDate(newDate);
                pkgImportLog.setDoneDate(newDate);
                pkgImportLog.setDataStatus("1");
                pkgImportLogs.add(pkgImportLog);

                for (String _bizExtCode : bizExtCodeSet) {
                    String pkgCode = bizExtCodePkgMap.get(_bizExtCode);
                    if (pkgCode.equals(implPkg.getCode())) {
                        bizExtCodePkgIdMap.put(_bizExtCode, implPkg.getTenantPackageId());
                    }
                }
            }
            tenantCustPkgService.saveBatchTenantCustImplPkg(tenantCustImplPkgList);

            List<TenantCustImplPkg> newPkgList = new ArrayList<>();
            Map<String, TenantCustImplPkg> oldPkgMap = new HashMap<>();
            for (TenantCustImplPkg implPkg : tenantCustImplPkgList) {
                String pkgCode = implPkg.getCode();
                oldPkgMap.put(pkgCode, implPkg);
            }

            List<String> newPkgCodeList = new ArrayList<>();
            // Package codes not found are created at version "0".
            for (String _pkgCode : pkgCodeSet) {
                if (!oldPkgMap.containsKey(_pkgCode)) {
                    newPkgCodeList.add(_pkgCode);
                    String extensionCode = pkgCodeExtMap.get(_pkgCode);
                    Long domainServiceId = extCodeDomainServiceIdMap.get(extensionCode);
                    Long domainId = domainServiceDomainIdMap.get(domainServiceId);
                    inMap = domainInfoMap.get(domainId);
                    tenantCustImplPkg = new TenantCustImplPkg();
                    tenantCustImplPkg.setTenantId(tenantId);
                    tenantCustImplPkg.setCode(_pkgCode);
                    tenantCustImplPkg.setName(_pkgCode);
                    tenantCustImplPkg.setJarPackageName(_pkgCode + ".jar");
                    tenantCustImplPkg.setVersion("0");
                    tenantCustImplPkg.setGroupId(inMap.get("groupId"));
                    tenantCustImplPkg.setArtifactId(inMap.get("artifactId"));
                    tenantCustImplPkg.setCreateDate(newDate);
                    tenantCustImplPkg.setDoneDate(newDate);
                    tenantCustImplPkg.setDataStatus("1");
                    newPkgList.add(tenantCustImplPkg);
                }
            }
            // New packages are saved, read back for their ids, logged and mapped to their pairs
            // the same way.
            if (CollectionUtils.isNotEmpty(newPkgList)) {
                tenantCustPkgService.saveBatchTenantCustImplPkg(newPkgList);
                tenantCustImplPkgList = tenantCustPkgQueryService.findPkgByCodesIn(newPkgCodeList);

                for (TenantCustImplPkg implPkg : tenantCustImplPkgList) {
                    TenantCustPkgImportLog pkgImportLog = new TenantCustPkgImportLog();
                    pkgImportLog.setTenantPackageId(implPkg.getTenantPackageId());
                    pkgImportLog.setJarPackageName(implPkg.getJarPackageName());
                    pkgImportLog.setState(TenantCustPkgImportLog.State.Active);
                    pkgImportLog.setCreateDate(newDate);
                    pkgImportLog.setDoneDate(newDate);
                    pkgImportLog.setDataStatus("1");
                    pkgImportLogs.add(pkgImportLog);

                    for (String _bizExtCode : bizExtCodeSet) {
                        String pkgCode = bizExtCodePkgMap.get(_bizExtCode);
                        if (pkgCode.equals(implPkg.getCode())) {
                            bizExtCodePkgIdMap.put(_bizExtCode, implPkg.getTenantPackageId());
                        }
                    }
                }
            }

            // All import logs of this branch are saved in one batch.
            tenantCustPkgService.saveBatchTenantCustImplPkgLog(pkgImportLogs);
        }

        List<BizIdentifier> bizIdentifierList = bizIdentifierQueryService.findByCodeIsIn(bizCodeList);
        Map<String, BizIdentifier> bizMap = new HashMap<>();
        StringBuilder bizIdBuilder = new StringBuilder();
        for (BizIdentifier bizIdentifier : bizIdentifierList) {
            bizMap.put(bizIdentifier.getCode(), bizIdentifier);
            // Each id is preceded by a comma; substring(1) later drops the first, so ",12,15"
            // becomes "12,15".
            bizIdBuilder.append(",").append(bizIdentifier.getBizIdentifierId());
        }

        Map<String, List<ExtsionImpl>> extsionImplMap = new HashMap<>();

        List<ExtsionImpl> extsionList = null;

        for (ExtensionImplBean implBean : extensionImplBeanList) {
            String bizCode = implBean.getBusiIdeCode();
            String extCode = implBean.getExtensionCode();
            String _bizExtCode = bizCode + "^" + extCode;
            Long pkgId = bizExtCodePkgIdMap.get(_bizExtCode);
            Long extId = extCodeExtIdMap.get(extCode);
            if (extsionImplMap.containsKey(bizCode)) {
                extsionList = extsionImplMap.get(bizCode);
            } else {
                extsionList = new ArrayList<>();
                extsionImplMap.put(bizCode, extsionList);
            }

            Extension _extensionBean = extCodeAndExt.get(extCode);
            // Type 1 is class, 2 enum, 3 text, as in saveTenantProfileInfos; anything not enum or
            // text is treated as class.
            int type = 1;
            if (_extensionBean instanceof EnumExtension) {
                type = 2;
            } else if (_extensionBean instanceof TextExtension) {
                type = 3;
            }

            BizIdentifier _bizIdentifier = bizMap.get(bizCode);
            // Beans for an unknown identifier code still build implementations, but those are
            // never attached below.
            Long bizId = null == _bizIdentifier ? null : _bizIdentifier.getBizIdentifierId();

            if (1 == type) {
                ClassExtImpl extImpl = new ClassExtImpl();
                extImpl.setExtensionId(extId);
                extImpl.setStatus(ExtsionImpl.Status.Developed);
                extImpl.setClassFullName(implBean.getClassName());
                extImpl.setTenantPackgeId(pkgId);
                extImpl.setCreateDate(newDate);
                extImpl.setDoneDate(newDate);
                extImpl.setDataStatus("1");
                extImpl.setBizIdentifierId(bizId);

                // One method per non-empty slot among Before, After, Replace and Exception; the
                // list is set only when at least one exists.
                List<ClassImplMethod> classImplMethodList = new ArrayList<>();
                if (StringUtils.isNotEmpty(implBean.getBeforeMethodName())) {
                    ClassImplMethod classImplMethod = new ClassImplMethod();
                    classImplMethod.setMethodImplType(ImplMethod.MethodImplType.Before);
                    classImplMethod.setName(implBean.getBeforeMethodName());
                    classImplMethod.setCreateDate(newDate);
                    classImplMethod.setDoneDate(newDate);
                    classImplMethod.setDataStatus("1");
                    classImplMethodList.add(classImplMethod);
                }
                if (StringUtils.isNotEmpty(implBean.getAfterMethodName())) {
                    ClassImplMethod classImplMethod = new ClassImplMethod();
                    classImplMethod.setMethodImplType(ImplMethod.MethodImplType.After);
                    classImplMethod.setName(implBean.getAfterMethodName());
                    classImplMethod.setCreateDate(newDate);
                    classImplMethod.setDoneDate(newDate);
                    classImplMethod.setDataStatus("1");
                    classImplMethodList.add(classImplMethod);
                }
                if (StringUtils.isNotEmpty(implBean.getReplaceMethodName())) {
                    ClassImplMethod classImplMethod = new ClassImplMethod();
                    classImplMethod.setMethodImplType(ImplMethod.MethodImplType.Replace);
                    classImplMethod.setName(implBean.getReplaceMethodName());
                    classImplMethod.setCreateDate(newDate);
                    classImplMethod.setDoneDate(newDate);
                    classImplMethod.setDataStatus("1");
                    classImplMethodList.add(classImplMethod);
                }
                if (StringUtils.isNotEmpty(implBean.getExceptionMethodName())) {
                    ClassImplMethod classImplMethod = new ClassImplMethod();
                    classImplMethod.setMethodImplType(ImplMethod.MethodImplType.Exception);
                    classImplMethod.setName(implBean.getExceptionMethodName());
                    classImplMethod.setCreateDate(newDate);
                    classImplMethod.setDoneDate(newDate);
                    classImplMethod.setDataStatus("1");
                    classImplMethodList.add(classImplMethod);
                }
                if (CollectionUtils.isNotEmpty(classImplMethodList)) {
                    extImpl.setImplMethodList(classImplMethodList);
                }
                extsionList.add(extImpl);
            } else if (2 == type) {
                EnumExtImpl extImpl = new EnumExtImpl();
                extImpl.setExtensionId(extId);
                extImpl.setStatus(ExtsionImpl.Status.Developed);
                extImpl.setClassFullName(implBean.getClassName());
                extImpl.setTenantPackgeId(pkgId);
                extImpl.setCreateDate(newDate);
                extImpl.setDoneDate(newDate);
                extImpl.setDataStatus("1");
                extImpl.setBizIdentifierId(bizId);
                extImpl.setEnumCode(implBean.getEnumValue());
                extsionList.add(extImpl);
            } else if (3 == type) {
                TextExtImpl extImpl = new TextExtImpl();
                extImpl.setExtensionId(extId);
                extImpl.setStatus(ExtsionImpl.Status.Developed);
                extImpl.setClassFullName(implBean.getClassName());
                extImpl.setTenantPackgeId(pkgId);
                extImpl.setCreateDate(newDate);
                extImpl.setDoneDate(newDate);
                extImpl.setDataStatus("1");
                extImpl.setBizIdentifierId(bizId);
                extImpl.setTextContent(implBean.getTextValue());
                extsionList.add(extImpl);
            }
        }

        // Only identifiers that exist and received at least one implementation are rewritten.
        List<BizIdentifier> saveBizList = new ArrayList<>();
        for (String bizCode : bizCodeSet) {
            BizIdentifier bizIdentifier = bizMap.get(bizCode);
            List<ExtsionImpl> implList = extsionImplMap.get(bizCode);
            if (null != bizIdentifier && CollectionUtils.isNotEmpty(implList)) {
                List<ExtsionImpl> extsionList1 = bizIdentifier.getExtsionImplList();
                // Old implementations are detached from the identifier before the list is cleared
                // and refilled with the scanned ones.
                for (ExtsionImpl extension : extsionList1) {
                    extension.setBizIdentifier(null);
                }
                bizIdentifier.getExtsionImplList().clear();
                bizIdentifier.getExtsionImplList().addAll(implList);
                saveBizList.add(bizIdentifier);
            }
        }

        if (CollectionUtils.isNotEmpty(saveBizList)) {
            // Only the link of the first saved identifier is set Active.
            Long tenantAbilityId = saveBizList.get(0).getTenantAbilityId();
            TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
            tenantAbility.setStatus(TenantAbility.Status.Active);
            tenantAbilityService.saveTenantAbility(tenantAbility);
            bizIdentifierService.saveBatchBizIdentifier(saveBizList);
            for (BizIdentifier bizIdentifier : saveBizList) {
            	// Each saved identifier is reloaded into the metadata cache by id.
            	loadBmgMetaData.loadByBizIdentifierId(bizIdentifier.getBizIdentifierId());
            }
            return  bizIdBuilder.substring(1);
        }
        return  "-1";
    }

    @Override
    public List<Tenant> findTenantByTenantIds(List<Long> tenantIds) throws Exception {
        List<Tenant> tenantList = tenantQueryService.findByTenantIdIn(tenantIds);
        return tenantList;
    }

    @Override
    public String releareTenantRelAbiInfo(Long tenantAbilityId) throws Exception {
        // Marks the link Released and saves it, then pushes its identifiers through
        // saveBizIdentifierBatchAndRefresh when there are any; a missing link returns a message.
        TenantAbility tenantAbility = tenantAbilityQueryService.findByTenantAbilityId(tenantAbilityId);
        if (tenantAbility == null) {
            return "当前租户关联商业能力数据不存在，请确认！";
        }

        tenantAbility.setStatus(TenantAbility.Status.Release);
        tenantAbilityService.saveTenantAbility(tenantAbility);

        List<BizIdentifier> bizIdentifiers = tenantAbility.getBizIdentifierList();
        if (null != bizIdentifiers && bizIdentifiers.size() > 0) {
            saveAndRefreshRedis.saveBizIdentifierBatchAndRefresh(bizIdentifiers);
        }
        return "ok";
    }

    /**
     * 获取domainService下载文件
     */
    private List<String> getAllDomainFiles(List<Long> domainServiceIdList) throws Exception {
        // Returns the distinct non-empty jar package names of the domains behind the given
        // services, in no fixed order; null when no service is found.
        List<com.ai.bmg.domain.model.DomainService> domainServices = domainQueryService.findDomainServicesByServiceIdsIn(domainServiceIdList);
        Map<String, String> datas = domainQueryService.findDomainInfoOfDomainServiceId(domainServiceIdList, "jarPkgName");
        if (domainServices == null || domainServices.isEmpty()) {
            return null;
        }
        Set<String> fileNamesSet = new HashSet<String>();
        for (com.ai.bmg.domain.model.DomainService domainService : domainServices) {
            String fileName = datas.get(domainService.getDomainServiceId().toString());
            if (StringUtils.isNotEmpty(fileName)) {
                fileNamesSet.add(fileName);
            }
        }
        return new ArrayList<String>(fileNamesSet);
    }

    private void getAllUsedServices(Long abilityId, Set<Long> domainServiceIds) throws Exception {
        // Adds the ability's used service ids to the given set; the ability must exist.
        Ability ability = abilityQueryService.findAbility(abilityId);
        List<AbilityUsedService> abilityUsedServiceList = ability.getAbilityUsedServiceList();
        if (CollectionUtils.isNotEmpty(abilityUsedServiceList)) {
            for (AbilityUsedService abilityUsedService : abilityUsedServiceList) {
                domainServiceIds.add(abilityUsedService.getDomainServiceId());
            }
        }
    }

    @Override
    public List<String> sdkDownload(Long abilityId) throws Exception {
        // 先获取该能力使用的所有领域服务
        Set<Long> domainServiceIds = new HashSet<>();
        // An ability with no used services is reported as 600113 before the file lookup.
        getAllUsedServices(abilityId, domainServiceIds);
        if (domainServiceIds.isEmpty()) {
            AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_600113);
        }
        List<String> fileNameList = getAllDomainFiles(new ArrayList<Long>(domainServiceIds));
        return fileNameList;
    }

    @Override
    public List<Map> queryForTenant() throws Exception {
        // Groups active tenants under root catalogs, those without a parent. Each root with at
        // least one active linked tenant yields its secTenantId, name and tenant rows.
        List retList = new ArrayList();
        List<TenantCatalog> tenantCatalogs = tenantCatalogQueryService.findByParentTenantCatalogIsNull();

        List<Tenant> tenantList = tenantQueryService.findByDataStatus("1");

        // No active tenants returns the empty list at once.
        if (!CollectionUtils.isNotEmpty(tenantList)) {
            return retList;
        }

        for (TenantCatalog tenantCatalog : tenantCatalogs) {
            Map map = new HashMap();
            List<CatalogTenants> catalogTenantsList = tenantCatalog.getCatalogTenantsList();
            if (!CollectionUtils.isNotEmpty(catalogTenantsList)) {
                continue;
            }
            List retTenantList = new ArrayList();
            for (CatalogTenants catalogTenants : catalogTenantsList) {
                Long tenantId = catalogTenants.getTenantId();
                // Every link is compared with every active tenant, so inactive tenants linked to a
                // catalog are left out.
                for (Tenant tenant : tenantList) {
                    if (tenantId.equals(tenant.getTenantId())) {
                        Map<String, Object> bean = new HashMap<String, Object>();
                        bean.put("tenantId", tenant.getTenantId());
                        bean.put("tenantCode", tenant.getCode());
                        bean.put("tenantName", tenant.getName());
                        bean.put("tenantStatus", tenant.getStatus().getCode());
                        bean.put("secTenantId", tenantCatalog.getSecTenantId());
                        retTenantList.add(bean);
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(retTenantList)) {
                map.put("secTenantId", tenantCatalog.getSecTenantId());
                map.put("secTenantName", tenantCatalog.getName());
                map.put("tenantList", retTenantList);
                retList.add(map);
            }
        }
        return retList;

    }

    @Override
    public Map applyForTenant(String userId, String approvalOpId, String tenantId, String desc) throws Exception {
        // Files an UnApproved, unread approval of type tenantAuthorizationApply for the tenant id,
        // decided later in approveForBizObject.
        Map retMap = new HashMap();
        Date nowDate = new Date();
        //构造审批数据
        Approval approval = new Approval();
        approval.setBizObjectType("tenantAuthorizationApply");
        approval.setBizObjectId(tenantId);
        approval.setContent(desc);
        approval.setApprovalOpId(approvalOpId);
        approval.setCreateOpId(userId);
        approval.setCreateDate(nowDate);
        approval.setDoneDate(nowDate);
        approval.setOpId(userId);
        approval.setDataStatus("1");//有效
        approval.setState(Approval.STATE.UnApproved);
        approval.setIsReadResult(Approval.IS_READ_RESULT.UnRead);
        Approval retApproval = approvalService.saveApproval(approval);
        if (retApproval != null) {
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "新租户授权申请成功！");
            return retMap;

        }
        // RESULT_CODE is "1" in both outcomes; only the message tells them apart.
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "新租户授权申请未成功！请确认！");
        return retMap;

    }

    @Override
    public Map applyForScenario(String userId, String approvalOpId, String scenarioId, String desc) throws Exception {
        // Sets the scenario to UnApproved and files an approval of type
        // scenarioAuthorizationApply; an unknown scenario returns code "0" before anything
        // changes.
        Map retMap = new HashMap();
        Date nowDate = new Date();
        Scenario scenario = scenarioQueryService.findById(Long.parseLong(scenarioId));
        if (scenario == null) {
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "该业务场景ID:<" + scenarioId + ">不存在！请确认！");
            return retMap;
        }
        scenario.setStatus(Scenario.Status.UnApproved);
        scenario.setDoneDate(nowDate);
        scenarioService.saveScenario(scenario);
        //构造审批数据
        Approval approval = new Approval();
        approval.setBizObjectType("scenarioAuthorizationApply");
        approval.setBizObjectId(scenarioId);
        approval.setContent(desc);
        approval.setApprovalOpId(approvalOpId);
        approval.setCreateOpId(userId);
        approval.setCreateDate(nowDate);
        approval.setDoneDate(nowDate);
        approval.setOpId(userId);
        approval.setDataStatus("1");//有效
        approval.setState(Approval.STATE.UnApproved);
        approval.setIsReadResult(Approval.IS_READ_RESULT.UnRead);
        Approval retApproval = approvalService.saveApproval(approval);
        if (retApproval != null) {
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "场景授权申请成功！");
            return retMap;

        }
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "场景授权申请未成功！请确认！");
        return retMap;

    }

    @Override
    public Map approveForBizObject(String userId, String isPass, Long approvalId, String desc, Map channels) throws Exception {
        // Decides an approval. "Y" makes it Active and activates the object it names by type; any
        // other answer makes it InActive and deactivates the object. The approval is saved before
        // its object is handled.
        Map retMap = new HashMap();
        Date nowDate = new Date();
        try {
            Approval approval = approvalQueryService.findApproval(approvalId);
            if (approval == null) {
                retMap.put("RESULT_CODE", "0");
                retMap.put("RESULT_MSG", " 该业务审批ID：<" + approvalId + ">不存在，请确认! ");
                return retMap;
            }
            // Only the exact string "Y" approves.
            if ("Y".equals(isPass)) {//同意
                approval.setApprovalNotes(desc);
                approval.setState(Approval.STATE.Active);
                //审批结果设为未读
                approval.setIsReadResult(Approval.IS_READ_RESULT.UnRead);
                approval.setOpId(userId);
                approval.setApprovalDate(nowDate);

                approvalService.saveApproval(approval);//审批保存状态为生效

                String bizObjectType = approval.getBizObjectType();
                String bizObjectId = approval.getBizObjectId();

                // An approved tenant authorization returns USER_ID, TENANT_TYPE and BIND_TENANT_ID
                // for the caller, without RESULT_CODE.
                if ("tenantAuthorizationApply".equals(bizObjectType)) {
                    retMap.put("USER_ID", String.valueOf(approval.getCreateOpId()));
                    retMap.put("TENANT_TYPE", "bpTenant");
                    retMap.put("BIND_TENANT_ID", String.valueOf(bizObjectId));
                    return retMap;

                } else if ("scenarioAuthorizationApply".equals(bizObjectType)) {
                    Scenario scenario = scenarioQueryService.findById(Long.parseLong(bizObjectId));
                    if (scenario == null) {
                        retMap.put("RESULT_CODE", "0");
                        retMap.put("RESULT_MSG", " 该业务场景ID：<" + bizObjectId + ">不存在，请确认! ");
                        return retMap;
                    }
                    scenario.setStatus(Scenario.Status.Active);
                    scenario.setDoneDate(nowDate);
                    scenarioService.saveScenario(scenario);

                } else if ("abilityOnlineApply".equals(bizObjectType)) {
                    //商业能力上架申请
                    Ability ability = abilityQueryService.findAbility(Long.parseLong(bizObjectId));
                    if (ability == null) {
                        retMap.put("RESULT_CODE", "0");
                        retMap.put("RESULT_MSG", " 该商业能力ID：<" + bizObjectId + ">不存在，请确认! ");
                        return retMap;
                    }
                    ability.setStatus(Ability.Status.Active);
                    ability.setDoneDate(nowDate);
                    abilityService.saveAbility(ability);

                } else if ("domainServiceOnlineApply".equals(bizObjectType)) {
                    //系统能力上架
                    com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(Long.valueOf(bizObjectId));
                    if (domainService == null) {
                        retMap.put("RESULT_CODE", "0");
                        retMap.put("RESULT_MSG", " 该系统能力ID：<" + bizObjectId + ">不存在，请确认! ");
                        return retMap;
                    }
                    domainService.setStatus(com.ai.bmg.domain.model.DomainService.STATUS.Active);
                    domainService.setDoneDate(nowDate);
                    domainServiceSrv.saveDomainService(domainService);

                } else if ("tenantSubscribeScenarioApply".equals(bizObjectType)) {
                    //租户订阅场景申请
                    TenantScenariosApply tenantScenariosApply = tenantScenariosApplyQueryService.queryTenantScenariosApplyById(Long.valueOf(bizObjectId));
                    if (null == tenantScenariosApply) {
                        retMap.put("RESULT_CODE", "0");
                        retMap.put("RESULT_MSG", "租户申请场景的ApplyID：<" + bizObjectId + ">不存在，请确认! ");
                        return retMap;
                    }
                    tenantScenariosApply.setDoneDate(nowDate);
                    tenantScenariosApply.setOpId(userId);
                    tenantScenariosApply.setStatus(TenantScenariosApply.STATUS.Active);
                    tenantScenariosApplyOperateService.saveTenantScenariosApply(tenantScenariosApply);
                    Long tenantId = tenantScenariosApply.getTenantId();
                    List<Long> scenarioIdsList = new ArrayList<Long>();
                    scenarioIdsList.add(tenantScenariosApply.getScenarioId());
                    // An approved subscription hands the single scenario id and the channels map
                    // to scenarioSV and returns its reply as is.
                    Map retInfo = scenarioSV.saveTenantScenarioBiz(userId, tenantId, scenarioIdsList, channels);
                    return retInfo;
                }

                //其它情况时的正常返回信息
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", "业务审批通过！");
                return retMap;

            }
            //不通过
            approval.setApprovalNotes(desc);
            // Rejection of a tenant authorization changes only the approval.
            approval.setState(Approval.STATE.InActive);
            //审批结果设为未读
            approval.setIsReadResult(Approval.IS_READ_RESULT.UnRead);
            approval.setOpId(userId);
            approval.setApprovalDate(nowDate);

            approvalService.saveApproval(approval);//审批保存状态为不生效，驳回

            String bizObjectType = approval.getBizObjectType();
            String bizObjectId = approval.getBizObjectId();
            //场景授权申请
            if ("scenarioAuthorizationApply".equals(approval.getBizObjectType())) {
                Scenario scenario = scenarioQueryService.findById(Long.parseLong(approval.getBizObjectId()));
                if (scenario == null) {
                    retMap.put("RESULT_CODE", "0");
                    retMap.put("RESULT_MSG", " 该业务场景ID：<" + approval.getBizObjectId() + ">不存在，请确认! ");
                    return retMap;
                }
                scenario.setStatus(Scenario.Status.Inactive);
                scenario.setDoneDate(nowDate);
                scenarioService.saveScenario(scenario);

            } else if ("abilityOnlineApply".equals(approval.getBizObjectType())) {
                //商业能力上架申请
                Ability ability = abilityQueryService.findAbility(Long.parseLong(approval.getBizObjectId()));
                if (ability == null) {
                    retMap.put("RESULT_CODE", "0");
                    retMap.put("RESULT_MSG", " 该商业能力ID：<" + approval.getBizObjectId() + ">不存在，请确认! ");
                    return retMap;
                }
                ability.setStatus(Ability.Status.Inactive);
                ability.setDoneDate(nowDate);
                abilityService.saveAbility(ability);

            } else if ("domainServiceOnlineApply".equals(bizObjectType)) {
                //系统能力上架
                com.ai.bmg.domain.model.DomainService domainService = domainServiceQueryService.findDomainService(Long.valueOf(bizObjectId));
                if (domainService == null) {
                    retMap.put("RESULT_CODE", "0");
                    retMap.put("RESULT_MSG", " 该系统能力ID：<" + bizObjectId + ">不存在，请确认! ");
                    return retMap;
                }
                domainService.setStatus(com.ai.bmg.domain.model.DomainService.STATUS.InActive);
                domainService.setDoneDate(nowDate);
                domainServiceSrv.saveDomainService(domainService);

            }else if ("tenantSubscribeScenarioApply".equals(bizObjectType)) {
                //租户订阅场景申请
                TenantScenariosApply tenantScenariosApply = tenantScenariosApplyQueryService.queryTenantScenariosApplyById(Long.valueOf(bizObjectId));
                if (null == tenantScenariosApply) {
                    retMap.put("RESULT_CODE", "0");
                    retMap.put("RESULT_MSG", "租户申请场景的ApplyID：<" + bizObjectId + ">不存在，请确认! ");
                    return retMap;
                }
                tenantScenariosApply.setDoneDate(nowDate);
                tenantScenariosApply.setOpId(userId);
                tenantScenariosApply.setStatus(TenantScenariosApply.STATUS.InActive);
                tenantScenariosApplyOperateService.saveTenantScenariosApply(tenantScenariosApply);
            }

            //其它情况时的正常返回信息
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", " 业务审批未通过！");
            return retMap;

        } catch (Exception e) {
            // Exceptions mark the current transaction rollback-only, so the approval save is
            // undone too, and return code "0" with the message.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", e.getMessage());
            return retMap;
        }

    }


    @Override
    public Map getCodeAndNameByIds(List<Long> tenantIds) throws Exception {
        List<Tenant> tenants = tenantQueryService.findByTenantIdIn(tenantIds);
        Map idAndNames = new HashMap();
        for(Tenant item:tenants){
            idAndNames.put(item.getTenantId().toString(),item.getCode()+"#"+item.getName());
        }
        return idAndNames;
    }
    @Override
    public Map getAllTenantInfos() throws Exception{
        List<Tenant> tenants = tenantQueryService.findByDataStatus("1");
        List<Map> tenantInfos =new ArrayList<>();
        Map retMap = new HashMap();
        // RESULT_CODE here is the Integer 1, not the string "1" used elsewhere.
        retMap.put("RESULT_CODE",1);
        retMap.put("DATAS",tenantInfos);
        for(Tenant item:tenants){
            Map map = new HashMap();
            tenantInfos.add(map);
            map.put("TENANT_ID",item.getTenantId());
            map.put("CODE",item.getCode());
            map.put("NAME",item.getName());
        }
        return retMap;
    }

    //租户申请订阅业务场景，每个场景生成一条申请及审批记录
    @Override
    public Map applyForTenantSubscribeScenario(String applyOpId,Long tenantId,String scenarioIds,String approvalOpId,String statue,String applyDesc)throws Exception{
        // Files one TenantScenariosApply and one approval per scenario id for the tenant, after
        // checking that tenant and scenarios exist and none is already subscribed or awaiting
        // approval.
        Map retMap = new HashMap();
        Date nowDate = new Date();
        List<Long> scenarioIdsList = new ArrayList<>();//业务场景id
        if(StringUtils.isNotEmpty(scenarioIds)) {
            String[] scenarioIdArr = scenarioIds.split(",");
            // "3, 8" gives [3, 8] after trimming; a non-numeric piece throws
            // NumberFormatException.
            scenarioIdsList = Arrays.stream(scenarioIdArr).map(s -> Long.parseLong(s.trim()))
                    .collect(Collectors.toList());
        }

        //判断租户Id是否存在
        Tenant tenant = tenantQueryService.findTenant(tenantId);
        if(tenant==null){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","该业务场景ID:<"+tenantId+">不存在！请确认！");
            return retMap;
        }
        if(null==scenarioIdsList||0==scenarioIdsList.size()){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","请选择租户需要订阅的场景！");
            return retMap;
        }else {
            //业务场景ID是否都存在
            List<Scenario> scenarios = scenarioQueryService.findByScenarioIdIn(scenarioIdsList);
            // Fewer scenarios found than ids given means at least one id is unknown.
            if(scenarios.size()<scenarioIdsList.size()){
                retMap.put("RESULT_CODE","0");
                retMap.put("RESULT_MSG","这些场景ID"+scenarioIds+"里有些业务场景不存在！请确认！");
                return retMap;
            }
            //场景ID是否有存在待审批的申请，是否已订阅关系
            List subedScenarioIds = tenantScenariosQueryService.findScenarioByTenantId(tenantId);
            List applyedScenarioIds = tenantScenariosApplyQueryService.findApplyScenarioByTenantId(tenantId,TenantScenariosApply.STATUS.UnApproved.getCode());
            // Checks run inside the loop, so applications for earlier ids are already saved when a
            // later id is refused.
            for(int i = 0;i<scenarioIdsList.size();i++){
                Long scenarioId = scenarioIdsList.get(i);
                if(null!=subedScenarioIds&&subedScenarioIds.size()>0){
                    for(int j=0 ;j<subedScenarioIds.size();j++){
                        // Ids are compared as text against subscribed scenarios, then against
                        // applications in UnApproved state.
                        if(scenarioId.toString().equals(subedScenarioIds.get(j).toString())){
                            retMap.put("RESULT_CODE","0");
                            retMap.put("RESULT_MSG","该业务场景ID:<"+String.valueOf(scenarioId)+">已被租户ID::<"+String.valueOf(tenantId)+">订阅！请确认！");
                            return retMap;
                        }
                    }
                }
                if(null!=applyedScenarioIds&&applyedScenarioIds.size()>0){
                    for(int j=0 ;j<applyedScenarioIds.size();j++){
                        if(scenarioId.toString().equals(applyedScenarioIds.get(j).toString())){
                            retMap.put("RESULT_CODE","0");
                            retMap.put("RESULT_MSG","该业务场景ID:<"+String.valueOf(scenarioId)+">已被租户ID::<"+String.valueOf(tenantId)+">申请订阅！请确认！");
                            return retMap;
                        }
                    }
                }
                TenantScenariosApply tenantScenariosApply = new TenantScenariosApply();
                tenantScenariosApply.setTenantId(tenantId);
                tenantScenariosApply.setScenarioId(scenarioId);
                tenantScenariosApply.setStatus(TenantScenariosApply.STATUS.UnApproved);
                tenantScenariosApply.setApplyDesc(applyDesc);
                tenantScenariosApply.setCreateOpId(applyOpId);
                tenantScenariosApply.setCreateDate(nowDate);
                tenantScenariosApply.setDoneDate(nowDate);
                tenantScenariosApply.setOpId(applyOpId);
                TenantScenariosApply retTenantScenariosApply = tenantScenariosApplyService.saveTenantScenariosApply(tenantScenariosApply);
                // The approval points at the saved application's id with type
                // tenantSubscribeScenarioApply.
                Approval approval = new Approval();
                approval.setBizObjectType("tenantSubscribeScenarioApply");
                approval.setBizObjectId(String.valueOf(retTenantScenariosApply.getApplyId()));
                approval.setContent(applyDesc);
                approval.setApprovalOpId(approvalOpId);
                approval.setCreateOpId(applyOpId);
                approval.setCreateDate(nowDate);
                approval.setDoneDate(nowDate);
                approval.setOpId(applyOpId);
                approval.setDataStatus("1");
                approval.setState(Approval.STATE.UnApproved);
                approval.setIsReadResult(Approval.IS_READ_RESULT.UnRead);
                Approval retApproval =approvalService.saveApproval(approval);
                if(null==tenantScenariosApply||null == retApproval){
                    retMap.put("RESULT_CODE","1");
                    retMap.put("RESULT_MSG","租户使用场景申请未成功！请确认！");
                    return retMap;
                }
            }
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","租户使用场景申请成功！");
            return retMap;
        }
    }
    @Override
    public Map operateAppSign(String tenantCode,Long id,String signType,String secretKey,String privateKey,String operateType,String appKey) throws Exception{
        // Deletes, adds or modifies an app signing record and mirrors it in the cache keyed by
        // tenant code.
        Map retMap =new HashMap();
        AppSign appSign =null;
        // DEL removes the record and its cache entry; a missing record returns code "0".
        if("DEL".equals(operateType)){
            appSign = appSignService.findById(id);
            if(null==appSign){
                retMap.put("RESULT_CODE","0");
                retMap.put("RESULT_MSG","要删除的鉴权认证信息不存在！");
                return retMap;
            }
            appSignService.deleteAppSign(appSign);
            saveAndRefreshRedis.deleteAppSignInfo(appSign.getTenantCode());
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","鉴权认证信息删除成功！");
            return retMap;
        }else if ("ADD".equals(operateType)){
            // ADD refuses a tenant code that already has a record.
            List<AppSign> appSigns = appSignService.findByTenantCode(tenantCode);
            if(null!=appSigns&&appSigns.size()>0){
                retMap.put("RESULT_CODE","0");
                retMap.put("RESULT_MSG","租户编码已存在！");
                return retMap;
            }
            appSign = new AppSign();
            appSign.setCreateDate(DateUtil.getNowDate());
        }else  if ("MOD".equals(operateType)){
            List<AppSign> appSigns = appSignService.findByTenantCode(tenantCode);
            // MOD refuses a tenant code held by a different record, then loads the record by id.
            if(null!=appSigns&&appSigns.size()>0&&!appSigns.get(0).getAppId().equals(id)){
                retMap.put("RESULT_CODE","0");
                retMap.put("RESULT_MSG","租户编码已存在！");
                return retMap;
            }
            appSign = appSignService.findById(id);
        }
        appSign.setTenantCode(tenantCode);
        appSign.setSignType(signType);
        appSign.setAppKey(appKey);
        //对称密钥
        if("1".equals(signType)){
            // signType "1" keeps only the secret key and clears the private key; any other type
            // stores both.
            appSign.setSecretKey(secretKey);
            appSign.setPrivateKey(null);
            //非对称密钥
        }else{
            appSign.setSecretKey(secretKey);
            appSign.setPrivateKey(privateKey);
        }
        appSign.setDoneDate(DateUtil.getNowDate());
        appSign.setDataStatus("1");
        appSignService.saveAppSign(appSign);
        //更新缓存
        Map appSignInfo = new HashMap();
        // The cache entry holds tenantCode, signType, secretKey, privateKey and appKey as saved.
        appSignInfo.put("tenantCode",appSign.getTenantCode());
        appSignInfo.put("signType",appSign.getSignType());
        appSignInfo.put("secretKey",appSign.getSecretKey());
        appSignInfo.put("privateKey",appSign.getPrivateKey());
        appSignInfo.put("appKey",appSign.getAppKey());
        saveAndRefreshRedis.saveAppSignInfo(appSign.getTenantCode(),appSignInfo);
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","鉴权认证信息操作成功！");
        return retMap;
    }
    @Override
    public List<Map> findAppSignList(String tenantCode,String signType)throws Exception{
        // tenantCode is wrapped as a LIKE pattern; signType is passed unchanged. Dates use
        // yyyy-MM-dd HH:mm:ss.
        List<AppSign> appSigns = appSignService.findByTenantCodeAndSignType("%"+tenantCode+"%",signType);
        List<Map> datas = new ArrayList<>();
        if(null!=appSigns&&appSigns.size()>0){
            Map data = null;
            for (AppSign appSign:appSigns){
                data = new HashMap();
                datas.add(data);
                data.put("ID",appSign.getAppId());
                data.put("TENANT_CODE",appSign.getTenantCode());
                data.put("SIGN_TYPE",appSign.getSignType());
                data.put("SECRET_KEY",appSign.getSecretKey());
                data.put("PRIVATE_KEY",appSign.getPrivateKey());
                data.put("CREATE_DATE",DateUtil.parseDate2String(appSign.getCreateDate(),"yyyy-MM-dd HH:mm:ss"));
                data.put("APP_KEY",appSign.getAppKey());

            }
        }
        return datas;

    }

    //添加收藏
    @Override
    public Map addObjectToCollect(String userId,String objectType,Long objectId)throws Exception{
        // Refuses a second favourite for the same user, type and object id.
        Map retMap = new HashMap();
        List<ObjectKeep> objectKeeps = objectKeepService.findByCreateOpIdAndObjectTypeAndObjectId(userId,objectType,objectId);
        if(null!=objectKeeps&&objectKeeps.size()>0){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","您已收藏过此对象，请确认！");
            return retMap;
        }
        String objectCode=null;
        // Type "1" looks up the domain service to store its code; other types store a null code.
        if("1".equals(objectType)){
            //服务
            com.ai.bmg.domain.model.DomainService domainService =domainServiceQueryService.findDomainService(objectId);
            objectCode = domainService.getCode();
        }
        objectKeepService.addObjectCollect(userId,objectType, objectId, objectCode);
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","添加收藏成功！");
        return retMap;
    }
    //删除收藏
    @Override
    public  Map cancelCollect(String userId,Long id)throws Exception{
        Map retMap = new HashMap();
        ObjectKeep objectKeep = objectKeepService.findById(id);
        // Only the record's creator may delete it; the record is expected to exist.
        if(!userId.equals(objectKeep.getCreateOpId())){
            retMap.put("RESULT_CODE","0");
            retMap.put("RESULT_MSG","当前收藏记录不是您的收藏，不允许删除！");
            return retMap;
        }
        objectKeepService.deleteObjectKeep(objectKeep);
        retMap.put("RESULT_CODE","1");
        retMap.put("RESULT_MSG","取消收藏成功！");
        return retMap;
    }

    //收藏列表查询
    @Override
    public Map findCollectionsList(String userId,String objectType,String objectCode,int startNum,int endNum)throws Exception{
        // Pages the user's favourites between startNum and endNum; TOTAL is the count before
        // paging.
        Map retMap = new HashMap();
        List<ObjectKeep> objectKeeps = objectKeepService.findCollectionsList(userId,objectType,objectCode);
        if(null!=objectKeeps&&objectKeeps.size()>=1){
            int totalCount = objectKeeps.size();
            List<ObjectKeep> retList = PageUtil.getPagedData(objectKeeps, startNum, endNum);
            List<Map> datas = new ArrayList<>();
            for (ObjectKeep objectKeep:retList){
                Map item= new HashMap();
                datas.add(item);
                item.put("createOpId",objectKeep.getCreateOpId());
                item.put("objectCode",objectKeep.getObjectCode());
                item.put("dataStatus",objectKeep.getDataStatus());
                item.put("objectType",objectKeep.getObjectType());
                item.put("id",objectKeep.getId());
                item.put("doneDate",DateUtil.parseDate2String(objectKeep.getDoneDate(),"yyyy-MM-dd HH:mm:ss"));
                item.put("objectId",objectKeep.getObjectId());
                item.put("createDate",DateUtil.parseDate2String(objectKeep.getCreateDate(),"yyyy-MM-dd HH:mm:ss"));
            }
            retMap.put("TOTAL",totalCount);
            retMap.put("DATAS",datas);
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","查询成功！");
            return retMap;
        }else{
            // No favourites still reports code "1", with TOTAL 0 and an empty list.
            retMap.put("TOTAL",0);
            retMap.put("DATAS",new ArrayList<>());
            retMap.put("RESULT_CODE","1");
            retMap.put("RESULT_MSG","查询成功！");
            return retMap;
        }
    }
    //批量查询给定对象是否在收藏集里
    @Override
    public Map findCollectedSetOfGivenObjects(String userId,String objectType,List<Long> objectIds)throws Exception{
   	 // Maps each favourited object id as text to its favourite record id as text; returns null,
   	 // not an empty map, when none is favourited.
   	 Map datas = null;
   	 List<ObjectKeep> objectKeeps = objectKeepService.findByCreateOpIdAndObjectTypeAndObjectIdIn(userId,objectType,objectIds);
   	 if(null != objectKeeps && objectKeeps.size() > 0) {
   		 datas = new HashMap<>();
   		 for(ObjectKeep objectKeep : objectKeeps) {
   			 datas.put(objectKeep.getObjectId()+"",objectKeep.getId()+"");
   		 }
   	 }
   	 return datas;
    }

}
