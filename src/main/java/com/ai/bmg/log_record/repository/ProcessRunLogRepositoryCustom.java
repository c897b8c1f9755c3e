/*
 * Builds optional filters for process run log daily totals and hands them to
 * LogTableSupport.dailyTotals, with the PROCESS_LOG base and the month suffixes the caller
 * chooses. Each non-null filter appends an "and" clause with a ? placeholder and pushes its value
 * onto args in the same order, so placeholders and arguments stay aligned.
 */
package com.ai.bmg.log_record.repository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 服务流运行日志的月表查询
 */
@Repository
public class ProcessRunLogRepositoryCustom {

    /** 服务流日志一条记录代表的运行次数 */
    public static final String RUN_COUNT = "ifnull(run_count, 1)";

    @Autowired
    private LogTableSupport logTableSupport;

    /**
     * 租户在某场景下某能力在 [leftStr, rightStr] 内逐日的运行次数与失败次数
     * @return 每天一行 {day: yyyy-MM-dd, total, failTotal}
     */
    public List<Map> findByTenantCodeAndScenarioIdAndFlowTemplateId(List<String> tableSuffixes, String tenantCode,
            String scenarioCode, String abilityCode, String leftStr, String rightStr) {
        List<Object> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        // A null argument drops that filter rather than matching null; for example, tenantCode
        // "t1" with null scenario and ability codes gives where " and l.tenant_code = ?" and args
        // ["t1"].
        if (tenantCode != null) {
            where.append(" and l.tenant_code = ?");
            args.add(tenantCode);
        }
        if (scenarioCode != null) {
            where.append(" and l.scenario_id = ?");
            args.add(scenarioCode);
        }
        if (abilityCode != null) {
            where.append(" and l.flow_template_id = ?");
            args.add(abilityCode);
        }
        // RUN_COUNT is passed as the per-row count expression, so a row with a null run_count is
        // read as one run.
        return logTableSupport.dailyTotals(LogTableSupport.PROCESS_LOG, tableSuffixes,
                RUN_COUNT, where.toString(), args, leftStr, rightStr);
    }

    /** 同上，不限租户 */
    public List<Map> findByScenarioIdAndFlowTemplateId(List<String> tableSuffixes, String scenarioCode,
            String abilityCode, String leftStr, String rightStr) {
        return findByTenantCodeAndScenarioIdAndFlowTemplateId(tableSuffixes, null, scenarioCode, abilityCode,
                leftStr, rightStr);
    }
}
