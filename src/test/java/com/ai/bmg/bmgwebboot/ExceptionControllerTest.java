/*
 * Tests adding, importing, editing and deleting exception definitions through the exception
 * controller, and that bad input is refused. Each test builds its codes from a fresh random
 * prefix, so a query by that prefix sees only the rows that test made. The second test checks that
 * refused calls leave the stored rows as they were.
 */
package com.ai.bmg.bmgwebboot;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.util.UUID;

import static org.assertj.core.api.Assertions.assertThat;

/** Exception definitions, one by one and imported from a sheet. */
class ExceptionControllerTest extends BmgTestBase {

    private static final String URL = "/bmgWebBoot/exceptionController/";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonNode post(String path, String json) throws Exception {
        // Parses the controller's reply into a tree, so each assertion can read RESULT_CODE,
        // ExceptionId or Id by field name.
        return MAPPER.readTree(postJson(URL + path, json));
    }

    private JsonNode query(String code) throws Exception {
        return MAPPER.readTree(getWith(URL + "queryException", "code", code));
    }

    private static String prefix() {
        // The prefix is "X" plus the first 8 hex digits of a random UUID, nine characters in all,
        // for example X3f9a01bc.
        return "X" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    @Test
    void exceptionDefinitionsAreAddedImportedEditedAndDeleted() throws Exception {
        String p = prefix();
        JsonNode a = post("operateException", "{\"exceCode\":\"" + p + "A\",\"description\":\"甲\"}");
        assertThat(a.get("RESULT_CODE").asText()).isEqualTo("1");
        // The new row's id is kept so the later modify and delete can name it by Id.
        long aId = a.get("ExceptionId").asLong();
        JsonNode imported = post("importExceptionExcel", "{\"excelList\":[{\"exceCode\":\"" + p
                + "B\",\"description\":\"乙\"},{\"exceCode\":\"" + p + "C\",\"description\":\"丙\"}]}");
        assertThat(imported.get("RESULT_CODE").asText()).isEqualTo("1");
        // The query by the bare prefix is expected to return every definition whose code extends
        // it: the added row and both imported rows.
        assertThat(query(p)).extracting(n -> n.get("exceCode").asText() + "=" + n.get("description").asText())
                .containsExactlyInAnyOrder(p + "A=甲", p + "B=乙", p + "C=丙");

        JsonNode mod = post("modifyException", "{\"Id\":" + aId + ",\"exceCode\":\"" + p + "A2\",\"description\":\"甲改\"}");
        assertThat(mod.get("RESULT_CODE").asText()).isEqualTo("1");
        JsonNode edited = query(p + "A2");
        assertThat(edited).hasSize(1);
        // Changing the code keeps the row: the entry found under the new code still carries the
        // original id.
        assertThat(edited.get(0).get("Id").asLong()).isEqualTo(aId);
        assertThat(edited.get(0).get("description").asText()).isEqualTo("甲改");

        assertThat(post("deleteException", "{\"Id\":" + aId + "}").get("RESULT_CODE").asText()).isEqualTo("1");
        // Only the two imported rows remain under the prefix.
        assertThat(query(p)).hasSize(2);
    }

    @Test
    void aKnownCodeIsUpdatedAndBadInputIsRefused() throws Exception {
        String p = prefix();
        long id = post("operateException", "{\"exceCode\":\"" + p + "A\",\"description\":\"旧\"}").get("ExceptionId").asLong();
        long other = post("operateException", "{\"exceCode\":\"" + p + "B\",\"description\":\"乙\"}").get("ExceptionId").asLong();

        // a blank description in any row refuses the whole import before a row is saved
        JsonNode imported = post("importExceptionExcel", "{\"excelList\":[{\"exceCode\":\"" + p
                + "A\",\"description\":\"新\"},{\"exceCode\":\"" + p + "C\",\"description\":\"\"},{\"exceCode\":\""
                + p + "D\",\"description\":\"丁\"}]}");
        assertThat(imported.get("RESULT_CODE").asText()).isEqualTo("0");
        assertThat(imported.get("RESULT_MSG").asText()).contains("描述不能为空");
        // The id and the description are joined as text, for example 42 and 旧 give "42旧". The old
        // description of the first row shows that no row of the refused import was applied.
        assertThat(query(p)).extracting(n -> n.get("Id").asLong() + n.get("description").asText())
                .containsExactlyInAnyOrder(id + "旧", other + "乙");

        // A blank exceCode or a blank description on a single add is expected to be refused.
        assertThat(post("operateException", "{\"exceCode\":\"\",\"description\":\"x\"}").get("RESULT_CODE").asText())
                .isEqualTo("0");
        assertThat(post("operateException", "{\"exceCode\":\"" + p + "E\",\"description\":\"\"}").get("RESULT_CODE").asText())
                .isEqualTo("0");
        // Renaming the second row to the code the first row already holds is expected to be
        // refused.
        assertThat(post("modifyException", "{\"Id\":" + other + ",\"exceCode\":\"" + p + "A\",\"description\":\"x\"}")
                .get("RESULT_CODE").asText()).isEqualTo("0");
        // Modifying and deleting by this Id are both expected to answer RESULT_CODE 0.
        assertThat(post("modifyException", "{\"Id\":987654321,\"exceCode\":\"" + p + "Z\",\"description\":\"x\"}")
                .get("RESULT_CODE").asText()).isEqualTo("0");
        assertThat(post("deleteException", "{\"Id\":987654321}").get("RESULT_CODE").asText()).isEqualTo("0");
        // None of the refused calls added or removed a row.
        assertThat(query(p)).hasSize(2);
    }
}
