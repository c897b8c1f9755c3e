package com.ai.bmg.bmgwebboot.service.impl;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.bmgwebboot.queue.BmgLogQueueFactory;
import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.bmgwebboot.service.interfaces.IBmgLogSV;
import com.ai.bmg.bmgwebboot.utils.DateUtil;
import com.ai.bmg.log_record.model.AbiRunCount;
import com.ai.bmg.log_record.model.ProcessRunLog;
import com.ai.bmg.log_record.model.WorkflowRunLog;
import com.ai.bmg.log_record.model.WorkflowSrvRunLog;
import com.ai.bmg.log_record.service.AbiRunCountService;
import com.ai.bmg.log_record.service.ProcessRunLogQueryService;
import com.ai.bmg.log_record.service.ProcessRunLogService;
import com.ai.bmg.log_record.service.WorkflowRunLogQueryService;
import com.ai.bmg.log_record.service.WorkflowRunLogService;
import com.ai.bmg.logger.api.BmgLoggerInfo;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.service.TenantQueryService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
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

/**
 * Turns synced BMG log data into workflow and process run-log rows and rolls them up into
 * per-tenant run counts. Every public method runs in a transaction.
 */
@Service
@Transactional
public class BmgLogSVImpl implements IBmgLogSV {
	final private static Logger log = LoggerFactory.getLogger(BmgLogSVImpl.class);
	@Autowired
	private WorkflowRunLogQueryService workflowRunLogQueryService;
	@Autowired
	private WorkflowRunLogService workflowRunLogService;
	@Autowired
	private ProcessRunLogQueryService processRunLogQueryService;
	@Autowired
	private ProcessRunLogService processRunLogService;
	@Autowired
	private AbilityQueryService abilityQueryService;
	@Autowired
	private TenantQueryService tenantQueryService;
	@Autowired
	private AbiRunCountService abiRunCountService;
	@Autowired
	private SaveAndRefreshRedis saveAndRefreshRedis;
	@SuppressWarnings("rawtypes")
	@Override
	public void saveWfBmgLog(List<Map> list) throws Exception {
		// A null or empty batch returns before any lookup or save.
		if (CollectionUtils.isEmpty(list))
		{
			log.info("BMG日志同步数据为空，直接返回...");
			return;
		}
		
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. A date
		// string that does not match throws ParseException and aborts the whole batch.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		List<WorkflowRunLog> workflowRunLogList = new ArrayList<WorkflowRunLog>();
		List<WorkflowSrvRunLog> workflowSrvRunLogList = null;

		Set<String> abilityCodeSet = new HashSet<String>();
		Set<String> tenantCodeSet = new HashSet<String>();

		String workflowId, abilityCode, tenantCode, scenarioCode, scenarioInsId, channelCode, startDateStr, finishDateStr;
		Integer errorCount;
		String busiObjectType;
		String busiObjectId;
		
		String taskId, taskType, taskTag, node_startDateStr, node_finishDateStr;
		
		Date startDate = null;
		Date finishDate = null;
		Date nowTime = new Date();
		
		List<Map> taskList = null;
		
		WorkflowRunLog workflowRunLog;
		WorkflowSrvRunLog workflowSrvRunLog;
		
		for (Map map : list) {
			workflowId = (String) map.get("workflowId");
			abilityCode = (String) map.get("abilityCode");
			tenantCode = (String) map.get("tenantCode");
			scenarioCode = (String) map.get("scenarioCode");
			scenarioInsId = (String) map.get("scenarioInsId");
			channelCode = (String) map.get("channelCode");
			startDateStr = (String) map.get("createDate");
			finishDateStr = (String) map.get("finishDate");
			errorCount = (Integer) map.get("errorCount");
			busiObjectType = (String) map.get("workflowObjectType");
			busiObjectId = (String) map.get("workflowObjectId");
			
			// Dates are reset per record so that a missing date is not inherited from the previous
			// record.
			startDate = null;
			finishDate = null;
			
			if (StringUtils.isNotEmpty(startDateStr)){
				startDate = sdf.parse(startDateStr);
			}
			
			if (StringUtils.isNotEmpty(finishDateStr)){
				finishDate = sdf.parse(finishDateStr);
			}
			
			taskList = (List<Map>) map.get("TASK_LIST");

			workflowRunLog = new WorkflowRunLog();
			workflowRunLog.setFlowTemplateId(abilityCode);
			workflowRunLog.setFlowInstanceId(workflowId);
			
			workflowRunLog.setFlowTemplateName(null);
			workflowRunLog.setRetryCount(errorCount);
			
			// Every synced workflow is stored as not failed with no message, whatever errorCount
			// holds.
			workflowRunLog.setIsFail("0");
			workflowRunLog.setErrorMessage(null);
			workflowRunLog.setCreateDate(startDate);
			workflowRunLog.setStartTime(startDate);
			workflowRunLog.setFinishTime(finishDate);
			workflowRunLog.setScenarioId(scenarioCode);
			workflowRunLog.setScenarioInstanceId(scenarioInsId);
			
			workflowRunLog.setChannelId(channelCode);
			workflowRunLog.setBusiObjectType(busiObjectType);
			workflowRunLog.setBusiObjectId(busiObjectId);
			workflowRunLog.setTenantCode(tenantCode);
			
			if (CollectionUtils.isNotEmpty(taskList))
			{
				// A new list per workflow keeps task nodes from leaking into other workflows'
				// logs.
				workflowSrvRunLogList = new ArrayList<WorkflowSrvRunLog>();
				
				for (Map taskNodeMap : taskList){
					taskId = (String) taskNodeMap.get("taskId");
					taskType = (String) taskNodeMap.get("taskType");
					taskTag = (String) taskNodeMap.get("taskTag");
					
					node_startDateStr = (String) taskNodeMap.get("createDate");
					node_finishDateStr = (String) taskNodeMap.get("finishDate");
					
					startDate = null;
					finishDate = null;
					
					if (StringUtils.isNotEmpty(node_startDateStr)){
						startDate = sdf.parse(node_startDateStr);
					}
					
					if (StringUtils.isNotEmpty(node_finishDateStr)){
						finishDate = sdf.parse(node_finishDateStr);
					}
					
					// Start and finish marker nodes are skipped. Their dates were already parsed,
					// so a malformed marker date still throws.
					if ("csf_start".equals(taskType) || "csf_finish".equals(taskType))
					{
						continue;
					}
					
					workflowSrvRunLog = new WorkflowSrvRunLog();
					workflowSrvRunLog.setTaskInstanceId(taskId);
					workflowSrvRunLog.setServiceCode(taskTag);
					workflowSrvRunLog.setIsFail("0");
					// Node rows take the batch time as create date, while the workflow row takes
					// its own start date.
					workflowSrvRunLog.setCreateDate(nowTime);
					workflowSrvRunLog.setStartTime(startDate);
					workflowSrvRunLog.setFinishTime(finishDate);
					
					workflowSrvRunLogList.add(workflowSrvRunLog);
				}
				
				// Clearing first replaces any node logs already attached to the entity.
				workflowRunLog.getSrvRunLogs().clear();
				workflowRunLog.getSrvRunLogs().addAll(workflowSrvRunLogList);
			}
			
			workflowRunLogList.add(workflowRunLog);
			// Codes are gathered so names are looked up once per batch, not once per record. A
			// null code is kept in the set.
			abilityCodeSet.add(abilityCode);
			tenantCodeSet.add(tenantCode);
		}

		List<String> abilityCodeList = new ArrayList<String>(abilityCodeSet);
		List<String> tenantCodeList = new ArrayList<String>(tenantCodeSet);

		// 查询相关能力名称
		List<Ability> abilityList = abilityQueryService.findByCodeIn(abilityCodeList);
		Map<String, String> abilityMap = new HashMap<String, String>();
		if (CollectionUtils.isNotEmpty(abilityList)) {
			for (Ability ability : abilityList) {
				abilityMap.put(ability.getCode(), ability.getName());
			}
		}
		// 查询相关租户名称
		List<Tenant> tenantList = tenantQueryService.findByCodeIsIn(tenantCodeList);
		Map<String, String> tenantMap = new HashMap<String, String>();
		if (CollectionUtils.isNotEmpty(tenantList)) {
			for (Tenant tenant : tenantList) {
				tenantMap.put(tenant.getCode(), tenant.getName());
			}
		}

		// Codes with no matching ability or tenant leave the name null.
		for (WorkflowRunLog _workflowRunLog : workflowRunLogList) {
			abilityCode = _workflowRunLog.getFlowTemplateId();
			String abilityName = abilityMap.get(abilityCode);
			_workflowRunLog.setFlowTemplateName(abilityName);

			tenantCode = _workflowRunLog.getTenantCode();
			String tenantName = tenantMap.get(tenantCode);
			_workflowRunLog.setTenantName(tenantName);
		}

		workflowRunLogService.saveBatchWorkflowRunLog(workflowRunLogList);
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	@Override
	public void saveProcessBmgLog(List<Map> list) throws Exception {
		if (CollectionUtils.isEmpty(list))
		{
			log.info("BmgLogSVImpl.saveProcessBmgLog-DB方式--{}BMG日志同步数据为空，直接返回...");
			return;
		}
		
		for (Map map : list)
		{
			// This path only enqueues the raw maps; nothing is written to the database in this
			// method.
			BmgLogQueueFactory.getInstance().getQueue().add(map);
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unused" })
	@Override
	public void saveProcessBmgLog() throws Exception {
		
		List<BmgLoggerInfo>list = saveAndRefreshRedis.getBmgLoggerInfos();
		
		if (CollectionUtils.isEmpty(list))
		{
			log.info("BmgLogSVImpl.saveProcessBmgLog-Redis方式--{}BMG日志同步数据为空，直接返回...");
			return;
		}
		
		Set<String> abilityCodeSet = new HashSet<String>();
		Set<String> tenantCodeSet = new HashSet<String>();
		
		String abilityCode;
		String tenantCode;
		String scenarioCode;
		String scenarioInsId;
		String channelCode;
		Long startTimeLong;
		Long finishDateLong;
		String status;
		String isFail;
		String errorMsg;
		
		List<ProcessRunLog>processRunLogs = new ArrayList<ProcessRunLog>();
		ProcessRunLog processRunLog = null;
		
		for (BmgLoggerInfo bmgLoggerInfo : list)
		{
			Map map = bmgLoggerInfo.getContent();
			abilityCode = (String) map.get("abilityCode");
			tenantCode = (String) map.get("tenantCode");
			
			scenarioCode = (String) map.get("scenarioCode");
			scenarioInsId = (String) map.get("scenarioInsId");
			channelCode = (String) map.get("channelCode");
			
			startTimeLong = bmgLoggerInfo.getStartTime();
			finishDateLong = bmgLoggerInfo.getEndTime();
			
			status = bmgLoggerInfo.getStatus();
			
			isFail = "0";
			// Only status log_exception marks a failure; any other status, null included, is
			// stored as success.
			if ("log_exception".equals(status))
			{
				isFail = "1";
			}
			
			errorMsg = null != bmgLoggerInfo.getThrowable() ? bmgLoggerInfo.getThrowable().getMessage() : null;
			
			processRunLog = new ProcessRunLog();
			processRunLog.setFlowTemplateId(abilityCode);
			processRunLog.setTenantCode(tenantCode);
			
			processRunLog.setScenarioId(scenarioCode);
			processRunLog.setScenarioInstanceId(scenarioInsId);
			processRunLog.setChannelId(channelCode);
			processRunLog.setIsFail(isFail);
			processRunLog.setErrorMessage(errorMsg);
			processRunLog.setCreateDate(new Date());
			
			// A missing or non-positive epoch-millisecond value leaves the time unset.
			if (null != startTimeLong && startTimeLong > 0L)
			{
				processRunLog.setStartTime(new Date(startTimeLong));
			}
			
			if (null != finishDateLong && finishDateLong > 0L)
			{
				processRunLog.setFinishTime(new Date(finishDateLong));
			}
			
			// Empty codes are kept out of the lookup, although the log still carries the empty
			// code.
			if (StringUtils.isNotEmpty(abilityCode))
			{
				abilityCodeSet.add(abilityCode);
			}
			
			if (StringUtils.isNotEmpty(tenantCode))
			{
				tenantCodeSet.add(tenantCode);
			}
			
			processRunLogs.add(processRunLog);
		}

		List<String> abilityCodeList = new ArrayList<String>(abilityCodeSet);
		List<String> tenantCodeList = new ArrayList<String>(tenantCodeSet);

		// 查询相关能力名称
		List<Ability> abilityList = abilityQueryService.findByCodeIn(abilityCodeList);
		Map<String, String> abilityMap = new HashMap<String, String>();
		if (CollectionUtils.isNotEmpty(abilityList)) {
			for (Ability ability : abilityList) {
				abilityMap.put(ability.getCode(), ability.getName());
			}
		}
		// 查询相关租户名称
		List<Tenant> tenantList = tenantQueryService.findByCodeIsIn(tenantCodeList);
		Map<String, String> tenantMap = new HashMap<String, String>();
		if (CollectionUtils.isNotEmpty(tenantList)) {
			for (Tenant tenant : tenantList) {
				tenantMap.put(tenant.getCode(), tenant.getName());
			}
		}

		for (ProcessRunLog _processRunLog : processRunLogs) {
			String abilityCodeMiddle = _processRunLog.getFlowTemplateId();
			String abilityName = abilityMap.get(abilityCodeMiddle);
			_processRunLog.setFlowTemplateName(abilityName);

			String tenantCodeMiddle = _processRunLog.getTenantCode();
			String tenantName = tenantMap.get(tenantCodeMiddle);
			_processRunLog.setTenantName(tenantName);
		}
		
		// The Redis entries are deleted only after the batch save returns. If the save throws,
		// deletion is skipped and the same entries can be read again on the next run.
		processRunLogService.saveBatchProcessRunLog(processRunLogs);
		
		saveAndRefreshRedis.deletePreBmgLoggerData();
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public String saveAbiRunCount() throws Exception {
		// The workflow count covers only logs created in the last 30 minutes. Every one of them is
		// flagged as counted afterwards.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, -30);
		
		String monthTail = DateUtil.getTodayMonthTail();
		
		List<WorkflowRunLog> workflowRunLogs = workflowRunLogQueryService.findByCreateDateAfter(calendar.getTime());

		Map<String, Map> countMap = new HashMap<String, Map>();
		Map<String, List<WorkflowRunLog>> workflowRunLogMap = null;
		
		List<WorkflowRunLog> tempList = null;
		
		List<Long> flowLogIdList = null;
		List<WorkflowSrvRunLog>workflowSrvRunLogList = null;
		List<Long> ids = null;

		String tenantCode;
		
		Set<String>tenantCodeSet;
		Set<String> scenarioInstanceIdSet = null;
		
		int scenario_num;
		int ability_num;
		int service_num;
		String scenarioInstanceId;
		
		Map countInMap;
		if (CollectionUtils.isNotEmpty(workflowRunLogs)) {
			workflowRunLogMap = new HashMap<String, List<WorkflowRunLog>>();
			
			tempList = null;
			ids = new ArrayList<>();
			for (WorkflowRunLog workflowRunLog : workflowRunLogs) {
				tenantCode = workflowRunLog.getTenantCode();
				
				// Logs are grouped by tenant; a null tenant code forms its own group.
				if (workflowRunLogMap.containsKey(tenantCode))
				{
					tempList = workflowRunLogMap.get(tenantCode);
				} else {
					tempList = new ArrayList<WorkflowRunLog>();
					workflowRunLogMap.put(tenantCode, tempList);
				}
				
				tempList.add(workflowRunLog);
				
				ids.add(workflowRunLog.getFlowLogId());
			}
			
			tenantCodeSet = workflowRunLogMap.keySet();
			countInMap = null;
			for (String _tenantCode : tenantCodeSet)
			{
				tempList = workflowRunLogMap.get(_tenantCode);
				
				countInMap = new HashMap();
				
				scenario_num = 0;
				ability_num = 0;
				service_num = 0;
				
				flowLogIdList = new ArrayList<Long>();
				scenarioInstanceIdSet = new HashSet<String>();
				
				for (WorkflowRunLog log : tempList)
				{
					scenarioInstanceId = log.getScenarioInstanceId();
					// Distinct scenario instances are counted once each, but every record with an
					// empty instance id counts on its own. Ids A, A, empty, B give scenario_num 3
					// and ability_num 4.
					if (StringUtils.isEmpty(scenarioInstanceId) || scenarioInstanceIdSet.add(scenarioInstanceId))
					{
						scenario_num++;
					}
					
					ability_num++;
					
					flowLogIdList.add(log.getFlowLogId());
				}
				
				// The service count is the number of node logs found for this tenant's flow ids in
				// the current month's data.
				workflowSrvRunLogList = workflowRunLogQueryService.findSrvRunLogsByFlowIds(flowLogIdList, monthTail);
				if (CollectionUtils.isNotEmpty(workflowSrvRunLogList))
				{
					service_num = workflowSrvRunLogList.size();
				}
				
				countInMap.put("scenario_num", scenario_num);
				countInMap.put("ability_num", ability_num);
				countInMap.put("service_num", service_num);
				countInMap.put("run_type", "workflow");
				
				countMap.put(_tenantCode, countInMap);
			}
			
			// This runs after all tenants are tallied, and covers every workflow log in the
			// window, grouped or not.
			workflowRunLogService.updateBatchWfLogIsCount(new Date(), ids);
		}

		Set<String> wftenantCodeSet = countMap.keySet();
		List<AbiRunCount> dataList = new ArrayList<AbiRunCount>();
		AbiRunCount abiRunCount = null;
		Map inMap = null;
		
		String runType;
		Date date = new Date();
		for (String _tenantCode : wftenantCodeSet) {
			inMap = countMap.get(_tenantCode);
			// These casts rely on the values being stored as Integer above.
			scenario_num = (Integer) inMap.get("scenario_num");
			ability_num = (Integer) inMap.get("ability_num");
			service_num = (Integer) inMap.get("service_num");
			runType = (String) inMap.get("run_type");
			
			abiRunCount = new AbiRunCount();
			abiRunCount.setTenantCode(_tenantCode);
			abiRunCount.setScenarioCount(scenario_num);
			abiRunCount.setAbilityCount(ability_num);
			abiRunCount.setServiceCount(service_num);
			abiRunCount.setMonthBalance("0");
			abiRunCount.setMonth(monthTail);
			abiRunCount.setRunType(runType);
			abiRunCount.setCreateDate(date);
			abiRunCount.setDoneDate(date);
			
			dataList.add(abiRunCount);
		}

		// The calendar is reset to now, so the uncounted process query is not limited to the
		// 30-minute window.
		calendar.setTime(new Date());

		// 统计尚未计数的流程运行日志
		List<ProcessRunLog> processRunLogs = processRunLogQueryService.findLogByIsNotCount(
				calendar.getTime());
		
		Set<String>dateTagSet;
		
		if (CollectionUtils.isNotEmpty(processRunLogs)) {
			
			Map<String, List<ProcessRunLog>> mapList = new HashMap<String, List<ProcessRunLog>>();
			List<ProcessRunLog> list = null;
			
			dateTagSet = new HashSet<String>();
			
			ids = new ArrayList<>();
			// The first pass only collects date tags and ids of logs not yet counted.
			for (ProcessRunLog processRunLog : processRunLogs) {
				String dateTag = processRunLog.getDateTag();
				
				dateTagSet.add(dateTag);
				
				ids.add(processRunLog.getFlowLogId());
			}
			
			// Each date tag is re-queried in full, so the totals below are recomputed over every
			// log of that tag, not only the uncounted ones found above. Rewriting an existing row
			// with these totals therefore replaces its counts instead of adding to them.
			for (String _dateTag : dateTagSet)
			{
				processRunLogs = processRunLogQueryService.findByDateTag(_dateTag);
				
				if (CollectionUtils.isNotEmpty(processRunLogs))
				{
					for (ProcessRunLog processRunLog : processRunLogs) {
						
						if (mapList.containsKey(_dateTag)) {
							list = mapList.get(_dateTag);
						} else {
							list = new ArrayList<ProcessRunLog>();
							mapList.put(_dateTag, list);
						}
						
						list.add(processRunLog);
					}
				}
			}
			
			List<AbiRunCount> abiRunCountList = null;
			
			Map<String, List<ProcessRunLog>> tenantListMap = new HashMap<String, List<ProcessRunLog>>();
			List<ProcessRunLog> tenantList = null;
			
			Map<String, Map<String, Integer>> tenantTotalCountMap = new HashMap<String, Map<String, Integer>>();
			Map<String, Integer> tempMap;
			
			Map<String, Integer> scenarioCountMap = null;
			Map<String, Integer> abilityCountMap = null;
			
			String abilityCode;
			String scenarioCode;
			
			int runCount;
			
			for (String _dateTag : dateTagSet)
			{
				list = mapList.get(_dateTag);
				// The maps are reused per date tag and must be cleared so tenants of one tag do
				// not spill into the next.
				tenantListMap.clear();
				tenantTotalCountMap.clear();
				
				for (ProcessRunLog _processRunLog : list)
				{
					tenantCode = _processRunLog.getTenantCode();
					if (tenantListMap.containsKey(tenantCode))
					{
						tenantList = tenantListMap.get(tenantCode);
						
					} else {
						tenantList = new ArrayList<ProcessRunLog>();
						
						tenantListMap.put(tenantCode, tenantList);
					}
					
					tenantList.add(_processRunLog);
				}
				
				for (String _tenantCode : tenantListMap.keySet())
				{
					scenarioCountMap = new HashMap<String, Integer>();
					abilityCountMap = new HashMap<String, Integer>();
					
					tenantList = tenantListMap.get(_tenantCode);
					
					for (ProcessRunLog _processRunLog : tenantList)
					{
						scenarioCode = _processRunLog.getScenarioId();
						abilityCode = _processRunLog.getFlowTemplateId();
						
						runCount = _processRunLog.getRunCount();
						
						if (scenarioCountMap.containsKey(scenarioCode))
						{
							scenarioCountMap.put(scenarioCode, runCount + scenarioCountMap.get(scenarioCode));
						} else {
							scenarioCountMap.put(scenarioCode, runCount);
						}
						
						if (abilityCountMap.containsKey(abilityCode))
						{
							abilityCountMap.put(abilityCode, runCount + abilityCountMap.get(abilityCode));
						} else {
							abilityCountMap.put(abilityCode, runCount);
						}
					}
					
					// Both totals come to the sum of runCount over all of this tenant's logs; the
					// per-scenario and per-ability maps only regroup the same values. Runs of 2
					// and 3 under scenario S and 5 under T give 10 for each total.
					Collection<Integer> collectionS = scenarioCountMap.values();
					
					int scenarioCount = 0;
					for (Integer _i : collectionS)
					{
						scenarioCount += _i;
					}
					
					Collection<Integer> collectionA = abilityCountMap.values();
					
					int abilityCount = 0;
					for (Integer _i : collectionA)
					{
						abilityCount += _i;
					}
					
					tempMap = new HashMap<String, Integer>();
					tempMap.put("scenarioCount", scenarioCount);
					tempMap.put("abilityCount", abilityCount);
					// The service count always takes the ability total in the process path.
					tempMap.put("serviceCount", abilityCount);
					
					tenantTotalCountMap.put(_tenantCode, tempMap);
				}
				
				// With no stored process counts for this tag, every tenant gets a new row.
				// Otherwise matching tenants' rows are overwritten and the rest get new rows.
				abiRunCountList = abiRunCountService.queryProcessAbiRunCountByDateTag(_dateTag);
				if (CollectionUtils.isEmpty(abiRunCountList))
				{
					int scenarioCount;
					int abilityCount;
					int serviceCount;
					AbiRunCount _abiRunCount;
					
					for (String _tenantCode : tenantTotalCountMap.keySet())
					{
						tempMap = tenantTotalCountMap.get(_tenantCode);
						
						scenarioCount = tempMap.get("scenarioCount");
						abilityCount = tempMap.get("abilityCount");
						serviceCount = tempMap.get("serviceCount");
						
						_abiRunCount = new AbiRunCount();
						// The month is the first six characters of the date tag. A tag shorter
						// than six characters throws StringIndexOutOfBoundsException and aborts
						// the whole count.
						_abiRunCount.setMonth(_dateTag.substring(0, 6));
						_abiRunCount.setMonthBalance("0");
						_abiRunCount.setRunType("process");
						_abiRunCount.setTenantCode(_tenantCode);
						
						_abiRunCount.setScenarioCount(scenarioCount);
						_abiRunCount.setAbilityCount(abilityCount);
						_abiRunCount.setServiceCount(serviceCount);
						
						_abiRunCount.setCreateDate(date);
						_abiRunCount.setDoneDate(date);
						
						dataList.add(_abiRunCount);
					}
					
					continue;
				}
				
				for (String _tenantCode : tenantTotalCountMap.keySet())
				{
					tempMap = tenantTotalCountMap.get(_tenantCode);
						
					int scenarioCount = tempMap.get("scenarioCount");
					int abilityCount = tempMap.get("abilityCount");
					int serviceCount = tempMap.get("serviceCount");
					
					Boolean hasData = false;
					
					// Only the first stored row with this tenant code is updated. It is added to
					// dataList so the single saveBatch below writes it back.
					for (AbiRunCount _abiRunCount : abiRunCountList)
					{
						if (StringUtils.equals(_tenantCode, _abiRunCount.getTenantCode()))
						{
							_abiRunCount.setTenantCode(_tenantCode);
							
							_abiRunCount.setScenarioCount(scenarioCount);
							_abiRunCount.setAbilityCount(abilityCount);
							_abiRunCount.setServiceCount(serviceCount);
							
							// The original create date is kept and only the done date moves
							// forward.
							_abiRunCount.setCreateDate(_abiRunCount.getCreateDate());
							_abiRunCount.setDoneDate(date);
							_abiRunCount.setMonth(_dateTag.substring(0, 6));
							_abiRunCount.setMonthBalance("0");
							
							hasData = true;
							
							dataList.add(_abiRunCount);
							
							break;
						}
					}
					
					if (!hasData)
					{
						AbiRunCount _abiRunCount = new AbiRunCount();
						
						_abiRunCount.setRunType("process");
						_abiRunCount.setTenantCode(_tenantCode);
						
						_abiRunCount.setScenarioCount(scenarioCount);
						_abiRunCount.setAbilityCount(abilityCount);
						_abiRunCount.setServiceCount(serviceCount);
						_abiRunCount.setMonthBalance("0");
						_abiRunCount.setMonth(_dateTag.substring(0, 6));
						_abiRunCount.setCreateDate(date);
						_abiRunCount.setDoneDate(date);
						
						dataList.add(_abiRunCount);
					}
				}
			}

			// Only the logs found as uncounted are flagged, even though the totals were built from
			// the full re-query per tag.
			processRunLogService.updateBatchProcessLogIsCount(new Date(), ids);
		}

		// Workflow and process rows are written in one batch within the same transaction.
		if (CollectionUtils.isNotEmpty(dataList)) {
			abiRunCountService.saveBatch(dataList);
		}

		// Success always returns "1"; failures surface as exceptions instead.
		return "1";
	}

	@Override
	public List<ProcessRunLog> findAllProcessRunLogByCondition(Map input) throws Exception {
		// Any failure is logged by message only and yields an empty list, so callers cannot tell
		// an error from no matches.
		try {
			return processRunLogQueryService.findAllProcessRunLogByCondition(input);
		} catch (Exception e) {
			log.error(e.getMessage());
			return new ArrayList<ProcessRunLog>();
		}
	}

}
