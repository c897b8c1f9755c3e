/*
 * Drives the ability controller's endpoints through MockMvc, using the postJson, getWith, token
 * and mockMvc members of BmgTestBase, and checks the answers against repositories, query services
 * and the Redis metadata that LoadBmgMetaData reads. Each test builds its own catalogs, abilities,
 * domains, tenants and scenarios under codes from unique(), so tests can share one database and
 * run in any order. The helpers build on each other: catalog() makes an ability catalog and looks
 * up its id, save() and workflow() put abilities into it, and listCodes() reads them back through
 * findAbilityList, filtered by tag and status. Request bodies are built by string concatenation,
 * so codes passed in must not contain quotes.
 */
package com.ai.bmg.bmgwebboot;

import com.ai.bmg.ability_catalog.service.AbilityCatalogQueryService;
import com.ai.bmg.domain.service.DomainServiceQueryService;
import com.ai.bmg.redis.service.LoadBmgMetaData;
import com.ai.bmg.scenario.repository.ScenarioCatalogRepository;
import com.ai.bmg.scenario.service.ScenarioQueryService;
import com.ai.bmg.tenant.service.TenantQueryService;
import com.ai.bmg.tenant_catalog.repository.TenantCatalogRepository;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/** Abilities, their lifecycle, templates, tenant ops configs, run controls, tags and SDK download. */
class AbilityControllerTest extends BmgTestBase {

    /**
     * Base path of every abilityController endpoint; URLs here are A plus the endpoint name and
     * any path variable.
     */
    private static final String A = "/bmgWebBoot/abilityController/";
    /**
     * Tag for one JVM run: the current milliseconds modulo 10,000,000, written in base 36 and
     * upper-cased. For example, 1234567 becomes "QGLJ". The value is below 36^5, so the tag has at
     * most five characters. It is part of every unique code and also serves as the getTemplateList
     * search term that finds only this run's templates.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis() % 10_000_000L, 36).toUpperCase();
    /**
     * Shared counter: each unique() call and each ops-config tenant id takes the next value, so no
     * two values collide within a run.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Read-side beans used to get generated ids and check stored state directly; loadBmgMetaData
     * reads what release and run-control changes wrote to Redis.
     */
    @Autowired private AbilityCatalogQueryService abilityCatalogQueryService;
    @Autowired private TenantCatalogRepository tenantCatalogRepository;
    @Autowired private TenantQueryService tenantQueryService;
    @Autowired private ScenarioQueryService scenarioQueryService;
    @Autowired private ScenarioCatalogRepository scenarioCatalogRepository;
    @Autowired private DomainServiceQueryService domainServiceQueryService;
    @Autowired private LoadBmgMetaData loadBmgMetaData;

    // ---------------------------------------------------------------- helpers

    private static String unique(String prefix) {
        // With RUN "QGLJ", the first unique("AB") call gives "ABQGLJX1". The "X" keeps the run tag
        // and the counter apart, so run "QGLJ1" with counter 2 cannot produce the same code as run
        // "QGLJ" with counter 12.
        return prefix + RUN + "X" + SEQ.incrementAndGet();
    }

    private static JsonNode json(String text) throws Exception {
        return MAPPER.readTree(text);
    }

    private String del(String url) throws Exception {
        // Sends a DELETE carrying the login token, requires HTTP 200 and returns the raw body,
        // which is "1", "ok" or a message depending on the endpoint.
        return mockMvc.perform(delete(url).header("token", token()).characterEncoding("UTF-8"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    private long catalog() throws Exception {
        // catalogType "1" makes an ability catalog. The name is unique, so the lookup for a
        // top-level catalog of that name finds exactly the one just added.
        String name = unique("cat");
        postJson("/bmgWebBoot/catalogController/operateCatalog",
                "{\"operType\":\"ADD\",\"catalogType\":\"1\",\"catalogName\":\"" + name + "\",\"opId\":\"1\"}");
        return abilityCatalogQueryService.findByNameAndParentCatalogIdIsNull(name).getAbilityCatalogId();
    }

    /** saves an ability through saveAbility with the given extra JSON members; returns the answer */
    private JsonNode save(String code, int flowType, long catalogId, String extra) throws Exception {
        // extra is pasted in front of the closing brace, so it must be empty or start with a comma
        // followed by valid JSON members. Every ability made here has processXml "<x/>", which the
        // template tests expect to see copied.
        return json(postJson(A + "saveAbility", "{\"code\":\"" + code + "\",\"name\":\"n " + code
                + "\",\"description\":\"d\",\"processXml\":\"<x/>\",\"source\":\"0\",\"queueId\":\"q\",\"flowType\":"
                + flowType + ",\"catalogId\":" + catalogId + ",\"opId\":\"1\"" + extra + "}"));
    }

    private JsonNode ability(String code) throws Exception {
        // For a missing code the endpoint answers with an empty body, which the delete tests
        // assert on directly.
        return json(getWith(A + "findAbilityByCode/" + code));
    }

    private long abilityId(String code) throws Exception {
        return ability(code).get("abilityId").asLong();
    }

    private long workflow(long catalogId, String extra) throws Exception {
        // flowType 0 is the plain workflow type. The helper fails the test at once unless the save
        // answers RESULT_CODE "1", then returns the id by reading the ability back by code.
        String code = unique("AB");
        assertThat(save(code, 0, catalogId, extra).get("RESULT_CODE").asText()).isEqualTo("1");
        return abilityId(code);
    }

    private List<String> listCodes(long catalogId, String tags, String status) throws Exception {
        List<String> codes = new ArrayList<>();
        // isDisplay "1", flowType "-1" and queueId "all" are the same for every call, so only
        // catalog, tags and status vary. status takes a comma list such as "0,1,2,3"; a catalogId
        // of -1 lists across catalogs. Codes come back in the order the endpoint returns its rows.
        for (JsonNode row : json(getWith(A + "findAbilityList", "catalogId", String.valueOf(catalogId), "search", "",
                "tags", tags, "status", status, "isDisplay", "1", "flowType", "-1", "queueId", "all"))) {
            codes.add(row.get("ABILITY_CODE").asText());
        }
        return codes;
    }

    /** a named domain with one domain service; returns the service code */
    private String domainService() throws Exception {
        String domain = unique("DOM");
        // The domain's name is its code plus "name". sdkDownload is later expected to answer
        // exactly that name as the directory.
        postJson("/bmgWebBoot/domainController/operateDomain", "{\"code\":\"" + domain + "\",\"name\":\"" + domain
                + "name\",\"interfaceType\":\"Default\",\"opId\":\"1\",\"domainClassList\":\"[]\"}");
        // The service code is the domain code plus "_svc". Tests derive related names from it by
        // replacing that suffix.
        String service = domain + "_svc";
        postJson("/bmgWebBoot/domainController/addDomainService", "{\"code\":\"" + service
                + "\",\"groupId\":\"g\",\"artifactId\":\"a\",\"version\":\"1\",\"classCode\":\"c." + domain
                + "\",\"interfaceCode\":\"i" + domain + "\",\"parameters\":\"\",\"outputType\":\"\",\"opId\":\"1\"}");
        return service;
    }

    // ---------------------------------------------------------------- one test per endpoint group

    @Test
    void savesListsUpdatesAndDeletesAbilities() throws Exception {
        // The second catalog is only a target for moving the parent ability through updateAbility.
        long cat = catalog();
        long other = catalog();
        String sub = unique("AB");
        save(sub, 0, cat, "");
        String parent = unique("AB");
        // flowType 1 with subAbilityCodes links the plain ability saved just above as the parent's
        // sub-ability.
        assertThat(save(parent, 1, cat, ",\"timeout\":\"30\",\"subAbilityCodes\":\"" + sub + "\"")
                .get("RESULT_MSG").asText()).isEqualTo("新增成功");
        long parentId = abilityId(parent);
        assertThat(listCodes(cat, "", "0,1,2,3")).containsExactlyInAnyOrder(sub, parent);
        assertThat(json(getWith(A + "findSubAbilitiesCode/" + parentId)).get(0).asText()).isEqualTo(sub);
        // Linking marks the sub-ability itself with isSubProcess "1", not only the parent's list.
        assertThat(ability(sub).get("isSubProcess").asText()).isEqualTo("1");

        assertThat(postJson(A + "updateAbility", "{\"abilityId\":" + parentId + ",\"name\":\"renamed\",\"description\":"
                + "\"d2\",\"catalogId\":" + other + ",\"queueId\":\"q2\",\"tags\":\"\",\"timeout\":\"60\"}")).contains("修改成功");
        JsonNode info = json(getWith(A + "findAbilityInfo/" + parentId));
        assertThat(info.get("CATALOG_ID").asLong()).isEqualTo(other);
        assertThat(info.get("ABILITY").get("name").asText()).isEqualTo("renamed");
        assertThat(info.get("ABILITY").get("timeout").asLong()).isEqualTo(60);
        // The answer is an object keyed by id as text, whose value is code and current name joined
        // by "#", so the rename shows up here.
        assertThat(json(getWith(A + "getCodeAndNameByIds", "abilityIds", parentId + "," + abilityId(sub)))
                .get(String.valueOf(parentId)).asText()).isEqualTo(parent + "#renamed");

        // a service-flow ability is deleted with the void service that was made for it
        String domainService = domainService();
        // For service "DOMxQGLJX3_svc" the void service code becomes "DOMxQGLJX3_void".
        String voidCode = domainService.replace("_svc", "_void");
        // domainClassList is a JSON string holding an array whose classInterface is itself a JSON
        // string. That is why the inner quotes carry one escape level and the innermost carry two.
        postJson("/bmgWebBoot/domainController/operateVoidDomainService", "{\"domainId\":"
                + domainServiceQueryService.findByCode(domainService).get(0).getDomainId() + ",\"voidDomainServiceCode\":\""
                + voidCode + "\",\"domainClassList\":\"[{\\\"code\\\":\\\"v." + voidCode + "\\\",\\\"name\\\":\\\"v\\\","
                + "\\\"classInterface\\\":\\\"[{\\\\\\\"code\\\\\\\":\\\\\\\"v" + voidCode + "\\\\\\\",\\\\\\\"name\\\\\\\":"
                + "\\\\\\\"v\\\\\\\",\\\\\\\"INOUT_MAP_KEY\\\\\\\":\\\\\\\"[]\\\\\\\"}]\\\"}]\"}");
        // The void service is confirmed to exist first, so the empty lookup after deleteAbility
        // shows that the deletion removed it.
        assertThat(domainServiceQueryService.findByCode(voidCode)).hasSize(1);
        assertThat(postJson(A + "deleteAbility", "{\"abilityId\":" + parentId + ",\"opId\":\"1\",\"voidDomainServiceCode\":\""
                + voidCode + "\"}")).contains("删除成功");
        assertThat(getWith(A + "findAbilityByCode/" + parent)).isEmpty();
        assertThat(domainServiceQueryService.findByCode(voidCode)).isEmpty();
        // Deleting the parent leaves its sub-ability in place.
        assertThat(listCodes(cat, "", "0,1,2,3")).containsExactly(sub);
    }

    @Test
    void takesAnAbilityOnlineThroughReleaseAndOffline() throws Exception {
        long cat = catalog();
        // Two fresh workflows: one goes online directly, the other through approval.
        long direct = workflow(cat, "");
        long approved = workflow(cat, "");
        assertThat(postJson(A + "abilityOnline", "{\"abilityId\":" + direct + ",\"opId\":\"1\"}")).isEqualTo("1");
        assertThat(postJson(A + "abilityOnline", "{\"abilityId\":" + approved
                + ",\"opId\":\"1\",\"needApproval\":\"1\",\"approvalOpId\":\"7\"}")).isEqualTo("1");
        // After going online, one ability is in status 1 and the other in status 3, depending on
        // whether approval was asked for.
        assertThat(listCodes(cat, "", "1")).hasSize(1);
        assertThat(listCodes(cat, "", "3")).hasSize(1);

        // Releasing sets the status text to "Release" and writes the ability's info to Redis under
        // its code, with flowType "workflow" and version "0" for an ability never re-saved.
        assertThat(postJson(A + "abilityRelease", "{\"abilityId\":" + direct + ",\"opId\":\"1\"}")).isEqualTo("1");
        String code = json(getWith(A + "findAbility/" + direct)).get("code").asText();
        assertThat(json(getWith(A + "findAbility/" + direct)).get("status").asText()).isEqualTo("Release");
        assertThat(loadBmgMetaData.getAbilityInfo(code)).containsEntry("flowType", "workflow").containsEntry("version", "0");

        // Taking the directly released ability offline returns it to status 0.
        assertThat(postJson(A + "abilityOffline", "{\"abilityId\":" + direct + ",\"opId\":\"1\"}")).isEqualTo("1");
        // releaseAbility answers the ability id and moves the approved ability to the given status
        // 2.
        assertThat(postJson(A + "releaseAbility", "{\"abilityId\":" + approved + ",\"status\":\"2\"}")).isEqualTo(String.valueOf(approved));
        assertThat(listCodes(cat, "", "0")).containsExactly(code);
        assertThat(listCodes(cat, "", "2")).hasSize(1);
        // An unknown id answers "-1" instead of an error.
        assertThat(postJson(A + "abilityOnline", "{\"abilityId\":-5,\"opId\":\"1\"}")).isEqualTo("-1");
    }

    @Test
    void keepsAbilityTemplates() throws Exception {
        String code = unique("TP");
        // flowType 1 here keeps this template out of the flowType-0 template list checked below.
        assertThat(postJson(A + "addAbilityTemplate", "{\"code\":\"" + code + "\",\"name\":\"name " + code
                + "\",\"description\":\"d\",\"processXml\":\"<p/>\",\"flowType\":1,\"icon\":\"i\"}")).isEqualTo("1");
        JsonNode template = json(getWith(A + "findAbilityTemplateByCode/" + code));
        assertThat(template.get("name").asText()).isEqualTo("name " + code);
        long templateId = template.get("abilityTemplateId").asLong();
        // getTemplateCodeIsExist counts templates with the code and answers the count under TOTAL.
        assertThat(json(postJson(A + "getTemplateCodeIsExist", "{\"templateCode\":\"" + code + "\"}")).get("TOTAL").asText())
                .isEqualTo("1");

        // Only description is sent; the following reads confirm that processXml is kept, not
        // cleared.
        assertThat(postJson(A + "editAbilityTemplate", "{\"abilityTemplateId\":" + templateId + ",\"description\":\"d2\"}"))
                .isEqualTo("1");
        template = json(getWith(A + "findAbilityTemplateById/" + templateId));
        assertThat(template.get("description").asText()).isEqualTo("d2");
        assertThat(template.get("processXml").asText()).isEqualTo("<p/>");

        long abilityId = workflow(catalog(), "");
        String abilityCode = json(getWith(A + "findAbility/" + abilityId)).get("code").asText();
        // A template made from an ability takes the ability's code. A second attempt for the same
        // ability answers "-1" because that code is already taken.
        assertThat(postJson(A + "saveAbilityTemplateByAbility/" + abilityId, "")).isEqualTo("1");
        assertThat(postJson(A + "saveAbilityTemplateByAbility/" + abilityId, "")).isEqualTo("-1");
        // Searching by RUN limits the list to templates from this run. flowType "0" keeps the
        // workflow-made template and leaves out the flowType-1 one added above.
        JsonNode list = json(getWith(A + "getTemplateList", "search", RUN, "flowType", "0"));
        List<String> codes = new ArrayList<>();
        list.forEach(row -> codes.add(row.get("templateCode").asText()));
        assertThat(codes).contains(abilityCode).doesNotContain(code);

        long fromAbility = json(getWith(A + "findAbilityTemplateByCode/" + abilityCode)).get("abilityTemplateId").asLong();
        // Two ways of deleting are covered: operateTemplate DEL with the id as text, and the
        // DELETE endpoint. Afterwards, both find-by-id calls answer empty.
        assertThat(json(postJson(A + "operateTemplate", "{\"operType\":\"DEL\",\"templateId\":\"" + fromAbility + "\"}"))
                .get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(del(A + "delAbilityTemplate/" + templateId)).isEqualTo("1");
        assertThat(getWith(A + "findAbilityTemplateById/" + templateId)).isEmpty();
        assertThat(getWith(A + "findAbilityTemplateById/" + fromAbility)).isEmpty();
    }

    @Test
    void keepsTenantOpsConfigs() throws Exception {
        // Only a numeric id is needed, as no tenant row is created for it. 900,000 plus the
        // counter keeps these configs apart from those of other tests.
        long tenant = 900_000 + SEQ.incrementAndGet();
        // The first config ties the tenant to abilityId 1 and scenarioId 5. The second, below,
        // ties it to abilityId 2 with no scenario.
        String first = "{\"code\":\"OPS\",\"version\":\"1.0\",\"apiType\":1,\"tenantId\":\"" + tenant + "\",\"abilityId\":\"1\""
                + ",\"scenarioId\":\"5\",\"tenantCode\":\"T\",\"abilityCode\":\"A\",\"scenarioCode\":\"S\"}";
        assertThat(json(postJson(A + "saveTenantOpsCfg", first)).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(json(postJson(A + "saveTenantOpsCfg", "{\"code\":\"OPS2\",\"version\":\"2.0\",\"apiType\":2,\"tenantId\":\""
                + tenant + "\",\"abilityId\":\"2\"}")).get("RESULT_CODE").asText()).isEqualTo("1");
        // Posting the same body again without an id is refused as a duplicate, with the 已存在
        // message.
        assertThat(json(postJson(A + "saveTenantOpsCfg", first)).get("RESULT_MSG").asText()).contains("已存在");

        // Empty strings and -1 act as wildcards, so only the tenant filters here. The rows come
        // under DATAS.
        JsonNode rows = json(getWith(A + "getTenantOpsCfgList", "code", "", "version", "", "apiType", "-1",
                "tenantId", String.valueOf(tenant), "abilityId", "-1", "scenarioId", "-1")).get("DATAS");
        assertThat(rows).hasSize(2);
        // Exact match on tenant, ability 1 and scenario 5 selects only the first config and yields
        // its ID for the updates below.
        JsonNode exact = json(getWith(A + "getOpsCfgsByCondition", "tenantId", String.valueOf(tenant), "abilityId", "1",
                "scenarioId", "5"));
        assertThat(exact).hasSize(1);
        long id = exact.get(0).get("ID").asLong();

        // moving the first onto the second's combination is refused; changing its own values is not
        assertThat(json(postJson(A + "saveTenantOpsCfg", "{\"id\":\"" + id + "\",\"code\":\"OPS\",\"version\":\"1.1\",\"apiType\":1,"
                + "\"tenantId\":\"" + tenant + "\",\"abilityId\":\"2\"}")).get("RESULT_CODE").asText()).isEqualTo("0");
        // The body has a single "{", so the replace inserts the id member once, and "1.0" occurs
        // only as the version. The result is an update of the same row to version 1.1.
        assertThat(json(postJson(A + "saveTenantOpsCfg", first.replace("{", "{\"id\":\"" + id + "\",").replace("1.0", "1.1")))
                .get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(json(getWith(A + "getTenantOpsCfgList", "code", "OPS", "version", "1.1", "apiType", "1",
                "tenantId", String.valueOf(tenant), "abilityId", "-1", "scenarioId", "-1")).get("DATAS")).hasSize(1);

        // The first delete answers "ok"; a second delete of the same id answers a not-found
        // message (不存在), and the other config remains.
        assertThat(del(A + "delTenantOpsCfg/" + id)).isEqualTo("ok");
        assertThat(del(A + "delTenantOpsCfg/" + id)).contains("不存在");
        assertThat(json(getWith(A + "getTenantOpsCfgList", "code", "", "version", "", "apiType", "-1",
                "tenantId", String.valueOf(tenant), "abilityId", "-1", "scenarioId", "-1")).get("DATAS")).hasSize(1);
    }

    @Test
    void changesRunControlsInTheDatabaseAndRedis() throws Exception {
        long cat = catalog();
        long abilityId = workflow(cat, "");
        String abilityCode = json(getWith(A + "findAbility/" + abilityId)).get("code").asText();
        String tenantCatalog = unique("tcat");
        // catalogType "0" makes a tenant catalog. Its id is found by scanning all tenant catalogs
        // for the unique name.
        postJson("/bmgWebBoot/catalogController/operateCatalog",
                "{\"operType\":\"ADD\",\"catalogType\":\"0\",\"catalogName\":\"" + tenantCatalog + "\",\"opId\":\"1\",\"secTenantId\":0}");
        long tenantCatalogId = tenantCatalogRepository.findAll().stream()
                .filter(c -> tenantCatalog.equals(c.getName())).findFirst().get().getTenantCatalogId();
        String tenant = unique("TEN");
        postJson("/bmgWebBoot/tenantController/operateTenantInfos", "{\"OP_ID\":\"1\",\"TENANT_CODE\":\"" + tenant
                + "\",\"OPER_TYPE\":\"ADD\",\"TENANT_NAME\":\"" + tenant + "\",\"CATALOG_ID\":" + tenantCatalogId + "}");
        long tenantId = tenantQueryService.findByCode(tenant).get(0).getTenantId();
        String scenario = unique("SCN");
        // catalogType "2" makes the scenario catalog that the scenario is filed under.
        postJson("/bmgWebBoot/catalogController/operateCatalog",
                "{\"operType\":\"ADD\",\"catalogType\":\"2\",\"catalogName\":\"" + scenario + "\",\"opId\":\"1\"}");
        long scenarioCatalogId = scenarioCatalogRepository.findFirstByNameAndParentCatalogIdIsNullOrderByScenarioCatalogIdAsc(scenario)
                .getScenarioCatalogId();
        // The scenario uses the workflow ability and authorises channels CH1 and CH2.
        postJson("/bmgWebBoot/scenarioController/saveScenario", "{\"opId\":\"1\",\"tenantId\":" + tenantId + ",\"secTenantId\":"
                + tenantId + ",\"name\":\"" + scenario + "\",\"code\":\"" + scenario + "\",\"catalogId\":\"" + scenarioCatalogId
                + "\",\"processXml\":"
                + "\"<s/>\",\"abilityCodes\":\"" + abilityCode + "\",\"authChannels\":\"CH1,CH2\",\"tags\":\"\"}");
        long scenarioId = scenarioQueryService.findScenarioByCode(scenario).getScenarioId();
        // Binding the tenant to the scenario with both channels is expected to leave two
        // run-control rows for the tenant, checked next.
        postJson("/bmgWebBoot/scenarioController/saveTenantScenarioBiz", "{\"opId\":\"1\",\"tenantId\":\"" + tenantId
                + "\",\"scenarioIds\":\"" + scenarioId + "\",\"channelMap\":{\"CH1\":\"one\",\"CH2\":\"two\"}}");

        JsonNode controls = json(getWith(A + "getAbiRunControlsByCondition", "code", tenant, "name", "", "status", ""));
        assertThat(controls).hasSize(2);
        // The test does not fix the order of rows, so ch1 is whichever channel comes first; the
        // Redis check below then takes the other one.
        String ch1 = controls.get(0).get("CHANNEL_CODE").asText();
        // modAbiRunControlStatus is called as a GET. It pauses one row with status "0" and stores
        // the description.
        assertThat(json(getWith(A + "modAbiRunControlStatus", "ids", controls.get(0).get("ID").asText(), "status", "0",
                "description", "paused")).get("RESULT_CODE").asText()).isEqualTo("1");
        JsonNode paused = json(getWith(A + "getAbiRunControlsByCondition", "code", tenant, "name", "", "status", "0"));
        assertThat(paused).hasSize(1);
        assertThat(paused.get(0).get("DESCRIPTION").asText()).isEqualTo("paused");
        // Redis holds a run-control status per scenario, tenant and channel: "0" for the paused
        // channel and "1" for the one left running.
        assertThat(loadBmgMetaData.getAbiRunControlInfo(scenario, tenant, ch1)).isEqualTo("0");
        assertThat(loadBmgMetaData.getAbiRunControlInfo(scenario, tenant, "CH1".equals(ch1) ? "CH2" : "CH1")).isEqualTo("1");
        // A non-numeric id answers RESULT_CODE "0" instead of failing the request.
        assertThat(json(getWith(A + "modAbiRunControlStatus", "ids", "x", "status", "0", "description", ""))
                .get("RESULT_CODE").asText()).isEqualTo("0");

        // the scenario's channels and abilities, as abilityController reads them
        assertThat(json(getWith(A + "verifyAbility", "scenarioCode", scenario, "tenantCode", tenant, "channelCode", "CH2"))
                .get("RESULT_CODE").asText()).isEqualTo("1");
        // CH9 was never authorised for the scenario, so the check answers "0".
        assertThat(json(getWith(A + "verifyAbility", "scenarioCode", scenario, "tenantCode", tenant, "channelCode", "CH9"))
                .get("RESULT_CODE").asText()).isEqualTo("0");
        assertThat(json(getWith(A + "getAbilityListByScenarioId", "scenarioId", String.valueOf(scenarioId))).get(0)
                .get("CODE").asText()).isEqualTo(abilityCode);
        assertThat(json(getWith(A + "findTenantAbilities", "abilityId", String.valueOf(abilityId))).get(0)
                .get("tenantId").asLong()).isEqualTo(tenantId);
        // An ability reached by a tenant's scenario is refused for deletion, with a message naming
        // the tenant reference (租户引用).
        assertThat(json(postJson(A + "deleteAbility", "{\"abilityId\":" + abilityId + "}")).get("RESULT_MSG").asText())
                .contains("租户引用");
    }

    @Test
    void tagsAbilities() throws Exception {
        long cat = catalog();
        long tagged = workflow(cat, "");
        workflow(cat, "");
        String body = "{\"abilityId\":" + tagged + ",\"tags\":\"red\",\"opId\":\"1\"}";
        // Tags are added one per call. Adding "red" a second time is refused with 已存在, while
        // "blue" is accepted.
        assertThat(postJson(A + "addAbilityTag", body)).isEqualTo("ok");
        assertThat(postJson(A + "addAbilityTag", body.replace("red", "blue"))).isEqualTo("ok");
        assertThat(postJson(A + "addAbilityTag", body)).contains("已存在");
        // checkTags works the other way round: RESULT_CODE "0" when the tag is already on the
        // ability, "1" when it is not.
        assertThat(json(getWith(A + "checkTags", "abilityId", String.valueOf(tagged), "tag", "red")).get("RESULT_CODE").asText())
                .isEqualTo("0");
        assertThat(json(getWith(A + "checkTags", "abilityId", String.valueOf(tagged), "tag", "green")).get("RESULT_CODE").asText())
                .isEqualTo("1");
        // Of the two abilities in the catalog, only the tagged one matches the "blue" filter.
        assertThat(listCodes(cat, "blue", "0")).hasSize(1);

        assertThat(postJson(A + "deleteAbilityTag", "{\"abilityId\":" + tagged + ",\"tag\":\"red\",\"opId\":\"1\"}")).isEqualTo("ok");
        // Deleting a tag the ability no longer has answers the 不包含 message. The tags field keeps
        // the remaining tags as one comma-joined string.
        assertThat(postJson(A + "deleteAbilityTag", "{\"abilityId\":" + tagged + ",\"tag\":\"red\",\"opId\":\"1\"}")).contains("不包含");
        assertThat(json(getWith(A + "findAbility/" + tagged)).get("tags").asText()).isEqualTo("blue");
        // modifyAbilityTag replaces the whole tag string, so "blue" is gone afterwards.
        assertThat(postJson(A + "modifyAbilityTag", "{\"abilityId\":" + tagged + ",\"tag\":\"x,y\",\"opId\":\"1\"}")).isEqualTo("ok");
        assertThat(json(getWith(A + "findAbility/" + tagged)).get("tags").asText()).isEqualTo("x,y");
        assertThat(listCodes(cat, "blue", "0")).isEmpty();
    }

    @Test
    void listsTheSdkDirectoriesOfTheServicesAnAbilityUses() throws Exception {
        String service = domainService();
        long cat = catalog();
        long using = workflow(cat, ",\"domainServiceCodes\":\"" + service + "\"");
        long bare = workflow(cat, "");
        // For service "DOMkQGLJX5_svc" the expected directory is "DOMkQGLJX5name", the name
        // domainService() gave the domain.
        String dir = service.replace("_svc", "name");
        assertThat(json(getWith(A + "sdkDownload", "abilityId", String.valueOf(using))).get(0).asText()).isEqualTo(dir);
        // An ability that uses no domain service answers an empty array.
        assertThat(json(getWith(A + "sdkDownload", "abilityId", String.valueOf(bare)))).isEmpty();
        // the same services label the ability's topology
        JsonNode topology = json(getWith(A + "findAbilityToPo", "abilityId", String.valueOf(using), "showType", "1"));
        assertThat(topology.get("children").get(0).get("topic").asText()).isEqualTo(service);
    }

    // ---------------------------------------------------------------- rules the endpoints rest on

    @Test
    void saveAbilityRefusesBadInput() throws Exception {
        long cat = catalog();
        String code = unique("AB");
        save(code, 0, cat, "");
        // Each refused save is matched by a fragment of its message: duplicate code, empty code,
        // unknown catalog -7, unknown flowType 5, and flowType 2 without a domainServiceId. The
        // final list shows that none of them stored anything.
        assertThat(save(code, 0, cat, "").get("RESULT_MSG").asText()).contains("已存在");
        assertThat(save("", 0, cat, "").get("RESULT_MSG").asText()).contains("不允许为空");
        assertThat(save(unique("AB"), 0, -7, "").get("RESULT_MSG").asText()).contains("目录");
        assertThat(save(unique("AB"), 5, cat, "").get("RESULT_MSG").asText()).contains("流程类型不存在");
        assertThat(save(unique("AB"), 2, cat, "").get("RESULT_MSG").asText()).contains("不可为空");
        assertThat(listCodes(cat, "", "0,1,2,3")).containsExactly(code);
    }

    @Test
    void aSingleServiceAbilityWrapsOneServiceOnce() throws Exception {
        String service = domainService();
        long serviceId = domainServiceQueryService.findByCode(service).get(0).getDomainServiceId();
        long cat = catalog();
        // flowType 2 wraps one domain service given by domainServiceId. Here the ability takes the
        // service's own code, so lookups by service code find it.
        assertThat(save(service, 2, cat, ",\"domainServiceId\":" + serviceId + ",\"timeout\":\"5\"").get("RESULT_CODE").asText())
                .isEqualTo("1");
        // A second single-service ability over the same service is refused (快速化 message).
        assertThat(save(unique("AB"), 2, cat, ",\"domainServiceId\":" + serviceId).get("RESULT_MSG").asText()).contains("快速化");
        JsonNode single = json(getWith(A + "getSingleAbilityService/" + service));
        assertThat(single.get("domainServiceCode").asText()).isEqualTo(service);
        // The domain was created with interfaceType "Default", which this endpoint reports as 0.
        assertThat(single.get("interfaceType").asInt()).isEqualTo(0);
        assertThat(getWith(A + "getSingleAbilityService/" + unique("NONE"))).isEmpty();

        assertThat(postJson(A + "abilityRelease", "{\"abilityId\":" + abilityId(service) + ",\"opId\":\"1\"}")).isEqualTo("1");
        // Releasing a single-service ability stores flowType "singleService", the service code and
        // the timeout as the number 5 in its Redis info.
        assertThat(loadBmgMetaData.getAbilityInfo(service)).containsEntry("flowType", "singleService")
                .containsEntry("domainServiceCode", service).containsEntry("timeout", 5);
    }

    @Test
    void operateAbilityAddsAbilitiesThatListAndDeleteStillHandle() throws Exception {
        long cat = catalog();
        String first = unique("AB");
        String second = unique("AB");
        // Template body for operateAbility ADD; CODE is replaced per ability, and the answer is
        // the new id as plain text.
        String add = "{\"operType\":\"ADD\",\"code\":\"CODE\",\"name\":\"n\",\"desc\":\"d\",\"catalogId\":" + cat + ",\"type\":\"0\"}";
        long firstId = Long.parseLong(postJson(A + "operateAbility", add.replace("CODE", first)));
        postJson(A + "operateAbility", add.replace("CODE", second));
        // A catalogId of -1 lists across all catalogs, so both new abilities appear.
        assertThat(listCodes(-1, "", "0")).contains(first, second);
        // MOD_STATUS and DEL both answer the ability id they acted on.
        assertThat(postJson(A + "operateAbility", "{\"operType\":\"MOD_STATUS\",\"abilityId\":" + firstId + ",\"status\":\"1\"}"))
                .isEqualTo(String.valueOf(firstId));
        assertThat(listCodes(cat, "", "1")).containsExactly(first);
        assertThat(postJson(A + "operateAbility", "{\"operType\":\"DEL\",\"abilityId\":" + firstId + "}")).isEqualTo(String.valueOf(firstId));
        assertThat(listCodes(cat, "", "0,1")).containsExactly(second);
        // DEL removes the ability from every catalog, not only its own. An ability added this way
        // can still be removed through deleteAbility.
        assertThat(listCodes(-1, "", "0,1")).doesNotContain(first);
        assertThat(postJson(A + "deleteAbility", "{\"abilityId\":" + abilityId(second) + "}")).contains("删除成功");
    }

    @Test
    void deleteAbilityRefusesUsedReleasedAndUnknownAbilities() throws Exception {
        long cat = catalog();
        String sub = unique("AB");
        save(sub, 0, cat, "");
        // Once the new parent lists it as a sub-ability, the sub-ability is refused for deletion
        // (引用 message).
        workflow(cat, ",\"subAbilityCodes\":\"" + sub + "\"");
        assertThat(postJson(A + "deleteAbility", "{\"abilityId\":" + abilityId(sub) + "}")).contains("引用");
        long released = workflow(cat, "");
        postJson(A + "abilityRelease", "{\"abilityId\":" + released + ",\"opId\":\"1\"}");
        // A released ability is refused (已经发布), and an unknown id gives 不存在.
        assertThat(postJson(A + "deleteAbility", "{\"abilityId\":" + released + "}")).contains("已经发布");
        assertThat(postJson(A + "deleteAbility", "{\"abilityId\":-3}")).contains("不存在");
        // All three abilities (sub, parent and released) survive the refused deletions.
        assertThat(listCodes(cat, "", "0,1,2,3")).hasSize(3);
    }

    @Test
    void updateAbilityXmlBumpsTheVersionAndReplacesSubAbilities() throws Exception {
        long cat = catalog();
        String oldSub = unique("AB");
        String newSub = unique("AB");
        save(oldSub, 0, cat, "");
        save(newSub, 0, cat, "");
        long parent = workflow(cat, ",\"subAbilityCodes\":\"" + oldSub + "\"");
        // updateAbilityXml replaces the process XML and the whole sub-ability list, and raises the
        // version, which reads "1" after this one update.
        assertThat(postJson(A + "updateAbilityXml", "{\"abilityId\":" + parent + ",\"processXml\":\"<v1/>\",\"subAbilityCodes\":\""
                + newSub + "\",\"domainServiceCodes\":\"\"}")).contains("修改成功");
        JsonNode updated = json(getWith(A + "findAbility/" + parent));
        assertThat(updated.get("version").asText()).isEqualTo("1");
        assertThat(updated.get("processXml").asText()).isEqualTo("<v1/>");
        assertThat(json(getWith(A + "findSubAbilitiesCode/" + parent)).get(0).asText()).isEqualTo(newSub);
        // Replacing the list clears isSubProcess on the dropped sub-ability and sets it on the new
        // one.
        assertThat(ability(oldSub).get("isSubProcess").asText()).isEqualTo("0");
        assertThat(ability(newSub).get("isSubProcess").asText()).isEqualTo("1");
        assertThat(postJson(A + "updateAbilityXml", "{\"abilityId\":-2,\"processXml\":\"<v/>\"}")).contains("不存在");
    }

    @Test
    void operateTemplateCopiesAnAbilityAndGuardsCodes() throws Exception {
        long abilityId = workflow(catalog(), "");
        String abilityCode = json(getWith(A + "findAbility/" + abilityId)).get("code").asText();
        // ADD with an abilityId copies the ability into a template under the ability's code,
        // keeping its "<x/>" process XML.
        assertThat(json(postJson(A + "operateTemplate", "{\"operType\":\"ADD\",\"abilityId\":\"" + abilityId + "\"}"))
                .get("RESULT_CODE").asText()).isEqualTo("1");
        JsonNode template = json(getWith(A + "findAbilityTemplateByCode/" + abilityCode));
        assertThat(template.get("processXml").asText()).isEqualTo("<x/>");
        String taken = unique("TP");
        // This template exists only so that its code is already taken when the rename below tries
        // to use it.
        postJson(A + "saveAbilityTemplate", "{\"code\":\"" + taken + "\",\"name\":\"t\",\"processXml\":\"<t/>\"}");
        // templateInfo is a JSON object sent as a string inside the body; CODE is replaced with
        // the target template code.
        String mod = "{\"operType\":\"MOD\",\"templateInfo\":\"{\\\"templateId\\\":\\\"" + template.get("abilityTemplateId").asText()
                + "\\\",\\\"templateCode\\\":\\\"CODE\\\",\\\"templateName\\\":\\\"m\\\",\\\"templateDesc\\\":\\\"d\\\","
                + "\\\"processXml\\\":\\\"<m/>\\\",\\\"flowType\\\":\\\"1\\\"}\"}";
        assertThat(json(postJson(A + "operateTemplate", mod.replace("CODE", taken))).get("RESULT_MSG").asText()).contains("已存在");
        String renamed = unique("TP");
        // Renaming to a fresh code succeeds and also stores the new XML; the lookup by code with
        // an empty name finds it.
        assertThat(json(postJson(A + "operateTemplate", mod.replace("CODE", renamed))).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(json(getWith(A + "findAbilityTemplateByNameOrCode", "name", "", "code", renamed)).get("processXml").asText())
                .isEqualTo("<m/>");
        // An unknown ability id answers RESULT_CODE "0", and so does an existence check for an
        // empty code.
        assertThat(json(postJson(A + "operateTemplate", "{\"operType\":\"ADD\",\"abilityId\":\"-4\"}")).get("RESULT_CODE").asText())
                .isEqualTo("0");
        assertThat(json(postJson(A + "getTemplateCodeIsExist", "{\"templateCode\":\"\"}")).get("RESULT_CODE").asText()).isEqualTo("0");
    }
}
