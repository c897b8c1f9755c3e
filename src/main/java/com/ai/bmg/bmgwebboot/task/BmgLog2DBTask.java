/*
 * Runs on a Spring schedule at the top of every hour and hands the log-to-database work to a
 * BmgLog2DBThread, passing it the four injected services. The scheduled method only starts a new
 * thread and returns, so the completion message logged here marks the hand-off, not the end of the
 * sync.
 */
package com.ai.bmg.bmgwebboot.task;

import com.ai.bmg.ability.service.AbilityQueryService;
import com.ai.bmg.bmgwebboot.queue.BmgLog2DBThread;
import com.ai.bmg.log_record.service.ProcessRunLogQueryService;
import com.ai.bmg.log_record.service.ProcessRunLogService;
import com.ai.bmg.tenant.service.TenantQueryService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class BmgLog2DBTask {

    private static transient Log logger = LogFactory.getLog(BmgLog2DBTask.class);

    @Autowired
    private ProcessRunLogQueryService processRunLogQueryService;
    @Autowired
    private ProcessRunLogService processRunLogService;

    @Autowired
    private AbilityQueryService abilityQueryService;

    @Autowired
    private TenantQueryService tenantQueryService;

    /**
     * 定义任务执行规则  BMG每小时整点执行一次
     */
    @Scheduled(cron = "0 0 * * * ?")
    private void syncBmgQueueData2DB() throws Exception {
        Date date = new Date();
        // A local formatter per run keeps SimpleDateFormat, which is not thread-safe, from being
        // shared between scheduled runs; it is reused for the second timestamp.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = sdf.format(date);
        logger.warn("准备执行定时任务[BmgLog2DBTask.syncBmgQueueData2DB]，当前系统时间为>" + dateStr);
        try {
            BmgLog2DBThread thread = new BmgLog2DBThread(processRunLogQueryService, processRunLogService, abilityQueryService, tenantQueryService);
            // start() returns at once, so exceptions thrown inside the thread never reach the
            // catch below, which only sees failures in building or starting the thread.
            new Thread(thread).start();

            date = new Date();
            dateStr = sdf.format(date);
            logger.warn("定时任务[BmgLog2DBTask.syncBmgQueueData2DB]执行完毕，当前系统时间为>" + dateStr);
        } catch (Exception e) {
            logger.error("定时任务[BmgLog2DBTask.syncBmgQueueData2DB]执行出现异常>>", e);
            // Rethrown after logging so the scheduler also receives the failure.
            throw e;
        }
    }


}
