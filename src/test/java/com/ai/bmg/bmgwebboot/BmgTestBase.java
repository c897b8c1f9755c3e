package com.ai.bmg.bmgwebboot;

import com.ai.bmg.bmgwebboot.utils.TokenUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import org.apache.curator.test.TestingServer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * One application context for every test: the real beans against the test database and Redis, with
 * ZooKeeper and SMTP started in this JVM on free ports that the settings are pointed at.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class BmgTestBase {

    /**
     * Set in the static block below so that the class fails to load if ZooKeeper cannot start.
     */
    protected static final TestingServer ZOOKEEPER;

    /**
     * A dynamic port lets this SMTP server bind a free port, so runs on the same machine do not
     * clash.
     */
    protected static final GreenMail MAIL = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    static {
        // These are set in a static initializer because the application context reads its settings
        // when it starts, and that is too late for a setup method. bmg.zk.address and
        // spring.mail.port must name these two servers.
        try {
            // The argument true starts the server at once, on a port of its own choosing.
            ZOOKEEPER = new TestingServer(true);
        } catch (Exception e) {
            // A static initializer cannot throw a checked exception, so it is wrapped here.
            throw new IllegalStateException(e);
        }
        MAIL.start();
        System.setProperty("bmg.zk.address", ZOOKEEPER.getConnectString());
        System.setProperty("spring.mail.port", String.valueOf(MAIL.getSmtp().getPort()));
    }

    @Autowired
    protected MockMvc mockMvc;

    protected static String token() throws Exception {
        return TokenUtil.getToken("bmgWebUi", "bmgWebUi");
    }

    /** POSTs a JSON body with a valid token and returns the response body. */
    protected String postJson(String url, String json) throws Exception {
        return perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /** GETs with query parameters given as name, value pairs and a valid token; returns the response body. */
    protected String getWith(String url, String... params) throws Exception {
        MockHttpServletRequestBuilder request = get(url);
        // The params are name, value pairs. An odd count throws on the last name, which has no
        // value.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return perform(request);
    }

    private String perform(MockHttpServletRequestBuilder request) throws Exception {
        // Any status other than 200 fails the test here, before the body is read.
        return mockMvc.perform(request.header("token", token()).characterEncoding("UTF-8"))
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
    }
}
