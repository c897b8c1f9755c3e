/*
 * Drives the environment-spec endpoints over HTTP through postJson and getWith from BmgTestBase,
 * and parses each reply with Jackson. Each test builds a random prefix so its codes and names
 * cannot clash with existing rows, and its searches filter by that prefix. The first test creates
 * a root and two children, then searches, moves, lists and deletes them. The second test sends
 * rule-breaking requests, expects RESULT_CODE "0" for each, and checks the stored specs are
 * unchanged.
 */
package com.ai.bmg.bmgwebboot;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.util.UUID;

import static org.assertj.core.api.Assertions.assertThat;

/** Environment specs, a tree kept by parentEnvSpecId. */
class EnvControllerTest extends BmgTestBase {

    private static final String URL = "/bmgWebBoot/envController/";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The operType field in the body selects ADD, MOD or DEL. The reply carries RESULT_CODE ("1"
     * accepted, "0" refused) and, after an ADD, ENV_SPEC_ID.
     */
    private JsonNode operate(String json) throws Exception {
        return MAPPER.readTree(postJson(URL + "operateEnvSpec", json));
    }

    /**
     * A null parent is sent as an empty string, which the tests use for a top-level spec. Values
     * are concatenated unescaped, so they must not contain quotes.
     */
    private JsonNode add(String code, String name, Object parentId) throws Exception {
        return operate("{\"opId\":\"13\",\"operType\":\"ADD\",\"code\":\"" + code + "\",\"name\":\"" + name
                + "\",\"parentEnvSpecId\":\"" + (parentId == null ? "" : parentId) + "\"}");
    }

    /**
     * path() gives an empty-text node for an absent field, so rows lacking the field are skipped
     * instead of throwing; null means no match.
     */
    private static JsonNode find(JsonNode list, String field, String value) {
        for (JsonNode node : list) {
            if (value.equals(node.path(field).asText())) {
                return node;
            }
        }
        return null;
    }

    @Test
    void envSpecsAreSavedAsATreeSearchedEditedAndDeleted() throws Exception {
        // The prefix is "E" plus 8 hex digits, such as E1a2b3c4d, giving codes E1a2b3c4dR,
        // E1a2b3c4dA and E1a2b3c4dB.
        String p = "E" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        // saveEnvSpec replies with the new id as a bare number rather than a JSON object.
        long root = Long.parseLong(postJson(URL + "saveEnvSpec",
                "{\"code\":\"" + p + "R\",\"name\":\"根" + p + "\",\"remark\":\"备注" + p + "\"}"));
        assertThat(root).isPositive();
        JsonNode a = add(p + "A", "甲" + p, root);
        // B starts without a parent; the MOD below moves it under the root.
        JsonNode b = add(p + "B", "乙" + p, null);
        assertThat(a.get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(b.get("RESULT_CODE").asText()).isEqualTo("1");
        long bId = b.get("ENV_SPEC_ID").asLong();

        // An empty name does not narrow the search, and the prefix matches all three codes created
        // above.
        assertThat(MAPPER.readTree(getWith(URL + "findEnvListByNameAndCode", "name", "", "code", p))).hasSize(3);
        JsonNode byName = MAPPER.readTree(getWith(URL + "findEnvListByNameAndCode", "name", "甲" + p, "code", ""));
        assertThat(byName).hasSize(1);
        assertThat(byName.get(0).get("parentEnvSpecId").asLong()).isEqualTo(root);

        // opId 14 is checked later as the row's OP_ID, which shows that MOD records its operator.
        JsonNode mod = operate("{\"opId\":\"14\",\"operType\":\"MOD\",\"envSpecId\":\"" + bId
                + "\",\"name\":\"乙改" + p + "\",\"parentEnvSpecId\":\"" + root + "\"}");
        assertThat(mod.get("RESULT_CODE").asText()).isEqualTo("1");

        JsonNode tree = find(MAPPER.readTree(getWith(URL + "getAllEnvSpecInfo")), "envSpecCode", p + "R");
        assertThat(tree.get("envItemList")).extracting(n -> n.get("envSpecName").asText())
                .containsExactlyInAnyOrder("甲" + p, "乙改" + p);

        JsonNode list = MAPPER.readTree(getWith(URL + "getEnvSpecList", "search", p));
        assertThat(list).hasSize(3);
        JsonNode row = find(list, "CODE", p + "B");
        assertThat(row.get("PARENT_CODE").asText()).isEqualTo(p + "R");
        assertThat(row.get("OP_ID").asText()).isEqualTo("14");
        // getEnvSpecList also matches remark text, and only the root was saved with a remark.
        assertThat(MAPPER.readTree(getWith(URL + "getEnvSpecList", "search", "备注" + p))).hasSize(1);

        assertThat(operate("{\"operType\":\"DEL\",\"envSpecId\":\"" + bId + "\"}").get("RESULT_CODE").asText())
                .isEqualTo("1");
        // Only the root and A remain after B is deleted.
        assertThat(MAPPER.readTree(getWith(URL + "getEnvSpecList", "search", p))).hasSize(2);
    }

    @Test
    void envSpecChangesThatBreakTheRulesAreRefused() throws Exception {
        String p = "F" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        JsonNode root = add(p + "R", "根" + p, null);
        long rootId = root.get("ENV_SPEC_ID").asLong();
        long childId = add(p + "C", "子" + p, rootId).get("ENV_SPEC_ID").asLong();

        // Refused in order: empty code, duplicate code, unknown parent, unknown id, code clash
        // with the child, self-parent, parent set to its own child, delete of a spec that has a
        // child, empty operType.
        assertThat(add("", "无编码", null).get("RESULT_CODE").asText()).isEqualTo("0");
        assertThat(add(p + "R", "重复", null).get("RESULT_CODE").asText()).isEqualTo("0");
        assertThat(add(p + "X", "无父", 987654321L).get("RESULT_CODE").asText()).isEqualTo("0");
        assertThat(operate("{\"operType\":\"MOD\",\"envSpecId\":\"987654321\",\"name\":\"x\"}")
                .get("RESULT_CODE").asText()).isEqualTo("0");
        assertThat(operate("{\"operType\":\"MOD\",\"envSpecId\":\"" + rootId + "\",\"code\":\"" + p + "C\"}")
                .get("RESULT_CODE").asText()).isEqualTo("0");
        assertThat(operate("{\"operType\":\"MOD\",\"envSpecId\":\"" + rootId + "\",\"parentEnvSpecId\":\""
                + rootId + "\"}").get("RESULT_CODE").asText()).isEqualTo("0");
        assertThat(operate("{\"operType\":\"MOD\",\"envSpecId\":\"" + rootId + "\",\"parentEnvSpecId\":\""
                + childId + "\"}").get("RESULT_CODE").asText()).isEqualTo("0");
        assertThat(operate("{\"operType\":\"DEL\",\"envSpecId\":\"" + rootId + "\"}").get("RESULT_CODE").asText())
                .isEqualTo("0");
        assertThat(operate("{\"operType\":\"\",\"envSpecId\":\"" + rootId + "\"}").get("RESULT_CODE").asText())
                .isEqualTo("0");
        // Neither spec was renamed or removed by the refused calls.
        assertThat(MAPPER.readTree(getWith(URL + "getEnvSpecList", "search", p))).extracting(n -> n.get("NAME").asText())
                .containsExactlyInAnyOrder("根" + p, "子" + p);
    }
}
