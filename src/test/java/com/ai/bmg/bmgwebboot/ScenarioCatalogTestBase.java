/*
 * Shared helpers for the scenario and catalog tests. They create catalogs, abilities, tenants and
 * scenarios by posting JSON bodies built by string concatenation to the controllers, then look
 * each new row up again through a list or find endpoint to return its numeric id. Answers are
 * parsed into raw Map and List values by one shared Jackson ObjectMapper. The per-instance suffix
 * u keeps the codes and names of each test method apart from other methods and from earlier runs.
 */
package com.ai.bmg.bmgwebboot;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.assertj.core.api.Assertions.assertThat;

/** Helpers of the scenario and catalog tests: data made through the controllers, JSON read back. */
abstract class ScenarioCatalogTestBase extends BmgTestBase {

    static final String S = "/bmgWebBoot/scenarioController/";
    static final String CAT = "/bmgWebBoot/catalogController/";
    static final ObjectMapper JSON = new ObjectMapper();

    /** unique per test method (JUnit makes a new instance for each) */
    final String u = Long.toString(System.nanoTime(), 36).toUpperCase();

    @Autowired
    StringRedisTemplate redis;

    static Map map(String json) throws Exception {
        return JSON.readValue(json, Map.class);
    }

    static List<Map> list(String json) throws Exception {
        return JSON.readValue(json, List.class);
    }

    /**
     * Goes through String.valueOf, so a JSON number parsed as Integer or Long and a numeric string
     * all become a Long. A null value becomes the text null and makes Long.valueOf throw
     * NumberFormatException.
     */
    static Long id(Object value) {
        return Long.valueOf(String.valueOf(value));
    }

    /**
     * Reading RESULT_CODE as text makes "1" compare equal whether the server wrote a string or a
     * number; a missing field gives the text null.
     */
    String code(String json) throws Exception {
        return String.valueOf(map(json).get("RESULT_CODE"));
    }

    /** adds a catalog of type 1 (ability) or 2 (scenario) and returns its id */
    Long catalog(String type, String name, Long parent) throws Exception {
        // A null parent is written literally as null in the body, which marks a top-level catalog.
        assertThat(code(postJson(CAT + "operateCatalog", "{\"operType\":\"ADD\",\"catalogType\":\"" + type
                + "\",\"catalogName\":\"" + name + "\",\"pCatalogId\":" + parent + ",\"opId\":\"1\"}"))).isEqualTo("1");
        String kind = "1".equals(type) ? "Ability" : "Scenario";
        // The add answer carries no id, so the catalog is found by name. Top-level ones go through
        // the get...CatalogAndChild search, children through getChildren...Catalog of the parent.
        // The first row whose catalogName matches exactly is taken, and an empty result throws
        // NoSuchElementException.
        List<Map> found = parent == null
                ? list(getWith(CAT + "get" + kind + "CatalogAndChild", "catalogId", "", "catalogName", name, "catalogType", type))
                : list(getWith(CAT + "getChildren" + kind + "Catalog", "catalogId", String.valueOf(parent), "catalogName", name));
        return id(found.stream().filter(m -> name.equals(m.get("catalogName"))).findFirst().get().get("catalogId"));
    }

    Long ability(String code, Long catalogId) throws Exception {
        // The save answer is not checked. A failed save shows up as a missing abilityId from
        // findAbilityByCode instead.
        postJson("/bmgWebBoot/abilityController/saveAbility", "{\"code\":\"" + code + "\",\"name\":\"N" + code
                + "\",\"source\":\"0\",\"flowType\":1,\"engineType\":\"1\",\"catalogId\":" + catalogId + ",\"opId\":\"1\"}");
        return id(map(getWith("/bmgWebBoot/abilityController/findAbilityByCode/" + code)).get("abilityId"));
    }

    /** a tenant catalog of the security tenant sec and a tenant in it; returns the tenant id */
    Long tenant(String code, long sec) throws Exception {
        // The answer body is the new tenant catalog's id as plain text, which goes straight into
        // CATALOG_ID.
        String catalogId = postJson(CAT + "saveTenantCatalog", "{\"name\":\"TC" + code + "\",\"secTenantId\":" + sec + "}");
        assertThat(postJson("/bmgWebBoot/tenantController/operateTenantInfos", "{\"OP_ID\":\"1\",\"OPER_TYPE\":\"ADD\",\"TENANT_CODE\":\""
                + code + "\",\"TENANT_NAME\":\"N" + code + "\",\"CATALOG_ID\":\"" + catalogId + "\"}")).isEqualTo("ok");
        return id(map(getWith("/bmgWebBoot/tenantController/findByCode/" + code)).get("tenantId"));
    }

    Long scenario(String code, String fields) throws Exception {
        // Defaults are appended only for owner fields the caller's fragment lacks, so a fragment
        // that sets secTenantId keeps its own value. The fragment must start with a comma, since
        // it follows the code field directly.
        String owner = (fields.contains("\"tenantId\"") ? "" : ",\"tenantId\":\"0\"")
                + (fields.contains("secTenantId") ? "" : ",\"secTenantId\":\"0\"")
                + (fields.contains("authChannels") ? "" : ",\"authChannels\":\"WEB\"");
        Map ret = map(postJson(S + "saveScenario", "{\"opId\":\"1\",\"name\":\"N" + code + "\",\"code\":\"" + code
                + "\"" + owner + fields + "}"));
        assertThat(ret.get("RESULT_CODE")).as(String.valueOf(ret)).isEqualTo("1");
        // The id is read back by searching every catalog (-1), every status and owner 0/0 for the
        // code, taking the first row.
        return (Long) ids(scenarios(code, "-1", "all", "0", "0", "")).get(0);
    }

    List<Map> scenarios(String search, String catalogId, String status, String sec, String tenantId, String tags) throws Exception {
        return list(getWith(S + "listScenarios", "search", search, "catalogId", catalogId, "status", status,
                "secTenantId", sec, "tenantId", tenantId, "tags", tags));
    }

    /**
     * Depending on the endpoint, rows carry the id as SCENARIO_ID or scenario_id; when both are
     * present the uppercase key wins.
     */
    static List<Object> ids(List<Map> rows) {
        return rows.stream().map(m -> id(m.get("SCENARIO_ID") != null ? m.get("SCENARIO_ID") : m.get("scenario_id")))
                .collect(Collectors.toList());
    }

    /**
     * Posts only the scenario id and opId to a lifecycle endpoint such as delScenario,
     * onlineScenario or offlineScenario and returns its RESULT_CODE.
     */
    String post(String op, Long scenarioId) throws Exception {
        return code(postJson(S + op, "{\"scenarioId\":" + scenarioId + ",\"opId\":\"1\"}"));
    }
}
