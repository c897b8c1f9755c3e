/*
 * Drives the catalog endpoints under CAT and the domain endpoints under D through MockMvc, each
 * call carrying a token, and checks their JSON replies. Scenario, ability and tenant catalog trees
 * are read from a cache that only reloadCatalog refreshes, so every tree check comes after a
 * reload. operateCatalog adds, renames and deletes catalogs and answers with a result code.
 * Extension metadata and business implementations written through the domain and tenant
 * controllers are read back by code. Lookups match on names that carry u, so they rely on u
 * keeping these rows apart from other rows in the shared database.
 */
package com.ai.bmg.bmgwebboot;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.assertj.core.api.Assertions.assertThat;

/** Catalog trees with their cache, tenant catalogs, extension metadata read back from Redis. */
class CatalogControllerTest extends ScenarioCatalogTestBase {

    /**
     * Prefix for the domain controller, used here to create domains, services and service catalogs
     * that the catalog endpoints then read.
     */
    static final String D = "/bmgWebBoot/domainController/";

    /**
     * The body is built by concatenation, so a null catalogId or parent becomes a JSON null and a
     * name must hold no quote. For example, operate("2","DEL",child,null,"") sends
     * {"operType":"DEL","catalogType":"2","catalogId":<child>,"pCatalogId":null,"catalogName":"","opId":"1"}.
     */
    String operate(String type, String oper, Long catalogId, Long parent, String name) throws Exception {
        return code(postJson(CAT + "operateCatalog", "{\"operType\":\"" + oper + "\",\"catalogType\":\"" + type + "\",\"catalogId\":"
                + catalogId + ",\"pCatalogId\":" + parent + ",\"catalogName\":\"" + name + "\",\"opId\":\"1\"}"));
    }

    /**
     * Puts catalogType and an empty catalogName ahead of the extra pairs. The extras must come in
     * name, value order with an even count, because getWith reads params two at a time;
     * tree("0","needTenant","1") sends catalogType=0, catalogName= and needTenant=1.
     */
    List<Map> tree(String type, String... more) throws Exception {
        String[] params = new String[4 + more.length];
        params[0] = "catalogType";
        params[1] = type;
        params[2] = "catalogName";
        params[3] = "";
        System.arraycopy(more, 0, params, 4, more.length);
        return list(getWith(CAT + "findAllCatalog", params));
    }

    /**
     * Looks only at the given level, not at children, and returns the first node with that name;
     * it gives null for a null list or when nothing matches.
     */
    static Map node(List<Map> nodes, String name) {
        return nodes == null ? null : nodes.stream().filter(m -> name.equals(m.get("catalogName"))).findFirst().orElse(null);
    }

    /** a tree as text, siblings sorted: R(K(G),L) */
    static String shape(List<Map> nodes) {
        // Each name is followed by its children's shape in parentheses; absent or empty children
        // give the bare name. Siblings are sorted as strings at every level, so the server's order
        // does not matter: R with children L and K(G) gives "R(K(G),L)".
        return nodes.stream().map(n -> n.get("catalogName") + (n.get("children") == null || ((List) n.get("children")).isEmpty()
                ? "" : "(" + shape((List<Map>) n.get("children")) + ")")).sorted().collect(Collectors.joining(","));
    }

    @Test
    void scenarioCatalogTreeIsCachedUntilReloaded() throws Exception {
        // R exists before the first reload. K, L and G are added after it, so the cached tree
        // still shows R without children until the next reload.
        Long root = catalog("2", "R" + u, null);
        getWith(CAT + "reloadCatalog", "catalogType", "scenario");
        Long child = catalog("2", "K" + u, root);
        catalog("2", "L" + u, root);
        Long grand = catalog("2", "G" + u, child);
        // The tree still holds what the first reload saw, so R has no children yet.
        assertThat(node(tree("2"), "R" + u).get("children")).isNull();
        getWith(CAT + "reloadCatalog", "catalogType", "scenario");
        // After the second reload the children appear in creation order, which containsExactly
        // requires.
        List<Map> kids = (List<Map>) node(tree("2"), "R" + u).get("children");
        assertThat(kids).extracting(m -> m.get("catalogName")).containsExactly("K" + u, "L" + u);
        // The grandchild's id is compared as a string, since the tree carries catalog ids as
        // strings.
        assertThat((List<Map>) node(kids, "K" + u).get("children")).extracting(m -> m.get("catalogId")).containsExactly(String.valueOf(grand));

        // a name search gives the path from the root down to the matches
        Map path = list(getWith(CAT + "getScenarioCatalogAndChild", "catalogId", "", "catalogName", "G" + u, "catalogType", "2")).get(0);
        // The search for G returns a single path starting at R, and G sits two levels down, under
        // K.
        assertThat(path.get("catalogName")).isEqualTo("R" + u);
        assertThat((List<Map>) ((List<Map>) path.get("children")).get(0).get("children")).extracting(m -> m.get("catalogName"))
                .containsExactly("G" + u);
        // Searching by u alone matches all four names, so the whole subtree R(K(G),L) comes back.
        assertThat(shape(list(getWith(CAT + "getScenarioCatalogAndChild", "catalogId", "", "catalogName", u, "catalogType", "2"))))
                .isEqualTo("R" + u + "(K" + u + "(G" + u + "),L" + u + ")");
        // Only direct children are listed; G is a grandchild and does not appear.
        assertThat(list(getWith(CAT + "getChildrenScenarioCatalog", "catalogId", String.valueOf(root), "catalogName", "")))
                .extracting(m -> m.get("catalogName")).containsExactlyInAnyOrder("K" + u, "L" + u);
        // Leaving out catalogName gives the same children as sending it empty.
        assertThat(list(getWith(CAT + "getChildrenScenarioCatalog", "catalogId", String.valueOf(root))))
                .extracting(m -> m.get("catalogName")).containsExactlyInAnyOrder("K" + u, "L" + u);

        // Adding K again under the same parent is expected to give 0.
        assertThat(operate("2", "ADD", null, root, "K" + u)).isEqualTo("0");
        // Renaming K to its sibling's name L gives 0, while the fresh name on the next line gives
        // 1 and K becomes K2.
        assertThat(operate("2", "MOD", child, root, "L" + u)).isEqualTo("0");
        assertThat(operate("2", "MOD", child, root, "K2" + u)).isEqualTo("1");
        // A catalog id that does not exist gives 0.
        assertThat(operate("2", "MOD", -1L, null, "x" + u)).isEqualTo("0");
        // K still has the child G at this point, and deleting it gives 0.
        assertThat(operate("2", "DEL", child, null, "")).isEqualTo("0");
        // Puts a scenario into G so that G is no longer empty.
        scenario("S" + u, ",\"catalogId\":\"" + grand + "\"");
        // G now holds a scenario, and deleting it gives 0.
        assertThat(operate("2", "DEL", grand, null, "")).isEqualTo("0");
        assertThat(operate("2", "DEL", -1L, null, "")).isEqualTo("0");
        // A new leaf under K with nothing in it is the delete case expected to succeed with 1.
        Long leaf = catalog("2", "L" + u + "X", child);
        assertThat(operate("2", "DEL", leaf, null, "")).isEqualTo("1");
        // K's children after the refused deletes and the deleted leaf: only G remains.
        assertThat(list(getWith(CAT + "getChildrenScenarioCatalog", "catalogId", String.valueOf(child), "catalogName", "")))
                .extracting(m -> m.get("catalogName")).containsExactly("G" + u);
    }

    @Test
    void abilityAndServiceCatalogs() throws Exception {
        // AK gets an ability, AE gets only a child catalog AG, and AG stays empty, which gives the
        // three delete cases below.
        Long root = catalog("1", "AR" + u, null);
        Long kid = catalog("1", "AK" + u, root);
        Long empty = catalog("1", "AE" + u, root);
        Long grand = catalog("1", "AG" + u, empty);
        ability("A" + u, kid);
        // The reload comes after every ability catalog exists, so the tree shows AK and AE in
        // creation order.
        getWith(CAT + "reloadCatalog", "catalogType", "ability");
        assertThat((List<Map>) node(tree("1"), "AR" + u).get("children")).extracting(m -> m.get("catalogName"))
                .containsExactly("AK" + u, "AE" + u);
        // A catalogName filter narrows the top level to the one matching root.
        assertThat(list(getWith(CAT + "findAllCatalog", "catalogType", "1", "catalogName", "AR" + u))).hasSize(1);
        // findAbilityCatalogs names its entries with the key "name", not catalogName.
        assertThat(list(getWith(CAT + "findAbilityCatalogs"))).extracting(m -> m.get("name")).contains("AR" + u, "AK" + u);
        assertThat(list(getWith(CAT + "getChildrenAbilityCatalog", "catalogId", String.valueOf(root), "catalogName", "AE" + u)))
                .extracting(m -> m.get("catalogName")).containsExactly("AE" + u);
        // The search by u returns the full tree; shape sorts siblings, so AE comes before AK.
        assertThat(shape(list(getWith(CAT + "getAbilityCatalogAndChild", "catalogId", "", "catalogName", u, "catalogType", "1"))))
                .isEqualTo("AR" + u + "(AE" + u + "(AG" + u + "),AK" + u + ")");
        // A duplicate name under the same parent gives 0.
        assertThat(operate("1", "ADD", null, root, "AK" + u)).isEqualTo("0");
        // AE still has AG below it, and deleting AE gives 0.
        assertThat(operate("1", "DEL", empty, null, "")).isEqualTo("0");
        // AK holds an ability, and deleting it gives 0.
        assertThat(operate("1", "DEL", kid, null, "")).isEqualTo("0");
        // AG is an empty leaf and is the only delete expected to give 1.
        assertThat(operate("1", "DEL", grand, null, "")).isEqualTo("1");

        // A service catalog made through the domain controller must show up in the catalog
        // controller's list.
        postJson(D + "operateServiceCatalog", "{\"operType\":\"ADD\",\"tag\":\"CATALOG\",\"name\":\"SC" + u + "\",\"opId\":\"1\"}");
        assertThat(list(getWith(CAT + "getServiceCatalog"))).extracting(m -> m.get("name")).contains("SC" + u);
    }

    @Test
    void tenantCatalogsAndTheirTenants() throws Exception {
        // A nanoTime value stands in as the security tenant id, so each run gets its own set of
        // tenant catalogs.
        long sec = System.nanoTime();
        // The reply body is the new catalog's id and is spliced into later bodies and urls as it
        // stands.
        String rootId = postJson(CAT + "saveTenantCatalog", "{\"name\":\"TR" + u + "\",\"code\":\"C" + u + "\",\"secTenantId\":" + sec + "}");
        String subId = postJson(CAT + "saveTenantCatalog", "{\"name\":\"TS" + u + "\",\"secTenantId\":" + sec + ",\"parentCatalogId\":" + rootId + "}");
        // A secTenantId that is not a number gives 0.
        assertThat(postJson(CAT + "saveTenantCatalog", "{\"secTenantId\":\"x\"}")).isEqualTo("0");
        postJson("/bmgWebBoot/tenantController/operateTenantInfos", "{\"OP_ID\":\"1\",\"OPER_TYPE\":\"ADD\",\"TENANT_CODE\":\"T" + u
                + "\",\"TENANT_NAME\":\"NT" + u + "\",\"CATALOG_ID\":\"" + subId + "\"}");
        // The tenant id is read back by code, since the create call's reply is not used.
        String tenantId = String.valueOf(map(getWith("/bmgWebBoot/tenantController/findByCode/T" + u)).get("tenantId"));

        // Both catalogs of the security tenant come back, root first and then sub.
        assertThat(list(getWith(CAT + "findBySecTenantIdsOfTenantCatalog", "ids", String.valueOf(sec))))
                .extracting(m -> m.get("name")).containsExactly("TR" + u, "TS" + u);
        assertThat(map(getWith(CAT + "findBySecTenantIdAndParentCatalogIdIsNull/" + sec))).containsEntry("name", "TR" + u);
        assertThat(list(getWith(CAT + "findByTenantCatalogIdsOfCatalogTenants", "ids", rootId + "," + subId)))
                .extracting(m -> String.valueOf(m.get("tenantId"))).containsExactly(tenantId);
        // Going from the business tenant back through its catalog yields the security tenant id as
        // plain text.
        assertThat(getWith(CAT + "findSecTenantIdOfbpTenant", "bpTenantId", tenantId)).isEqualTo(String.valueOf(sec));

        // the tree of a security tenant holds its catalogs with their tenants as leaves
        getWith(CAT + "reloadCatalog", "catalogType", "tenant");
        // In the tenant's own tree its tenants are leaves below their catalog.
        List<Map> own = tree("0", "needTenant", "1", "userType", "tenant", "tenantId", String.valueOf(sec));
        assertThat(own).extracting(m -> m.get("catalogName")).containsExactly("TR" + u);
        Map sub = node((List<Map>) own.get(0).get("children"), "TS" + u);
        // A tenant leaf's id is "T" plus the tenant id, so it can be told apart from catalog ids
        // in the same tree.
        assertThat((List<Map>) sub.get("children")).extracting(m -> m.get("catalogId")).containsExactly("T" + tenantId);
        // A bpTenant user is resolved through its tenant to the same root catalog.
        List<Map> bp = tree("0", "needTenant", "1", "userType", "bpTenant", "tenantId", tenantId);
        assertThat(bp).extracting(m -> m.get("catalogName")).containsExactly("TR" + u);
        // With needTenant 0 the root still lists one child, the sub catalog.
        assertThat(node(tree("0", "needTenant", "0"), "TR" + u).get("children")).asList().hasSize(1);

        // The sub catalog holds a tenant and the root holds the sub catalog; both deletes give 0.
        assertThat(operate("0", "DEL", Long.valueOf(subId), null, "")).isEqualTo("0");
        assertThat(operate("0", "DEL", Long.valueOf(rootId), null, "")).isEqualTo("0");
        String spare = postJson(CAT + "saveTenantCatalog", "{\"name\":\"TX" + u + "\",\"secTenantId\":" + sec + "}");
        // The base class only offers GET and POST, so the DELETE is built here; the status is not
        // checked, only the body "true".
        assertThat(mockMvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders
                .delete(CAT + "deleteTenantCatalog/" + spare).header("token", token())).andReturn().getResponse()
                .getContentAsString()).isEqualTo("true");
        // Two catalogs remain, the root and sub whose deletes were refused; spare is gone.
        assertThat(list(getWith(CAT + "findBySecTenantIdsOfTenantCatalog", "ids", String.valueOf(sec)))).hasSize(2);
    }

    @Test
    void extensionPointsAndImplementationsAreReadBackFromRedis() throws Exception {
        // The shared head of each extension entry ends just after the opening quote of type, so
        // each entry goes on with its type name.
        String ext = "\"operateType\":\"add\",\"type\":\"";
        // A domain with one class and one POST interface, which the service below is bound to.
        postJson(D + "operateDomain", "{\"code\":\"D" + u + "\",\"name\":\"N\",\"opId\":\"1\",\"interfaceType\":\"Rest\",\"source\":0,"
                + "\"domainClassList\":[{\"operateType\":\"add\",\"code\":\"C" + u + "\",\"name\":\"c\",\"isInner\":0,"
                + "\"classInterface\":[{\"operateType\":\"add\",\"code\":\"I" + u + "\",\"name\":\"i\",\"restType\":\"POST\"}]}]}");
        // The lookup by code answers with the snake-case key domain_id.
        Object domainId = map(getWith(D + "findDomainByDomainCode/D" + u)).get("domain_id");
        Map domainClass = (Map) ((List) map(getWith(D + "findDomainById/" + domainId)).get("domainClassList")).get(0);
        Object ifcId = ((Map) ((List) domainClass.get("classInterface")).get(0)).get("domainClassInterfaceId");
        // One service with three extension points: a class point with a default implementation, a
        // text point with a default text, and an enum point whose V1 has isDefault 1.
        String service = "{\"operateType\":\"add\",\"domainClassInterfaceId\":" + ifcId + ",\"code\":\"DS" + u + "\",\"name\":\"s\","
                + "\"extensionList\":[{" + ext + "ClassExtension\",\"code\":\"XA" + u + "\",\"name\":\"a\",\"defaultImplClass\":\"p.A\","
                + "\"defaultImplMethodName\":\"run\"},{" + ext + "TextExtension\",\"code\":\"XB" + u + "\",\"name\":\"b\",\"defaultText\":\"hi\"},{"
                + ext + "EnumExtension\",\"code\":\"XC" + u + "\",\"name\":\"c\",\"extensionEnumList\":[{\"operateType\":\"add\","
                + "\"code\":\"V1\",\"name\":\"v1\",\"isDefault\":1},{\"operateType\":\"add\",\"code\":\"V2\",\"name\":\"v2\",\"isDefault\":0}]}]}";
        // The service body goes in as a string value inside the outer body, so the serializer
        // escapes its quotes.
        assertThat(postJson(D + "operateService", JSON.writeValueAsString(Map.of("domainId", domainId, "opId", "1", "service", service))))
                .isEqualTo("ok");

        Map a = map(getWith(CAT + "getRedisExtension", "extCode", "XA" + u));
        assertThat(a).containsEntry("code", "XA" + u).containsEntry("defaultImplClass", "p.A").containsEntry("defaultImplMethodName", "run")
                .containsEntry("domainServiceCode", "DS" + u);
        assertThat(map(getWith(CAT + "getRedisExtension", "extCode", "XB" + u))).containsEntry("defaultText", "hi");
        // The enum values come back in entry order, and the default is the value sent with
        // isDefault 1.
        assertThat(map(getWith(CAT + "getRedisExtension", "extCode", "XC" + u)))
                .containsEntry("enumValues", List.of("V1", "V2")).containsEntry("defaultEnumValue", "V1");
        // An unknown extension code gives an empty body, not an error.
        assertThat(getWith(CAT + "getRedisExtension", "extCode", "NONE" + u)).isEmpty();

        // a business identifier's implementations of these points
        Long tenantId = tenant("T" + u, System.nanoTime());
        Long abilityId = ability("A" + u, catalog("1", "AC" + u, null));
        // The types pair up in this body as 1 with the class point, 3 with the text point and 2
        // with the enum point, each with its own content key.
        String extList = "[{\"EXTENSION_TYPE\":1,\"EXTENSION_ID\":" + a.get("extensionId") + ",\"CONTENT\":\"doc\"},"
                + "{\"EXTENSION_TYPE\":3,\"EXTENSION_ID\":" + map(getWith(CAT + "getRedisExtension", "extCode", "XB" + u)).get("extensionId")
                + ",\"EXTENSION_DOCUMENT_CONTENT\":\"text\"},{\"EXTENSION_TYPE\":2,\"EXTENSION_ID\":"
                + map(getWith(CAT + "getRedisExtension", "extCode", "XC" + u)).get("extensionId") + ",\"ENUM_DEFAULT\":\"V2\"}]";
        postJson("/bmgWebBoot/tenantController/saveTenantProfileInfos", JSON.writeValueAsString(Map.of("OP_ID", "1", "TENANT_ID", tenantId,
                "TENANT_CODE", "T" + u, "ABILITY_ID", abilityId, "ABILITY_CODE", "A" + u, "EXT_LIST", extList)));
        // The business code is the tenant code, an underscore and the ability code.
        String biz = "T" + u + "_A" + u;
        assertThat(map(getWith(CAT + "getRedisExtensionImpl", "bizCode", biz, "extCode", "XB" + u)))
                .containsEntry("type", "TextExtImpl").containsEntry("textValue", "text");
        // The implementation's V2 overrides the point's default V1.
        assertThat(map(getWith(CAT + "getRedisExtensionImpl", "bizCode", biz, "extCode", "XC" + u))).containsEntry("enumValue", "V2");
        // An unknown business code gives an empty body.
        assertThat(getWith(CAT + "getRedisExtensionImpl", "bizCode", "NONE" + u, "extCode", "XB" + u)).isEmpty();

        // a point deleted from its service leaves the cache
        String mod = "{\"operateType\":\"mod\",\"domainServiceId\":" + a.get("domainServiceId") + ",\"domainClassInterfaceId\":" + ifcId
                + ",\"code\":\"DS" + u + "\",\"name\":\"s\",\"extensionList\":[{\"operateType\":\"delete\",\"extensionId\":"
                + map(getWith(CAT + "getRedisExtension", "extCode", "XB" + u)).get("extensionId") + "},{\"operateType\":\"mod\",\"extensionId\":"
                + a.get("extensionId") + ",\"type\":\"ClassExtension\",\"code\":\"XA" + u + "\",\"name\":\"a\",\"defaultImplClass\":\"p.A\"}]}";
        // One mod deletes XB and rewrites XA in the same call.
        postJson(D + "operateService", JSON.writeValueAsString(Map.of("domainId", domainId, "opId", "1", "service", mod)));
        // The deleted point XB is no longer returned.
        assertThat(getWith(CAT + "getRedisExtension", "extCode", "XB" + u)).isEmpty();
        assertThat(map(getWith(CAT + "getRedisExtension", "extCode", "XA" + u))).containsEntry("code", "XA" + u);
    }
}
