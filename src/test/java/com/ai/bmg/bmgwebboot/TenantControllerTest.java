/*
 * Drives the tenant controller's HTTP endpoints end to end through the mockMvc, token and JSON
 * helpers of BmgTestBase, and checks their answers by reading the response text as JSON. Rows the
 * controller only reads, such as domains, classes, services, extensions, abilities and scenarios,
 * are written straight into tables with JdbcTemplate. Tenants, catalogs, tenant abilities and
 * business identifiers are made through the endpoints themselves. Every code is built by uniq from
 * the per-run RUN token and a shared counter, so the tests can share one database and still filter
 * their own rows. Many checks repeat a request to see the second answer change, such as a
 * duplicate add or a second delete.
 */
package com.ai.bmg.bmgwebboot;

import com.ai.bmg.bmgwebboot.service.SaveAndRefreshRedis;
import com.ai.bmg.redis.service.LoadBmgMetaData;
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

/** The endpoints of tenantController, on tenants, abilities and domain data each test makes. */
class TenantControllerTest extends BmgTestBase {

    /**
     * Path prefix that del, post and get put before each endpoint name; catalog() and the approval
     * queries reach other paths directly.
     */
    private static final String URL = "/bmgWebBoot/tenantController/";
    /**
     * One shared mapper both reads answers in tree and turns nested JSON into string values in
     * quoted.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Counter shared by every test of the class, so each uniq call in one JVM gets a new number.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    /**
     * Base-36 token fixed for the whole run; searches by RUN alone find only rows this run made,
     * since every uniq code holds it.
     */
    private static final String RUN = Long.toString(System.nanoTime() % 1_000_000_000L, 36);

    /**
     * Writes the rows the endpoints need but cannot create, and reads approval ids and scenario
     * status back.
     */
    @Autowired
    private JdbcTemplate jdbc;

    /**
     * Read after saveTenantAbilityBiz to show the default identifier code reached the loaded
     * tenant ability metadata.
     */
    @Autowired
    private LoadBmgMetaData loadBmgMetaData;

    /**
     * Read after operateAppSign to show an added sign is visible through the Redis refresh
     * service.
     */
    @Autowired
    private SaveAndRefreshRedis saveAndRefreshRedis;

    /**
     * Builds prefix, RUN, "x", counter and a final "q"; with RUN "k3f" the third call of
     * uniq("ten") gives "tenk3fx3q". The closing "q" keeps "…x1q" from being a prefix of "…x10q",
     * so a search for one code cannot also match a later one.
     */
    private static String uniq(String prefix) {
        return prefix + RUN + "x" + SEQ.incrementAndGet() + "q";
    }

    /** a JSON text written with ' for " */
    private static String quoted(String json) throws Exception {
        // Swaps ' for " and then writes the result as one JSON string, so the nested JSON reaches
        // the endpoint as a string value. For example [{'a':1}] is sent as "[{\"a\":1}]". The
        // output holds no ' any more, so the later swap in post leaves it alone.
        return JSON.writeValueAsString(json.replace('\'', '"'));
    }

    /**
     * Throws on a body that is not JSON, such as the plain "ok" some endpoints answer, so it is
     * only used where a JSON answer is expected.
     */
    private JsonNode tree(String body) throws Exception {
        return JSON.readTree(body);
    }

    /**
     * Sends a DELETE with the same token header as the base helpers and returns the raw body,
     * since delete endpoints answer with plain text such as ok, true or false.
     */
    private String del(String path) throws Exception {
        return mockMvc.perform(delete(URL + path).header("token", token())).andReturn().getResponse().getContentAsString();
    }

    private String post(String path, String body) throws Exception {
        // Every ' in the body becomes ", which lets bodies be written inside Java strings; a value
        // can therefore never hold an apostrophe.
        return postJson(URL + path, body.replace('\'', '"'));
    }

    private String get(String path, String... params) throws Exception {
        // params are passed to getWith as name/value pairs, as the calls below give them.
        return getWith(URL + path, params);
    }

    /** RESULT_CODE, or with msg RESULT_MSG, of a POST answered with a result map */
    private String rc(String path, String body) throws Exception {
        // Each call sends its own POST, so rc then msg with the same body sends it twice; the
        // tests rely on this to see the second answer.
        return tree(post(path, body)).get("RESULT_CODE").asText();
    }

    /**
     * Same round trip as rc, but returns the message text that duplicate and not-found checks
     * search.
     */
    private String msg(String path, String body) throws Exception {
        return tree(post(path, body)).get("RESULT_MSG").asText();
    }

    /**
     * Takes column/value pairs in order; an odd count fails on the missing value. The returned
     * number is the generated key column's value, which later rows use as a foreign key.
     */
    private long insert(String table, String key, Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        // Set after the pairs, so data_status is always "1" even if a caller passes its own value.
        row.put("data_status", "1");
        return new SimpleJdbcInsert(jdbc).withTableName(table).usingGeneratedKeyColumns(key)
                .executeAndReturnKey(row).longValue();
    }

    /** A tenant catalog, made through the catalog controller. */
    private long catalog() throws Exception {
        // The catalog controller answers with the new id as plain text, which is parsed directly;
        // a fresh code per call gives each test its own catalog, so catalog-wide lists hold only
        // that test's tenants.
        return Long.parseLong(postJson("/bmgWebBoot/catalogController/saveTenantCatalog",
                "{\"name\":\"cat\",\"code\":\"" + uniq("C") + "\",\"secTenantId\":1}"));
    }

    /** Adds a tenant through operateTenantInfos and returns its id. */
    private long tenant(String code, long catalogId, String charList) throws Exception {
        // charList, when given, is nested as a string through quoted; when null, CHAR_LIST is left
        // out of the body entirely.
        String body = "{'OP_ID':'1','ORG_ID':'1','TENANT_CODE':'" + code + "','TENANT_NAME':'N" + code
                + "','OPER_TYPE':'ADD','CATALOG_ID':" + catalogId + ",'TENANT_DESCRIPTION':'d'"
                + (charList == null ? "" : ",'CHAR_LIST':" + quoted(charList)) + "}";
        // ADD answers with plain "ok" and no id, so the id is read back by code right after.
        assertThat(post("operateTenantInfos", body)).isEqualTo("ok");
        return tree(get("findByCode/" + code)).get("tenantId").asLong();
    }

    /** Domain data a tenant ability builds on: one domain service with a class, an enum and a text extension. */
    private static class Domain {
        /**
         * Generated keys of the service, its three extensions and the two abilities; abi uses the
         * service, abi2 uses none.
         */
        long service, classExt, enumExt, textExt, abi, abi2;
        /**
         * Codes of the two abilities and three extensions, plus the domain's jar name that
         * sdkDownload should report.
         */
        String abiCode, abi2Code, jar, classCode, enumCode, textCode;
    }

    /**
     * Inserts, in key order, a domain with a jar, one class, two interfaces (createOrder with two
     * parameters and calcFee), and a service on createOrder. It then adds the class extension on
     * calcFee, the enum and text extensions on createOrder, and two abilities. Only abi is linked
     * to the service, so abi2 has no extensions and no SDK jar.
     */
    private Domain domain() {
        Domain d = new Domain();
        String code = uniq("dom");
        d.jar = code + "-sdk.jar";
        long domainId = insert("bp_domain", "domain_id", "code", code, "group_id", "com." + code, "artifact_id", code,
                "jar_package_name", d.jar);
        long classId = insert("bp_domain_class", "domain_class_id", "code", "com." + code + ".OrderSV", "domain_id", domainId);
        long main = insert("bp_class_interface", "domain_class_interface_id", "code", "createOrder", "domain_class_id", classId,
                "parameters", "String orderId,Long amount", "output_type", "String");
        long fee = insert("bp_class_interface", "domain_class_interface_id", "code", "calcFee", "domain_class_id", classId,
                "parameters", "Long amount", "output_type", "Long");
        d.service = insert("bp_domain_service", "domain_service_id", "code", code + "_OrderSV_createOrder",
                "domain_id", domainId, "domain_class_interface_id", main, "status", "Active");
        // The assignment inside the call stores the extension code in the Domain while passing it
        // on; classExt points at the calcFee interface, unlike the other two.
        d.classExt = extension("ClassExtension", d.classCode = uniq("EXTC"), d.service, fee);
        d.enumExt = extension("EnumExtension", d.enumCode = uniq("EXTE"), d.service, main);
        d.textExt = extension("TextExtension", d.textCode = uniq("EXTT"), d.service, main);
        d.abi = ability(d.abiCode = uniq("abi"));
        // This link is what gives abi its used service, three extensions and a jar; abi2 gets no
        // such row.
        insert("bp_ability_used_service", "ability_used_service_id", "ability_id", d.abi, "domain_service_id", d.service);
        d.abi2 = ability(d.abi2Code = uniq("abi"));
        return d;
    }

    /**
     * type must be one of the three extension kind names the endpoints report back in EXT_LIST.
     */
    private long extension(String type, String code, long service, long classInterface) {
        return insert("bp_extension", "extension_id", "type", type, "code", code, "domain_service_id", service,
                "domain_class_interface_id", classInterface);
    }

    private long ability(String code) {
        // Each ability is inserted with status 1, source 0, flow type 1, version "0" and no
        // sub-process; getAbilityInfosByTenantId later reports ABILITY_TYPE "0" for such rows.
        return insert("bp_ability", "ability_id", "code", code, "name", "Ability " + code, "status", 1, "source", 0,
                "flow_type", 1, "version", "0", "is_sub_process", "0");
    }

    /** Relates the ability to the tenant with the given business identifier codes; returns the tenant ability id. */
    private long tenantAbility(long tenantId, String tenantCode, long abilityId, String... bizCodes) throws Exception {
        // Joins one {'CODE':…} entry per code with commas; with codes t_001 and t_002 the list
        // becomes {'CODE':'t_001'},{'CODE':'t_002'}, and no codes give an empty BIZ_LIST.
        StringBuilder list = new StringBuilder();
        for (String bizCode : bizCodes) {
            list.append(list.length() == 0 ? "" : ",").append("{'CODE':'").append(bizCode).append("'}");
        }
        // saveTenantAbility answers with the tenant id on success; the tenant ability id is then
        // looked up by tenant and ability.
        assertThat(post("saveTenantAbility", "{'TENANT_ID':" + tenantId + ",'TENANT_CODE':'" + tenantCode
                + "','ABILITY_ID':" + abilityId + ",'DMN_XML':'<dmn/>','BIZ_LIST':[" + list + "]}"))
                .isEqualTo(String.valueOf(tenantId));
        return tree(get("findByTenantIdAndAbilityId/" + tenantId + "/" + abilityId)).get("tenantAbilityId").asLong();
    }

    private long bizId(String code) throws Exception {
        // Takes the first match, so the code must already exist or get(0) yields null and the call
        // fails.
        return tree(get("findBizIdentifierByCode", "code", code)).get(0).get("bizIdentifierId").asLong();
    }

    private String activeList(String extensions) {
        // Wraps the given extension entries in a single active-service entry of fixed group,
        // artifact and service code; callers pass the entries already joined by commas.
        return "[{'GROUP_ID':'com.g','ARTIFACT_ID':'a','DOMAIN_SERVICE_CODE':'dom_OrderSV_createOrder',"
                + "'EXT_LIST':[" + extensions + "]}]";
    }

    @Test
    void tenantProfiles() throws Exception {
        // A fresh catalog holds only these two tenants, which lets the lists below be checked with
        // containsExactly.
        long cat = catalog();
        String c1 = uniq("ten"), c2 = uniq("ten");
        long t1 = tenant(c1, cat, null);
        long t2 = tenant(c2, cat, null);
        // A second ADD with the code of c1 is rejected as a duplicate.
        assertThat(post("operateTenantInfos", "{'OP_ID':'1','TENANT_CODE':'" + c1
                + "','TENANT_NAME':'x','OPER_TYPE':'ADD','CATALOG_ID':" + cat + "}")).contains("已存在");
        assertThat(post("operateTenantInfos", "{'OP_ID':'1','TENANT_ID':'" + t2 + "','TENANT_CODE':'"
                + c2 + "','TENANT_NAME':'renamed','OPER_TYPE':'MOD','CATALOG_ID':" + cat + "}")).isEqualTo("ok");

        JsonNode listed = tree(get("getTenantInfos", "tenantCatalogId", "" + cat, "tenantName", "", "tenantCode", ""));
        assertThat(listed.findValuesAsText("TENANT_CODE")).containsExactly(c1, c2);
        assertThat(listed.get(1).get("TENANT_NAME").asText()).isEqualTo("renamed");
        assertThat(tree(get("getTenantInfos", "tenantCatalogId", "" + cat)).findValuesAsText("TENANT_CODE")).containsExactly(c1, c2);
        assertThat(tree(get("findTenantByTenantIds", "tenantIds", t1 + "," + t2)).findValuesAsText("code"))
                .containsExactly(c1, c2);
        // The answer maps each tenant id to "code#name", so t2 shows its new name after the MOD.
        assertThat(tree(get("getCodeAndNameByIds", "tenantIds", t1 + "," + t2)).get("" + t2).asText())
                .isEqualTo(c2 + "#renamed");
        // Global lists also hold other tests' tenants, hence contains rather than containsExactly.
        assertThat(tree(get("getAllTenantInfos")).get("DATAS").findValuesAsText("CODE")).contains(c1, c2);
        assertThat(tree(get("queryForTenant")).findValuesAsText("tenantCode")).contains(c1, c2);

        Domain d = domain();
        // Customizes two of the ability's three extensions: type 1 is the class extension with
        // content, type 2 the enum extension with default APP; the text extension is left out.
        String ext = "[{'EXTENSION_TYPE':1,'EXTENSION_ID':" + d.classExt + ",'CONTENT':'fee'},"
                + "{'EXTENSION_TYPE':2,'EXTENSION_ID':" + d.enumExt + ",'ENUM_DEFAULT':'APP'}]";
        // The answer is the new business identifier's id, whose code is tenant code, "_" and
        // ability code.
        String bizId = post("saveTenantProfileInfos", "{'OP_ID':'1','TENANT_ID':" + t1 + ",'TENANT_CODE':'"
                + c1 + "','ABILITY_ID':" + d.abi + ",'ABILITY_CODE':'" + d.abiCode + "','EXT_LIST':" + quoted(ext) + "}");
        JsonNode biz = tree(get("findBizIdentifierInfo", "identifierId", bizId));
        assertThat(biz.get("code").asText()).isEqualTo(c1 + "_" + d.abiCode);
        assertThat(biz.get("extsionImplList").findValuesAsText("enumCode")).containsExactly("APP");
        JsonNode acts = tree(get("getTenantActInfos", "abilityId", "" + d.abi, "tenantId", "" + t1, "abilityCode", d.abiCode,
                "tenantCode", c1)).get(0).get("EXT_LIST");
        // One entry per extension in the order class, enum, text: the two customized ones read
        // "1", the text extension left out of EXT_LIST reads "0".
        assertThat(acts.findValuesAsText("IS_CUSTOMED")).containsExactly("1", "1", "0");
        assertThat(acts.get(1).get("ENUM_CODE").asText()).isEqualTo("APP");
        // An unknown tenant id is answered with "0" and nothing is saved.
        assertThat(post("saveTenantProfileInfos", "{'TENANT_ID':-5,'ABILITY_ID':" + d.abi
                + ",'EXT_LIST':'[]'}")).isEqualTo("0");
    }

    @Test
    void characteristicSpecsAndValues() throws Exception {
        String code = uniq("CS");
        // Adds a type 2 spec with two values; the first value's name holds the spec code, so the
        // later value search finds only this spec.
        assertThat(post("saveTenantCharSpec", "{'tenantCharSpecCode':'" + code + "','name':'n','type':'2',"
                + "'operation':'ADD','valueList':" + quoted("[{'code':'" + code + "V1','name':'" + code
                + "v1'},{'code':'" + code + "V2','name':'v2'}]") + "}")).isEqualTo("success");
        // A second ADD with the same code is rejected as a duplicate even though type and value
        // list differ.
        assertThat(post("saveTenantCharSpec", "{'tenantCharSpecCode':'" + code
                + "','name':'n','type':'1','operation':'ADD'}")).contains("已存在");

        // The value filter code+"v1" selects the spec, yet the spec comes back with both its
        // values, in insertion order.
        JsonNode spec = tree(get("getTenantCharSpecWithValue", "start", "1", "end", "10", "codeOrName", "",
                "type", "2", "codeOrNameOfValue", code + "v1")).get("dataList").get(0);
        long specId = spec.get("tenantCharSpecId").asLong();
        JsonNode values = spec.get("tenantCharValueSpecs");
        assertThat(values.findValuesAsText("code")).containsExactly(code + "V1", code + "V2");
        long v1 = values.get(0).get("tenantCharValueSpecId").asLong(), v2 = values.get(1).get("tenantCharValueSpecId").asLong();

        // Renames the spec and changes its code to code+"M"; the empty type is part of the
        // accepted body.
        assertThat(post("modTenantCharSpec", "{'tenantCharSpecId':" + specId + ",'code':'" + code
                + "M','name':'renamed','type':''}")).isEqualTo("ok");
        // Giving v1 the code already held by V2 within the same spec is rejected as a duplicate.
        assertThat(post("modTenantCharSpecValue", "{'tenantCharSpecId':" + specId + ",'tenantCharValueSpecId':"
                + v1 + ",'code':'" + code + "V2','name':''}")).contains("已存在");
        // An empty code with a new name renames v1 only, and the answer is ok.
        assertThat(post("modTenantCharSpecValue", "{'tenantCharSpecId':" + specId + ",'tenantCharValueSpecId':"
                + v1 + ",'code':'','name':'first'}")).isEqualTo("ok");

        // The tenant picks only value v2 of the spec; children are nested as a string inside the
        // already-nested CHAR_LIST.
        long tenantId = tenant(uniq("ten"), catalog(), "[{'tenantCharSpecId':" + specId
                + ",'tenantCharSpecName':'renamed','children':" + quoted("[{'tenantCharValueSpecId':" + v2
                + ",'tenantCharValueSpecName':'v2','sort':1}]") + "}]");
        JsonNode chars = tree(get("getTenantCharList/" + tenantId)).get("dataList");
        // VAL_LIST shows all values of the spec with their current names, while
        // tenantCharValueList holds only the value the tenant picked.
        assertThat(chars.get(0).get("CODE").asText()).isEqualTo(code + "M");
        assertThat(chars.get(0).get("VAL_LIST").findValuesAsText("NAME")).containsExactly("first", "v2");
        assertThat(chars.get(0).get("tenantCharValueList").findValuesAsText("tenantCharValueSpecId")).containsExactly("" + v2);

        // The first delete answers ok; the same delete again reports that the value no longer
        // exists.
        assertThat(del("delTenantCharSpecValueById/" + specId + "/" + v1)).isEqualTo("ok");
        assertThat(del("delTenantCharSpecValueById/" + specId + "/" + v1)).contains("不存在");
    }

    @Test
    void environments() throws Exception {
        long tenantId = tenant(uniq("ten"), catalog(), null);
        String code = uniq("ENV");
        // tenantEnvId is empty for an add; the db item carries one nested item whose
        // parentEnvSpecId is "2", the envSpecId of db.
        String info = "{'code':'" + code + "','name':'env','desc':'d','tenantId':'" + tenantId
                + "','tenantEnvId':'','envItemList':[{'envSpecId':1,'parentEnvSpecId':'','envSpecName':'url',"
                + "'value':'http://a'},{'envSpecId':2,'parentEnvSpecId':'','envSpecName':'db','value':'',"
                + "'envItemList':[{'envSpecId':3,'parentEnvSpecId':'2','envSpecName':'host','value':'h1'}]}]}";
        String add = "{'opId':'1','operType':'ADD','tenantEnvInfo':" + quoted(info) + "}";
        // RESULT_CODE is "1" for the first add; the second send through msg, with the same code,
        // is rejected as a duplicate.
        assertThat(rc("operateTenantEnv", add)).isEqualTo("1");
        assertThat(msg("operateTenantEnv", add)).contains("已存在");
        String other = uniq("ENV");
        // A second environment of the same tenant under another code, used below as the target of
        // a clash and to show delete removes only one environment.
        post("operateTenantEnv", add.replace(code, other));

        JsonNode env = tree(get("getTenantEnvList", "search", code)).get(0);
        assertThat(env.get("DESCRIPTION").asText()).isEqualTo("d");
        // value holds both top-level and nested item values, so "h1" from the db child appears
        // next to the url.
        assertThat(env.get("ENV_ITEM_LIST").findValuesAsText("value")).contains("http://a", "h1");
        // The environment id is read from the first item, since the listing puts it on each item
        // rather than on the environment.
        long envId = env.get("ENV_ITEM_LIST").get(0).get("tenantEnvId").asLong();

        // The MOD body is the add body with the real id filled in and the url changed, so the same
        // text also serves for the delete.
        String mod = info.replace("'tenantEnvId':''", "'tenantEnvId':'" + envId + "'").replace("http://a", "http://b");
        assertThat(rc("operateTenantEnv", "{'opId':'1','operType':'MOD','tenantEnvInfo':" + quoted(mod) + "}")).isEqualTo("1");
        assertThat(tree(get("getTenantEnvList", "search", code)).get(0).get("ENV_ITEM_LIST").findValuesAsText("value"))
                .contains("http://b", "h1").doesNotContain("http://a");
        // Moving this environment onto the code of the other one is rejected as a duplicate.
        assertThat(msg("operateTenantEnv", "{'opId':'1','operType':'MOD','tenantEnvInfo':" + quoted(mod.replace(code, other)) + "}"))
                .contains("已存在");
        String delete = "{'opId':'1','operType':'DEL','tenantEnvInfo':" + quoted(mod) + "}";
        assertThat(rc("operateTenantEnv", delete)).isEqualTo("1");
        // The second delete of the same environment reports that it does not exist, and only the
        // other environment is left.
        assertThat(msg("operateTenantEnv", delete)).contains("不存在");
        assertThat(tree(get("getTenantEnvList", "search", code))).isEmpty();
        assertThat(tree(get("getTenantEnvList", "search", other))).hasSize(1);
    }

    @Test
    void customPackages() throws Exception {
        Domain d = domain();
        String tc = uniq("ten");
        long tenantId = tenant(tc, catalog(), null);
        String bizCode = tc + "_001";
        // bizCode is used as the identifier code directly, so it is known without reading it back.
        tenantAbility(tenantId, tc, d.abi, bizCode);
        long bizId = bizId(bizCode);
        // The check answers with the identifier's details for a valid pair and with an empty body
        // for an unknown identifier.
        assertThat(tree(get("uploadTenantCustomJarJudge", "abilityId", "" + d.abi, "bizId", "" + bizId))
                .get("code").asText()).isEqualTo(bizCode);
        assertThat(get("uploadTenantCustomJarJudge", "abilityId", "" + d.abi, "bizId", "-1")).isEmpty();

        String pkg = uniq("pkg"), txt = uniq("pkg");
        // Three entries in two jars: class and enum implementations go to pkg.jar, the text
        // implementation alone to txt.jar; each entry names the identifier and the extension it
        // implements.
        String list = "[{'pkgName':'" + pkg + ".jar','busiIdeCode':'" + bizCode + "','extensionCode':'" + d.classCode
                + "','className':'com.t.Fee','beforeMethodName':'b1'},{'pkgName':'" + pkg + ".jar','busiIdeCode':'"
                + bizCode + "','extensionCode':'" + d.enumCode + "','className':'com.t.Chan','enumValue':'APP'},"
                + "{'pkgName':'" + txt + ".jar','busiIdeCode':'" + bizCode + "','extensionCode':'" + d.textCode
                + "','className':'com.t.Txt','textValue':'tt'}]";
        // The upload answers with the identifier id, and all three implementations are then listed
        // on it.
        assertThat(post("uploadTenantCustomJar", "{'TENANT_ID':" + tenantId + ",'LIST':" + list + "}")) .isEqualTo("" + bizId);
        JsonNode impls = tree(get("findBizIdentifierInfo", "identifierId", "" + bizId)).get("extsionImplList");
        assertThat(impls.findValuesAsText("classFullName")).containsExactlyInAnyOrder("com.t.Fee", "com.t.Chan", "com.t.Txt");

        // pkg and txt come from two uniq calls, so the search for pkg does not also match txt.jar.
        JsonNode pkgs = tree(get("getTenantCustPackageList", "search", pkg));
        assertThat(pkgs.findValuesAsText("jarPackageName")).containsExactly(pkg + ".jar");
        long pkgId = pkgs.get(0).get("tenantPackageId").asLong();
        // Uploading again to the same jar name raises its version to "1", and the package log then
        // holds two entries.
        post("uploadTenantCustomJar", "{'TENANT_ID':" + tenantId + ",'LIST':[{'pkgName':'" + pkg
                + ".jar','busiIdeCode':'" + bizCode + "','extensionCode':'" + d.classCode
                + "','className':'com.t.Fee2','afterMethodName':'a2'}]}");
        assertThat(tree(get("getTenantCustPackageList", "search", pkg)).get(0).get("version").asText()).isEqualTo("1");
        assertThat(tree(get("getTenantCustPackageLog", "tenantPackageId", "" + pkgId))).hasSize(2);

        long txtId = tree(get("getTenantCustPackageList", "search", txt)).get(0).get("tenantPackageId").asLong();
        // The first delete answers "true", the second "false" as the package is gone.
        assertThat(del("deleteTenantCustPackage/" + txtId)).isEqualTo("true");
        assertThat(del("deleteTenantCustPackage/" + txtId)).isEqualTo("false");
        assertThat(tree(get("getTenantCustPackageList", "search", txt))).isEmpty();
    }

    @Test
    void tenantAbilities() throws Exception {
        Domain d = domain();
        String tc = uniq("ten");
        long tenantId = tenant(tc, catalog(), null);
        // ta1 gets two identifiers and ta2 one, so the identifier listing for abi is expected to
        // hold exactly the two codes of ta1.
        long ta1 = tenantAbility(tenantId, tc, d.abi, tc + "_001", tc + "_002");
        long ta2 = tenantAbility(tenantId, tc, d.abi2, tc + "_b001");
        // An ability that is never related to the tenant, expected in the unused lists.
        long free = ability(uniq("abi"));
        // An unknown tenant is answered with "-1" instead of a tenant id.
        assertThat(post("saveTenantAbility", "{'TENANT_ID':-7,'ABILITY_ID':1,'BIZ_LIST':[]}")).isEqualTo("-1");

        assertThat(tree(get("getTenantAbilityList", "tenantId", "" + tenantId, "search", ""))
                .findValuesAsText("TENANT_ABILITY_ID")).containsExactlyInAnyOrder("" + ta1, "" + ta2);
        assertThat(tree(get("getRelTenantAbiInfosByTenantId", "tenantId", "" + tenantId, "abilityName", "",
                "abilityCode", d.abiCode)).findValuesAsText("BUSINESS_IDENTITY_CODE")).containsExactly(tc + "_001", tc + "_002");
        // Searching by RUN limits the list to this run's abilities, and the wide 1..1000 range
        // keeps free within the page.
        JsonNode unused = tree(get("getTenantUnusedAbilityList", "tenantId", "" + tenantId, "start", "1",
                "end", "1000", "search", RUN)).get("dataList");
        assertThat(unused.findValuesAsText("abilityId")).contains("" + free) .doesNotContain("" + d.abi, "" + d.abi2);
        JsonNode others = tree(get("getAbilityInfosByTenantId", "tenantId", "" + tenantId, "abilityName", "", "abilityCode", RUN));
        assertThat(others.findValuesAsText("ABILITY_ID")).contains("" + free).doesNotContain("" + d.abi, "" + d.abi2);
        assertThat(others.findValuesAsText("ABILITY_TYPE")).containsOnly("0");

        // The trailing 0 asks without a business identifier; abi uses the one service from
        // domain(), which has three extensions.
        JsonNode used = tree(get("getTenantAbilityUsedService/" + tenantId + "/" + d.abi + "/0"));
        assertThat(used.get(0).get("EXT_LIST").findValuesAsText("TYPE"))
                .containsExactlyInAnyOrder("ClassExtension", "EnumExtension", "TextExtension");

        // Saving the decision table answers with the tenant ability id, and the content is stored
        // as decisionContent.
        assertThat(post("saveTenantAbilityBmnTable", "{'TENANT_ID':" + tenantId + ",'TENANT_ABILITY_ID':" + ta2
                + ",'DMN_TABLE':'<t2/>'}")).isEqualTo("" + ta2);
        assertThat(tree(get("findByTenantAbilityId/" + ta2)).get("decisionContent").asText()).isEqualTo("<t2/>");
        assertThat(post("releareTenantRelAbiInfo/" + ta2, "")).isEqualTo("ok");
        assertThat(tree(get("findByTenantAbilityId/" + ta2)).get("status").asText()).isEqualTo("Release");

        // Deleting the relation answers RESULT_CODE "1"; the second call reports it does not
        // exist, and the relation's identifiers are gone too.
        assertThat(rc("deleteTenantAbility/" + tenantId + "/" + d.abi, "")).isEqualTo("1");
        assertThat(msg("deleteTenantAbility/" + tenantId + "/" + d.abi, "")).contains("不存在");
        assertThat(get("findBizIdentifierByCode", "code", tc + "_001")).isEqualTo("[]");
    }

    @Test
    void businessIdentifiersAndImplementations() throws Exception {
        Domain d = domain();
        String tc = uniq("ten");
        long tenantId = tenant(tc, catalog(), null);
        // One entry per extension: the class implementation with a Before method, the enum
        // implementation with code APP and the text implementation with default text.
        String exts = "{'EXTENSION_ID':" + d.classExt + ",'TYPE':'ClassExtension','IMPL_DESC':'fee','IMPL_METHOD_LIST':"
                + "[{'METHOD_IMPL_TYPE':'Before','NAME':'beforeFee'}]},{'EXTENSION_ID':" + d.enumExt
                + ",'TYPE':'EnumExtension','ENUM_CODE':'APP'},{'EXTENSION_ID':" + d.textExt
                + ",'TYPE':'TextExtension','DEFAULT_TEXT':'hello'}";
        String base = "{'TENANT_ID':" + tenantId + ",'ABILITY_ID':" + d.abi + ",'TENANT_CODE':'" + tc
                + "','ABILITY_CODE':'" + d.abiCode + "'";
        // With no BIZ_ID in the body, a default identifier named tenant code, ability code and
        // "_default" is created and the answer is "1".
        assertThat(post("saveTenantAbilityBiz", base + ",'ACTIVE_LIST':" + quoted(activeList(exts)) + "}")) .isEqualTo("1");
        String defaultCode = tc + "_" + d.abiCode + "_default";
        long bizId = bizId(defaultCode);
        JsonNode biz = tree(get("findBizIdentifierInfo", "identifierId", "" + bizId));
        long ta = biz.get("tenantAbilityId").asLong();
        assertThat(loadBmgMetaData.getTenantAbility(tenantId, d.abi).get("bizIdentifierCodes").toString()).contains(defaultCode);
        // Implementation types follow the order of the entries sent: class, enum, text.
        assertThat(biz.get("extsionImplList").findValuesAsText("type")).containsExactly("ClassExtImpl", "EnumExtImpl", "TextExtImpl");
        long enumImpl = biz.get("extsionImplList").get(1).get("extsionImplId").asLong();

        // The enum implementation is changed to WEB by its id and the text one is marked delete;
        // the class implementation is not sent and stays as it was.
        String mod = "{'EXTENSION_ID':" + d.enumExt + ",'TYPE':'EnumExtension','OP_STATUS':'mod','EXTSION_IMPL_ID':"
                + enumImpl + ",'ENUM_CODE':'WEB'},{'EXTENSION_ID':" + d.textExt + ",'TYPE':'TextExtension','OP_STATUS':'delete'}";
        post("saveTenantAbilityBiz", base + ",'BIZ_ID':" + bizId + ",'ACTIVE_LIST':" + quoted(activeList(mod)) + "}");
        biz = tree(get("findBizIdentifierInfo", "identifierId", "" + bizId));
        assertThat(biz.get("extsionImplList").findValuesAsText("type")).containsExactly("ClassExtImpl", "EnumExtImpl");
        assertThat(biz.get("extsionImplList").findValuesAsText("enumCode")).containsExactly("WEB");
        assertThat(tree(get("getTenantAbilityUsedService/" + tenantId + "/" + d.abi + "/" + bizId))
                .get(0).get("EXT_LIST").findValuesAsText("ENUM_CODE")).containsExactly("WEB");

        // The suggested next code is tenant code, ability code and "_001" while only the default
        // identifier exists.
        assertThat(tree(post("getAutoBizCodeMax", "{'tenantAbilityId':'" + ta + "'}")).get("DATAS").asText())
                .isEqualTo(tc + "_" + d.abiCode + "_001");
        String add = "{'opId':'1','operType':'ADD','bizInfo':" + quoted("{'bizCode':'" + tc + "_001','bizName':'one',"
                + "'bizId':'','tenantAbilityId':'" + ta + "'}") + "}";
        // The add uses a code of its own choosing, tc+"_001", not the suggested one; a second add
        // of it is rejected as a duplicate.
        assertThat(rc("operateBizIdentifier", add)).isEqualTo("1");
        assertThat(msg("operateBizIdentifier", add)).contains("已存在");
        long second = bizId(tc + "_001");
        // When every code belongs to the tenant ability the answer is "1"; otherwise it lists the
        // unknown codes, each after a comma, as ",nope" shows.
        assertThat(post("validateTenantAbilityBizCodes", "{'TENANT_ABILITY_ID':" + ta + ",'BIZ_CODE_LIST':['"
                + defaultCode + "','" + tc + "_001']}")).isEqualTo("1");
        assertThat(post("validateTenantAbilityBizCodes", "{'TENANT_ABILITY_ID':" + ta + ",'BIZ_CODE_LIST':['nope']}"))
                .isEqualTo(",nope");
        assertThat(post("updateBizIdentifier", "{'BIZ_IDENTIFIER_ID':" + second + ",'NAME':'renamedbiz','DESCRIPTION':'d2'}"))
                .isEqualTo("" + second);
        // An unknown identifier id is answered with "-1".
        assertThat(post("updateBizIdentifier", "{'BIZ_IDENTIFIER_ID':-1,'NAME':'n'}")).isEqualTo("-1");
        assertThat(tree(get("getTenantAbilityBizList", "tenantAbilityId", "" + ta, "search", "renamedbiz"))
                .findValuesAsText("DESCRIPTION")).containsExactly("d2");
        assertThat(tree(get("findBizIdentifiersByTenantAbilityId/" + ta))).hasSize(2);

        // The map has one entry, whose IMPL_LIST holds one annotation per remaining
        // implementation: Before for the class method, Enum for the enum; the deleted text
        // implementation is absent.
        JsonNode scaffold = tree(get("getBizScaffoldMap/" + bizId)).elements().next();
        assertThat(scaffold.get("IMPL_LIST").findValuesAsText("annotation"))
                .containsExactly("@AIExtensionBeforeImpl", "@AIExtensionEnumImpl");
        // An unknown identifier gives an empty JSON object.
        assertThat(get("getBizScaffoldMap/-1")).isEqualTo("{}");

        String delSecond = "{'opId':'1','operType':'DEL','bizInfo':" + quoted("{'bizName':'','bizId':'" + second
                + "','tenantAbilityId':'" + ta + "'}") + "}";
        // Deleting the second identifier answers "1"; repeating it reports that it does not exist.
        assertThat(rc("operateBizIdentifier", delSecond)).isEqualTo("1");
        assertThat(msg("operateBizIdentifier", delSecond)).contains("不存在");
    }

    @Test
    void sdkDownload() throws Exception {
        Domain d = domain();
        // abi reaches the domain jar through its used service; abi2 uses no service and gets an
        // empty list.
        assertThat(get("sdkDownload", "abilityId", "" + d.abi)).isEqualTo("[\"" + d.jar + "\"]");
        assertThat(get("sdkDownload", "abilityId", "" + d.abi2)).isEqualTo("[]");
    }

    @Test
    void applicationsAndApprovals() throws Exception {
        Domain d = domain();
        String tc = uniq("ten");
        long tenantId = tenant(tc, catalog(), null);
        String sc = uniq("SC");
        // The scenario starts with status 1 and holds abi2, so a granted subscription gives the
        // tenant an identifier for abi2.
        long scenario = insert("bp_scenario", "scenario_id", "code", sc, "name", sc, "status", 1, "auth_channel_list", "WEB",
                "version", "0");
        insert("bp_scenario_ability", "scenario_ability_id", "scenario_id", scenario, "scenario_code", sc,
                "ability_id", d.abi2, "ability_code", "a");

        assertThat(rc("applyForTenant", "{'userId':'u1','approvalOpId':'a1','tenantId':'" + tenantId
                + "','desc':'d'}")).isEqualTo("1");
        assertThat(rc("applyForScenario", "{'userId':'u1','approvalOpId':'a1','scenarioId':'" + scenario
                + "','desc':'d'}")).isEqualTo("1");
        // An unknown scenario is answered with RESULT_CODE "0".
        assertThat(rc("applyForScenario", "{'userId':'u1','scenarioId':'-3'}")).isEqualTo("0");
        // statue is the field name the endpoint reads, and scenarioIds is a text list holding one
        // id.
        String subscribe = "{'applyOpId':'u1','tenantId':" + tenantId + ",'scenarioIds':'" + scenario
                + "','approvalOpId':'a1','statue':'0','applyDesc':'sub'}";
        assertThat(rc("applyForTenantSubscribeScenario", subscribe)).isEqualTo("1");
        // Applying again while the first request is pending is answered with a message containing
        // 申请订阅.
        assertThat(msg("applyForTenantSubscribeScenario", subscribe)).contains("申请订阅");

        Long tenantApproval = approval("tenantAuthorizationApply", "" + tenantId);
        Long scenarioApproval = approval("scenarioAuthorizationApply", "" + scenario);
        // The subscription approval points at the apply row's id held as text, so the join casts
        // the id to char before comparing.
        Long subscribeApproval = jdbc.queryForObject("select a.approval_id from bp_approval a join bp_tenant_scenarios_apply s "
                + "on a.biz_object_id = cast(s.apply_id as char) where a.biz_object_type='tenantSubscribeScenarioApply' "
                + "and s.tenant_id=?", Long.class, tenantId);
        // Approving the tenant application answers with the bound tenant id.
        assertThat(tree(approve(tenantApproval, "Y")).get("BIND_TENANT_ID").asText()).isEqualTo("" + tenantId);
        assertThat(approve(scenarioApproval, "N")).contains("未通过");
        // Refusing the scenario application leaves the scenario with status 0, down from the 1 it
        // was inserted with.
        assertThat(jdbc.queryForObject("select status from bp_scenario where scenario_id=?", Integer.class, scenario)).isZero();
        assertThat(approve(subscribeApproval, "Y")).contains("成功");
        // A granted subscription makes a default identifier coded scenario code, tenant code,
        // ability code and "_default".
        assertThat(get("findBizIdentifierByCode", "code", sc + "_" + tc + "_" + d.abi2Code + "_default")).contains("bizIdentifierId");
        // An unknown approval id is reported as not existing.
        assertThat(approve(-1L, "Y")).contains("不存在");
    }

    private Long approval(String type, String objectId) {
        // Takes the highest approval id for that object type and object, which is the newest row
        // when there are several.
        return jdbc.queryForObject("select max(approval_id) from bp_approval where biz_object_type=? and biz_object_id=?",
                Long.class, type, objectId);
    }

    private String approve(Long approvalId, String pass) throws Exception {
        // isPass is "Y" to approve and "N" to refuse; channelMap is sent with each decision.
        return post("approveForBizObject", "{'userId':'a1','isPass':'" + pass + "','approvalId':'"
                + approvalId + "','desc':'d','channelMap':{'WEB':'Web'}}");
    }

    @Test
    void appSigns() throws Exception {
        String c1 = uniq("sign"), c2 = uniq("sign");
        // operateType switches the one endpoint between ADD, MOD and DEL.
        String add = "{'tenantCode':'" + c1 + "','signType':'1','secretKey':'s1','privateKey':'p',"
                + "'operateType':'ADD','appKey':'k1'}";
        // The first add answers "1" and the sign then shows up through the Redis service; the same
        // add again answers "0".
        assertThat(rc("operateAppSign", add)).isEqualTo("1");
        assertThat(saveAndRefreshRedis.getAppSignInfo(c1)).containsEntry("appKey", "k1");
        assertThat(rc("operateAppSign", add)).isEqualTo("0");
        // The replace changes only the sign type, since 'signType':'1' is the one place "'1'"
        // appears in the add body.
        post("operateAppSign", add.replace(c1, c2).replace("'1'", "'2'"));

        JsonNode first = tree(get("findAppSignList", "tenantCode", c1, "signType", "1")).get(0);
        // The list leaves PRIVATE_KEY null for this sign right after the add.
        assertThat(first.get("PRIVATE_KEY").isNull()).isTrue();
        long id = first.get("ID").asLong();
        // Searching by RUN with sign type 2 finds c2 but not c1, whose type is still 1.
        assertThat(tree(get("findAppSignList", "tenantCode", RUN, "signType", "2")).findValuesAsText("TENANT_CODE"))
                .contains(c2).doesNotContain(c1);
        // The MOD addresses the sign by id and changes its type, key and private key; an empty
        // signType filter then lists it again.
        post("operateAppSign", "{'id':" + id + ",'tenantCode':'" + c1 + "','signType':'2','secretKey':'s',"
                + "'privateKey':'p2','operateType':'MOD','appKey':'k2'}");
        assertThat(tree(get("findAppSignList", "tenantCode", c1, "signType", "")).get(0).get("PRIVATE_KEY").asText())
                .isEqualTo("p2");
        String delete = "{'id':" + id + ",'operateType':'DEL'}";
        // Deleting by id answers "1" and a repeat "0", after which c1 has no sign.
        assertThat(rc("operateAppSign", delete)).isEqualTo("1");
        assertThat(rc("operateAppSign", delete)).isEqualTo("0");
        assertThat(tree(get("findAppSignList", "tenantCode", c1, "signType", ""))).isEmpty();
    }

    @Test
    void collections() throws Exception {
        Domain d = domain();
        String user = uniq("u");
        // Type 1 is paired here with a domain service id; adding the same user, type and object a
        // second time answers "0".
        String add = "{'userId':'" + user + "','objectType':'1','objectId':" + d.service + "}";
        assertThat(rc("addObjectToCollect", add)).isEqualTo("1");
        assertThat(rc("addObjectToCollect", add)).isEqualTo("0");
        post("addObjectToCollect", "{'userId':'" + user + "','objectType':'2','objectId':7}");

        JsonNode all = tree(get("findCollectionsList", "startNum", "1", "endNum", "10", "objectType", "",
                "objectCode", "", "userId", user));
        // Without type and code filters both of the user's collections count in TOTAL.
        assertThat(all.get("TOTAL").asInt()).isEqualTo(2);
        // The code filter OrderSV finds the service through its code, which holds "_OrderSV_".
        JsonNode services = tree(get("findCollectionsList", "startNum", "1", "endNum", "10", "objectType", "1",
                "objectCode", "OrderSV", "userId", user)).get("DATAS");
        assertThat(services.findValuesAsText("objectId")).containsExactly("" + d.service);
        long id = services.get(0).get("id").asLong();
        // The answer maps each collected object id to its collection id; -1 is not collected and
        // adds no key.
        assertThat(tree(get("findCollectedSetOfGivenObjects", "objectType", "1", "objectIds", d.service + ",-1",
                "userId", user)).get("" + d.service).asText()).isEqualTo("" + id);

        // A cancel by another user answers "0" and leaves the collection; the owner's cancel
        // answers "1", after which the lookup is empty.
        assertThat(rc("cancelCollect", "{'userId':'other','id':" + id + "}")).isEqualTo("0");
        assertThat(rc("cancelCollect", "{'userId':'" + user + "','id':" + id + "}")).isEqualTo("1");
        assertThat(get("findCollectedSetOfGivenObjects", "objectType", "1", "objectIds", "" + d.service,
                "userId", user)).isEmpty();
    }

    @Test
    void releasedTenantAbilityKeepsItsIdentifiersAndRelation() throws Exception {
        Domain d = domain();
        String tc = uniq("ten");
        long tenantId = tenant(tc, catalog(), null);
        long ta = tenantAbility(tenantId, tc, d.abi, tc + "_001");
        long bizId = bizId(tc + "_001");
        // Once released, the tenant ability's identifier and the relation itself can no longer be
        // deleted, and both attempts name the released state.
        post("releareTenantRelAbiInfo/" + ta, "");

        String delBiz = "{'opId':'1','operType':'DEL','bizInfo':" + quoted("{'bizName':'','bizId':'" + bizId
                + "','tenantAbilityId':'" + ta + "'}") + "}";
        assertThat(msg("operateBizIdentifier", delBiz)).contains("已发布");
        assertThat(msg("deleteTenantAbility/" + tenantId + "/" + d.abi, "")).contains("已发布");
        // The identifier is still found with the same id after both refused deletes.
        assertThat(get("findBizIdentifierByCode", "code", tc + "_001")).contains("\"bizIdentifierId\":" + bizId);
    }

    @Test
    void tenantWithAbilitiesOrUsedSpecsIsNotDeleted() throws Exception {
        Domain d = domain();
        long cat = catalog();
        String code = uniq("CS");
        // A type 1 spec with no values, then read back by its code to get its id.
        post("saveTenantCharSpec", "{'tenantCharSpecCode':'" + code + "','name':'n','type':'1','operation':'ADD'}");
        long specId = tree(get("getTenantCharSpecWithValue", "start", "1", "end", "10", "codeOrName", code,
                "type", "", "codeOrNameOfValue", "")).get("dataList").get(0).get("tenantCharSpecId").asLong();
        String tc = uniq("ten");
        // The tenant uses the spec through a text value, which makes the spec undeletable.
        long tenantId = tenant(tc, cat, "[{'tenantCharSpecId':" + specId + ",'tenantCharSpecName':'n','charTextValue':'t'}]");
        assertThat(del("delTenantCharSpecById/" + specId)).contains("已被租户使用");

        // A tenant with any related ability cannot be deleted, even one like abi2 without
        // services.
        tenantAbility(tenantId, tc, d.abi2, tc + "_001");
        String delete = "{'OP_ID':'1','TENANT_ID':'" + tenantId + "','TENANT_CODE':'" + tc
                + "','TENANT_NAME':'x','OPER_TYPE':'DEL','CATALOG_ID':" + cat + "}";
        assertThat(post("operateTenantInfos", delete)).contains("不允许删除");
        // After the relation is removed the same DEL answers "ok", and neither the code lookup nor
        // the catalog list finds the tenant.
        post("deleteTenantAbility/" + tenantId + "/" + d.abi2, "");
        assertThat(post("operateTenantInfos", delete)).isEqualTo("ok");
        assertThat(get("findByCode/" + tc)).isEmpty();
        assertThat(tree(get("getTenantInfos", "tenantCatalogId", "" + cat, "tenantName", "", "tenantCode", ""))).isEmpty();
    }
}
