/*
 * Plain stand-in for the Comframe workflow engine's client (com.ai.comframe.client). The engine itself is a
 * separate host program that is not here: this stand-in only records each started instance in memory and
 * answers with its new instance id, so that workflowController runs.
 */
package com.ai.comframe.client;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ComframeClient {

    private static final AtomicLong SEQ = new AtomicLong();

    static final Map<String, Map<String, Object>> INSTANCES = new ConcurrentHashMap<>();

    public static String createWorkflow(String flowCode, String staffId, String objectTypeId, String objectId,
            Map aVars, Timestamp startTime, String notes) throws Exception {
        if (flowCode == null || flowCode.isEmpty()) {
            throw new Exception("flowCode is empty");
        }
        String workflowId = flowCode + "_" + SEQ.incrementAndGet();
        Map<String, Object> instance = new HashMap<>();
        instance.put("flowCode", flowCode);
        instance.put("staffId", staffId);
        instance.put("objectTypeId", objectTypeId);
        instance.put("objectId", objectId);
        instance.put("aVars", aVars);
        instance.put("startTime", startTime == null ? new Timestamp(System.currentTimeMillis()) : startTime);
        instance.put("notes", notes);
        INSTANCES.put(workflowId, instance);
        return workflowId;
    }
}
