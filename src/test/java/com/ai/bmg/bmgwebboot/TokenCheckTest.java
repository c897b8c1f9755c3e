/*
 * Sends one createWorkflow request four times, changing only the token header: none, an
 * undecodable string, a token TokenUtil builds from "stranger" and "secret", and the base class's
 * token(). The first three must answer with JSON whose RESULT_CODE is "0", and only the last
 * reaches the controller.
 */
package com.ai.bmg.bmgwebboot;

import com.ai.bmg.bmgwebboot.utils.TokenUtil;
import org.junit.jupiter.api.Test;

import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** The token check in front of every controller. */
class TokenCheckTest extends BmgTestBase {

    @Test
    void refusesMissingUndecodableAndUnknownTokensAndPassesAnAuthEntry() throws Exception {
        String url = "/bmgWebBoot/workflowController/createWorkflow";
        String body = "{\"flowCode\":\"approveFlow\",\"staffId\":\"1\"}";
        mockMvc.perform(post(url).content(body))
                .andExpect(jsonPath("$.RESULT_CODE").value("0"));
        mockMvc.perform(post(url).content(body).header("token", "not-a-token"))
                .andExpect(jsonPath("$.RESULT_CODE").value("0"));
        mockMvc.perform(post(url).content(body).header("token", TokenUtil.getToken("stranger", "secret")))
                .andExpect(jsonPath("$.RESULT_CODE").value("0"));
        // A passing request returns the new workflow id, which the ComframeClient stub builds as
        // flowCode plus "_" plus a counter, hence "approveFlow_".
        mockMvc.perform(post(url).content(body).header("token", token()))
                .andExpect(content().string(startsWith("approveFlow_")));
    }
}
