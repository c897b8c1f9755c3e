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
	@Autowired
	private SaveAndRefreshRedis saveAndRefreshRedis;

	@Autowired
	TenantScenariosApplyOperateService tenantScenariosApplyOperateService;
	@Autowired
	TenantScenariosApplyQueryService tenantScenariosApplyQueryService;
	@Autowired
	TenantScenariosQueryService tenantScenariosQueryService;
	@Autowired
	DomainService domainServiceSrv;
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
	@Autowired
	private LoadBmgMetaData loadBmgMetaData;

	@Autowired
	private AbilityService abilityService;
	@Autowired
	private AppSignService appSignService;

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
		List<Map> dataList = new ArrayList<>();
		List<Long> abilityIds = new ArrayList<>();
		if ((null != abilityName && !abilityName.trim().isEmpty())
				|| (null != abilityCode && !abilityCode.trim().isEmpty())) {
			abilityName = URLDecoder.decode(abilityName, "utf-8");
			abilityCode = URLDecoder.decode(abilityCode, "utf-8");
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

		if (StringUtils.isEmpty(tenantId)) {
			AIExtensionExceptionUtils.throwException(BmgWebBootException.BmgWebBoot_602002);
		}

		List<BizIdentifier> bizIdentifiers = bizIdentifierQueryService
				.findByTenantIdAndDataStatus(Long.parseLong(tenantId), "1");
		List<Long> idList = new ArrayList<Long>();
		if (null != bizIdentifiers && bizIdentifiers.size() > 0) {
			for (BizIdentifier identifier : bizIdentifiers) {
			}
		}

		abilityName = URLDecoder.decode(abilityName, "utf-8");
		abilityCode = URLDecoder.decode(abilityCode, "utf-8");
		List<Ability> abilities = abilityQueryService.findByNameLikeAndCodeLikeAndAbilityIdsNotIn(abilityName,
				abilityCode, idList);

		return null;
	}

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
		if (null != identifiers && identifiers.size() > 0) {
			bizIdentifier = identifiers.get(0);
			implExtensions = bizIdentifier.getExtsionImplList();
			if (null != implExtensions && implExtensions.size() > 0) {
				isCustomed = true;
			}
		}

		// step2:根据能力Id找到能力
		Ability ability = abilityQueryService.findAbility(abilityId);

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
		Map retMap = new HashMap<>();

		// step1:检查租户是否存在,返回包含租户的名称
		String tenantName = null;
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
		String ideName = tenantName + "_" + abilityName;

		long countVesion = 0;
		// step4:查询标识是否存在
		List<BizIdentifier> identifiers = bizIdentifierQueryService.findByCode(ideCode);
		BizIdentifier bizIdentifier = null;

		if (null != identifiers && identifiers.size() > 0) {
			bizIdentifier = identifiers.get(0);
		}

		// 将扩展实现提取出来
		List<ExtsionImpl> getExtsionImplList = new ArrayList<>();
		Map<Long, ExtsionImpl> getExtsionImplMap = new HashMap<>();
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
			getExtsionImplMap.put(extensionId, extsionImpl);
		}

		// stpe5:若不存在，插入业务标识,已经修改的数据入库
		if (null == bizIdentifier) {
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
						existExtId.add(oriExtsion.getExtensionId());
					}

				}
				// 新增的ExtensionImpl数据
				for (ExtsionImpl extImpl : getExtsionImplList) {
					if (!existExtId.contains(extImpl.getExtensionId())) {
						bizIdentifier.getExtsionImplList().add(getExtsionImplMap.get(extImpl.getExtensionId()));
					}
				}
			} else {
				bizIdentifier.setExtsionImplList(getExtsionImplList);
			}
			// 被删除的列表, 从后往前删除以免下标错位
			for (int j = delList.size() - 1; j >= 0; j--) {
				oriExtList.remove(delList.get(j).intValue());
			}

		}
		saveAndRefreshRedis.saveBizIdentifierAndRefresh(bizIdentifier);

		return String.valueOf(bizIdentifier.getBizIdentifierId());
	}

	@Override
	public Tenant findByCode(String code) throws Exception {
		List<Tenant> list = tenantQueryService.findByCode(code);
		if (CollectionUtils.isEmpty(list)) {
			return null;
		} else
			return list.get(0);
	}

}
