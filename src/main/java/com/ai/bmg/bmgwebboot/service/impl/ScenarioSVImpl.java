/*
 * Builds and changes business scenarios and their links to tenants, catalogs and abilities, and
 * returns plain maps that callers read by fixed upper-case keys. Lookups go through the query
 * services and writes through the save services. Several write methods start with a failure map
 * and switch it to RESULT_CODE "1" only at the end. Three of them catch exceptions, mark the
 * transaction rollback-only and return the exception message instead of throwing. Linking a tenant
 * to scenarios saves tenant abilities, tenant-scenario links and run-control rows, then pushes run
 * controls and per-scenario ability codes to Redis. Unlinking deletes the same rows and cache
 * entries. Tags are kept as one comma-separated string on the scenario.
 */
package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.AbilityRunControl;
import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.ability.service.AbilityRunControlService;
import com.ai.bmg.ability.service.AbilityUsedServiceService;
import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.bmgwebboot.service.interfaces.IScenarioSV;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.bmgwebboot.utils.DateUtils;
import com.ai.bmg.bmgwebboot.utils.MapUtil;
import com.ai.bmg.bmgwebboot.utils.ObjectUtils;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.log_record.model.DataOpLog;
import com.ai.bmg.log_record.service.DataOpLogService;
import com.ai.bmg.scenario.model.CatalogScenarios;
import com.ai.bmg.scenario.model.Scenario;
import com.ai.bmg.scenario.model.ScenarioAbility;
import com.ai.bmg.scenario.model.ScenarioCatalog;
import com.ai.bmg.scenario.service.CatalogScenariosQueryService;
import com.ai.bmg.scenario.service.CatalogScenariosService;
import com.ai.bmg.scenario.service.ScenarioAbilityQueryService;
import com.ai.bmg.scenario.service.ScenarioCatalogQueryService;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.scenario.service.ScenarioService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.model.TenantAbility;
import com.ai.bmg.tenant.model.TenantScenarios;
import com.ai.bmg.tenant.service.TenantAbilityQueryService;
import com.ai.bmg.tenant.service.TenantAbilityService;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant.service.TenantScenariosQueryService;
import com.ai.bmg.tenant.service.TenantScenariosService;
import com.ai.bmg.tenant.service.TenantService;
import com.ai.bmg.tenant_catalog.model.CatalogTenants;
import com.ai.bmg.tenant_catalog.model.TenantCatalog;
import com.ai.bmg.tenant_catalog.service.CatalogTenantQueryService;
import com.ai.bmg.tenant_catalog.service.TenantCatalogQueryService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

@Service
@Transactional
public class ScenarioSVImpl implements IScenarioSV {
	
	private static final Logger log = LoggerFactory.getLogger(ScenarioSVImpl.class);
	
	/**
	 * Every collaborator is field-injected by Spring, so the class only works when the container
	 * creates it, not when it is built with new.
	 */
	@Autowired
	private ScenarioService scenarioService;
	@Autowired
	private ScenarioQueryService scenarioQueryService;
	@Autowired
	private CatalogScenariosService catalogScenariosService;
	@Autowired
	private CatalogScenariosQueryService catalogScenariosQueryService;
	@Autowired
	private ScenarioCatalogQueryService scenarioCatalogQueryService;
	@Autowired
	private ScenarioAbilityQueryService scenarioAbilityQueryService;
	@Autowired
	private AbilityQueryService abilityQueryService;
	@Autowired
	private AbilityUsedServiceService abilityUsedServiceService;
	@Autowired
	private DomainServiceQueryService domainServiceQueryService;
	@Autowired
	private TenantQueryService tenantQueryService;
	@Autowired
	private TenantService tenantService;
	@Autowired
	private TenantAbilityQueryService tenantAbilityQueryService;
	@Autowired
	private TenantAbilityService tenantAbilityService;
	
	@Autowired
	TenantScenariosQueryService tenantScenariosQueryService;
	@Autowired
	TenantScenariosService tenantScenariosService;
	
	@Autowired
	private TenantCatalogQueryService tenantCatalogQueryService;
	@Autowired
	private CatalogTenantQueryService catalogTenantQueryService;
	
	@Autowired
	private AbilityRunControlService abilityRunControlService;
	
	/**
	 * Only path to the Redis cache. Callers pass it scenario, tenant and channel codes rather than
	 * ids, so the codes must be loaded before any cache call.
	 */
	@Autowired
    private SaveAndRefreshRedis saveAndRefreshRedis;
	
	/**
	 * Each audit row written through this service carries a data type, an operation type, the
	 * affected primary key and the operator id.
	 */
	@Autowired
    private DataOpLogService dataOpLogService;


	/**
	 * Creates an Inactive scenario at version "0", with ability links for the given codes. It then
	 * writes an audit row and files the scenario under catalogId. The map starts as a failure, so
	 * every early return reports RESULT_CODE "0".
	 */
	@Override
	public Map saveScenario(String opId,Long tenantId,Long secTenantId,String name,String code,String desc,Long catalogId,String processXml,List<String> abilityCodeList,
			String authChannels,String tags) throws Exception {
		Map retMap = new HashMap();
		Date nowDate = new Date();
		retMap.put("RESULT_CODE", "0");
		retMap.put("RESULT_MSG", "执行失败！");
		try {
			// A blank name or a blank code rejects the request before any query runs.
			if(StringUtils.isEmpty(name) || StringUtils.isEmpty(code)) {
				retMap.put("RESULT_MSG", "该业务场景名称和编码为空，不予新增！请确认！");
				return retMap;
			}
			// Codes are unique: if any scenario already has this code, creation is refused.
			Scenario scenario = scenarioQueryService.findScenarioByCode(code);
			if(scenario != null) {
				retMap.put("RESULT_MSG", "该业务场景编码：<"+code+">已存在，不予新增！请确认！");
				return retMap;
			}
			// Links come only from abilities that exist. For example, codes [A, B, X] where X
			// matches nothing produce two links, and X is dropped without a message.
			List<Ability> abilityList = abilityQueryService.findByCodeIn(abilityCodeList);
			List<ScenarioAbility> scenarioAbilities = new ArrayList<ScenarioAbility>();
			if(CollectionUtils.isNotEmpty(abilityList)) {
				for(Ability ability : abilityList) {
					ScenarioAbility scenarioAbility = new ScenarioAbility();
					scenarioAbility.setAbilityId(ability.getAbilityId());
					scenarioAbility.setAbilityCode(ability.getCode());
					scenarioAbility.setDataStatus("1");
					scenarioAbility.setCreateDate(nowDate);
					scenarioAbility.setDoneDate(nowDate);
					scenarioAbilities.add(scenarioAbility);
				}
			}
			// The variable is known to be null here, so it is reused for the new entity.
			scenario = new Scenario();
			scenario.setCode(code);
			scenario.setName(name);
			scenario.setDescription(desc);
			scenario.setProcessXml(processXml);
			scenario.setScenarioAbilities(scenarioAbilities);
			scenario.setCreateDate(nowDate);
			scenario.setDoneDate(nowDate);
			scenario.setDataStatus("1");
			// Version starts at "0". updateScenario parses it as a long and adds one on each edit.
			scenario.setVersion("0");
			scenario.setOpId(opId);
			scenario.setAuthChannelList(authChannels);
			scenario.setTags(tags);
			//设置租户信息
			if(secTenantId>0){
				scenario.setTenantId(secTenantId);
				scenario.setCreateTenantType(Scenario.CreateTenantType.tenant);
			}else if (tenantId>0){
				scenario.setTenantId(tenantId);
				scenario.setCreateTenantType(Scenario.CreateTenantType.bpTenant);
			}
			
			// New scenarios always start Inactive. getUnrelatedScenarioList offers only Active
			// scenarios, so a scenario cannot be linked to a tenant until onlineScenario runs.
			scenario.setStatus(Scenario.Status.Inactive);//设置状态为未激活
			Scenario retScenario = scenarioService.saveScenario(scenario);
			
			// A null save result returns the preset failure map before any audit row or catalog
			// link is written.
			if (retScenario == null) {
				return retMap;
			}
			
			// 数据操作日志记录
			DataOpLog dataOpLog = new DataOpLog();
			dataOpLog.setOpDataType("1003");
			dataOpLog.setOpType("101");
			dataOpLog.setDataPkId(retScenario.getScenarioId());
			dataOpLog.setCreateDate(new Date());
			dataOpLog.setCreateOpId(opId);
			dataOpLog.setDataStatus("1");
			dataOpLogService.saveDataOpLog(dataOpLog);
			
			// The catalog link needs the generated scenario id, so it must come after the scenario
			// save.
			CatalogScenarios catalogScenarios = new CatalogScenarios();
			catalogScenarios.setScenarioCatalogId(catalogId);
			catalogScenarios.setScenarioId(retScenario.getScenarioId());
			catalogScenarios.setCreateDate(nowDate);
			catalogScenarios.setDoneDate(nowDate);
			catalogScenarios.setDataStatus("1");
			catalogScenarios.setStatus(CatalogScenarios.Status.Active);
			catalogScenariosService.saveCatalogScenarios(catalogScenarios);
			retMap.put("RESULT_CODE", "1");
			retMap.put("RESULT_MSG", " 新增业务场景成功！");
			
		}catch(Exception e) {
			// Undoes the scenario, audit row and catalog link, while the caller still gets a
			// normal map instead of an exception.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", e.getMessage());
		}
		return retMap;
	}

	/**
	 * Lists the scenarios already linked to a tenant. Each projection row is positional: scenario
	 * id, code, name, status, tenant-scenario id and done date, at indexes 0 to 5. Changing the
	 * query's column order breaks these indexes. The tenant's id, code and name are copied into
	 * every row.
	 */
	@Override
	public List<Map> getTenantScenarioList(Long tenantId, String search) throws Exception {
		List retList = new ArrayList();
		Tenant tenant = tenantQueryService.findTenant(tenantId);
		Object[] tenantRelScenarios = scenarioQueryService.findScenarioByRelatedTenantId(tenantId,search);
		if(tenantRelScenarios.length > 0) {
			Object[] arr = null;
			for(Object object : tenantRelScenarios) {
				// Each element must itself be an Object[]; any other row shape fails with
				// ClassCastException.
				arr = (Object[])object;
				Map map = new HashMap();
				map.put("SCENARIO_ID", arr[0]);
				map.put("CODE", arr[1]);
				map.put("NAME", arr[2]);
				map.put("STATUS", arr[3]);
				map.put("TENANT_SCENARIO_ID", arr[4]);
				// Index 5 is cast to Date before formatting, so the query must return a date type
				// in that column.
				map.put("DONE_DATE", DateUtil.parseDate2String((Date)arr[5], null));
				map.put("TENANT_ID", tenant.getTenantId());
				map.put("TENANT_CODE", tenant.getCode());
				map.put("TENANT_NAME", tenant.getName());
				retList.add(map);
			}
		}
		return retList;
	}

	/**
	 * Lists Active scenarios owned by the tenant or by its zone that the tenant has not linked
	 * yet, filtered by search. The output has the same keys as getTenantScenarioList, except that
	 * TENANT_SCENARIO_ID is absent.
	 */
	@Override
	public List<Map> getUnrelatedScenarioList(Long tenantId, String search) throws Exception {
		List retList = new ArrayList();
		List<Scenario> scenarioList = new ArrayList<Scenario>();
		Tenant tenant = tenantQueryService.findTenant(tenantId);
		//查询租户关联的专区
		List<Long> tenantIdList = new ArrayList<Long>();
		tenantIdList.add(tenantId);
		// The zone's tenant id is added only when the tenant has a catalog membership with
		// dataStatus "1". Without one, only scenarios owned by the tenant itself qualify.
		CatalogTenants catalogTenants = tenantCatalogQueryService.findByTenantIdAndDataStatus(tenantId, "1");
		if(catalogTenants != null){
			TenantCatalog tenantCatalog = tenantCatalogQueryService.findTenantCatalog(catalogTenants.getTenantCatalogId());
			tenantIdList.add(tenantCatalog.getSecTenantId());
		}
		List<Long> scenarioIdList = tenantScenariosQueryService.findScenarioByTenantId(tenantId);
		// With no existing links there is nothing to exclude, so the query without the NOT IN list
		// is used. Otherwise the already-linked ids are filtered out.
		if(CollectionUtils.isEmpty(scenarioIdList)) {
			
			scenarioList = scenarioQueryService.findByNameLikeOrCodeLikeAndStatusAndTenantIdIn(search, Scenario.Status.Active, tenantIdList);
		}else {
			scenarioList = scenarioQueryService.findByNameLikeOrCodeLikeAndStatusAndTenantIdInAndScenarioIdNotIn(search, Scenario.Status.Active, tenantIdList, scenarioIdList);
		}
		if(CollectionUtils.isNotEmpty(scenarioList)) {
			for(Scenario scenario : scenarioList) {
				Map map = new HashMap();
				map.put("SCENARIO_ID", scenario.getScenarioId());
				map.put("CODE", scenario.getCode());
				map.put("NAME", scenario.getName());
				// STATUS holds the enum's numeric code, not the enum, matching the raw status
				// column in getTenantScenarioList.
				map.put("STATUS", scenario.getStatus().getCode());
				map.put("DONE_DATE", DateUtil.parseDate2String(scenario.getDoneDate(), null));
				map.put("TENANT_ID", tenant.getTenantId());
				map.put("TENANT_CODE", tenant.getCode());
				map.put("TENANT_NAME", tenant.getName());
				retList.add(map);
			}
		}
		return retList;
	}

	/**
	 * Lists a tenant's abilities within one scenario. STATUS comes from the TenantAbility row, not
	 * from the Ability, so the same ability can show different statuses for different tenants.
	 */
	@Override
	public List<Map> getTenantScenarioAbilityList(Long tenantId, Long scenarioId, String search) throws Exception {
		List retList = new ArrayList();
		Tenant tenant = tenantQueryService.findTenant(tenantId);
		List<TenantAbility> tenantScenarioAbilityList = tenantAbilityQueryService.findByTenantIdAndScenarioId(tenantId, scenarioId);
		if(CollectionUtils.isNotEmpty(tenantScenarioAbilityList)) {
			List<Long> abilityIdList = new ArrayList<Long>();
			// idMap maps an ability id to its tenant-ability id, and idAndStatus maps a
			// tenant-ability id to that row's status code. If one ability appears twice, the later
			// tenant-ability wins.
			Map<Long,Long> idMap = new HashMap<Long,Long>();
			Map<Long,Integer> idAndStatus = new HashMap<Long,Integer>();
			for(TenantAbility tenantAbility : tenantScenarioAbilityList) {
				abilityIdList.add(tenantAbility.getAbilityId());
				idMap.put(tenantAbility.getAbilityId(), tenantAbility.getTenantAbilityId());
				idAndStatus.put(tenantAbility.getTenantAbilityId(), tenantAbility.getStatus().getCode());
			}
			// The search is wrapped in % for a LIKE match. A null search becomes the literal text
			// "%null%" through string concatenation.
			List<Ability> abilityList = abilityQueryService.findByNameLikeOrCodeLikeAndStatusAndAbilityIdsIn("%"+search+"%", new Ability(), abilityIdList);
			if(CollectionUtils.isNotEmpty(abilityList)) {
				for(Ability ability : abilityList) {
					Map map = new HashMap();
					map.put("ABILITY_ID", ability.getAbilityId());
					map.put("CODE", ability.getCode());
					map.put("NAME", ability.getName());
					// Two-step lookup. For example, ability 7 maps to tenant ability 42, and
					// STATUS becomes tenant ability 42's status code.
					map.put("STATUS", idAndStatus.get(idMap.get(ability.getAbilityId())));
					map.put("TENANT_ABILITY_ID", idMap.get(ability.getAbilityId()));
					map.put("TENANT_ID", tenant.getTenantId());
					map.put("TENANT_CODE", tenant.getCode());
					map.put("TENANT_NAME", tenant.getName());
					retList.add(map);
				}
			}
		}
		return retList;
	}

	/**
	 * Writes one cache entry per run control, keyed by scenario, tenant and channel codes with the
	 * control's status. A null or empty list writes nothing.
	 */
	public void saveAbiRunControlRedis(List<AbilityRunControl> abiRunControls) throws Exception{
		if(CollectionUtils.isNotEmpty(abiRunControls)){
			for(AbilityRunControl abiRunControl:abiRunControls){
				saveAndRefreshRedis.saveAbiRunControlInfo(abiRunControl.getScenarioCode(),
						abiRunControl.getTenantCode(),abiRunControl.getChannelCode(),abiRunControl.getStatus());
			}
		}
	}

	/**
	 * Refreshes the cache of ability codes for each listed scenario of a tenant. Scenarios whose
	 * lookup returns no rows get no cache write.
	 */
	private void saveTenantScenarioAbiRedis(Long tenantId,List<Long> scenarioIdList) throws Exception{
		List<Map> retList=null;
		String abilityCode=null;
		String tenantCode=null;
		String scenarioCode=null;
		for(Long scenarioId:scenarioIdList){
			// A fresh list for each scenario keeps codes from earlier scenarios out of the next
			// cache entry.
			List<String> abilityCodeList=new ArrayList<String>();
			retList = tenantQueryService.findTenantScenarioAbiList(tenantId, scenarioId);
			if(CollectionUtils.isNotEmpty(retList)) {
				for(Map tempMap:retList){
					abilityCode = (String)tempMap.get("ABILITY_CODE");
					tenantCode = (String)tempMap.get("TENANT_CODE");
					// The tenant and scenario codes end up from the last row, which works because
					// all rows of one tenant-scenario lookup are expected to share them.
					scenarioCode = (String)tempMap.get("SCENARIO_CODE");
					abilityCodeList.add(abilityCode);
				}
				saveAndRefreshRedis.saveTenantScenarioInfo(tenantCode,scenarioCode,abilityCodeList);
			}
		}
	}

	/**
	 * Removes a tenant-scenario cache entry, taking both codes from the first row of the ability
	 * lookup. With no rows, nothing is removed.
	 */
	private void removeTenantScenarioInfo(Long tenantId,Long scenarioId) throws Exception{
		String tenantCode=null;
		String scenarioCode=null;
		List<Map> retList = tenantQueryService.findTenantScenarioAbiList(tenantId, scenarioId);
		if(CollectionUtils.isNotEmpty(retList)) {
			Map tempMap = retList.get(0);
			tenantCode = (String)tempMap.get("TENANT_CODE");
			scenarioCode = (String)tempMap.get("SCENARIO_CODE");
			saveAndRefreshRedis.removeTenantScenarioInfo(tenantCode,scenarioCode);
		}
	}

	/**
	 * Removes one run-control cache entry per control, using the same three codes that
	 * saveAbiRunControlRedis wrote. Status is not needed for removal.
	 */
	public void delAbiRunControlRedis(List<AbilityRunControl> abiRunControls) throws Exception{
		if(CollectionUtils.isNotEmpty(abiRunControls)){
			for(AbilityRunControl abiRunControl:abiRunControls){
				saveAndRefreshRedis.delAbiRunControlInfo(abiRunControl.getScenarioCode(),
						abiRunControl.getTenantCode(),abiRunControl.getChannelCode());
			}
		}
	}
	/**
	 * 租户关联场景
	 *
	 * @param opId
	 *            操作员Id
	 * @param tenantId
	 *            租户Id
	 * @param scenarioIdsList
	 *            待关联场景Id集
	 * @param channelMap
	 *            渠道编码与渠道名称映射
	 * @return 新增是否成功
	 */
	@Override
	public Map saveTenantScenarioBiz(String opId,Long tenantId,
										List<Long> scenarioIdsList,Map channelMap)
			throws Exception {
		// Unlike the other write methods, this map starts empty. The early return for a null or
		// empty id list therefore yields a map with no RESULT_CODE or RESULT_MSG.
		Map retMap = new HashMap();
		Date nowDate = new Date();
		try{
			// The tenant is loaded once. New TenantAbility rows are appended to its own list and
			// handed over with it in tenantService.saveTenant near the end.
			Tenant tenant = tenantQueryService.findTenant(tenantId);
			List<TenantScenarios> tenantScenariosList = new ArrayList<TenantScenarios>();
			Map<Long,String> abilityCodeMap = new HashMap<Long,String>();
			Set<Long> abilityIdSet = new HashSet<Long>();
			List<Scenario> scenarioList = new ArrayList<Scenario>();
			List<AbilityRunControl> controls=new ArrayList<>();
			if(!CollectionUtils.isNotEmpty(scenarioIdsList)){
				return retMap;
			}
			List<Long> abilityIds = new ArrayList<Long>();
			// The first pass gathers ability ids across all scenarios, so one findByAbilityIdIn
			// call fetches every code. The set removes repeats.
			scenarioList = scenarioQueryService.findByScenarioIdIn(scenarioIdsList);
			for(Scenario scenario:scenarioList) {
				List<ScenarioAbility> scenarioAbilities = scenario.getScenarioAbilities();
				for(ScenarioAbility scenarioAbility:scenarioAbilities) {
					abilityIds.add(scenarioAbility.getAbilityId());
				}
				abilityIdSet.addAll(abilityIds);
			}
			
			List<Long> abilityIdSetList = new ArrayList<Long>(abilityIdSet);
			List<Ability> abilityList = abilityQueryService.findByAbilityIdIn(abilityIdSetList);
			// abilityCodeMap turns an ability id into its code for building the biz identifier
			// code below.
			for(Ability ability:abilityList) {
				abilityCodeMap.put(ability.getAbilityId(), ability.getCode());
			}
			// The second pass builds, for each scenario: one inactive tenant ability per ability
			// link, one active tenant-scenario link, and one run control per authorised channel.
			for(Scenario scenario : scenarioList) {
				List<Long> abilityIdList = new ArrayList<Long>();
				List<ScenarioAbility> scenarioAbilities =  scenario.getScenarioAbilities();
				for(ScenarioAbility scenarioAbility:scenarioAbilities) {
					abilityIdList.add(scenarioAbility.getAbilityId());
				}
				// Abilities the tenant already has stay in the list, and the new ones are appended
				// after them.
				List<TenantAbility> tenantAbilityList = tenant.getTenantAbilityList();
				if(tenantAbilityList == null){
					tenantAbilityList = new ArrayList<TenantAbility>();
				}
				if(CollectionUtils.isNotEmpty(abilityIdList)){

					for (Long abilityId : abilityIdList) {
						List<BizIdentifier> bizIdentifierList = new ArrayList<BizIdentifier>();
						// Built from the scenario code, tenant code and ability code plus
						// "default". For example, S1, T1 and A9 give "S1_T1_A9_default". An id
						// missing from abilityCodeMap puts the text "null" in the third slot.
						String bizCode = scenario.getCode()+"_"+tenant.getCode()+"_"+abilityCodeMap.get(abilityId)+"_"+"default";
						BizIdentifier bizIdentifier = new BizIdentifier();
						bizIdentifier.setCode(bizCode);
						bizIdentifier.setName(bizCode);
						bizIdentifier.setDescription("默认业务身份");
						bizIdentifier.setVersion("0");
						bizIdentifier.setDataStatus("1");
						bizIdentifier.setCreateDate(nowDate);
						bizIdentifier.setDoneDate(nowDate);
						bizIdentifierList.add(bizIdentifier);
						// Every new tenant ability starts Inactive with exactly one default biz
						// identifier.
						TenantAbility tenantAbility = new TenantAbility();
						tenantAbility.setTenantId(tenantId);
						tenantAbility.setAbilityId(abilityId);
						tenantAbility.setScenarioId(scenario.getScenarioId());
						tenantAbility.setDataStatus("1");
						tenantAbility.setCreateDate(nowDate);
						tenantAbility.setDoneDate(nowDate);
						tenantAbility.setStatus(TenantAbility.Status.Inactive);
						tenantAbility.setBizIdentifierList(bizIdentifierList);
						tenantAbilityList.add(tenantAbility);
					}
					tenant.setTenantAbilityList(tenantAbilityList);
				}
				TenantScenarios tenantScenarios = new TenantScenarios();
				tenantScenarios.setScenarioId(scenario.getScenarioId());
				tenantScenarios.setTenantId(tenantId);
				tenantScenarios.setDataStatus("1");
				tenantScenarios.setCreateDate(nowDate);
				tenantScenarios.setDoneDate(nowDate);
				tenantScenarios.setStatus(TenantScenarios.Status.Active);
				tenantScenariosList.add(tenantScenarios);

				String channelStr = scenario.getAuthChannelList();
				// Channels are comma-separated, so "web,app" gives two run controls. A null list
				// gives none, and an empty string splits into one empty channel code.
				String[] channels = channelStr == null ? new String[0] : channelStr.split(",");
				if(channels.length>0){
					for(String channel:channels){
						AbilityRunControl control=new AbilityRunControl();
						controls.add(control);
						control.setChannelCode(channel);
						// A channel missing from channelMap gets a null name.
						control.setChannelName((String)channelMap.get(channel));
						control.setScenarioCode(scenario.getCode());
						control.setScenarioName(scenario.getName());
						control.setTenantCode(tenant.getCode());
						control.setTenantName(tenant.getName());
						control.setStatus("1");
						control.setCreateDate(new Date());
						control.setDataStatus("1");
						// This later call overwrites the createDate set two lines earlier, so the
						// stored value is nowDate.
						control.setCreateDate(nowDate);
						control.setDoneDate(nowDate);
					}
				}
			}
			//保存租户能力运行控制
			abilityRunControlService.saveBatch(controls);
			//保存租户场景关联关系
			List<TenantScenarios> tenantScenarioList = tenantScenariosService.saveBatchTenantScenariosGetReturn(tenantScenariosList);
			// All database saves run before the Redis pushes, so cache writes happen only after
			// the run controls, links and tenant have been saved.
			tenantService.saveTenant(tenant);
			//将租户关联场景对应的能力运行控制缓存到redis
			saveAbiRunControlRedis(controls);
			//将租户关联场景对应的能力编码 缓存到redis
			saveTenantScenarioAbiRedis(tenantId,scenarioIdsList);

			// One audit row per saved link. It uses the list returned by the batch save because
			// that list carries the generated tenant-scenario ids.
			for(TenantScenarios ts:tenantScenarioList){
				//数据操作日志记录  1002 场景关联租户
				DataOpLog dataOpLog = new DataOpLog();				
				dataOpLog.setOpDataType("1002");
				dataOpLog.setOpType("101");
				dataOpLog.setDataPkId(ts.getTenantScenarioId());
				dataOpLog.setCreateDate(new Date());
				dataOpLog.setCreateOpId(opId);
				dataOpLog.setDataStatus("1");
				dataOpLogService.saveDataOpLog(dataOpLog);
				
			}
			retMap.put("RESULT_CODE", "1");
			retMap.put("RESULT_MSG", "租户关联场景成功！");
		}catch(Exception e){
			// Rolls back every row written above and returns the exception message with
			// RESULT_CODE "0".
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", e.getMessage());
		}
		return retMap;
	}

	/**
	 * 删除租户场景关系
	 *
	 * @param tenantScenarioId
	 *            租户场景Id
	 * @param opId
	 *            操作员Id
	 * @return 删除是否成功
	 */
	@Override
	public Map delTenantScenarioBiz(Long tenantScenarioId,String opId)
			throws Exception {
		// Deletes one tenant-scenario link together with that tenant's abilities in the scenario,
		// its run controls and both kinds of cache entry. The map is preset to failure, so only a
		// full run reports "1".
		Map retMap = new HashMap();
		retMap.put("RESULT_CODE", "0");
		retMap.put("RESULT_MSG", "执行失败！");
		try {
			TenantScenarios tenantScenarios = tenantScenariosQueryService.findTenantScenarios(tenantScenarioId);
			if (null == tenantScenarios) {
				retMap.put("RESULT_MSG", " 该租户与业务场景<"+tenantScenarioId+">关联关系不存在，请确认！");
				return retMap;
			}
			// Tenant abilities are deleted only when the scenario still has ability links and the
			// tenant has abilities for it.
			List<ScenarioAbility> scenarioAbilityList = scenarioAbilityQueryService.findByScenarioId(tenantScenarios.getScenarioId());
			if(CollectionUtils.isNotEmpty(scenarioAbilityList)) {
				List<TenantAbility> tenantAbilityList = tenantAbilityQueryService.findByTenantIdAndScenarioId(tenantScenarios.getTenantId(), tenantScenarios.getScenarioId());
				if(CollectionUtils.isNotEmpty(tenantAbilityList)) {
					tenantAbilityService.deleteBatchTenantAbility(tenantAbilityList);
				}
			}
			// Run controls and cache entries are keyed by codes, so the tenant and scenario are
			// loaded to get them before anything is removed.
			Tenant tenant = tenantQueryService.findTenant(tenantScenarios.getTenantId());
			Scenario scenario = scenarioQueryService.findById(tenantScenarios.getScenarioId());
			String tenantCode = tenant.getCode();
			String scenarioCode = scenario.getCode();
			// Loaded before delBatch so that the same list can later drive delAbiRunControlRedis.
			List<AbilityRunControl> abilityRunControls=abilityRunControlService.findByTenantCodeAndScenarioCode(tenantCode,scenarioCode);
			abilityRunControlService.delBatch(abilityRunControls);
			
			tenantScenariosService.deleteTenantScenarios(tenantScenarioId);
			Long tenantId=tenantScenarios.getTenantId();
			Long scenarioId=tenantScenarios.getScenarioId();
			saveAndRefreshRedis.removeTenantScenarioInfo(tenantCode,scenarioCode);
			
			//数据操作日志记录  1002 场景关联租户
			DataOpLog dataOpLog = new DataOpLog();
			dataOpLog.setOpDataType("1002");
			dataOpLog.setOpType("103");
			dataOpLog.setDataPkId(tenantScenarioId);
			dataOpLog.setCreateDate(new Date());
			dataOpLog.setCreateOpId(opId);
			dataOpLog.setDataStatus("1");
			dataOpLogService.saveDataOpLog(dataOpLog);
			
			// Run-control cache removal comes last, after the tenant-scenario entry is removed and
			// the audit row is written.
			delAbiRunControlRedis(abilityRunControls);
			retMap.put("RESULT_CODE", "1");
			retMap.put("RESULT_MSG", " 执行成功! ");
		}catch(Exception e){
			// Any failure rolls back the deletes and returns the exception message.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", e.getMessage());
		}
		return retMap;
	}
	
	/**
	 * Depth-first walk that appends each catalog's scenario links, then its children's, into the
	 * caller's list. A null or empty level ends that branch.
	 */
	private void getAllCatalogScenarios(List<CatalogScenarios> catalogScenarios,List<ScenarioCatalog> scenarioCatalogs) {
		if(null == scenarioCatalogs || scenarioCatalogs.isEmpty()) return;
		for(ScenarioCatalog scenarioCatalog : scenarioCatalogs) {
			catalogScenarios.addAll(scenarioCatalog.getCatalogScenarios());
			List<ScenarioCatalog> children = scenarioCatalog.getChildren();
			getAllCatalogScenarios(catalogScenarios, children);
		}
	}

	@Override
	public List<Map> listScenarios(String search, Long catalogId, String status
			,Long secTenantId,Long tenantId,String tags) throws Exception {
		// Filters scenarios by search, status, catalog subtree, owner and tags, then adds each
		// scenario's catalog id and name.
		List<Scenario> scenarioList = null;
		List<CatalogScenarios> catalogScenariosList = null;
		Scenario.Status s = null;
		// "all" means no status filter, and "0", "1" and "2" select Inactive, Active and
		// UnApproved. Any other value also leaves s null, so it too applies no status filter.
		if("all".equals(status)) {
			s = null;
		}else if("0".equals(status)) {
			s = Scenario.Status.Inactive;
		}else if("1".equals(status)) {
			s = Scenario.Status.Active;
		}else if("2".equals(status)){
			s = Scenario.Status.UnApproved;
		}
		List<Long> catalogIds = null;
		List<Long> scenarioIds = null;
		// A null or -1 catalog leaves scenarioIds null, which the query receives as no catalog
		// filter.
		if(null == catalogId || -1== catalogId) {
			
		}else {
			// The catalog plus all its descendants. For example, catalog 5 with children 6 and 7
			// gives [6, 7, 5] before the scenario ids are looked up.
			catalogIds =scenarioCatalogQueryService. getAllChildrenCatalog(catalogId);
			if(catalogIds == null ) catalogIds = new ArrayList<Long>();
			catalogIds.add(catalogId);
			scenarioIds = scenarioCatalogQueryService.getScenarioIdsByCatalogIdIn(catalogIds);
		}
		List<Long> tenantIds = null;
		// A non-zero tenantId wins. It replaces secTenantId with that tenant's zone and limits
		// owners to the tenant. Otherwise a non-zero secTenantId expands to every tenant in the
		// zone. Zero counts as absent in both.
		if(null != tenantId && 0!=tenantId) {//传入租户id
			secTenantId = tenantQueryService.findSecTenantIdByTenantId(tenantId);//查出专区id
			tenantIds=new ArrayList<>();
			tenantIds.add(tenantId);
		}else if(null != secTenantId && 0!=secTenantId) {
			tenantIds = tenantQueryService.findTenantIdsBySecTenantId(secTenantId);
		}
		
		scenarioList = scenarioQueryService.findByNameLikeOrCodeLikeAndStatusAndScenarioIdIn(
				search, s, scenarioIds,secTenantId,
				tenantIds,
				tags
				);
		// An empty result returns early, before the catalog lookup.
		if(null == scenarioList || 1>scenarioList.size()) return new ArrayList<Map>();
		List<Long> scenarioIdList = new ArrayList<Long>();
		for(Scenario scenario : scenarioList) {
			scenarioIdList.add(scenario.getScenarioId());
		}
		Map<Long,Long> scenarioIdandCatalogId = new HashMap<>();
		Map<Long,String> scenarioIdandCatalogName = new HashMap<>();
		// Positional rows of scenario id, catalog id and catalog name, with numeric columns as
		// BigDecimal. A scenario in several catalogs keeps the values from its last row.
		Object[] datas = scenarioCatalogQueryService.getCatalogInfoByScenarioIds(scenarioIdList);
		if(datas.length>0) {
			Object[] arr = null;
			for(Object obj : datas) {
				arr = (Object[])obj;
				scenarioIdandCatalogId.put(((BigDecimal)arr[0]).longValue(), ((BigDecimal)arr[1]).longValue());
				scenarioIdandCatalogName.put(((BigDecimal)arr[0]).longValue(), (String)arr[2]);
			}
		}
		List<Map> mapList = new ArrayList<>();
		for(Scenario scenario : scenarioList) {
			Map map = new HashMap();
			map.put("SCENARIO_ID", scenario.getScenarioId());
			map.put("SCENARIO_CODE", scenario.getCode());
			map.put("SCENARIO_NAME", scenario.getName());
			map.put("SCENARIO_DESCRIPTION", scenario.getDescription());
			map.put("STATUS", scenario.getStatus().getCode());
			map.put("VERSION", scenario.getVersion());
			map.put("AUTH_CHANNELS", scenario.getAuthChannelList()==null?"":scenario.getAuthChannelList());
			map.put("CREATE_TENANT_TYPE", scenario.getCreateTenantType());
			
			Long scenarioId = scenario.getScenarioId();
			// Scenarios with no catalog row get null CATALOG_NAME and CATALOG_ID.
			map.put("CATALOG_NAME", scenarioIdandCatalogName.get(scenarioId));
			map.put("CATALOG_ID", scenarioIdandCatalogId.get(scenarioId));
			
			map.put("TAGS", scenario.getTags());
			mapList.add(map);
		}
		return mapList;
	}

	@Override
	public List<Map> listAbilityByScenarioId(Long scenarioId) throws Exception {
		// Returns null, not an empty list, when the scenario has no ability links.
		// findScenarioById passes that null through.
		List<Map> mapList = new ArrayList<>();
		List<ScenarioAbility> scenarioAbilityList = scenarioAbilityQueryService.findByScenarioId(scenarioId);
		if(CollectionUtils.isEmpty(scenarioAbilityList)) return null;
		 for(ScenarioAbility scenarioAbility : scenarioAbilityList) {
			 // One lookup per link. Links whose ability no longer exists are skipped.
			 Ability ability = abilityQueryService.findAbility(scenarioAbility.getAbilityId());
			 if(ability == null) continue;
			 Map map = new HashMap();
			 map.put("ABILITY_ID", ability.getAbilityId());
			 map.put("ABILITY_CODE", ability.getCode()==null?"":ability.getCode());
			 map.put("ABILITY_NAME", ability.getName()==null?"":ability.getName());
			 map.put("STATUS", ability.getStatus().getCode());
			 map.put("VERSION", ability.getVersion());
			 map.put("DONE_DATE", DateUtil.parseDate2String(ability.getDoneDate(), null));
			 map.put("ABILITY_DESCRIPTION", ability.getDescription()==null?"":ability.getDescription());
			 map.put("ENGINE_TYPE", ability.getEngineType());
			 map.put("FLOW_TYPE",ability.getFlowType());
			 map.put("IS_SUB_PROCESS",ability.getIsSubProcess());
			 map.put("QUEUE_ID", ability.getQueueId());
			 map.put("TAGS", ability.getTags());
			 
			 // ABILITY_TYPE is "0" for Create and "1" for Vob. Any other source, including null,
			 // gives "2".
			 if(Ability.Source.Create.equals(ability.getSource())) {
				 map.put("ABILITY_TYPE", "0");
			 }else if(Ability.Source.Vob.equals(ability.getSource())) {
				 map.put("ABILITY_TYPE", "1");
			 }else {
				 map.put("ABILITY_TYPE", "2");
			 }
			 mapList.add(map);
		 }
		return mapList;
	}

	/**
	 * Node background colours for the chart. Only the first two entries are used below.
	 */
	private static final String[] TOPO_COLORS = new String[]{"#FFC13F", "#8562F3", "#79CE53", "#5799FF", "#FCC12F"};
	
	/**
	 * Counter appended to chart node ids. getScenarioChart resets it to zero before each numbering
	 * pass.
	 */
	private int TOPO_SEQ = 0;
	
	/**
	 * Pre-order walk that appends the running counter to each node's id. Root "scenario_3" becomes
	 * "scenario_30", its first ability "ability_8" becomes "ability_81", and so on. Ids stay
	 * distinct even when an ability or service appears twice.
	 */
	private void addSeqToTree(Map curNode){
		curNode.put("id", MapUtil.getString(curNode, "id", "") + TOPO_SEQ++);
		if(curNode.containsKey("children")) {
			List<Map> children = (List<Map>) curNode.get("children");
			for(Map child : children) {
				addSeqToTree(child);
			}
		}
	}
	
	@Override
	public Map getScenarioChart(Long scenarioId) throws Exception {
		Map retMap = new HashMap();
		Scenario scenario = scenarioQueryService.findById(scenarioId);
		if(null == scenario) {
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "业务场景<ID:"+scenarioId+">不存在");
			return retMap;
		}
		Map<String, Object> map = new HashMap<String,Object>();
		map.put("id", "scenario_" + scenario.getScenarioId());
		map.put("topic", scenario.getName());
		
		List<ScenarioAbility> abilityList = scenarioAbilityQueryService.findByScenarioId(scenarioId);
		if(CollectionUtils.isNotEmpty(abilityList)) {
			ArrayList<Map<String, Object>> abilities = new ArrayList<>();
			for(ScenarioAbility scenarioAbility : abilityList){
				Ability ability = abilityQueryService.findAbility(scenarioAbility.getAbilityId());

				Map abilityMap = new HashMap();
				abilityMap.put("id", "ability_" + ability.getAbilityId());
				abilityMap.put("topic", ability.getName());
				abilityMap.put("background-color", TOPO_COLORS[0]);

				List<Map<String, Object>> domainServices = new ArrayList<>();
				List<AbilityUsedService> byAbilityId = abilityUsedServiceService.findByAbilityId(ability.getAbilityId());
				if (CollectionUtils.isNotEmpty(byAbilityId)) {
					for (AbilityUsedService abilityUsedService : byAbilityId) {
						DomainService domainService = domainServiceQueryService.findDomainService(abilityUsedService.getDomainServiceId());
						// Domain services that cannot be found are left out of the ability's
						// children.
						if (domainService != null) {
							Map<String, Object> domainServiceMap = new HashMap<>();
							domainServiceMap.put("id", "domainService_" + domainService.getDomainServiceId());
							domainServiceMap.put("topic", domainService.getName());
							domainServiceMap.put("background-color", TOPO_COLORS[1]);
							domainServices.add(domainServiceMap);
						}
					}
				}
				abilityMap.put("children", domainServices);
				abilities.add(abilityMap);
			}
			map.put("children", abilities);
		}
		
		// The reset makes ids start from 0 on every call.
		TOPO_SEQ = 0;
		addSeqToTree(map);
		// On success the tree itself is returned without RESULT_CODE. Callers tell it apart from
		// the not-found map by its keys.
		return map;
	}

	@Override
	public Map delScenario(Long scenarioId,String opId) throws Exception {
		// Deletes a scenario only when it exists and no tenant is linked to it. Its ability links
		// are cleared and its catalog links are deleted before the scenario itself.
		Map retMap = new HashMap();
		Scenario scenario = scenarioQueryService.findById(scenarioId);
		if(null == scenario) {
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "业务场景<ID:"+scenarioId+">不存在");
			return retMap;
		}
		List<TenantScenarios> tenantScenarios = tenantScenariosQueryService.findByScenarioId(scenarioId);
		if(CollectionUtils.isNotEmpty(tenantScenarios)){
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "业务场景<ID:"+scenarioId+">已被租户关联,不可删除");
			return retMap;
		}
		scenario.getScenarioAbilities().clear();
		catalogScenariosService.deleteCatalogScenariosByScenarioId(scenarioId);
		scenarioService.delScenario(scenarioId);
		
		//数据操作日志记录
		DataOpLog dataOpLog = new DataOpLog();
		dataOpLog.setOpDataType("1001");
		dataOpLog.setOpType("101");
		dataOpLog.setDataPkId(scenarioId);
		dataOpLog.setCreateDate(new Date());
		dataOpLog.setCreateOpId(opId);
		dataOpLog.setDataStatus("1");
		dataOpLogService.saveDataOpLog(dataOpLog);
		
		
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", "删除成功");
		return retMap;
	
	}

	/**
	 * Sets the scenario Active with a new done date. There is no tenant check, since going online
	 * does not affect existing links.
	 */
	@Override
	public Map onlineScenario(Long scenarioId,String opId) throws Exception {
		Map retMap = new HashMap();
		Scenario scenario = scenarioQueryService.findById(scenarioId);
		if(null == scenario) {
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "业务场景<ID:"+scenarioId+">不存在");
			return retMap;
		}
		scenario.setStatus(Scenario.Status.Active);
		scenario.setDoneDate(DateUtils.getDefaultSysDate());
		Scenario savedScenario = scenarioService.saveScenario(scenario);
		
		//数据操作日志记录
		DataOpLog dataOpLog = new DataOpLog();
		dataOpLog.setOpDataType("1001");
		dataOpLog.setOpType("101");
		dataOpLog.setDataPkId(savedScenario.getScenarioId());
		dataOpLog.setCreateDate(new Date());
		dataOpLog.setCreateOpId(opId);
		dataOpLog.setDataStatus("1");
		dataOpLogService.saveDataOpLog(dataOpLog);

		
		retMap.put("RESULT_CODE", "1");
	
		retMap.put("RESULT_MSG", "上线成功");
		return retMap;
	}

	/**
	 * Sets the scenario back to Inactive, but refuses while any tenant is linked, the same guard
	 * delScenario uses.
	 */
	@Override
	public Map offlineScenario(Long scenarioId,String opId) throws Exception {
		Map retMap = new HashMap();
		Scenario scenario = scenarioQueryService.findById(scenarioId);
		if(null == scenario) {
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "业务场景<ID:"+scenarioId+">不存在");
			return retMap;
		}
		List<TenantScenarios> tenantScenarios = tenantScenariosQueryService.findByScenarioId(scenarioId);
		if(CollectionUtils.isNotEmpty(tenantScenarios)){
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "业务场景<ID:"+scenarioId+">已被租户关联,不可下线");
			return retMap;
		}
		scenario.setStatus(Scenario.Status.Inactive);
		scenario.setDoneDate(DateUtils.getDefaultSysDate());
		Scenario savedScenario = scenarioService.saveScenario(scenario);
		
		//数据操作日志记录
		DataOpLog dataOpLog = new DataOpLog();
		dataOpLog.setOpDataType("1001");
		dataOpLog.setOpType("101");
		dataOpLog.setDataPkId(savedScenario.getScenarioId());
		dataOpLog.setCreateDate(new Date());
		dataOpLog.setCreateOpId(opId);
		dataOpLog.setDataStatus("1");
		dataOpLogService.saveDataOpLog(dataOpLog);
		
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", "下线成功");
		return retMap;
	}

	/**
	 * Returns the fields as stored. STATUS is the enum itself, not its code, and abilities is null
	 * when there are no links. A missing scenario throws on the first getter.
	 */
	@Override
	public Map findScenarioById(Long scenarioId) throws Exception {
		Scenario scenario = scenarioQueryService.findById(scenarioId);
		Map map = new HashMap();
		map.put("scenarioId", scenario.getScenarioId());
		map.put("name", scenario.getName());
		map.put("description", scenario.getDescription());
		map.put("processXml", scenario.getProcessXml());
		map.put("status", scenario.getStatus());
		map.put("version", scenario.getVersion());
		List<Map> mapList = listAbilityByScenarioId(scenarioId);
		map.put("abilities", mapList);
		return map;
	}

	/**
	 * Copies editable fields onto the stored scenario and raises its version. Only the failure
	 * paths set RESULT_MSG before the final success message.
	 */
	@Override
	public Map updateScenario(Scenario scenario, Long newCatalogId, String opId) throws Exception {
		Map retMap = new HashMap();
		retMap.put("RESULT_CODE", "0");
		Scenario find = scenarioQueryService.findById(scenario.getScenarioId());
		if(null == find) {
			retMap.put("RESULT_MSG", "业务场景ID<"+scenario.getScenarioId()+">不存在！");
			return retMap;
		}
		// Once linked to a tenant, a scenario can still change description, channels and tags, but
		// not its code or name.
		List<TenantScenarios> tenantScenarios = tenantScenariosQueryService.findByScenarioId(scenario.getScenarioId());
		if(CollectionUtils.isNotEmpty(tenantScenarios)){
			if(!scenario.getCode().equals(find.getCode())||!scenario.getName().equals(find.getName())){
				retMap.put("RESULT_MSG", "业务场景<ID:"+scenario.getScenarioId()+">已被租户关联,不可修改名称和编码");
				return retMap;
			}
		}
		// The new code may match only this scenario itself. Any other owner of that code blocks
		// the update.
		Scenario scenarioByCode = scenarioQueryService.findScenarioByCode(scenario.getCode());//新code的数据
		if(scenarioByCode != null && !scenarioByCode.getScenarioId().equals(scenario.getScenarioId())) {
			retMap.put("RESULT_MSG", "业务场景编码已经存在");
			return retMap;
		}
		find.setDoneDate(new Date());
		find.setCode(scenario.getCode());
		find.setDescription(scenario.getDescription());
		find.setName(scenario.getName());
		find.setAuthChannelList(scenario.getAuthChannelList());
		find.setTags(scenario.getTags());
		// The version is parsed as a long and raised by one, so "3" becomes "4" and a null version
		// becomes "1".
		long version = 0;
		if(find.getVersion()!=null){
			version = Long.parseLong(find.getVersion());
		}
		version = version+1;
		String nVersion = version+"";
		find.setVersion(nVersion);
		scenarioService.saveScenario(find);
		
		//数据操作日志记录
		DataOpLog dataOpLog = new DataOpLog();
		dataOpLog.setOpDataType("1003");
		dataOpLog.setOpType("102");
		dataOpLog.setDataPkId(scenario.getScenarioId());
		dataOpLog.setCreateDate(new Date());
		dataOpLog.setCreateOpId(opId);
		dataOpLog.setDataStatus("1");
		dataOpLogService.saveDataOpLog(dataOpLog);
		
		// The scenario moves catalog only when newCatalogId is given and an active catalog link
		// exists. Without one, no new link is created.
		if(null != newCatalogId) {
			CatalogScenarios catalogScenarios = catalogScenariosQueryService.findByScenarioIdAndDataStatus(scenario.getScenarioId(), "1");//old catalog
			if(null != catalogScenarios) {
				catalogScenarios.setDoneDate(new Date());
				catalogScenarios.setScenarioCatalogId(newCatalogId);
				catalogScenariosService.saveCatalogScenarios(catalogScenarios);
			}
		}
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", "修改成功！");
		return retMap;
	}

	/**
	 * Replaces the process XML and ability links of a scenario not linked to any tenant. Unlike
	 * the other updates, it writes no audit row and leaves the version unchanged.
	 */
	@Override
	public Map updateScenarioXml(Long scenarioId,String processXml ,List<String> abilityCodes) throws Exception {
		Map retMap = new HashMap();
		retMap.put("RESULT_CODE", "0");
		Scenario find = scenarioQueryService.findById(scenarioId);
		if(null == find) {
			retMap.put("RESULT_MSG", "业务场景ID<"+scenarioId+">不存在！");
			return retMap;
		}
		List<TenantScenarios> tenantScenarios = tenantScenariosQueryService.findByScenarioId(scenarioId);
		if(CollectionUtils.isNotEmpty(tenantScenarios)){
			retMap.put("RESULT_MSG", "业务场景<ID:"+scenarioId+">已被租户关联,不可修改");
			return retMap;
		}
		find.setProcessXml(processXml);
		find.setDoneDate(new Date());
		// Codes that match no ability are dropped, as in saveScenario. Unlike saveScenario, these
		// links set no dataStatus or dates.
		List<Ability> abilities = abilityQueryService.findByCodeIn(abilityCodes);
		List<ScenarioAbility> scenarioAbilities = new ArrayList<ScenarioAbility>();
		for(Ability ability : abilities) {
			ScenarioAbility sa = new ScenarioAbility();
			sa.setScenarioId(find.getScenarioId());
			sa.setScenarioCode(find.getCode());
			sa.setAbilityId(ability.getAbilityId());
			sa.setAbilityCode(ability.getCode());
			scenarioAbilities.add(sa);
		}
		// The entity's own list is cleared and refilled in place, and a new list is used only when
		// it had none. For example, links [A, B] with codes [B, C] become [B, C].
		List<ScenarioAbility> scenarioAbilities1 = find.getScenarioAbilities();
		if(scenarioAbilities1 == null) {
			scenarioAbilities1 = new ArrayList<ScenarioAbility>();
		}
		
		scenarioAbilities1.clear();//清除场景能力树
		scenarioAbilities1.addAll(scenarioAbilities);//加入请求传递的能力
		find.setScenarioAbilities(scenarioAbilities1);
		scenarioService.saveScenario(find);
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", "修改成功！");
		return retMap;
	}

	/**
	 * Lists the scenarios filed directly under one catalog; child catalogs are not searched.
	 * Ownership filtering depends on which tenant ids are given.
	 */
	@Override
	public List<Map> listBranchScenariosByScenarioCatalogId(Long scenarioCatalogId,Long secTenantId,Long tenantId) throws Exception {
		List<CatalogScenarios> catalogScenarios = catalogScenariosQueryService.findByScenarioCatalogId(scenarioCatalogId);
		List<Long> ids = new ArrayList();
		for(CatalogScenarios catalogScenario : catalogScenarios){
			ids.add(catalogScenario.getScenarioId());
		}
		List<Scenario> scenarios = scenarioQueryService.findByScenarioIdIn(ids);
		List<Scenario> result = new ArrayList<>();
		// With both ids null, every scenario in the catalog is returned.
		if(null==secTenantId&&null==tenantId){
			result.addAll(scenarios);
		}else{
			// Tenant path: the zone comes from the tenant's catalog membership, and scenarios
			// owned by either the zone or the tenant are kept. Scenarios with no owner are
			// excluded here and in the zone path.
			if(secTenantId==null||secTenantId==0){
				CatalogTenants catalogTenants = catalogTenantQueryService.findByTenantId(tenantId);
				Long secId = catalogTenants.getTenantCatalog().getSecTenantId();//专区
				for(Scenario scenario : scenarios){
					if(scenario.getTenantId()==null){

					}else if(scenario.getTenantId().equals(secId)||scenario.getTenantId().equals(tenantId)){
						result.add(scenario);
					}
				}
			}else{
				// Zone path: only scenarios owned by secTenantId are kept.
				for(Scenario scenario : scenarios){
					if(scenario.getTenantId()==null){

					}else if(scenario.getTenantId().equals(secTenantId)){
						result.add(scenario);
					}
				}
			}
		}
		List<Map> mapList = new ArrayList<>();
		
		for(Scenario scenario : result){
			Map m = new HashMap<>();
			m.put("scenario_id", scenario.getScenarioId());
			m.put("scenario_name", scenario.getName());
			m.put("scenario_code", scenario.getCode());
			mapList.add(m);
		}
		return mapList;
	}

	/**
	 * Maps each id, as a string, to "code#name". For example, 12 maps to "S1#Orders".
	 */
	@Override
	public Map getCodeAndNameByIds(List<Long> scenarioIds) throws Exception {
		List<Scenario> scenarios = scenarioQueryService.findByScenarioIdIn(scenarioIds);
		Map idAndNames = new HashMap();
		for(Scenario item:scenarios){
			idAndNames.put(item.getScenarioId().toString(),(item.getCode()+"#"+item.getName()));
		}
		return idAndNames;
	}

	/**
	 * A null ability id lists every scenario with three keys. Otherwise the query service's result
	 * for that ability is returned unchanged.
	 */
	@Override
	public List<Map> getScenarioinfoByAbilityId(Long abilityId) throws Exception {
		if(null==abilityId){
			//查询出全部的场景
			List<Map> scenarioId=new ArrayList<Map>();
			List<Scenario> list = scenarioQueryService.getAllScenario();
			if(null!=list&&list.size()>0){
				for(Scenario scenario:list){
					Map item = new HashMap();
					scenarioId.add(item);
					item.put("SCENARIO_ID",scenario.getScenarioId());
					item.put("CODE", scenario.getCode());
					item.put("NAME",scenario.getName());
				}
			}
			return scenarioId;
		}else{
			List<Map> scenarioId = scenarioQueryService.findScenarioInfoByAbilityId(abilityId);
			return scenarioId;
		}
	}

	@Override
	public Scenario getScenario(Long scenarioId) throws Exception {
		return scenarioQueryService.findById(scenarioId);
	}

	/**
	 * Reads scenarioId, tags and opId from the map and appends one tag. Exact-match duplicates
	 * return a message and save nothing, and success returns "ok". For example, "a,b" plus "c"
	 * becomes "a,b,c", and an empty tag string becomes just "c".
	 */
	@Override
	public String addScenarioTag(Map map) throws Exception {
		Long scenarioId = ObjectUtils.getLongByObj(map.get("scenarioId"));
		String tag = ObjectUtils.getStringByObj(map.get("tags"));
		String opId = ObjectUtils.getStringByObj(map.get("opId"));
		Scenario scenario = scenarioQueryService.findById(scenarioId);
		String tags = scenario.getTags();
		if(StringUtils.isNotEmpty(tags)){
			String[] split = tags.split(",");
			List<String> list = Arrays.asList(split);
			if(list.indexOf(tag)==-1){
				scenario.setTags(tags+","+tag);
			}else{
				return "标签"+tag+"已存在，不允许新增";
			}
		}else{
			scenario.setTags(tag);
		}
		Scenario scenarioInfo = scenarioService.saveScenario(scenario);
		
		//数据操作日志记录   标签新增
		DataOpLog dataOpLog = new DataOpLog();
		dataOpLog.setOpDataType("1003");
		dataOpLog.setOpType("101");
		dataOpLog.setDataPkId(scenarioInfo.getScenarioId());
		dataOpLog.setCreateDate(new Date());
		dataOpLog.setCreateOpId(opId);
		dataOpLog.setDataStatus("1");
		dataOpLogService.saveDataOpLog(dataOpLog);
		
		return "ok";
	}

	/**
	 * Removes every occurrence of the tag, so "a,b,a" without "a" becomes "b". A tag not present
	 * returns a message without saving, and a scenario with null tags throws on split.
	 */
	@Override
	public String deleteScenarioTag(Long scenarioId, String tag,String opId) throws Exception {
		Scenario scenario = scenarioQueryService.findById(scenarioId);
		String[] tags = scenario.getTags().split(",");
		List<String> list = Arrays.asList(tags);
		if(!list.contains(tag)){
			Map params = new HashMap();
			params.put("tag",tag);
			return "该业务场景不包含标签"+tag+"，不允许删除";
		}
		List<String> arrList = new ArrayList<>(list);
		Iterator<String> it = arrList.iterator();
		while (it.hasNext()){
			String str = it.next();
			if(tag.equals(str)){
				it.remove();
			}
		}
		scenario.setTags(StringUtils.join(arrList, ","));
		Scenario scenarioInfo = scenarioService.saveScenario(scenario);
		
		//数据操作日志记录   标签删除
		DataOpLog dataOpLog = new DataOpLog();
		dataOpLog.setOpDataType("1003");
		dataOpLog.setOpType("103");
		dataOpLog.setDataPkId(scenarioInfo.getScenarioId());
		dataOpLog.setCreateDate(new Date());
		dataOpLog.setCreateOpId(opId);
		dataOpLog.setDataStatus("1");
		dataOpLogService.saveDataOpLog(dataOpLog);
		
		return "ok";
	}

	/**
	 * Replaces the whole tag string with the given value and logs it as an update.
	 */
	@Override
	public void modifyScenarioTag(Long scenarioId, String tag,String opId) throws Exception {
		Scenario scenario = scenarioQueryService.findById(scenarioId);
		scenario.setTags(tag);
		Scenario scenarioInfo = scenarioService.saveScenario(scenario);
		
		//数据操作日志记录   场景更新
		DataOpLog dataOpLog = new DataOpLog();
		dataOpLog.setOpDataType("1003");
		dataOpLog.setOpType("102");
		dataOpLog.setDataPkId(scenarioInfo.getScenarioId());
		dataOpLog.setCreateDate(new Date());
		dataOpLog.setCreateOpId(opId);
		dataOpLog.setDataStatus("1");
		dataOpLogService.saveDataOpLog(dataOpLog);
		
	}

	/**
	 * Read-only form of addScenarioTag's duplicate check. RESULT_CODE "1" means the tag may be
	 * added, and "0" means it already exists.
	 */
	@Override
	public Map checkTags(Long scenarioId, String tag) throws Exception {
		Map retMap = new HashMap();
		Scenario scenario = scenarioQueryService.findById(scenarioId);
		String originTags = scenario.getTags();
		if(StringUtils.isNotEmpty(originTags)){
			String[] tags = scenario.getTags().split(",");
			List<String> list = Arrays.asList(tags);
			if(list.contains(tag)){
				retMap.put("RESULT_CODE", "0");
				retMap.put("RESULT_MSG", "该标签已存在，不能添加");
				return retMap;
			}else{
				retMap.put("RESULT_CODE", "1");
				retMap.put("RESULT_MSG", "可以添加该标签！");
				return retMap;
			}
		}else{
			retMap.put("RESULT_CODE", "1");
			retMap.put("RESULT_MSG", "可以添加该标签！");
			return retMap;
		}
	}

	/**
	 * Always reports RESULT_CODE "1". TOTAL carries the number of tenant links, 0 when there are
	 * none.
	 */
	@Override
	public Map checkScenarioIsReleatedWithTenant(Long scenarioId) throws Exception {
		Map retMap = new HashMap();
		List<TenantScenarios> tenantScenarios = tenantScenariosQueryService.findByScenarioId(scenarioId);
		if(null != tenantScenarios && tenantScenarios.size()>0){
			retMap.put("TOTAL",tenantScenarios.size());
			retMap.put("RESULT_CODE","1");
			retMap.put("RESULT_MSG","校验成功");
		}else{
			retMap.put("TOTAL",0);
			retMap.put("RESULT_CODE","1");
			retMap.put("RESULT_MSG","校验成功");
		}
		return retMap;
	}

	/**
	 * Collects the scenario's code, name and description plus each linked ability's code, name and
	 * description. The abilityList key is absent when the scenario has no links, and an unknown
	 * code throws on the first getter.
	 */
	@Override
	public Map getSDKDocDatas(String scenarioCode) throws Exception {
		Map datas = new HashMap();
		Scenario scenario = scenarioQueryService.findScenarioByCode(scenarioCode);
		datas.put("scenarioCode", scenario.getCode());
		datas.put("scenarioName", scenario.getName());
		datas.put("scenarioDesc",scenario.getDescription());
		List<ScenarioAbility> scenarioAbilities = scenario.getScenarioAbilities();
		if(null == scenarioAbilities || scenarioAbilities.size()<1){
			return datas;
		}else{
			List<Long> abilitiesId = new ArrayList();
			for(ScenarioAbility scenarioAbility:scenarioAbilities){
				abilitiesId.add(scenarioAbility.getAbilityId());
			}
			List<Ability> abilityList = abilityQueryService.findByAbilityIdIn(abilitiesId);
			List<Map> abilitiesData = new ArrayList<Map>();
			datas.put("abilityList", abilitiesData);
			for(Ability ability:abilityList){
				Map map = new HashMap();
				abilitiesData.add(map);
				map.put("code", ability.getCode());
				map.put("name", ability.getName());
				map.put("desc", ability.getDescription());
			}
		}
		return datas;
	}

}
