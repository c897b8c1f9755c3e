/*
 * Starts three tenantApply workflows through the controller, checking that each id carries the
 * flow code and that ids differ, then posts a cache refresh and expects its fixed reply text.
 */
package com.ai.bmg.bmgwebboot;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/** Workflow start and template cache refresh through the workflow-engine stand-in. */
class WorkflowControllerTest extends BmgTestBase {

    private static final String URL = "/bmgWebBoot/workflowController/";

    @Test
    void startsInstancesAndRefreshesTheCache() throws Exception {
        String first = postJson(URL + "createWorkflow", "{\"flowCode\":\"tenantApply\",\"staffId\":\"9\",\"objectId\":\"1\"}");
        // The stub's counter is one static AtomicLong shared by every caller, so ids differ even
        // for equal flowCode, though their numbers depend on earlier tests.
        String second = postJson(URL + "createWorkflow", "{\"flowCode\":\"tenantApply\",\"staffId\":\"9\",\"objectId\":\"2\"}");
        assertThat(first).startsWith("tenantApply_");
        assertThat(second).startsWith("tenantApply_").isNotEqualTo(first);
        // Passes startTime as epoch milliseconds, where the stub otherwise stamps the current
        // time.
        assertThat(postJson(URL + "createWorkflow", "{\"flowCode\":\"tenantApply\",\"staffId\":\"9\",\"objectId\":\"3\",\"startTime\":"
                + System.currentTimeMillis() + "}")).startsWith("tenantApply_");
        assertThat(postJson(URL + "refreshWorkflowCache", "")).isEqualTo("刷新结束");
    }
}
