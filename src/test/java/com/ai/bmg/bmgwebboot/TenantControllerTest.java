package com.ai.bmg.bmgwebboot;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;

/** T1–T10: the tenant jobs of tenantController, on tenants, abilities and domain data each test makes. */
class TenantControllerTest extends BmgTestBase {

    private static final String URL = "/bmgWebBoot/tenantController/";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final String RUN = Long.toString(System.nanoTime() % 1_000_000_000L, 36);

    @Autowired
    private JdbcTemplate jdbc;

    // ---------------------------------------------------------------- helpers

    private static String uniq(String prefix) {
        return prefix + RUN + "x" + SEQ.incrementAndGet() + "q";
    }

    private static String quoted(String json) throws Exception {
        return JSON.writeValueAsString(json);
    }

    private JsonNode tree(String body) throws Exception {
        return JSON.readTree(body);
    }

    private String del(String url) throws Exception {
        return mockMvc.perform(delete(url).header("token", token())).andReturn().getResponse().getContentAsString();
    }

    private long insert(String table, String key, Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        row.put("data_status", "1");
        return new SimpleJdbcInsert(jdbc).withTableName(table).usingGeneratedKeyColumns(key)
                .executeAndReturnKey(row).longValue();
    }

    /** A tenant catalog, made through the catalog controller. */
    private long catalog() throws Exception {
        return Long.parseLong(postJson("/bmgWebBoot/catalogController/saveTenantCatalog",
                "{\"name\":\"cat\",\"code\":\"" + uniq("C") + "\",\"secTenantId\":1,\"dataStatus\":\"1\"}"));
    }

    /** Adds a tenant through operateTenantInfos and returns its id. */
    private long tenant(String code, long catalogId, String charList) throws Exception {
        String body = "{\"OP_ID\":\"1\",\"ORG_ID\":\"1\",\"TENANT_CODE\":\"" + code + "\",\"TENANT_NAME\":\"N" + code
                + "\",\"OPER_TYPE\":\"ADD\",\"CATALOG_ID\":" + catalogId + ",\"TENANT_DESCRIPTION\":\"d\""
                + (charList == null ? "" : ",\"CHAR_LIST\":" + quoted(charList)) + "}";
        assertThat(postJson(URL + "operateTenantInfos", body)).isEqualTo("ok");
        return tree(getWith(URL + "findByCode/" + code)).get("tenantId").asLong();
    }

    /** Domain data a tenant ability builds on: one domain service with a class, an enum and a text extension. */
    private static class Domain {
        long service, classExt, enumExt, textExt, abilityWithService, abilityWithout;
        String abilityCode, otherCode, jar;
    }

    private Domain domain() {
        Domain d = new Domain();
        String code = uniq("dom");
        d.jar = code + "-sdk.jar";
        long domainId = insert("bp_domain", "domain_id", "code", code, "name", code, "group_id", "com." + code,
                "artifact_id", code, "jar_package_name", d.jar, "version", "0");
        long classId = insert("bp_domain_class", "domain_class_id", "code", "com." + code + ".OrderSV", "name", "OrderSV",
                "domain_id", domainId);
        long main = insert("bp_class_interface", "domain_class_interface_id", "code", "createOrder", "name", "createOrder",
                "domain_class_id", classId, "parameters", "String orderId,Long amount", "output_type", "String");
        long fee = insert("bp_class_interface", "domain_class_interface_id", "code", "calcFee", "name", "calcFee",
                "domain_class_id", classId, "parameters", "Long amount", "output_type", "Long");
        d.service = insert("bp_domain_service", "domain_service_id", "code", code + "_OrderSV_createOrder", "name", "order",
                "domain_id", domainId, "domain_class_interface_id", main, "status", "Active");
        d.classExt = insert("bp_extension", "extension_id", "type", "ClassExtension", "code", uniq("EXTC"), "name", "calcFee",
                "domain_service_id", d.service, "domain_class_interface_id", fee);
        d.enumExt = insert("bp_extension", "extension_id", "type", "EnumExtension", "code", uniq("EXTE"), "name", "channel",
                "domain_service_id", d.service, "domain_class_interface_id", main);
        insert("bp_enum_value", "enum_value_id", "code", "WEB", "name", "web", "extension_id", d.enumExt, "is_default", 1);
        insert("bp_enum_value", "enum_value_id", "code", "APP", "name", "app", "extension_id", d.enumExt, "is_default", 0);
        d.textExt = insert("bp_extension", "extension_id", "type", "TextExtension", "code", uniq("EXTT"), "name", "note",
                "domain_service_id", d.service, "domain_class_interface_id", main);
        d.abilityCode = uniq("abi");
        d.abilityWithService = ability(d.abilityCode);
        insert("bp_ability_used_service", "ability_used_service_id", "ability_id", d.abilityWithService,
                "domain_service_id", d.service, "activity_code", d.abilityCode);
        d.otherCode = uniq("abi");
        d.abilityWithout = ability(d.otherCode);
        return d;
    }

    private long ability(String code) {
        return insert("bp_ability", "ability_id", "code", code, "name", "Ability " + code, "status", 1, "source", 0,
                "flow_type", 1, "version", "0", "is_sub_process", "0");
    }

    private String extCode(long extensionId) {
        return jdbc.queryForObject("select code from bp_extension where extension_id=?", String.class, extensionId);
    }

    /** Relates the ability to the tenant with the given business identifier codes; returns the tenant ability id. */
    private long tenantAbility(long tenantId, String tenantCode, long abilityId, String... bizCodes) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String bizCode : bizCodes) {
            list.append(list.length() == 0 ? "" : ",").append("{\"CODE\":\"").append(bizCode).append("\"}");
        }
        assertThat(postJson(URL + "saveTenantAbility", "{\"TENANT_ID\":" + tenantId + ",\"TENANT_CODE\":\"" + tenantCode
                + "\",\"ABILITY_ID\":" + abilityId + ",\"DMN_XML\":\"<dmn/>\",\"BIZ_LIST\":[" + list + "]}"))
                .isEqualTo(String.valueOf(tenantId));
        return tree(getWith(URL + "findByTenantIdAndAbilityId/" + tenantId + "/" + abilityId)).get("tenantAbilityId").asLong();
    }

    private long bizId(String code) throws Exception {
        return tree(getWith(URL + "findBizIdentifierByCode", "code", code)).get(0).get("bizIdentifierId").asLong();
    }

    private String activeList(Domain d, String extensions) {
        return "[{\"GROUP_ID\":\"com.g\",\"ARTIFACT_ID\":\"a\",\"DOMAIN_SERVICE_CODE\":\"dom_OrderSV_createOrder\","
                + "\"EXT_LIST\":[" + extensions + "]}]";
    }

    // ---------------------------------------------------------------- one test per job

    @Test
    void t1TenantProfiles() throws Exception {
        long cat = catalog();
        String c1 = uniq("ten"), c2 = uniq("ten");
        long t1 = tenant(c1, cat, null);
        long t2 = tenant(c2, cat, null);
        assertThat(postJson(URL + "operateTenantInfos", "{\"OP_ID\":\"1\",\"TENANT_CODE\":\"" + c1
                + "\",\"TENANT_NAME\":\"x\",\"OPER_TYPE\":\"ADD\",\"CATALOG_ID\":" + cat + "}")).contains("已存在");
        assertThat(postJson(URL + "operateTenantInfos", "{\"OP_ID\":\"1\",\"TENANT_ID\":\"" + t2 + "\",\"TENANT_CODE\":\""
                + c2 + "\",\"TENANT_NAME\":\"renamed\",\"OPER_TYPE\":\"MOD\",\"CATALOG_ID\":" + cat + "}")).isEqualTo("ok");

        JsonNode listed = tree(getWith(URL + "getTenantInfos", "tenantCatalogId", "" + cat, "tenantName", "", "tenantCode", ""));
        assertThat(listed.findValuesAsText("TENANT_CODE")).containsExactly(c1, c2);
        assertThat(listed.get(1).get("TENANT_NAME").asText()).isEqualTo("renamed");
        assertThat(tree(getWith(URL + "findTenantByTenantIds", "tenantIds", t1 + "," + t2)).findValuesAsText("code"))
                .containsExactly(c1, c2);
        assertThat(tree(getWith(URL + "getCodeAndNameByIds", "tenantIds", t1 + "," + t2)).get("" + t2).asText())
                .isEqualTo(c2 + "#renamed");
        assertThat(tree(getWith(URL + "getAllTenantInfos")).get("DATAS").findValuesAsText("CODE")).contains(c1, c2);
        assertThat(tree(getWith(URL + "queryForTenant")).findValuesAsText("tenantCode")).contains(c1, c2);

        Domain d = domain();
        String ext = "[{\"EXTENSION_TYPE\":1,\"EXTENSION_ID\":" + d.classExt + ",\"CONTENT\":\"fee\"},"
                + "{\"EXTENSION_TYPE\":2,\"EXTENSION_ID\":" + d.enumExt + ",\"ENUM_DEFAULT\":\"APP\"}]";
        String bizId = postJson(URL + "saveTenantProfileInfos", "{\"OP_ID\":\"1\",\"TENANT_ID\":" + t1 + ",\"TENANT_CODE\":\""
                + c1 + "\",\"ABILITY_ID\":" + d.abilityWithService + ",\"ABILITY_CODE\":\"" + d.abilityCode
                + "\",\"EXT_LIST\":" + quoted(ext) + "}");
        JsonNode biz = tree(getWith(URL + "findBizIdentifierInfo", "identifierId", bizId));
        assertThat(biz.get("code").asText()).isEqualTo(c1 + "_" + d.abilityCode);
        assertThat(biz.get("extsionImplList").findValuesAsText("enumCode")).containsExactly("APP");
        assertThat(postJson(URL + "saveTenantProfileInfos", "{\"TENANT_ID\":-5,\"ABILITY_ID\":" + d.abilityWithService
                + ",\"EXT_LIST\":\"[]\"}")).isEqualTo("0");
    }

    @Test
    void t2CharacteristicSpecsAndValues() throws Exception {
        String code = uniq("CS");
        assertThat(postJson(URL + "saveTenantCharSpec", "{\"tenantCharSpecCode\":\"" + code + "\",\"name\":\"n\",\"type\":\"2\","
                + "\"operation\":\"ADD\",\"valueList\":" + quoted("[{\"code\":\"" + code + "V1\",\"name\":\"" + code
                + "v1\"},{\"code\":\"" + code + "V2\",\"name\":\"v2\"}]") + "}")).isEqualTo("success");
        assertThat(postJson(URL + "saveTenantCharSpec", "{\"tenantCharSpecCode\":\"" + code
                + "\",\"name\":\"n\",\"type\":\"1\",\"operation\":\"ADD\"}")).contains("已存在");

        JsonNode spec = tree(getWith(URL + "getTenantCharSpecWithValue", "start", "1", "end", "10", "codeOrName", "",
                "type", "2", "codeOrNameOfValue", code + "v1")).get("dataList").get(0);
        long specId = spec.get("tenantCharSpecId").asLong();
        JsonNode values = spec.get("tenantCharValueSpecs");
        assertThat(values.findValuesAsText("code")).containsExactly(code + "V1", code + "V2");
        long v1 = values.get(0).get("tenantCharValueSpecId").asLong(), v2 = values.get(1).get("tenantCharValueSpecId").asLong();

        assertThat(postJson(URL + "modTenantCharSpec", "{\"tenantCharSpecId\":" + specId + ",\"code\":\"" + code
                + "M\",\"name\":\"renamed\",\"type\":\"\"}")).isEqualTo("ok");
        assertThat(postJson(URL + "modTenantCharSpecValue", "{\"tenantCharSpecId\":" + specId + ",\"tenantCharValueSpecId\":"
                + v1 + ",\"code\":\"" + code + "V2\",\"name\":\"\"}")).contains("已存在");
        assertThat(postJson(URL + "modTenantCharSpecValue", "{\"tenantCharSpecId\":" + specId + ",\"tenantCharValueSpecId\":"
                + v1 + ",\"code\":\"\",\"name\":\"first\"}")).isEqualTo("ok");

        long tenantId = tenant(uniq("ten"), catalog(), "[{\"tenantCharSpecId\":" + specId
                + ",\"tenantCharSpecName\":\"renamed\",\"children\":" + quoted("[{\"tenantCharValueSpecId\":" + v2
                + ",\"tenantCharValueSpecName\":\"v2\",\"sort\":1}]") + "}]");
        JsonNode chars = tree(getWith(URL + "getTenantCharList/" + tenantId)).get("dataList");
        assertThat(chars.get(0).get("CODE").asText()).isEqualTo(code + "M");
        assertThat(chars.get(0).get("VAL_LIST").findValuesAsText("NAME")).containsExactly("first", "v2");
        assertThat(chars.get(0).get("tenantCharValueList").findValuesAsText("tenantCharValueSpecId")).containsExactly("" + v2);

        assertThat(del(URL + "delTenantCharSpecValueById/" + specId + "/" + v1)).isEqualTo("ok");
        assertThat(del(URL + "delTenantCharSpecValueById/" + specId + "/" + v1)).contains("不存在");
    }

    @Test
    void t3Environments() throws Exception {
        long tenantId = tenant(uniq("ten"), catalog(), null);
        String code = uniq("ENV");
        String info = "{\"code\":\"" + code + "\",\"name\":\"env\",\"desc\":\"d\",\"tenantId\":\"" + tenantId
                + "\",\"tenantEnvId\":\"\",\"envItemList\":[{\"envSpecId\":1,\"parentEnvSpecId\":\"\",\"envSpecName\":\"url\","
                + "\"value\":\"http://a\"},{\"envSpecId\":2,\"parentEnvSpecId\":\"\",\"envSpecName\":\"db\",\"value\":\"\","
                + "\"envItemList\":[{\"envSpecId\":3,\"parentEnvSpecId\":\"2\",\"envSpecName\":\"host\",\"value\":\"h1\"}]}]}";
        String add = "{\"opId\":\"1\",\"operType\":\"ADD\",\"tenantEnvInfo\":" + quoted(info) + "}";
        assertThat(tree(postJson(URL + "operateTenantEnv", add)).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(tree(postJson(URL + "operateTenantEnv", add)).get("RESULT_MSG").asText()).contains("已存在");
        String other = uniq("ENV");
        postJson(URL + "operateTenantEnv", add.replace(code, other));

        JsonNode env = tree(getWith(URL + "getTenantEnvList", "search", code)).get(0);
        assertThat(env.get("ENV_ITEM_LIST").findValuesAsText("value")).contains("http://a", "h1");
        long envId = env.get("ENV_ITEM_LIST").get(0).get("tenantEnvId").asLong();

        String mod = info.replace("\"tenantEnvId\":\"\"", "\"tenantEnvId\":\"" + envId + "\"").replace("http://a", "http://b");
        assertThat(tree(postJson(URL + "operateTenantEnv", "{\"opId\":\"1\",\"operType\":\"MOD\",\"tenantEnvInfo\":"
                + quoted(mod) + "}")).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(tree(getWith(URL + "getTenantEnvList", "search", code)).get(0).get("ENV_ITEM_LIST").findValuesAsText("value"))
                .contains("http://b", "h1").doesNotContain("http://a");
        String delete = "{\"opId\":\"1\",\"operType\":\"DEL\",\"tenantEnvInfo\":" + quoted(mod) + "}";
        assertThat(tree(postJson(URL + "operateTenantEnv", delete)).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(tree(postJson(URL + "operateTenantEnv", delete)).get("RESULT_MSG").asText()).contains("不存在");
        assertThat(tree(getWith(URL + "getTenantEnvList", "search", code))).isEmpty();
        assertThat(tree(getWith(URL + "getTenantEnvList", "search", other))).hasSize(1);
    }

    @Test
    void t4CustomPackages() throws Exception {
        Domain d = domain();
        String tc = uniq("ten");
        long tenantId = tenant(tc, catalog(), null);
        String bizCode = tc + "_001";
        tenantAbility(tenantId, tc, d.abilityWithService, bizCode);
        long bizId = bizId(bizCode);
        assertThat(tree(getWith(URL + "uploadTenantCustomJarJudge", "abilityId", "" + d.abilityWithService, "bizId", "" + bizId))
                .get("code").asText()).isEqualTo(bizCode);
        assertThat(getWith(URL + "uploadTenantCustomJarJudge", "abilityId", "" + d.abilityWithService, "bizId", "-1")).isEmpty();

        String pkg = uniq("pkg"), txt = uniq("pkg");
        String list = "[{\"pkgName\":\"" + pkg + ".jar\",\"busiIdeCode\":\"" + bizCode + "\",\"extensionCode\":\"" + extCode(d.classExt)
                + "\",\"className\":\"com.t.Fee\",\"beforeMethodName\":\"b1\"},{\"pkgName\":\"" + pkg + ".jar\",\"busiIdeCode\":\""
                + bizCode + "\",\"extensionCode\":\"" + extCode(d.enumExt) + "\",\"className\":\"com.t.Chan\",\"enumValue\":\"APP\"},"
                + "{\"pkgName\":\"" + txt + ".jar\",\"busiIdeCode\":\"" + bizCode + "\",\"extensionCode\":\"" + extCode(d.textExt)
                + "\",\"className\":\"com.t.Txt\",\"textValue\":\"tt\"}]";
        assertThat(postJson(URL + "uploadTenantCustomJar", "{\"TENANT_ID\":" + tenantId + ",\"LIST\":" + list + "}"))
                .isEqualTo("" + bizId);
        JsonNode impls = tree(getWith(URL + "findBizIdentifierInfo", "identifierId", "" + bizId)).get("extsionImplList");
        assertThat(impls.findValuesAsText("classFullName")).containsExactlyInAnyOrder("com.t.Fee", "com.t.Chan", "com.t.Txt");

        JsonNode pkgs = tree(getWith(URL + "getTenantCustPackageList", "search", pkg));
        assertThat(pkgs.findValuesAsText("jarPackageName")).containsExactly(pkg + ".jar");
        long pkgId = pkgs.get(0).get("tenantPackageId").asLong();
        postJson(URL + "uploadTenantCustomJar", "{\"TENANT_ID\":" + tenantId + ",\"LIST\":[{\"pkgName\":\"" + pkg
                + ".jar\",\"busiIdeCode\":\"" + bizCode + "\",\"extensionCode\":\"" + extCode(d.classExt)
                + "\",\"className\":\"com.t.Fee2\",\"afterMethodName\":\"a2\"}]}");
        assertThat(tree(getWith(URL + "getTenantCustPackageList", "search", pkg)).get(0).get("version").asText()).isEqualTo("1");
        assertThat(tree(getWith(URL + "getTenantCustPackageLog", "tenantPackageId", "" + pkgId))).hasSize(2);

        long txtId = tree(getWith(URL + "getTenantCustPackageList", "search", txt)).get(0).get("tenantPackageId").asLong();
        assertThat(del(URL + "deleteTenantCustPackage/" + txtId)).isEqualTo("true");
        assertThat(del(URL + "deleteTenantCustPackage/" + txtId)).isEqualTo("false");
        assertThat(tree(getWith(URL + "getTenantCustPackageList", "search", txt))).isEmpty();
    }

    @Test
    void t5TenantAbilities() throws Exception {
        Domain d = domain();
        String tc = uniq("ten");
        long tenantId = tenant(tc, catalog(), null);
        long ta1 = tenantAbility(tenantId, tc, d.abilityWithService, tc + "_001", tc + "_002");
        long ta2 = tenantAbility(tenantId, tc, d.abilityWithout, tc + "_b001");
        long free = ability(uniq("abi"));
        assertThat(postJson(URL + "saveTenantAbility", "{\"TENANT_ID\":-7,\"ABILITY_ID\":1,\"BIZ_LIST\":[]}")).isEqualTo("-1");

        assertThat(tree(getWith(URL + "getTenantAbilityList", "tenantId", "" + tenantId, "search", ""))
                .findValuesAsText("TENANT_ABILITY_ID")).containsExactlyInAnyOrder("" + ta1, "" + ta2);
        assertThat(tree(getWith(URL + "getRelTenantAbiInfosByTenantId", "tenantId", "" + tenantId, "abilityName", "",
                "abilityCode", d.abilityCode)).findValuesAsText("BUSINESS_IDENTITY_CODE")).containsExactly(tc + "_001", tc + "_002");
        JsonNode unused = tree(getWith(URL + "getTenantUnusedAbilityList", "tenantId", "" + tenantId, "start", "1",
                "end", "1000", "search", RUN)).get("dataList");
        assertThat(unused.findValuesAsText("abilityId")).contains("" + free)
                .doesNotContain("" + d.abilityWithService, "" + d.abilityWithout);
        assertThat(tree(getWith(URL + "findByTenantAbilityId/" + ta1)).get("bizIdentifierList")).hasSize(2);

        JsonNode used = tree(getWith(URL + "getTenantAbilityUsedService/" + tenantId + "/" + d.abilityWithService + "/0"));
        assertThat(used.get(0).get("EXT_LIST").findValuesAsText("TYPE"))
                .containsExactlyInAnyOrder("ClassExtension", "EnumExtension", "TextExtension");

        assertThat(postJson(URL + "saveTenantAbilityBmnTable", "{\"TENANT_ID\":" + tenantId + ",\"TENANT_ABILITY_ID\":" + ta2
                + ",\"DMN_TABLE\":\"<t2/>\"}")).isEqualTo("" + ta2);
        assertThat(tree(getWith(URL + "findByTenantAbilityId/" + ta2)).get("decisionContent").asText()).isEqualTo("<t2/>");
        assertThat(postJson(URL + "releareTenantRelAbiInfo/" + ta2, "")).isEqualTo("ok");
        assertThat(tree(getWith(URL + "findByTenantAbilityId/" + ta2)).get("status").asText()).isEqualTo("Release");

        assertThat(tree(postJson(URL + "deleteTenantAbility/" + tenantId + "/" + d.abilityWithService, ""))
                .get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(tree(postJson(URL + "deleteTenantAbility/" + tenantId + "/" + d.abilityWithService, ""))
                .get("RESULT_MSG").asText()).contains("不存在");
        assertThat(getWith(URL + "findBizIdentifierByCode", "code", tc + "_001")).isEqualTo("[]");
    }

    @Test
    void t6BusinessIdentifiersAndImplementations() throws Exception {
        Domain d = domain();
        String tc = uniq("ten");
        long tenantId = tenant(tc, catalog(), null);
        String exts = "{\"EXTENSION_ID\":" + d.classExt + ",\"TYPE\":\"ClassExtension\",\"IMPL_DESC\":\"fee\",\"IMPL_METHOD_LIST\":"
                + "[{\"METHOD_IMPL_TYPE\":\"Before\",\"NAME\":\"beforeFee\"}]},{\"EXTENSION_ID\":" + d.enumExt
                + ",\"TYPE\":\"EnumExtension\",\"ENUM_CODE\":\"APP\"},{\"EXTENSION_ID\":" + d.textExt
                + ",\"TYPE\":\"TextExtension\",\"DEFAULT_TEXT\":\"hello\"}";
        String base = "{\"TENANT_ID\":" + tenantId + ",\"ABILITY_ID\":" + d.abilityWithService + ",\"TENANT_CODE\":\"" + tc
                + "\",\"ABILITY_CODE\":\"" + d.abilityCode + "\"";
        assertThat(postJson(URL + "saveTenantAbilityBiz", base + ",\"ACTIVE_LIST\":" + quoted(activeList(d, exts)) + "}"))
                .isEqualTo("1");
        String defaultCode = tc + "_" + d.abilityCode + "_default";
        long bizId = bizId(defaultCode);
        JsonNode biz = tree(getWith(URL + "findBizIdentifierInfo", "identifierId", "" + bizId));
        long ta = biz.get("tenantAbilityId").asLong();
        assertThat(biz.get("extsionImplList").findValuesAsText("type")).containsExactly("ClassExtImpl", "EnumExtImpl", "TextExtImpl");
        long enumImpl = biz.get("extsionImplList").get(1).get("extsionImplId").asLong();

        String mod = "{\"EXTENSION_ID\":" + d.enumExt + ",\"TYPE\":\"EnumExtension\",\"OP_STATUS\":\"mod\",\"EXTSION_IMPL_ID\":"
                + enumImpl + ",\"ENUM_CODE\":\"WEB\"},{\"EXTENSION_ID\":" + d.textExt + ",\"TYPE\":\"TextExtension\",\"OP_STATUS\":\"delete\"}";
        postJson(URL + "saveTenantAbilityBiz", base + ",\"BIZ_ID\":" + bizId + ",\"ACTIVE_LIST\":" + quoted(activeList(d, mod)) + "}");
        biz = tree(getWith(URL + "findBizIdentifierInfo", "identifierId", "" + bizId));
        assertThat(biz.get("extsionImplList").findValuesAsText("type")).containsExactly("ClassExtImpl", "EnumExtImpl");
        assertThat(biz.get("extsionImplList").findValuesAsText("enumCode")).containsExactly("WEB");
        assertThat(tree(getWith(URL + "getTenantAbilityUsedService/" + tenantId + "/" + d.abilityWithService + "/" + bizId))
                .get(0).get("EXT_LIST").findValuesAsText("ENUM_CODE")).containsExactly("WEB");

        assertThat(tree(postJson(URL + "getAutoBizCodeMax", "{\"tenantAbilityId\":\"" + ta + "\"}")).get("DATAS").asText())
                .isEqualTo(tc + "_" + d.abilityCode + "_001");
        String add = "{\"opId\":\"1\",\"operType\":\"ADD\",\"bizInfo\":" + quoted("{\"bizCode\":\"" + tc + "_001\",\"bizName\":\"one\","
                + "\"bizId\":\"\",\"tenantAbilityId\":\"" + ta + "\"}") + "}";
        assertThat(tree(postJson(URL + "operateBizIdentifier", add)).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(tree(postJson(URL + "operateBizIdentifier", add)).get("RESULT_MSG").asText()).contains("已存在");
        long second = bizId(tc + "_001");
        assertThat(postJson(URL + "validateTenantAbilityBizCodes", "{\"TENANT_ABILITY_ID\":" + ta + ",\"BIZ_CODE_LIST\":[\""
                + defaultCode + "\",\"" + tc + "_001\"]}")).isEqualTo("1");
        assertThat(postJson(URL + "validateTenantAbilityBizCodes", "{\"TENANT_ABILITY_ID\":" + ta + ",\"BIZ_CODE_LIST\":[\"nope\"]}"))
                .isEqualTo(",nope");
        assertThat(postJson(URL + "updateBizIdentifier", "{\"BIZ_IDENTIFIER_ID\":" + second + ",\"NAME\":\"renamedbiz\",\"DESCRIPTION\":\"d2\"}"))
                .isEqualTo("" + second);
        assertThat(postJson(URL + "updateBizIdentifier", "{\"BIZ_IDENTIFIER_ID\":-1,\"NAME\":\"n\"}")).isEqualTo("-1");
        assertThat(tree(getWith(URL + "getTenantAbilityBizList", "tenantAbilityId", "" + ta, "search", "renamedbiz"))
                .findValuesAsText("DESCRIPTION")).containsExactly("d2");
        assertThat(tree(getWith(URL + "findBizIdentifiersByTenantAbilityId/" + ta))).hasSize(2);

        JsonNode scaffold = tree(getWith(URL + "getBizScaffoldMap/" + bizId)).elements().next();
        assertThat(scaffold.get("IMPL_LIST").findValuesAsText("annotation"))
                .containsExactly("@AIExtensionBeforeImpl", "@AIExtensionEnumImpl");
        assertThat(getWith(URL + "getBizScaffoldMap/-1")).isEqualTo("{}");

        String delSecond = "{\"opId\":\"1\",\"operType\":\"DEL\",\"bizInfo\":" + quoted("{\"bizName\":\"\",\"bizId\":\"" + second
                + "\",\"tenantAbilityId\":\"" + ta + "\"}") + "}";
        assertThat(tree(postJson(URL + "operateBizIdentifier", delSecond)).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(tree(postJson(URL + "operateBizIdentifier", delSecond)).get("RESULT_MSG").asText()).contains("不存在");
    }

    @Test
    void t7SdkDownload() throws Exception {
        Domain d = domain();
        assertThat(getWith(URL + "sdkDownload", "abilityId", "" + d.abilityWithService)).isEqualTo("[\"" + d.jar + "\"]");
        assertThat(getWith(URL + "sdkDownload", "abilityId", "" + d.abilityWithout)).isEqualTo("[]");
    }

    @Test
    void t8ApplicationsAndApprovals() throws Exception {
        Domain d = domain();
        String tc = uniq("ten");
        long tenantId = tenant(tc, catalog(), null);
        String sc = uniq("SC");
        long scenario = insert("bp_scenario", "scenario_id", "code", sc, "name", sc, "status", 1, "auth_channel_list", "WEB",
                "version", "0");
        insert("bp_scenario_ability", "scenario_ability_id", "scenario_id", scenario, "scenario_code", sc,
                "ability_id", d.abilityWithout, "ability_code", "a");

        assertThat(tree(postJson(URL + "applyForTenant", "{\"userId\":\"u1\",\"approvalOpId\":\"a1\",\"tenantId\":\"" + tenantId
                + "\",\"desc\":\"d\"}")).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(tree(postJson(URL + "applyForScenario", "{\"userId\":\"u1\",\"approvalOpId\":\"a1\",\"scenarioId\":\"" + scenario
                + "\",\"desc\":\"d\"}")).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(tree(postJson(URL + "applyForScenario", "{\"userId\":\"u1\",\"scenarioId\":\"-3\"}")).get("RESULT_CODE").asText())
                .isEqualTo("0");
        String subscribe = "{\"applyOpId\":\"u1\",\"tenantId\":" + tenantId + ",\"scenarioIds\":\"" + scenario
                + "\",\"approvalOpId\":\"a1\",\"statue\":\"0\",\"applyDesc\":\"sub\"}";
        assertThat(tree(postJson(URL + "applyForTenantSubscribeScenario", subscribe)).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(tree(postJson(URL + "applyForTenantSubscribeScenario", subscribe)).get("RESULT_MSG").asText()).contains("申请订阅");

        Long tenantApproval = approval("tenantAuthorizationApply", "" + tenantId);
        Long scenarioApproval = approval("scenarioAuthorizationApply", "" + scenario);
        Long subscribeApproval = jdbc.queryForObject("select a.approval_id from bp_approval a join bp_tenant_scenarios_apply s "
                + "on a.biz_object_id = cast(s.apply_id as char) where a.biz_object_type='tenantSubscribeScenarioApply' "
                + "and s.tenant_id=?", Long.class, tenantId);
        assertThat(tree(approve(tenantApproval, "Y")).get("BIND_TENANT_ID").asText()).isEqualTo("" + tenantId);
        assertThat(tree(approve(scenarioApproval, "N")).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(jdbc.queryForObject("select status from bp_scenario where scenario_id=?", Integer.class, scenario)).isZero();
        assertThat(tree(approve(subscribeApproval, "Y")).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(getWith(URL + "findBizIdentifierByCode", "code", sc + "_" + tc + "_" + d.otherCode + "_default")).contains("bizIdentifierId");
        assertThat(tree(approve(-1L, "Y")).get("RESULT_CODE").asText()).isEqualTo("0");
    }

    private Long approval(String type, String objectId) {
        return jdbc.queryForObject("select max(approval_id) from bp_approval where biz_object_type=? and biz_object_id=?",
                Long.class, type, objectId);
    }

    private String approve(Long approvalId, String pass) throws Exception {
        return postJson(URL + "approveForBizObject", "{\"userId\":\"a1\",\"isPass\":\"" + pass + "\",\"approvalId\":\""
                + approvalId + "\",\"desc\":\"d\",\"channelMap\":{\"WEB\":\"Web\"}}");
    }

    @Test
    void t9AppSigns() throws Exception {
        String c1 = uniq("sign"), c2 = uniq("sign");
        String add = "{\"tenantCode\":\"" + c1 + "\",\"signType\":\"1\",\"secretKey\":\"s1\",\"privateKey\":\"p\","
                + "\"operateType\":\"ADD\",\"appKey\":\"k1\"}";
        assertThat(tree(postJson(URL + "operateAppSign", add)).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(tree(postJson(URL + "operateAppSign", add)).get("RESULT_CODE").asText()).isEqualTo("0");
        postJson(URL + "operateAppSign", add.replace(c1, c2).replace("\"1\"", "\"2\""));

        JsonNode first = tree(getWith(URL + "findAppSignList", "tenantCode", c1, "signType", "1")).get(0);
        assertThat(first.get("PRIVATE_KEY").isNull()).isTrue();
        long id = first.get("ID").asLong();
        assertThat(tree(getWith(URL + "findAppSignList", "tenantCode", RUN, "signType", "2")).findValuesAsText("TENANT_CODE"))
                .contains(c2).doesNotContain(c1);
        assertThat(tree(postJson(URL + "operateAppSign", "{\"id\":" + id + ",\"tenantCode\":\"" + c2
                + "\",\"signType\":\"1\",\"operateType\":\"MOD\"}")).get("RESULT_CODE").asText()).isEqualTo("0");
        postJson(URL + "operateAppSign", "{\"id\":" + id + ",\"tenantCode\":\"" + c1 + "\",\"signType\":\"2\",\"secretKey\":\"s\","
                + "\"privateKey\":\"p2\",\"operateType\":\"MOD\",\"appKey\":\"k2\"}");
        assertThat(tree(getWith(URL + "findAppSignList", "tenantCode", c1, "signType", "")).get(0).get("PRIVATE_KEY").asText())
                .isEqualTo("p2");
        String delete = "{\"id\":" + id + ",\"operateType\":\"DEL\"}";
        assertThat(tree(postJson(URL + "operateAppSign", delete)).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(tree(postJson(URL + "operateAppSign", delete)).get("RESULT_CODE").asText()).isEqualTo("0");
        assertThat(tree(getWith(URL + "findAppSignList", "tenantCode", c1, "signType", ""))).isEmpty();
    }

    @Test
    void t10Collections() throws Exception {
        Domain d = domain();
        String user = uniq("u");
        String add = "{\"userId\":\"" + user + "\",\"objectType\":\"1\",\"objectId\":" + d.service + "}";
        assertThat(tree(postJson(URL + "addObjectToCollect", add)).get("RESULT_CODE").asText()).isEqualTo("1");
        assertThat(tree(postJson(URL + "addObjectToCollect", add)).get("RESULT_CODE").asText()).isEqualTo("0");
        postJson(URL + "addObjectToCollect", "{\"userId\":\"" + user + "\",\"objectType\":\"2\",\"objectId\":7}");

        JsonNode all = tree(getWith(URL + "findCollectionsList", "startNum", "1", "endNum", "10", "objectType", "",
                "objectCode", "", "userId", user));
        assertThat(all.get("TOTAL").asInt()).isEqualTo(2);
        JsonNode services = tree(getWith(URL + "findCollectionsList", "startNum", "1", "endNum", "10", "objectType", "1",
                "objectCode", "OrderSV", "userId", user)).get("DATAS");
        assertThat(services.findValuesAsText("objectId")).containsExactly("" + d.service);
        long id = services.get(0).get("id").asLong();
        assertThat(tree(getWith(URL + "findCollectedSetOfGivenObjects", "objectType", "1", "objectIds", d.service + ",-1",
                "userId", user)).get("" + d.service).asText()).isEqualTo("" + id);

        assertThat(tree(postJson(URL + "cancelCollect", "{\"userId\":\"other\",\"id\":" + id + "}")).get("RESULT_CODE").asText())
                .isEqualTo("0");
        assertThat(tree(postJson(URL + "cancelCollect", "{\"userId\":\"" + user + "\",\"id\":" + id + "}")).get("RESULT_CODE")
                .asText()).isEqualTo("1");
        assertThat(getWith(URL + "findCollectedSetOfGivenObjects", "objectType", "1", "objectIds", "" + d.service,
                "userId", user)).isEmpty();
    }

    // ---------------------------------------------------------------- rules these jobs rest on

    @Test
    void releasedTenantAbilityKeepsItsIdentifiersAndRelation() throws Exception {
        Domain d = domain();
        String tc = uniq("ten");
        long tenantId = tenant(tc, catalog(), null);
        long ta = tenantAbility(tenantId, tc, d.abilityWithService, tc + "_001");
        long bizId = bizId(tc + "_001");
        postJson(URL + "releareTenantRelAbiInfo/" + ta, "");

        String delBiz = "{\"opId\":\"1\",\"operType\":\"DEL\",\"bizInfo\":" + quoted("{\"bizName\":\"\",\"bizId\":\"" + bizId
                + "\",\"tenantAbilityId\":\"" + ta + "\"}") + "}";
        assertThat(tree(postJson(URL + "operateBizIdentifier", delBiz)).get("RESULT_MSG").asText()).contains("已发布");
        assertThat(tree(postJson(URL + "deleteTenantAbility/" + tenantId + "/" + d.abilityWithService, ""))
                .get("RESULT_MSG").asText()).contains("已发布");
        assertThat(getWith(URL + "findBizIdentifierByCode", "code", tc + "_001")).contains("\"bizIdentifierId\":" + bizId);
    }

    @Test
    void tenantWithAbilitiesOrUsedSpecsIsNotDeleted() throws Exception {
        Domain d = domain();
        long cat = catalog();
        String code = uniq("CS");
        postJson(URL + "saveTenantCharSpec", "{\"tenantCharSpecCode\":\"" + code + "\",\"name\":\"n\",\"type\":\"1\",\"operation\":\"ADD\"}");
        long specId = tree(getWith(URL + "getTenantCharSpecWithValue", "start", "1", "end", "10", "codeOrName", code,
                "type", "", "codeOrNameOfValue", "")).get("dataList").get(0).get("tenantCharSpecId").asLong();
        String tc = uniq("ten");
        long tenantId = tenant(tc, cat, "[{\"tenantCharSpecId\":" + specId + ",\"tenantCharSpecName\":\"n\",\"charTextValue\":\"t\"}]");
        assertThat(del(URL + "delTenantCharSpecById/" + specId)).contains("已被租户使用");
        assertThat(postJson(URL + "operateTenantInfos", "{\"OP_ID\":\"1\",\"TENANT_CODE\":\"" + uniq("ten")
                + "\",\"TENANT_NAME\":\"x\",\"OPER_TYPE\":\"ADD\",\"CATALOG_ID\":" + cat
                + ",\"CHAR_LIST\":" + quoted("[{\"tenantCharSpecId\":-9}]") + "}")).contains("不存在");

        tenantAbility(tenantId, tc, d.abilityWithout, tc + "_001");
        String delete = "{\"OP_ID\":\"1\",\"TENANT_ID\":\"" + tenantId + "\",\"TENANT_CODE\":\"" + tc
                + "\",\"TENANT_NAME\":\"x\",\"OPER_TYPE\":\"DEL\",\"CATALOG_ID\":" + cat + "}";
        assertThat(postJson(URL + "operateTenantInfos", delete)).contains("不允许删除");
        postJson(URL + "deleteTenantAbility/" + tenantId + "/" + d.abilityWithout, "");
        assertThat(postJson(URL + "operateTenantInfos", delete)).isEqualTo("ok");
        assertThat(getWith(URL + "findByCode/" + tc)).isEmpty();
        assertThat(tree(getWith(URL + "getTenantInfos", "tenantCatalogId", "" + cat, "tenantName", "", "tenantCode", ""))).isEmpty();
    }
}
