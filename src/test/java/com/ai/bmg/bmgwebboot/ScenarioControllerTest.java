/*
 * Exercises the scenario controller end to end on data created through the helpers of
 * ScenarioCatalogTestBase. It covers saving and reading a scenario with abilities, moving it
 * between catalogs, code clashes, online and offline status, owner and tag filters, tenant links
 * with their Redis entries, and tag editing. Every name carries the suffix u, and most list calls
 * pass u as the search term, so only this method's scenarios come back. RESULT_CODE "1" marks
 * success and "0" a refusal, while the tag endpoints answer with plain text.
 */
package com.ai.bmg.bmgwebboot;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Scenarios, their lifecycle, tenant links and tags, on data made through the same endpoints. */
class ScenarioControllerTest extends ScenarioCatalogTestBase {

    @Test
    void scenarioIsSavedFoundChangedAndDeleted() throws Exception {
        // Three abilities in one catalog: A1 and A2 are linked when the scenario is saved, and A3
        // is kept for the later process update that replaces them.
        Long abCat = catalog("1", "AC" + u, null);
        Long a1 = ability("A1" + u, abCat);
        ability("A2" + u, abCat);
        ability("A3" + u, abCat);
        // root and its child cover the sub-catalog case, and other is the target of the move.
        Long root = catalog("2", "R" + u, null);
        Long child = catalog("2", "K" + u, root);
        Long other = catalog("2", "O" + u, null);
        // nanoTime serves as a security tenant id that no other test uses.
        long sec = System.nanoTime();
        // abilityCodes is one comma-separated string of codes. The two named here are what
        // findScenario, getScenarioChart and getSDKDocDatas count below.
        Long s1 = scenario("S1" + u, ",\"secTenantId\":\"" + sec + "\",\"catalogId\":\"" + child + "\",\"desc\":\"d1\","
                + "\"processXml\":\"<p/>\",\"abilityCodes\":\"A1" + u + ",A2" + u + "\"");
        // With an empty fragment, s2 gets only the defaults from scenario(): tenant 0, security
        // tenant 0, channel WEB and no catalog.
        Long s2 = scenario("S2" + u, "");

        // a catalog lists the scenarios of its sub-catalogs
        List<Map> inRoot = scenarios(u, String.valueOf(root), "all", "0", "0", "");
        // s1 sits in child rather than root yet is listed under root; s2 has no catalog and is
        // left out.
        assertThat(ids(inRoot)).containsExactly(s1);
        assertThat(inRoot.get(0)).containsEntry("CATALOG_NAME", "K" + u).containsEntry("CREATE_TENANT_TYPE", "tenant");
        assertThat((List) map(getWith(S + "findScenario/" + s1)).get("abilities")).hasSize(2);
        assertThat(map(getWith(S + "getScenario/" + s1))).containsEntry("processXml", "<p/>");
        // The answer is keyed by id as text and holds code#name, so s1 maps to S1u#NS1u.
        assertThat(map(getWith(S + "getCodeAndNameByIds", "scenarioIds", s1 + "," + s2)))
                .containsEntry(String.valueOf(s1), "S1" + u + "#NS1" + u).containsKey(String.valueOf(s2));
        assertThat(ids(list(getWith(S + "getScenarioinfoByAbilityId", "abilityId", String.valueOf(a1))))).containsExactly(s1);
        assertThat((List) map(getWith(S + "getScenarioChart", "scenarioId", String.valueOf(s1))).get("children")).hasSize(2);
        // The child catalog, filtered by s1's security tenant with tenant 0, yields only s1.
        assertThat(ids(list(getWith(S + "listBranchScenariosByScenarioCatalogId", "scenarioCatalogId", String.valueOf(child),
                "secTenantId", String.valueOf(sec), "tenantId", "0")))).containsExactly(s1);
        assertThat((List) map(getWith(S + "getSDKDocDatas", "scenarioCode", "S1" + u)).get("abilityList")).hasSize(2);

        // update moves it to another catalog; a code already taken is refused
        assertThat(code(postJson(S + "updateScenario", "{\"scenarioId\":" + s1 + ",\"code\":\"S1" + u + "\",\"name\":\"B" + u
                + "\",\"description\":\"d2\",\"authChannels\":\"WEB,APP\",\"catalogId\":" + other + ",\"opId\":\"1\"}"))).isEqualTo("1");
        // Searching the other catalog now finds s1 with the new name and channels, and VERSION
        // reads 1.
        Map moved = scenarios(u, String.valueOf(other), "all", "0", "0", "").get(0);
        assertThat(moved).containsEntry("SCENARIO_NAME", "B" + u).containsEntry("VERSION", "1").containsEntry("AUTH_CHANNELS", "WEB,APP");
        // The code S2u is still held by s2 at this point, so giving it to s1 is refused.
        assertThat(code(postJson(S + "updateScenario", "{\"scenarioId\":" + s1 + ",\"code\":\"S2" + u + "\",\"name\":\"x\"}"))).isEqualTo("0");

        // the process update replaces the abilities
        assertThat(code(postJson(S + "updateScenarioXml", "{\"scenarioId\":" + s1 + ",\"processXml\":\"<q/>\",\"abilityCodes\":\"A3" + u + "\"}")))
                .isEqualTo("1");
        // Only A3 remains, so updateScenarioXml replaced the A1 and A2 links rather than adding to
        // them.
        assertThat(list(getWith(S + "listAbilityByScenarioId", "scenarioId", String.valueOf(s1))))
                .extracting(m -> m.get("ABILITY_CODE")).containsExactly("A3" + u);

        assertThat(post("delScenario", s2)).isEqualTo("1");
        // Even the all-status search no longer finds the deleted scenario.
        assertThat(scenarios("S2" + u, "-1", "all", "0", "0", "")).isEmpty();
    }

    @Test
    void mistakesAreRefused() throws Exception {
        // This scenario exists first, so the later save with the same code is a duplicate.
        scenario("M" + u, "");
        // An empty name is refused.
        assertThat(map(postJson(S + "saveScenario", "{\"tenantId\":\"0\",\"secTenantId\":\"0\",\"name\":\"\",\"code\":\"E" + u + "\"}")))
                .containsEntry("RESULT_CODE", "0");
        // The same code as the existing scenario is refused. The count check below shows that
        // neither failed save left a row.
        assertThat(map(postJson(S + "saveScenario", "{\"tenantId\":\"0\",\"secTenantId\":\"0\",\"name\":\"n\",\"code\":\"M" + u + "\"}")))
                .containsEntry("RESULT_CODE", "0");
        assertThat(scenarios(u, "-1", "all", "0", "0", "")).hasSize(1);
        // -1 stands for an id no scenario has. Each lifecycle and update endpoint answers 0 for
        // it, and getScenarioChart answers with a result map holding 0.
        Long unknown = -1L;
        assertThat(post("delScenario", unknown)).isEqualTo("0");
        assertThat(post("onlineScenario", unknown)).isEqualTo("0");
        assertThat(post("offlineScenario", unknown)).isEqualTo("0");
        assertThat(code(postJson(S + "updateScenario", "{\"scenarioId\":-1,\"code\":\"x\",\"name\":\"x\"}"))).isEqualTo("0");
        assertThat(code(postJson(S + "updateScenarioXml", "{\"scenarioId\":-1,\"processXml\":\"<q/>\"}"))).isEqualTo("0");
        assertThat(code(getWith(S + "getScenarioChart", "scenarioId", "-1"))).isEqualTo("0");
    }

    @Test
    void onlineAndOfflineChangeTheListedStatus() throws Exception {
        Long s = scenario("L" + u, "");
        assertThat(post("onlineScenario", s)).isEqualTo("1");
        // Status "1" lists online scenarios only, "0" offline ones only, and "all" lists both.
        assertThat(ids(scenarios(u, "-1", "1", "0", "0", ""))).containsExactly(s);
        assertThat(post("offlineScenario", s)).isEqualTo("1");
        assertThat(scenarios(u, "-1", "1", "0", "0", "")).isEmpty();
        assertThat(ids(scenarios(u, "-1", "0", "0", "0", ""))).containsExactly(s);
    }

    @Test
    void listsFilterByOwnerAndTags() throws Exception {
        // A fresh security tenant with a tenant in it, so the ownership filters see only this
        // test's rows.
        long sec = System.nanoTime();
        Long tenantId = tenant("T" + u, sec);
        String cat = ",\"catalogId\":\"" + catalog("2", "C" + u, null) + "\"";
        // zone belongs to the security tenant, own to the tenant and free to neither. The tags
        // a,b, b and ab let the tag filter show that b does not match ab.
        Long zone = scenario("Z" + u, ",\"secTenantId\":\"" + sec + "\",\"tags\":\"a,b\"" + cat);
        Long own = scenario("W" + u, ",\"tenantId\":\"" + tenantId + "\",\"tags\":\"b\"" + cat);
        Long free = scenario("F" + u, ",\"tags\":\"ab\"" + cat);
        // Strips every non-digit from the catalog fragment to get the bare catalog id.
        String catalogId = cat.replaceAll("\\D", "");
        // Asking for the tenant also returns zone, owned by the tenant's security tenant, while
        // free is left out.
        assertThat(ids(list(getWith(S + "listBranchScenariosByScenarioCatalogId", "scenarioCatalogId", catalogId,
                "secTenantId", "0", "tenantId", String.valueOf(tenantId))))).containsExactlyInAnyOrder(zone, own);
        // Filtering by the security tenant also returns own, which belongs to a tenant inside it.
        assertThat(ids(scenarios(u, "-1", "all", String.valueOf(sec), "0", ""))).containsExactlyInAnyOrder(zone, own);
        assertThat(ids(scenarios(u, "-1", "all", "0", String.valueOf(tenantId), ""))).containsExactlyInAnyOrder(zone, own);
        // b matches zone (a,b) and own (b) but not free, whose single tag is ab.
        assertThat(ids(scenarios(u, "-1", "all", "0", "0", "b"))).containsExactlyInAnyOrder(zone, own);
        // Two tags require both, so only zone matches.
        assertThat(ids(scenarios(u, "-1", "all", "0", "0", "a,b"))).containsExactly(zone);
        // With no filters, free is listed as well.
        assertThat(ids(scenarios(u, "-1", "all", "0", "0", ""))).contains(free);
    }

    @Test
    void tenantLinksAScenarioWithItsAbilitiesAndRedisEntries() throws Exception {
        long sec = System.nanoTime();
        String tenantCode = "T" + u;
        Long tenantId = tenant(tenantCode, sec);
        Long abCat = catalog("1", "AC" + u, null);
        ability("A1" + u, abCat);
        ability("A2" + u, abCat);
        // Saved with channels WEB and APP, which the Redis run-control entry checked below depends
        // on.
        Long s = scenario("S" + u, ",\"secTenantId\":\"" + sec + "\",\"abilityCodes\":\"A1" + u + ",A2" + u + "\",\"authChannels\":\"WEB,APP\"");
        Long other = scenario("O" + u, ",\"secTenantId\":\"" + sec + "\"");
        // Both scenarios go online before linking; getUnrelatedScenarioList then offers both to
        // the tenant.
        post("onlineScenario", s);
        post("onlineScenario", other);
        String t = String.valueOf(tenantId);
        assertThat(ids(list(getWith(S + "getUnrelatedScenarioList", "tenantId", t, "search", u)))).containsExactlyInAnyOrder(s, other);

        // channelMap gives a display name for each channel code; only s is linked.
        assertThat(code(postJson(S + "saveTenantScenarioBiz", "{\"opId\":\"1\",\"tenantId\":\"" + t + "\",\"scenarioIds\":\"" + s
                + "\",\"channelMap\":{\"WEB\":\"Web\",\"APP\":\"App\"}}"))).isEqualTo("1");
        List<Map> linked = list(getWith(S + "getTenantScenarioList", "tenantId", t, "search", ""));
        assertThat(ids(linked)).containsExactly(s);
        // Once linked, s leaves the unrelated list and only other remains.
        assertThat(ids(list(getWith(S + "getUnrelatedScenarioList", "tenantId", t, "search", u)))).containsExactly(other);
        assertThat(list(getWith(S + "getTenantScenarioAbilityList", "tenantId", t, "scenarioId", String.valueOf(s), "search", "")))
                .extracting(m -> m.get("CODE")).containsExactlyInAnyOrder("A1" + u, "A2" + u);
        assertThat(map(getWith(S + "checkScenarioIsReleatedWithTenant", "scenarioId", String.valueOf(s)))).containsEntry("TOTAL", 1);
        // Linking writes a hash per tenant code with a field per scenario code, plus a
        // bmg:abiRunControl field of scenario code|tenant code|channel, checked here for APP.
        assertThat(redis.opsForHash().get("bmg:tenantScenario:" + tenantCode, "S" + u)).isNotNull();
        assertThat(redis.opsForHash().hasKey("bmg:abiRunControl", "S" + u + "|" + tenantCode + "|APP")).isTrue();

        // a linked scenario keeps its code and process and stays online
        assertThat(post("offlineScenario", s)).isEqualTo("0");
        assertThat(post("delScenario", s)).isEqualTo("0");
        assertThat(code(postJson(S + "updateScenarioXml", "{\"scenarioId\":" + s + ",\"processXml\":\"<q/>\"}"))).isEqualTo("0");
        assertThat(code(postJson(S + "updateScenario", "{\"scenarioId\":" + s + ",\"code\":\"X" + u + "\",\"name\":\"NS" + u + "\"}")))
                .isEqualTo("0");

        // The link row from getTenantScenarioList carries the TENANT_SCENARIO_ID that
        // delTenantScenarioBiz needs.
        Object link = linked.get(0).get("TENANT_SCENARIO_ID");
        assertThat(code(postJson(S + "delTenantScenarioBiz", "{\"opId\":\"1\",\"tenantScenarioId\":\"" + link + "\"}"))).isEqualTo("1");
        assertThat(list(getWith(S + "getTenantScenarioList", "tenantId", t, "search", ""))).isEmpty();
        assertThat(list(getWith(S + "getTenantScenarioAbilityList", "tenantId", t, "scenarioId", String.valueOf(s), "search", ""))).isEmpty();
        // Unlinking removes both Redis entries along with the ability list.
        assertThat(redis.opsForHash().get("bmg:tenantScenario:" + tenantCode, "S" + u)).isNull();
        assertThat(redis.opsForHash().hasKey("bmg:abiRunControl", "S" + u + "|" + tenantCode + "|APP")).isFalse();
        // Deleting the same link twice is refused.
        assertThat(code(postJson(S + "delTenantScenarioBiz", "{\"opId\":\"1\",\"tenantScenarioId\":\"" + link + "\"}"))).isEqualTo("0");
        // With the link gone, the scenario can be taken offline.
        assertThat(post("offlineScenario", s)).isEqualTo("1");
    }

    @Test
    void tagsAreAddedCheckedChangedAndDeleted() throws Exception {
        // Saved with tag a. Tags are kept as one comma-separated string, as the TAGS checks below
        // show.
        Long s = scenario("G" + u, ",\"tags\":\"a\"");
        String body = "{\"scenarioId\":" + s + ",\"tags\":\"b\",\"opId\":\"1\"}";
        // addScenarioTag answers plain ok on success and a message text when the tag is already
        // there.
        assertThat(postJson(S + "addScenarioTag", body)).isEqualTo("ok");
        assertThat(postJson(S + "addScenarioTag", body)).contains("已存在");
        // checkTags answers 0 for a tag the scenario already has and 1 for one it lacks.
        assertThat(code(getWith(S + "checkTags", "scenarioId", String.valueOf(s), "tag", "b"))).isEqualTo("0");
        assertThat(code(getWith(S + "checkTags", "scenarioId", String.valueOf(s), "tag", "c"))).isEqualTo("1");
        assertThat(postJson(S + "deleteScenarioTag", "{\"scenarioId\":" + s + ",\"tag\":\"a\"}")).isEqualTo("ok");
        // Deleting a tag the scenario lacks is answered with a message, not ok.
        assertThat(postJson(S + "deleteScenarioTag", "{\"scenarioId\":" + s + ",\"tag\":\"z\"}")).contains("不包含");
        assertThat(scenarios("G" + u, "-1", "all", "0", "0", "").get(0)).containsEntry("TAGS", "b");
        // modifyScenarioTag replaces the whole tag string, so b is gone and x,y remains.
        assertThat(postJson(S + "modifyScenarioTag", "{\"scenarioId\":" + s + ",\"tag\":\"x,y\"}")).isEqualTo("ok");
        assertThat(scenarios("G" + u, "-1", "all", "0", "0", "").get(0)).containsEntry("TAGS", "x,y");
    }
}
