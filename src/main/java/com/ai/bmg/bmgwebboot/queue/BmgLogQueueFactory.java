/*
 * Keeps in-memory log queues bucketed by hour in a static map keyed by DateUtil's yyyyMMddHH
 * string. Producers append to the current hour's deque from getQueue. A consumer takes finished
 * hours from getPreQueue, or every hour from getAllQueue, and must then call removeQueue with that
 * key, otherwise the bucket stays in memory.
 */
package com.ai.bmg.bmgwebboot.queue;

import com.ai.bmg.bmgwebboot.utils.DateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentMap;

public class BmgLogQueueFactory
{
	private static BmgLogQueueFactory _instance = null;
	private static final Object syncLock = new Object();
	private static final ConcurrentMap<String, ConcurrentLinkedDeque<Map>> L2Cache = new ConcurrentHashMap<>();

	private BmgLogQueueFactory()
	{
	}

	public final static BmgLogQueueFactory getInstance()
	{
		if (null == _instance)
		{
			synchronized (syncLock)
			{
				if (null == _instance)
				{
					_instance = new BmgLogQueueFactory();
				}
			}
		}
		return _instance;
	}
	// 通过该方法拿到当前小时的队列
	public synchronized ConcurrentLinkedDeque<Map> getQueue()
	{
		// The method is synchronized so that checking and putting happen as one step, and two
		// callers in a new hour cannot create separate deques.
		String _dateTag = DateUtil.getNowDate_yyyyMMddHH();
		if(!L2Cache.containsKey(_dateTag)){
			ConcurrentLinkedDeque<Map> queue = new ConcurrentLinkedDeque<>();
			L2Cache.put(_dateTag, queue);
		}
		return L2Cache.get(_dateTag);
	}

	/**
	 * Returns a new map, but its deques are the live ones that producers may still write to;
	 * dropping a key still needs removeQueue.
	 */
	public Map<String, ConcurrentLinkedDeque<Map>> getPreQueue()
	{
		String _dateTag = DateUtil.getNowDate_yyyyMMddHH();
		Set<String> keys = L2Cache.keySet();
		Map<String, ConcurrentLinkedDeque<Map>> ret = new HashMap<>();
		for(String key:keys){
			if(_dateTag.equals(key)){//当前小时的队列仍在写入，跳过
				continue;
			}
			ret.put(key, L2Cache.get(key));
		}
		return ret;
	}

	public Map<String, ConcurrentLinkedDeque<Map>> getAllQueue()
	{
		Set<String> keys = L2Cache.keySet();
		Map<String, ConcurrentLinkedDeque<Map>> ret = new HashMap<>();
		for(String key:keys){
			ret.put(key, L2Cache.get(key));
		}
		return ret;
	}
	public void removeQueue(String dateTag){
		L2Cache.remove(dateTag);
	}
}
