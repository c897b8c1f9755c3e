package com.ai.bmg.bmgwebboot;

import com.ai.bmg.bmgwebboot.utils.TokenUtil;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** F1: the token check in front of every controller. */
@SpringBootTest
@ActiveProfiles("test")
@AutoConfigureMockMvc
class TokenCheckTest {

    @Autowired
    private MockMvc mockMvc;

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
        mockMvc.perform(post(url).content(body).header("token", TokenUtil.getToken("bmgWebUi", "bmgWebUi")))
                .andExpect(content().string(startsWith("approveFlow_")));
    }
}
