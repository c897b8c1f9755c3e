/*
 * Tests the hot-load controller. It checks how runtime nodes and their process statuses are
 * recorded, read and removed through the controller. It also checks how hot-loading an ability
 * stores rewritten code in the database and the Redis cache, and how hot-load commands are written
 * as child znodes under /bmg/abilityOpServer/<node> in ZooKeeper. One static Curator client,
 * opened before all tests and closed after, reads those znodes. Node and file names carry
 * System.nanoTime() so that tests do not see each other's nodes.
 */
package com.ai.bmg.bmgwebboot;

import com.ai.bmg.ability.model.AbilityHotLoad;
import com.ai.bmg.ability.repository.AbilityHotLoadRepository;
import com.ai.bmg.redis.service.LoadBmgMetaData;
import com.alibaba.fastjson.JSON;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;

import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/** Ability runtime nodes and hot-load info in Redis, hot-load commands as znodes on ZooKeeper. */
class HotLoadControllerTest extends BmgTestBase {

    private static final String URL = "/bmgWebBoot/hotLoadController/";

    private static CuratorFramework zk;

    @Autowired
    private AbilityHotLoadRepository abilityHotLoadRepository;

    @Autowired
    private StringRedisTemplate redis;

    @BeforeAll
    static void connect() throws Exception {
        // If a connection attempt fails, RetryOneTime retries once after 200 ms.
        zk = CuratorFrameworkFactory.newClient(ZOOKEEPER.getConnectString(), new RetryOneTime(200));
        zk.start();
        // The client waits for the session so the first znode read does not race the connection.
        zk.blockUntilConnected();
    }

    @AfterAll
    static void disconnect() {
        zk.close();
    }

    private static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    private static String processCode(String body) {
        // This wraps the given statement in an executeInner method that has a logger block and
        // casts $busiParams to m. That gives the controller a process source to rewrite.
        return "public class P {\n"
                + "    protected java.util.Map executeInner(java.util.Map $sysParams, java.util.Map $busiParams, java.util.Map $bpmContext) throws Exception {\n"
                + "        java.util.Map $returnv = null;\n"
                + "        if (logger.isDebugEnabled()) {\n"
                + "            logger.debug(\"in\");\n"
                + "        }\n"
                + "        Map m = (Map) $busiParams;\n"
                + "        " + body + "\n"
                + "        $returnv = m;\n"
                + "        return $returnv;\n"
                + "    }\n"
                + "}";
    }

    private String hotLoad(String abilityCode, String fileName, String version, String javaCode) throws Exception {
        // Map.of rejects null values, so every argument must be non-null.
        return postJson(URL + "hotLoadAbility", JSON.toJSONString(Map.of("abilityCode", abilityCode,
                "FILE_NAME", fileName, "version", version, "JAVA_CODE", javaCode)));
    }

    private List<String> children(String node) throws Exception {
        // These are the command znodes written for one node; reading a path that does not exist
        // throws.
        return zk.getChildren().forPath("/bmg/abilityOpServer/" + node);
    }

    @Test
    void registersNodesAndHotLoadsAnAbilityOnEveryNode() throws Exception {
        String nodeA = unique("nodeA");
        String nodeB = unique("nodeB");
        // The "online" key registers the node; other keys record one process status each.
        assertThat(postJson(URL + "addAbilityOpServerHotLoadInfo",
                "{\"node\":\"" + nodeA + "\",\"inkey\":\"online\",\"value\":\"1\"}")).isEqualTo("1");
        assertThat(postJson(URL + "addAbilityOpServerHotLoadInfo",
                "{\"node\":\"" + nodeA + "\",\"inkey\":\"p1_AIProcess\",\"value\":\"loaded\"}")).isEqualTo("1");
        postJson(URL + "addAbilityOpServerHotLoadInfo", "{\"node\":\"" + nodeB + "\",\"inkey\":\"online\",\"value\":\"1\"}");
        // The map form records several process statuses for one node in a single call.
        assertThat(postJson(URL + "addAbilityOpServerHotLoadInfoMap",
                "{\"node\":\"" + nodeB + "\",\"p2_AIProcess\":\"loaded\",\"p3_AIProcess\":\"failed\"}")).isEqualTo("1");

        List<Map> infoB = JSON.parseArray(getWith(URL + "getAbilityOpServerInfo", "instanceName", nodeB), Map.class);
        // The node's info lists only its process entries; the online key is not among them.
        assertThat(infoB).containsExactlyInAnyOrder(Map.of("processName", "p2_AIProcess", "status", "loaded"),
                Map.of("processName", "p3_AIProcess", "status", "failed"));
        String all = getWith(URL + "getAllAbilityOpServerList");
        // In the full list, each node maps to the statuses of its processes.
        assertThat(JSON.parseArray(all, Map.class)).contains(Map.of(nodeA, List.of(Map.of("status", "loaded"))));
        assertThat(all).contains(nodeB);

        String file = unique("com.bmg.flow.Order") + "_AIProcess";
        // The loaded class name inserts _V plus the version before the suffix: Order123_AIProcess
        // at version 3 becomes Order123_V3_AIProcess.
        String loaded = file.replace("_AIProcess", "_V3_AIProcess");
        assertThat(hotLoad("ABI_HL", file, "3", processCode("m.put(\"a\", \"1\");"))).isEqualTo("1");

        String code = getWith(URL + "getHotLoadClassCode", "key", loaded);
        // The stored code is only the method body in braces. The logger block and the method
        // header are dropped, and the cast of $busiParams is rewritten with full type names onto
        // $2.
        assertThat(code).startsWith("{").endsWith("}").contains("java.util.Map m = (java.util.Map) $2;")
                .contains("m.put(\"a\", \"1\");").doesNotContain("logger").doesNotContain("executeInner");
        assertThat(JSON.parseObject(getWith(URL + "getAllHotLoadClassCode"))).containsEntry(loaded, code);
        // A single database row holds the ability code and the same rewritten code the cache
        // returns.
        assertThat(abilityHotLoadRepository.findByAbilityClassNameOrderByAbilityHotLoadIdDesc(loaded))
                .singleElement().satisfies(h -> {
                    assertThat(h.getAbilityCode()).isEqualTo("ABI_HL");
                    assertThat(h.getRunCode()).isEqualTo(code);
                });
        // Hot-loading writes the class name as a child znode under every registered node.
        assertThat(children(nodeA)).contains(loaded);
        assertThat(children(nodeB)).contains(loaded);

        assertThat(postJson(URL + "hotLoadNodeAllAbility", "{\"node\":\"" + nodeA + "\"}")).isEqualTo("1");
        // Reloading all of a node's abilities writes an "all" command under that node.
        assertThat(children(nodeA)).contains("all");
        assertThat(postJson(URL + "deleteAllAbilityOpServerHotLoadInfo", "{\"node\":\"" + nodeB + "\"}")).isEqualTo("1");
        assertThat(getWith(URL + "getAbilityOpServerInfo", "instanceName", nodeB)).isEqualTo("[]");
        assertThat(getWith(URL + "getAllAbilityOpServerList")).contains(nodeA).doesNotContain(nodeB);
        postJson(URL + "hotLoading", "{\"type\":\"all\"}");
        // nodeB was removed before the "all" command, so it gets no znode.
        assertThat(zk.checkExists().forPath("/bmg/abilityOpServer/" + nodeB + "/all")).isNull();
    }

    @Test
    void hotLoadingSendsTheCommandOfItsType() throws Exception {
        String nodeA = unique("typeA");
        String nodeB = unique("typeB");
        postJson(URL + "addAbilityOpServerHotLoadInfo", "{\"node\":\"" + nodeA + "\",\"inkey\":\"online\",\"value\":\"1\"}");
        postJson(URL + "addAbilityOpServerHotLoadInfo", "{\"node\":\"" + nodeB + "\",\"inkey\":\"online\",\"value\":\"1\"}");

        postJson(URL + "hotLoading", "{\"type\":\"node\",\"instanceName\":\"" + nodeA + "\",\"processName\":\"q_AIProcess\"}");
        // A node-type command writes only the named process under that node; nodeB gets no znode
        // at all.
        assertThat(children(nodeA)).containsExactly("q_AIProcess");
        assertThat(zk.checkExists().forPath("/bmg/abilityOpServer/" + nodeB)).isNull();

        // an instance without its name is ignored
        assertThat(postJson(URL + "hotLoading", "{\"type\":\"instance\",\"instanceName\":\"\"}")).contains("\"RESULT_CODE\":\"1\"");
        postJson(URL + "hotLoading", "{\"type\":\"instance\",\"instanceName\":\"" + nodeB + "\"}");
        assertThat(children(nodeB)).containsExactly("all");

        // This saves the "all" znode's data so the test can check that a later command rewrites
        // it.
        byte[] before = zk.getData().forPath("/bmg/abilityOpServer/" + nodeB + "/all");
        // The pause separates the two writes in time; the test expects the second one to change
        // the znode's data.
        Thread.sleep(5);
        postJson(URL + "hotLoading", "{\"type\":\"all\"}");
        // An all-type command reaches every registered node, adding "all" beside q_AIProcess on
        // nodeA.
        assertThat(children(nodeA)).containsExactlyInAnyOrder("q_AIProcess", "all");
        assertThat(zk.getData().forPath("/bmg/abilityOpServer/" + nodeB + "/all")).isNotEqualTo(before);
    }

    @Test
    void reloadingUpdatesTheStoredCodeAndTheCacheRefillsFromTheDatabase() throws Exception {
        String file = unique("com.bmg.flow.Pay") + "_AIProcess";
        String loaded = file.replace("_AIProcess", "_V1_AIProcess");
        hotLoad("ABI_PAY", file, "1", processCode("m.put(\"v\", \"old\");"));
        // Loading the same file and version again updates the stored row instead of adding a
        // second one.
        assertThat(hotLoad("ABI_PAY", file, "1", processCode("m.put(\"v\", \"new\");"))).isEqualTo("1");

        List<AbilityHotLoad> rows = abilityHotLoadRepository.findByAbilityClassNameOrderByAbilityHotLoadIdDesc(loaded);
        assertThat(rows).singleElement().satisfies(h -> assertThat(h.getRunCode()).contains("new").doesNotContain("old"));

        // With the cache key deleted, the reads below must rebuild the cache from the database
        // row.
        redis.delete(LoadBmgMetaData.HOT_LOAD_CLASS_CODE_KEY);
        Map<String, Object> codes = JSON.parseObject(getWith(URL + "getAllHotLoadClassCode"));
        assertThat(codes).containsEntry(loaded, rows.get(0).getRunCode());
        assertThat(getWith(URL + "getHotLoadClassCode", "key", loaded)).isEqualTo(rows.get(0).getRunCode());
        // An unknown key is answered with an empty body.
        assertThat(getWith(URL + "getHotLoadClassCode", "key", unique("unknown"))).isEmpty();

        // a request without FILE_NAME is answered with the error
        String body = mockMvc.perform(post(URL + "hotLoadAbility").header("token", token())
                        .contentType(MediaType.APPLICATION_JSON).content("{\"abilityCode\":\"ABI_PAY\",\"version\":\"2\",\"JAVA_CODE\":\"x\"}"))
                .andExpect(status().isInternalServerError()).andReturn().getResponse().getContentAsString();
        assertThat(body).isNotBlank();
    }
}
