/*
 * Drains the pending hourly log queues from the shared BmgLogQueueFactory and turns them into
 * ProcessRunLog rows. Entries are counted by ability, tenant, scenario, channel and failure flag.
 * Each count is merged into a row already stored for that day, or into a new row, and the ability
 * and tenant names are filled in. The rows are then saved in batches of 200, and only after that
 * are the queues read by this run removed.
 */
package com.ai.bmg.bmgwebboot.queue;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.log_record.model.ProcessRunLog;
import com.ai.bmg.log_record.service.ProcessRunLogQueryService;
import com.ai.bmg.log_record.service.ProcessRunLogService;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.service.TenantQueryService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BmgLog2DBThread implements Runnable
{
	private static transient Log log = LogFactory.getLog(BmgLog2DBThread.class);
	private ProcessRunLogQueryService processRunLogQueryService;
	private ProcessRunLogService processRunLogService;
	private AbilityQueryService abilityQueryService;
	private TenantQueryService tenantQueryService;
	public BmgLog2DBThread(ProcessRunLogQueryService processRunLogQueryService, ProcessRunLogService processRunLogService,
	                       AbilityQueryService abilityQueryService, TenantQueryService tenantQueryService)
	{
		this.processRunLogQueryService = processRunLogQueryService;
		this.processRunLogService = processRunLogService;
		this.abilityQueryService = abilityQueryService;
		this.tenantQueryService = tenantQueryService;
	}
	@Override
	public void run()
	{
		// The same factory instance is used at the end to remove the queues whose data this run
		// has saved.
		BmgLogQueueFactory _instance = BmgLogQueueFactory.getInstance();
		//第一步获取到所有可以删除的日志队列数据
		Map<String, ConcurrentLinkedDeque<Map>> dataMap = _instance.getPreQueue();
		// With nothing pending there is nothing to save, so the run ends without calling any
		// service.
		if (null == dataMap || dataMap.isEmpty())
		{
			return;
		}
		//第二步获取到所有对应的键值，即按小时划分的日期标志
		Set<String> keys = dataMap.keySet();
		ConcurrentLinkedDeque<Map> _queue = null;
		Set<String> abilityCodeSet = new HashSet<>();
		Set<String> tenantCodeSet = new HashSet<>();
		Map<String, Integer> codeMap = new HashMap<>(); //这个map用于统计相同的数据的数量
		Map<String, String> abilityMap = new HashMap<>(); //存储key=商业能力code，value=名称
		Map<String, String> tenantMap = new HashMap<>(); //存储key=租户code，value=名称

		// Holds each day's stored rows, keyed by day tag, so several hourly keys of one day query
		// the database once and update the same row objects.
		Map<String, Map<String, ProcessRunLog>> queryDataOutMap = new HashMap<>();
		Map<String, ProcessRunLog> queryDataMap = null;
		List<ProcessRunLog> queryDataList = null;
		StringBuilder builder = null;
		List<ProcessRunLog> processRunLogs = new ArrayList<>();
		for (String key : keys)
		{
			// Counts are kept per hourly key, so the map is emptied before each key.
			codeMap.clear();

			//1：构建之前从数据库中查询到的所有数据，属于一天的，不能存在多个天的
			String dateTag_yyyyMMdd = key.substring(0, 8);
			if (queryDataOutMap.containsKey(dateTag_yyyyMMdd))
			{
				queryDataMap = queryDataOutMap.get(dateTag_yyyyMMdd);
			}
			else
			{
				try
				{
					queryDataList = processRunLogQueryService.findByDateTag(dateTag_yyyyMMdd);
					queryDataMap = new HashMap<>();
					queryDataOutMap.put(dateTag_yyyyMMdd, queryDataMap);
					if (CollectionUtils.isNotEmpty(queryDataList))
					{
						for (ProcessRunLog processRunLog : queryDataList)
						{
							// The row key joins template id, tenant, scenario, channel and failure
							// flag with '&', in the same order as the queue key built below. A
							// queued entry keyed like A1&T1&S1&C1&0 therefore finds its stored
							// row.
							builder = new StringBuilder();
							builder.append(processRunLog.getFlowTemplateId()).append("&");
							builder.append(processRunLog.getTenantCode()).append("&");
							builder.append(processRunLog.getScenarioId()).append("&");
							builder.append(processRunLog.getChannelId()).append("&");
							builder.append(processRunLog.getIsFail());
							queryDataMap.put(builder.toString(), processRunLog);
						}
					}
				}
				catch(Exception e)
				{
					// Any query failure ends the run before anything is saved, so no queue is
					// removed.
					log.error("BmgLog2DBTask.run()--{}bmg服务流日志入库操作，查询日志数据出现异常", e);
					return;
				}
			}

			_queue = dataMap.get(key);
			Iterator<Map> it = _queue.iterator();
			while (it.hasNext())
			{
				//统计相同数据的数量，并收集需要查询名称的商业能力和租户编码
				Map map = it.next();
				String abilityCode = (String) map.get("abilityCode");
				String tenantCode = (String) map.get("tenantCode");
				String scenarioCode = (String) map.get("scenarioCode");
				String channelCode = (String) map.get("channelCode");
				String isFail = (String) map.get("isFail");
				// Only codes without a known name are collected for lookup, since abilityMap and
				// tenantMap are kept across hourly keys.
				if (!abilityMap.containsKey(abilityCode))
				{
					abilityCodeSet.add(abilityCode);
				}
				if (!tenantMap.containsKey(tenantCode))
				{
					tenantCodeSet.add(tenantCode);
				}
				builder = new StringBuilder();
				builder.append(abilityCode).append("&").append(tenantCode).append("&").append(scenarioCode).append("&")
				       .append(channelCode).append("&").append(isFail);
				String _key = builder.toString();
				// For example, three entries with the same five fields give one key with count 3.
				if (codeMap.containsKey(_key))
				{
					codeMap.put(_key, (codeMap.get(_key)) + 1);
				}
				else
				{
					codeMap.put(_key, 1);
				}
			}
			//第二步：查询到所有对应的商业能力和租户名称
			if (abilityCodeSet.size() > 0)
			{
				List<String> abilityCodeList = new ArrayList<>(abilityCodeSet);
				List<Ability> abilityList = null;
				try
				{
					abilityList = abilityQueryService.findByCodeIn(abilityCodeList);
				}
				catch(Exception e)
				{
					log.error("BmgLog2DBThread.run()--{}bmg服务流日志入库操作，查询商业能力出现异常", e);
					return;
				}
				// Codes that are not found get no entry, so the name later set on their row is
				// null.
				if (CollectionUtils.isNotEmpty(abilityList))
				{
					for (Ability ability : abilityList)
					{
						abilityMap.put(ability.getCode(), ability.getName()); //key:code
					}
				}
			}
			if (tenantCodeSet.size() > 0)
			{
				List<String> tenantCodeList = new ArrayList<>(tenantCodeSet);
				List<Tenant> tenantList = null;
				try
				{
					tenantList = tenantQueryService.findByCodeIsIn(tenantCodeList);
				}
				catch(Exception e)
				{
					log.error("BmgLog2DBThread.run()--{}bmg服务流日志入库操作，查询租户出现异常", e);
					return;
				}
				if (CollectionUtils.isNotEmpty(tenantList))
				{
					for (Tenant tenant : tenantList)
					{
						tenantMap.put(tenant.getCode(), tenant.getName()); //key:code
					}
				}
			}
			//到此处可以保证相同的数据排在一个队里，并且能够获取到业务能力和数据
			//下一步就是将队列之中的数据放到数据库里
			Set<String> codeMapKeys = codeMap.keySet();
			ProcessRunLog processRunLog = null;
			for (String _key : codeMapKeys)
			{
				int count = codeMap.get(_key);
				// A row already in the day map, whether loaded from the database or created for an
				// earlier hour of the same day, gets this hour's count added to its run count.
				if (queryDataMap.containsKey(_key))
				{
					//这种情况是数据库已经有数据了，更新数量就可以了
					processRunLog = queryDataMap.get(_key);
					String abilityCode = processRunLog.getFlowTemplateId();
					String tenantCode = processRunLog.getTenantCode();
					processRunLog.setRunCount(processRunLog.getRunCount() + count);
					// Setting the flag back to 0 (not yet counted) makes the merged row count as
					// unprocessed again.
					processRunLog.setIsCount("0");
					processRunLog.setFlowTemplateName(abilityMap.get(abilityCode));
					processRunLog.setTenantName(tenantMap.get(tenantCode));
				}
				else
				{
					//这种情况属于数据库里暂无数据
					String[] arr = _key.split("\\&");
					String abilityCode = arr[0];
					String tenantCode = arr[1];
					String scenarioCode = arr[2];
					String channelCode = arr[3];
					String isFail = arr[4];
					processRunLog = new ProcessRunLog();
					processRunLog.setFlowTemplateId(abilityCode);
					processRunLog.setFlowTemplateName(abilityMap.get(abilityCode));
					processRunLog.setTenantCode(tenantCode);
					processRunLog.setTenantName(tenantMap.get(tenantCode));
					processRunLog.setScenarioId(scenarioCode);
					processRunLog.setScenarioInstanceId(null);
					processRunLog.setChannelId(channelCode);
					processRunLog.setIsFail(isFail);
					processRunLog.setErrorMessage(null);
					processRunLog.setRunCount(count);
					processRunLog.setDateTag(dateTag_yyyyMMdd); //插入日志日期标志
					processRunLog.setCreateDate(new Date());
					processRunLog.setIsCount("0"); //统计标志，0为未统计
					// Putting the new row in the day map lets a later hour of the same day add to
					// it instead of creating another row.
					queryDataMap.put(_key, processRunLog);
				}
				processRunLogs.add(processRunLog);
			}
		}
		// A batch is flushed after every 200th item (i = 199, 399, ...), so 450 rows are saved as
		// 200, then 200, then the remaining 50 below.
		int size = processRunLogs.size();
		List<ProcessRunLog> tempList = new ArrayList<>();
		for (int i = 0; i < size; i++)
		{
			tempList.add(processRunLogs.get(i));
			if (i > 0 && ((i + 1) % 200) == 0)
			{
				processRunLogService.saveBatchProcessRunLog(tempList);
				tempList = new ArrayList<>();
			}
		}
		if (CollectionUtils.isNotEmpty(tempList))
		{
			processRunLogService.saveBatchProcessRunLog(tempList);
		}
		// Queues are removed only after all saves, and only for the keys read at the start of this
		// run.
		for(String key:keys){
            _instance.removeQueue(key);
        }
	}
}
