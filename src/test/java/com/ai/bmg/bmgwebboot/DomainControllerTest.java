/*
 * Drives the domain controller through MockMvc with a token and checks each JSON reply. It covers
 * domains, their classes and interfaces, domain services, extension points, service catalogs,
 * tags, service parameters, and scans or imports that create them. The request bodies are written
 * with single quotes, and post and postRaw turn every single quote into a double quote before
 * sending. Most writes answer "ok", "true" or a RESULT_CODE of "1" for done and "0" for refused,
 * and each test reads the data back through query endpoints. Codes carry the per-instance suffix
 * x, because codes are global in the shared database.
 */
package com.ai.bmg.bmgwebboot;

import com.ai.bmg.service_catalog.model.ServiceCatalog;
import com.ai.bmg.service_catalog.service.ServiceCatalogService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;

/** Domains, classes, interfaces, domain services, extension points, catalogs and tags on domainController. */
class DomainControllerTest extends BmgTestBase {

    /**
     * Prefix that get, post and postRaw put before every path.
     */
    private static final String U = "/bmgWebBoot/domainController/";

    /**
     * Key of the result code in object replies: "1" means done or free, "0" means refused or
     * taken.
     */
    private static final String RC = "RESULT_CODE";

    // unique per test (one instance per test): codes are global in the shared database
    private final String x = Long.toString(System.nanoTime() % 2176782336L, 36);

    /**
     * Used only by catalog() to store a service catalog directly, without going through the
     * controller.
     */
    @Autowired
    private ServiceCatalogService serviceCatalogService;

    @Test
    void collectDomainInfoStoresAJarOnFirstScanAndReplacesItOnRescan() throws Exception {
        String code = "scan" + x;
        // One scan of one.jar with two extension points, on the pay and refund methods of the same
        // class.
        JSONObject ret = postObj("collectDomainInfo", "[" + scanBean(code, "one.jar",
                ext(code, "pay", "ePay" + x, "'type':'1','defaultClassPath':'com.s.PayImpl','methodName':'pay'") + ","
                        + ext(code, "refund", "eRef" + x, "'type':'3','textValue':'hello'")) + "]");
        // The scan reports the ids of the domains it created or touched; this one has one.
        Long domainId = ret.getJSONArray("DOMAIN_IDS").getLong(0);
        assertThat(ret.getString("WRAPPER_IMPL_KEY")).isEqualTo("MANY_DOMAIN");
        JSONArray services = arr("findDomainServicesByDomainIds", "ids", "" + domainId);
        // Service codes are the domain code, "_PaySV_" and the method, the way ext() writes them.
        assertThat(codes(services)).containsExactlyInAnyOrder(code + "_PaySV_pay", code + "_PaySV_refund");
        assertThat(services.getJSONObject(0).getJSONArray("extensionList")).hasSize(1);
        // A domain made by a scan has source 1, while domainJson creates manual domains with
        // source 0.
        assertThat(obj("findDomain/" + domainId).getLong("source")).isEqualTo(1L);

        // Rescanning the same domain from another jar with only pay replaces the earlier content.
        post("collectDomainInfo", "[" + scanBean(code, "two.jar", ext(code, "pay", "ePay" + x, "'type':'3','textValue':'t'")) + "]");
        services = arr("findDomainServicesByDomainIds", "ids", "" + domainId);
        // refund was not in the rescan and is gone.
        assertThat(codes(services)).containsExactly(code + "_PaySV_pay");
        // The type '3' sent by the scan is stored as TextExtension.
        assertThat(services.getJSONObject(0).getJSONArray("extensionList").getJSONObject(0).getString("type")).isEqualTo("TextExtension");
        assertThat(obj("findDomain/" + domainId).getString("version")).isEqualTo("1");
        // One import log for each of the two scans.
        assertThat(arr("findDomainImportLogListByDomainIdIsIn", "ids", "" + domainId)).hasSize(2);
    }

    @Test
    void collectDomainFilesScannedServicesUnderOtherAndRescansKeepOnlyWhatWasScanned() throws Exception {
        String code = "col" + x;
        // The pay entry is reused unchanged in the two rescans below.
        String pay = ext(code, "pay", "ePay" + x, "'type':'1','defaultClassPath':'com.s.PayImpl','methodName':'pay'");
        // pay gets two points, the class point ePay and the enum point eMode; refund gets the text
        // point eRef.
        JSONObject ret = postObj("collectDomain", "[" + scanBean(code, code + ".jar", pay + ","
                + ext(code, "pay", "eMode" + x, "'type':'2','extensionEnumList':[{'enumCode':'WEB','enumName':'W','defaultFlag':'1'},"
                + "{'enumCode':'APP','enumName':'A','defaultFlag':'0'}]") + ","
                + ext(code, "refund", "eRef" + x, "'type':'3','textValue':'hello'")) + "]");
        Long domainId = ret.getJSONArray("DOMAIN_IDS").getLong(0);
        // collectDomain answers with a FILE_NAME of domainSQL, while collectDomainInfo answered
        // with WRAPPER_IMPL_KEY.
        assertThat(ret.getString("FILE_NAME")).isEqualTo("domainSQL");
        JSONArray services = arr("findDomainServicesByDomainIds", "ids", "" + domainId);
        assertThat(codes(services)).containsExactly(code + "_PaySV_pay", code + "_PaySV_refund");
        // Points stay in scan order on their service.
        assertThat(codes(services.getJSONObject(0).getJSONArray("extensionList"))).containsExactly("ePay" + x, "eMode" + x);
        // defaultFlag '1' and '0' from the scan become isDefault 1 and 0.
        assertThat(obj("findByCodeOfExtension", "code", "eMode" + x).getJSONArray("enumValueList"))
                .extracting(v -> ((JSONObject) v).getInteger("isDefault")).containsExactly(1, 0);
        // Scanned services are listed under the catalog with code "other", and both services of
        // this domain appear there.
        JSONArray listed = arr("getDomainService", "serviceCode", code, "dirName", "");
        assertThat(listed.getJSONObject(0).getString("code")).isEqualTo("other");
        assertThat(listed.getJSONObject(0).getJSONArray("domainList")).hasSize(2);

        // Rescanning the same jar with only ePay drops eMode, while refund stays with an empty
        // point list.
        post("collectDomain", "[" + scanBean(code, code + ".jar", pay) + "]");
        services = arr("findDomainServicesByDomainIds", "ids", "" + domainId);
        assertThat(codes(services.getJSONObject(0).getJSONArray("extensionList"))).containsExactly("ePay" + x);
        assertThat(services.getJSONObject(1).getJSONArray("extensionList")).isEmpty();
        // The dropped enum point can no longer be found by its code.
        assertThat(get("findByCodeOfExtension", "code", "eMode" + x)).isEmpty();
        // The version stays "1" after a rescan.
        assertThat(obj("findDomain/" + domainId).getString("version")).isEqualTo("1");

        // a service scanned in another jar moves there with its extension points
        Long other = postObj("collectDomain", "[" + scanBean(code, "b" + code + ".jar", pay) + "]").getJSONArray("DOMAIN_IDS").getLong(0);
        // Scanning pay from a second jar moves pay to that jar's domain, so the first domain keeps
        // only refund.
        assertThat(codes(arr("findDomainServicesByDomainIds", "ids", "" + domainId))).containsExactly(code + "_PaySV_refund");
        services = arr("findDomainServicesByDomainIds", "ids", "" + other);
        assertThat(codes(services.getJSONObject(0).getJSONArray("extensionList"))).containsExactly("ePay" + x);
        // ePay now belongs to the service in the new domain.
        assertThat(obj("findByCodeOfExtension", "code", "ePay" + x).getLong("domainServiceId"))
                .isEqualTo(services.getJSONObject(0).getLong("domainServiceId"));
    }

    @Test
    void collectDomainInfoRefusesADomainNotMadeByScanAndLeavesItWhole() throws Exception {
        String code = "man" + x;
        // A domain created by hand through operateDomain, whose service below has the same code a
        // scan would give it.
        Long domainId = newDomain(code, cls("com.m.PaySV" + x, iface("pay" + x)));
        addService(domainId, code + "_PaySV_pay", ifaceId(domainId, "pay" + x), "");
        // A scan of a hand-made domain is expected to fail with status 500, so postRaw is used to
        // read the response without a status check.
        MockHttpServletResponse res = postRaw("collectDomainInfo",
                "[" + scanBean(code, "m.jar", ext(code, "pay", "e" + x, "'type':'3'")) + "]");
        assertThat(res.getStatus()).isEqualTo(500);
        // The failed scan left the service and the interface in place.
        assertThat(codes(arr("findDomainServicesByDomainIds", "ids", "" + domainId)))
                .containsExactly(code + "_PaySV_pay");
        assertThat(ifaceId(domainId, "pay" + x)).isNotNull();
    }

    @Test
    void importCsfServicesAndExcelRowsBecomeDomainServices() throws Exception {
        String a = "csfa" + x, b = "csfb" + x;
        // Three CSF entries from two centers; each becomes a service coded center, "_", interface
        // simple name, "_" and method, such as csfa…_IOrderCSV_create.
        assertThat(post("importCsfServiceToBmg", "[" + csf(a, "com.c.IOrderCSV", "create") + "," + csf(a, "com.c.IOrderCSV", "cancel")
                + "," + csf(b, "com.c.IUserCSV", "get") + "]")).isEqualTo("ok");
        // The code filter "csf" matches both centers, and the name filter x keeps this test's
        // services.
        assertThat(codes(arr("findDomainServices", "code", "csf", "name", x)))
                .containsExactlyInAnyOrder(a + "_IOrderCSV_create", a + "_IOrderCSV_cancel", b + "_IUserCSV_get");

        String xl = "xl" + x;
        // In the source the text \\' is a backslash and a quote; after post turns ' into " it
        // becomes \" inside the parameters string, so the nested JSON stays a valid string value.
        String params = "[{\\'paramKey\\':\\'inparam\\',\\'children\\':[{\\'paramKey\\':\\'no\\',\\'paramName\\':\\'No\\',"
                + "\\'paramType\\':\\'java.lang.String\\'}]}]";
        // Two rows for one domain, only the first with parameters, make services coded domain,
        // "_C", domain, "_" and interface, as row() builds them.
        JSONObject ret = postObj("importDomainExcel", "{'excelList':[" + row(xl, "one", params) + "," + row(xl, "two", "") + "]}");
        assertThat(ret.getString(RC)).isEqualTo("1");
        // A second import repeats one, with no parameters, and adds three.
        post("importDomainExcel", "{'excelList':[" + row(xl, "one", "") + "," + row(xl, "three", "") + "]}");
        // Three services exist and none is duplicated after the reimport.
        assertThat(codes(arr("findDomainServices", "code", xl + "_", "name", "")))
                .containsExactlyInAnyOrder(xl + "_C" + xl + "_one", xl + "_C" + xl + "_two", xl + "_C" + xl + "_three");
        // one keeps the parameters from the first import although the second import sent none.
        assertThat(get("findDomainServiceParamXml/" + xl + "_C" + xl + "_one")).contains("id='no'");
        // A row with nothing but a domain code gives 0.
        ret = postObj("importDomainExcel", "{'excelList':[{'domainCode':'" + xl + "'}]}");
        assertThat(ret.getString(RC)).isEqualTo("0");
    }

    @Test
    void saveSingleDomainServiceMovesACollectedServiceToAnotherCatalog() throws Exception {
        String code = "cat" + x;
        // A scanned service starts in the "other" catalog, which the move below leaves.
        Long domainId = postObj("collectDomain", "[" + scanBean(code, code + ".jar", ext(code, "a", "eA" + x, "'type':'3'")) + "]")
                .getJSONArray("DOMAIN_IDS").getLong(0);
        Long manual = newDomain("m" + code, cls("com.k.SV" + x, iface("b" + x)));
        addService(manual, code + "_SV_b", ifaceId(manual, "b" + x), "");
        // The target catalog is stored through the service bean, not through the controller.
        catalog("to" + x);

        // Moves the scanned service from other to the new catalog.
        assertThat(post("saveSingleDomainService", move(code + "_PaySV_a", "to" + x, "other"))).isEqualTo("ok");
        JSONArray listed = arr("getDomainService", "serviceCode", code, "dirName", "");
        // The service is now listed once, under the new catalog only.
        assertThat(listed).hasSize(1);
        assertThat(listed.getJSONObject(0).getString("code")).isEqualTo("to" + x);
        // Repeating the move answers with a message saying the service already exists there.
        assertThat(postRaw("saveSingleDomainService", move(code + "_PaySV_a", "to" + x, "other")).getContentAsString()).contains("已经存在");
        // The hand-made service has no owning catalog, and the move answers with a message saying
        // so.
        assertThat(postRaw("saveSingleDomainService", move(code + "_SV_b", "to" + x, "other")).getContentAsString()).contains("不存在归属目录");

        // The catalog code, the service code and the domain id are passed in the path.
        assertThat(raw(delete(U + "delDomainService/to" + x + "/" + code + "_PaySV_a/" + domainId)).getContentAsString()).isEqualTo("ok");
        assertThat(arr("findByCodeOfDomainService/" + code + "_PaySV_a")).isEmpty();
        // Deleting the service also removed its extension point.
        assertThat(get("findByCodeOfExtension", "code", "eA" + x)).isEmpty();
        assertThat(arr("getDomainService", "serviceCode", code, "dirName", "")).isEmpty();
    }

    @Test
    void domainsAndClassesAreCreatedUpdatedAndDeleted() throws Exception {
        String code = "dom" + x;
        // Class A has two interfaces and class B has one.
        Long domainId = newDomain(code, cls("com.d.A" + x, iface("a1" + x), iface("a2" + x)) + "," + cls("com.d.B" + x, iface("b1" + x)));
        JSONObject tree = obj("findDomainById/" + domainId);
        JSONArray classes = tree.getJSONArray("domainClassList");
        assertThat(classes).hasSize(2);
        Long classA = classId(classes, "com.d.A" + x), classB = classId(classes, "com.d.B" + x);

        // keep A (renamed, same interfaces), delete B, add C
        String keepA = "{'operateType':'mod','domainClassId':" + classA + ",'code':'com.d.A" + x + "','name':'A2','classInterface':["
                + "{'operateType':'mod','domainClassInterfaceId':" + ifaceId(domainId, "a1" + x) + ",'code':'a1" + x + "','name':'a1'},"
                + "{'operateType':'mod','domainClassInterfaceId':" + ifaceId(domainId, "a2" + x) + ",'code':'a2" + x + "','name':'a2'}]}";
        // A single mod renames the domain and class A, deletes B with its interface, and adds
        // class C.
        assertThat(post("operateDomain", domainJson(domainId, code, "Renamed" + x, keepA + ",{'operateType':'delete','domainClassId':" + classB + "},"
                + cls("com.d.C" + x, iface("c1" + x))))).isEqualTo("ok");

        // Takes the last entry with this test's code; if none matches, all stays null and the next
        // line fails.
        JSONObject all = null;
        for (Object o : arr("queryAllDomain", "dataStatus", "1", "code", "")) {
            if (code.equals(((JSONObject) o).getString("code"))) {
                all = (JSONObject) o;
            }
        }
        assertThat(all.getString("name")).isEqualTo("Renamed" + x);
        // The version stays "1" after a mod.
        assertThat(all.getString("version")).isEqualTo("1");
        List<String> classCodes = new ArrayList<>();
        for (Object c : all.getJSONArray("domainClassList")) {
            classCodes.add(((JSONObject) c).getString("code"));
        }
        assertThat(classCodes).containsExactlyInAnyOrder("com.d.A" + x, "com.d.C" + x);
        // The code check gives 1, meaning the code is free, so B's code was released by the
        // delete.
        assertThat(check("checkDomainClassCode", "code", "com.d.B" + x)).isEqualTo("1");
        assertThat(check("checkClassInterfaceCode", "code", "b1" + x)).isEqualTo("1");
        assertThat(obj("findDomainClassMapById/" + classA).getString("name")).isEqualTo("A2");

        // A domain none of whose interfaces is used by a service is reported with isUsed N.
        assertThat(obj("queryDomain", "domainId", "" + domainId, "dataStatus", "1").getString("isUsed")).isEqualTo("N");
        // The code filter matches by part, so "dom" finds this domain.
        assertThat(arr("queryDomainByCondition", "code", "dom", "name", "Renamed" + x).getJSONObject(0).getString("code")).isEqualTo(code);
        // An id that does not exist among the ids is skipped, leaving one domain.
        assertThat(arr("findDomainListByDomainIdIsIn", "ids", domainId + ",-1")).hasSize(1);

        assertThat(post("deleteDomain", "{'domainId':" + domainId + ",'opId':'1'}")).isEqualTo("true");
        assertThat(get("findDomainByDomainCode/" + code)).isEmpty();
        // Deleting the domain also frees its class codes.
        assertThat(check("checkDomainClassCode", "code", "com.d.A" + x)).isEqualTo("1");
        // A second delete answers with a message saying the domain has already been deleted.
        assertThat(post("deleteDomain", "{'domainId':" + domainId + ",'opId':'1'}")).isEqualTo("该领域已被删除！");
    }

    @Test
    void codeAndReferenceChecksTellTakenFromFree() throws Exception {
        String code = "chk" + x;
        Long domainId = newDomain(code, cls("com.c.SV" + x, iface("used" + x), iface("free" + x)));
        Long used = ifaceId(domainId, "used" + x), free = ifaceId(domainId, "free" + x);
        // enumExt ends in "]}" only once, so the replace puts a second value, EW with isDefault 0,
        // before the closing brackets.
        Long serviceId = addService(domainId, code + "_SV_used", used,
                enumExt("en" + x, "EV" + x).replace("]}", ",{'operateType':'add','code':'EW" + x + "','name':'w','isDefault':0}]}"));
        JSONObject enumExt = arr("queryExtensionByServiceId", "domainServiceId", "" + serviceId).getJSONObject(0);
        Long extId = enumExt.getLong("extensionId");
        JSONArray values = enumExt.getJSONArray("enumValueList");
        // The value order in the reply is not assumed; the id of EV is taken from whichever
        // position holds it.
        String ev = values.getJSONObject(("EV" + x).equals(values.getJSONObject(0).getString("code")) ? 0 : 1).getString("enumValueId");
        Long classId = obj("findClassInterface/" + used).getLong("domainClassId");

        String u = "" + used, f = "" + free, s = "" + serviceId, e = "" + extId;
        // Each row holds the expected code, the endpoint, then name, value pairs. 0 means taken or
        // in use and 1 means free; passing the owner's own id frees its code, as when
        // checkDomainCode with this domainId gives 1.
        String[][] cases = {
                {"0", "checkDomainCode", "code", code}, {"1", "checkDomainCode", "code", code, "domainId", "" + domainId},
                {"1", "checkDomainCode", "code", "no" + x}, {"0", "checkDomainClassCode", "code", "com.c.SV" + x},
                {"0", "checkDomainClass", "domainClassId", "" + classId},
                {"0", "checkClassInterface", "domainClassInterfaceId", u}, {"1", "checkClassInterface", "domainClassInterfaceId", f},
                {"0", "checkClassInterfaceCode", "code", "free" + x}, {"1", "checkClassInterfaceCode", "code", "free" + x, "domainClassInterfaceId", f},
                {"0", "checkDomainServiceCode", "code", code + "_SV_used"}, {"1", "checkDomainServiceCode", "code", code + "_SV_used", "domainServiceId", s},
                {"0", "checkDomainServiceByInterfaceId", "domainClassInterfaceId", u}, {"1", "checkDomainServiceByInterfaceId", "domainClassInterfaceId", f},
                {"0", "checkExtensionCode", "code", "en" + x, "domainClassInterfaceId", u},
                {"1", "checkExtensionCode", "code", "en" + x, "domainClassInterfaceId", u, "extensionId", e},
                {"0", "checkEnumCode", "code", "EV" + x, "domainClassInterfaceId", u, "extensionId", e},
                {"1", "checkEnumCode", "code", "EX" + x, "domainClassInterfaceId", u, "extensionId", e},
                {"0", "checkEnumCode", "code", "EW" + x, "domainClassInterfaceId", u, "extensionId", e, "enumValueId", ev},
                {"1", "checkEnumCode", "code", "EV" + x, "domainClassInterfaceId", u, "extensionId", e, "enumValueId", ev},
                {"0", "checkTags", "tag", "t" + x, "domainServiceId", s}, {"1", "checkTags", "tag", "other", "domainServiceId", s}};
        for (String[] c : cases) {
            // as() labels a failing row with its whole content.
            assertThat(check(c[1], Arrays.copyOfRange(c, 2, c.length))).as(String.join(" ", c)).isEqualTo(c[0]);
        }
        // The domain has an interface used by a service, and deleting it is refused with a message
        // saying the domain class interface is already used by a system ability.
        assertThat(post("deleteDomain", "{'domainId':" + domainId + ",'opId':'1'}")).isEqualTo("领域类接口已被系统能力使用！");
        assertThat(post("checkDeleteExtension", "{'domainServiceId':" + serviceId + "}")).isEqualTo("true");
    }

    @Test
    void domainServicesAreAddedModifiedQueriedAndDeleted() throws Exception {
        String code = "srv" + x;
        Long domainId = newDomain(code, cls("com.s.SV" + x, iface("s" + x)));
        String sc = code + "_SV_s";
        // Three points on one service: class, enum with value E1, and text.
        Long id = addService(domainId, sc, ifaceId(domainId, "s" + x),
                classExt("cl" + x) + "," + enumExt("en" + x, "E1" + x) + ",{'operateType':'add','type':'TextExtension','code':'tx" + x
                        + "','name':'t','defaultText':'hi'}");
        JSONObject service = obj("queryDomainServiceById", "domainServiceId", "" + id, "dataStatus", "1").getJSONObject("service");
        assertThat(service.getString("domainCode")).isEqualTo(code);
        JSONArray exts = service.getJSONArray("extensionList");
        assertThat(exts).hasSize(3);

        // The point ids are picked by type, since the reply order is not assumed; e1 is the first
        // value of the enum point.
        Long textId = null, enumId = null, classId = null, e1 = null;
        for (Object o : exts) {
            JSONObject e = (JSONObject) o;
            if ("TextExtension".equals(e.getString("type"))) {
                textId = e.getLong("extensionId");
            } else if ("EnumExtension".equals(e.getString("type"))) {
                enumId = e.getLong("extensionId");
                e1 = e.getJSONArray("extensionEnumList").getJSONObject(0).getLong("enumValueId");
            } else {
                classId = e.getLong("extensionId");
            }
        }
        // One mod deletes the text point, turns the class entry into a mod by replacing its only
        // 'add', adds E2 to the enum and deletes E1.
        post("operateService", "{'domainId':" + domainId + ",'opId':'1','service':{'operateType':'mod','domainServiceId':" + id
                + ",'code':'" + sc + "','name':'Renamed','tags':'','domainClassInterfaceId':" + ifaceId(domainId, "s" + x)
                + ",'extensionList':[{'operateType':'delete','extensionId':" + textId + "}," + classExt("cl" + x).replace("'add'", "'mod','extensionId':" + classId)
                + ",{'operateType':'mod','extensionId':" + enumId
                + ",'type':'EnumExtension','code':'en" + x + "','name':'e','extensionEnumList':[{'operateType':'add','code':'E2" + x
                + "','name':'two','isDefault':0},{'operateType':'delete','enumValueId':" + e1 + "}]}]}}");
        JSONArray left = arr("queryExtensionByServiceId", "domainServiceId", "" + id);
        assertThat(left).hasSize(2);
        // The serialized list is searched with quotes around the codes, so E1 does not match
        // inside a longer code.
        assertThat(left.toJSONString()).contains("\"E2" + x + "\"").doesNotContain("\"E1" + x + "\"").doesNotContain("tx" + x);
        // E1's code is free again after its delete.
        assertThat(check("checkEnumCode", "code", "E1" + x, "domainClassInterfaceId", String.valueOf(ifaceId(domainId, "s" + x)),
                "extensionId", "" + enumId)).isEqualTo("1");
        assertThat(arr("findDomainServiceByDomainServiceCode/" + sc).getJSONObject(0).getString("name")).isEqualTo("Renamed");

        String other = "add" + x;
        // A service described by Maven coordinates, class, interface and parameter text, with no
        // existing domain behind it.
        String addJson = "{'code':'" + other + "_Acct_open" + x + "','groupId':'g','artifactId':'a','version':'1','classCode':'com.a.Acct" + x
                + "','interfaceCode':'open" + x + "','parameters':'java.lang.String no','outputType':'java.lang.Long','opId':'1'}";
        assertThat(postObj("addDomainService", addJson).getString(RC)).isEqualTo("1");
        // Adding the same service again gives 0.
        assertThat(postObj("addDomainService", addJson).getString(RC)).isEqualTo("0");
        assertThat(obj("queryClassInterfaceOutInt", "code", other + "_Acct_open" + x).getString("parameters")).isEqualTo("java.lang.String no");
        // A domain coded as the service code's prefix now exists with source 0.
        assertThat(get("findDomainByDomainCode/" + other)).contains("\"source\":0");

        JSONObject status = postObj("changeDomainServiceStatus", "{'domainServiceId':" + id + ",'status':2,'userId':'u'}");
        assertThat(status.getString(RC)).isEqualTo("1");
        assertThat(codes(arr("queryDomainServiceByCondition", "code", code, "status", "2", "dataStatus", "1"))).containsExactly(sc);
        // A status change on an unknown id gives 0.
        assertThat(postObj("changeDomainServiceStatus", "{'domainServiceId':-5,'status':1}").getString(RC)).isEqualTo("0");
        assertThat(arr("findDomainServiceInfo", "domainId", "" + domainId, "code", code, "esbCode", "", "name", "", "isEsb", "0")
                .getJSONObject(0).getString("SRV_METHOD")).isEqualTo("s" + x);
        // The service name comes back as topic.
        assertThat(obj("getDomainServiceToPo", "domainServiceId", "" + id).getString("topic")).isEqualTo("Renamed");
        assertThat(obj("getDomainServiceType/" + sc).getInteger("interfaceType")).isEqualTo(0);

        assertThat(post("deleteDomainService", "{'domainServiceId':" + id + ",'opId':'1'}")).isEqualTo("true");
        assertThat(arr("findByCodeOfDomainService/" + sc)).isEmpty();
        // Deleting the service also deletes its extension points.
        assertThat(arr("queryExtensionByServiceId", "domainServiceId", "" + id)).isEmpty();
    }

    @Test
    void extensionPointsAreAddedRenamedAndRead() throws Exception {
        String code = "ext" + x;
        Long domainId = newDomain(code, cls("com.e.SV" + x, iface("e" + x)));
        Long iface = ifaceId(domainId, "e" + x);
        Long id = addService(domainId, code + "_SV_e", iface, classExt("cl" + x));
        // operateExtension takes the type as a number; 2 together with an enum list adds an enum
        // point next to the class point.
        assertThat(post("operateExtension", "{'domainServiceId':" + id + ",'domainClassInterfaceId':" + iface + ",'extension':{'type':2,'code':'op"
                + x + "','name':'n','extensionEnumList':[{'code':'A" + x + "','name':'a','isDefault':1}]}}")).isEqualTo("ok");
        JSONArray exts = arr("queryExtensionByServiceId", "domainServiceId", "" + id);
        assertThat(exts).hasSize(2);
        Long classExtId = obj("findByCodeOfExtension", "code", "cl" + x).getLong("extensionId");

        // The update answers with the extension id as plain text.
        assertThat(post("updateExtensionInfo", "{'extensionId':" + classExtId + ",'extensionName':'Renamed','extensionDesc':'d'}"))
                .isEqualTo("" + classExtId);
        JSONObject info = obj("queryExtensionInfo", "extensionId", "" + classExtId);
        assertThat(info.getString("name")).isEqualTo("Renamed");
        // Renaming keeps the default implementation class.
        assertThat(info.getString("defaultImplClass")).isEqualTo("com.e.Impl");
        // Reading an unknown id gives a result code of 0, while updating it fails with status 500.
        assertThat(obj("queryExtensionInfo", "extensionId", "-3").getString(RC)).isEqualTo("0");
        assertThat(postRaw("updateExtensionInfo", "{'extensionId':-3,'extensionName':'n'}").getStatus()).isEqualTo(500);
        assertThat(arr("getDomainExtInfos", "serviceCode", code + "_SV_e")).hasSize(2);
        // METHOD_NAME is the default implementation method of the class point.
        assertThat(obj("getDomainExtensionSourcePath", "serviceCode", code + "_SV_e", "extensionId", "" + classExtId)
                .getString("METHOD_NAME")).isEqualTo("run");
        assertThat(arr("queryBizExtImplInfo", "extensionId", "" + classExtId)).isEmpty();
        assertThat(arr("findDomainClassesByDomainCodes", "domainCodes", code)).containsExactly("com.e.SV" + x);
    }

    @Test
    void serviceCatalogsTagsAndServiceTags() throws Exception {
        assertThat(catalogOp("ADD", "CATALOG", "", "", "C" + x)).isEqualTo("1");
        // A second catalog with the same name gives 0.
        assertThat(catalogOp("ADD", "CATALOG", "", "", "C" + x)).isEqualTo("0");
        Long catId = null;
        // The new catalog's id is found by its name in the full list.
        for (Object o : arr("getServiceCatalogInfo")) {
            if (("C" + x).equals(((JSONObject) o).getString("name"))) {
                catId = ((JSONObject) o).getLong("serviceCatalogId");
            }
        }
        // Tags are added with the catalog as their parent.
        assertThat(catalogOp("ADD", "TAG", "" + catId, "", "T1" + x)).isEqualTo("1");
        assertThat(catalogOp("ADD", "TAG", "" + catId, "", "T2" + x)).isEqualTo("1");
        JSONArray tags = arr("getTagInfo", "parentCatalogId", "" + catId, "name", "");
        assertThat(tags).hasSize(2);
        assertThat(tags.getJSONObject(0).getString("PARENT_CATALOG_NAME")).isEqualTo("C" + x);
        Long tagId = tags.getJSONObject(0).getLong("SERVICE_CATALOG_ID");
        // The MOD passes the catalog as the parent and renames the first tag to T3.
        assertThat(catalogOp("MOD", "TAG", "" + tagId, "" + catId, "T3" + x)).isEqualTo("1");
        // With parentCatalogId 0 and the name, the renamed tag is still found.
        assertThat(arr("getTagInfo", "parentCatalogId", "0", "name", "T3" + x)).hasSize(1);
        // The catalog still has tags, and deleting it gives 0.
        assertThat(catalogOp("DEL", "CATALOG", "" + catId, "", "")).isEqualTo("0");
        assertThat(catalogOp("MOD", "CATALOG", "-7", "", "z")).isEqualTo("0");
        // An empty operType gives 0.
        assertThat(catalogOp("", "CATALOG", "", "", "z")).isEqualTo("0");
        assertThat(get("getServiceCatalogInfoAndTags", "dataStatus", "1")).contains("T3" + x);
        assertThat(get("queryServiceCatalog", "dataStatus", "1")).contains("T3" + x);

        String code = "tag" + x;
        Long domainId = newDomain(code, cls("com.t.SV" + x, iface("t" + x)));
        // addService gives every service the tag 't' + x.
        Long id = addService(domainId, code + "_SV_t", ifaceId(domainId, "t" + x), "");
        assertThat(post("addServiceCatalog", "{'domainServiceId':" + id + ",'tag':'T3" + x + "'}")).isEqualTo("ok");
        // Adding the same tag twice answers with a message saying it already exists.
        assertThat(post("addServiceCatalog", "{'domainServiceId':" + id + ",'tag':'T3" + x + "'}")).contains("已存在");
        // The bare x, which is not a tag catalog, is accepted as a tag.
        assertThat(post("addServiceCatalog", "{'domainServiceId':" + id + ",'tag':'" + x + "'}")).isEqualTo("ok");
        assertThat(post("delCatalogServices", "{'domainServiceId':'" + id + "','tag':'t" + x + "'}")).isEqualTo("ok");
        // Removing a tag the service lacks answers with a message saying it does not exist.
        assertThat(post("delCatalogServices", "{'domainServiceId':'" + id + "','tag':'nope'}")).contains("不存在");
        // The tags are kept as one comma-joined string in the order added, after 't' + x was
        // removed.
        assertThat(arr("findByCodeOfDomainService/" + code + "_SV_t").getJSONObject(0).getString("tags")).isEqualTo("T3" + x + "," + x);

        for (Object o : tags) {
            assertThat(catalogOp("DEL", "TAG", ((JSONObject) o).getString("SERVICE_CATALOG_ID"), "", "")).isEqualTo("1");
        }
        // With its tags gone, the catalog can now be deleted.
        assertThat(catalogOp("DEL", "CATALOG", "" + catId, "", "")).isEqualTo("1");
    }

    @Test
    void serviceParametersAreWrittenAsXmlAndReadBack() throws Exception {
        String code = "par" + x;
        Long domainId = newDomain(code, cls("com.p.SV" + x, iface("p" + x)));
        Long id = addService(domainId, code + "_SV_p", ifaceId(domainId, "p" + x), "");
        // The tree form: an inparam and a return node, each with typed children, where uid holds
        // one more level.
        JSONObject ret = postObj("modParameters", "{'domainServiceId':" + id + ",'parameters':{'INOUT_MAP_KEY':["
                + "{'paramKey':'inparam','children':[{'paramKey':'uid','paramName':'U','paramType':'java.util.Map','children':"
                + "[{'paramKey':'deep','paramName':'D','paramType':'java.lang.String'}]}]},"
                + "{'paramKey':'return','children':[{'paramKey':'ok','paramName':'O','paramType':'java.lang.String'}]}]}}");
        assertThat(ret.getString(RC)).isEqualTo("1");
        JSONArray inout = obj("queryParameters", "domainServiceId", "" + id, "domainServiceCode", "")
                .getJSONArray("INOUT_MAP_KEY");
        assertThat(inout.toJSONString()).contains("\"deep\"").contains("\"ok\"");
        // The stored XML marks each parameter with an id attribute set to its key.
        assertThat(get("findDomainServiceParamXml/" + code + "_SV_p")).contains("id='uid'").contains("id='deep'");

        // The second form, with REQ_PARAM and RSP_PARAM, replaces the earlier tree.
        post("modParameters", "{'domainServiceId':" + id + ",'parameters':{'INOUT_MAP_KEY':[{'REQ_PARAM':{'BUSI_INFO':{'A':'1'}}},"
                + "{'RSP_PARAM':{'BUSI_INFO':{'R':'x'}}}]}}");
        assertThat(get("findDomainServiceParamXml/" + code + "_SV_p")).contains("id='BUSI_INFO'").contains("id='R'").doesNotContain("deep");
        // An entry in neither form is refused, and RESULT_MSG names REQ_PARAM.
        assertThat(postObj("modParameters", "{'domainServiceId':" + id + ",'parameters':{'INOUT_MAP_KEY':[{'X':1}]}}")
                .getString("RESULT_MSG")).contains("REQ_PARAM");
        // An unknown service id gives 0 for both writing and reading parameters.
        assertThat(postObj("modParameters", "{'domainServiceId':-1,'parameters':{}}").getString(RC)).isEqualTo("0");
        assertThat(obj("queryParameters", "domainServiceId", "-1", "domainServiceCode", "").getString(RC)).isEqualTo("0");
    }

    @Test
    void voidDomainServicesAreBuiltUpdatedAndDeleted() throws Exception {
        String code = "void" + x;
        // The domain starts with no classes; the call below creates the class and the interface.
        Long domainId = newDomain(code, "");
        String sc = code + "_V_go";
        // %s is the one input parameter key, so the second call differs from the first only in
        // that key.
        String body = "{'domainId':" + domainId + ",'voidDomainServiceCode':'" + sc + "','domainClassList':[{'code':'com.v.V" + x
                + "','name':'V','classInterface':[{'code':'go" + x + "','name':'go','INOUT_MAP_KEY':[{'paramKey':'inparam',"
                + "'children':[{'paramKey':'%s','paramName':'P','paramType':'java.lang.String'}]}]}]}]}";
        assertThat(postObj("operateVoidDomainService", String.format(body, "first")).getString(RC)).isEqualTo("1");
        assertThat(ifaceId(domainId, "go" + x)).isNotNull();
        // Sending the same service code again updates it instead of adding a second one.
        post("operateVoidDomainService", String.format(body, "second"));
        assertThat(get("findDomainServiceParamXml/" + sc)).contains("id='second'").doesNotContain("first");
        assertThat(arr("findByCodeOfDomainService/" + sc)).hasSize(1);

        assertThat(postObj("delVoidDomainService/" + sc, "").getString(RC)).isEqualTo("1");
        assertThat(arr("findByCodeOfDomainService/" + sc)).isEmpty();
        // Deleting the service also frees its class code.
        assertThat(check("checkDomainClassCode", "code", "com.v.V" + x)).isEqualTo("1");
        // A second delete gives 0.
        assertThat(postObj("delVoidDomainService/" + sc, "").getString(RC)).isEqualTo("0");
    }

    private JSONObject obj(String path, String... params) throws Exception {
        return JSON.parseObject(get(path, params));
    }

    private JSONArray arr(String path, String... params) throws Exception {
        return JSON.parseArray(get(path, params));
    }

    private JSONObject postObj(String path, String json) throws Exception {
        return JSON.parseObject(post(path, json));
    }

    /** Bodies are written with ' for " (none of them holds a real '). */
    private String post(String path, String json) throws Exception {
        // Turns every ' into ", so no body may hold a real single quote.
        return postJson(U + path, json.replace('\'', '"'));
    }

    private String get(String path, String... params) throws Exception {
        return getWith(U + path, params);
    }

    /** Any status: for calls whose error answer is a 500. */
    private MockHttpServletResponse raw(MockHttpServletRequestBuilder request) throws Exception {
        // No status expectation, so error answers such as 500 can be checked by the caller.
        return mockMvc.perform(request.header("token", token()).characterEncoding("UTF-8")).andReturn().getResponse();
    }

    private MockHttpServletResponse postRaw(String path, String json) throws Exception {
        return raw(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post(U + path)
                .contentType(MediaType.APPLICATION_JSON).content(json.replace('\'', '"')));
    }

    /**
     * Code checks answer with an object, and only its result code is kept.
     */
    private String check(String path, String... params) throws Exception {
        return obj(path, params).getString(RC);
    }

    /**
     * All ids are sent as strings, and an empty id or parent is sent as "".
     */
    private String catalogOp(String oper, String tag, String id, String parent, String name) throws Exception {
        return postObj("operateServiceCatalog", "{'opId':'1','operType':'" + oper + "','tag':'" + tag
                + "','serviceCatalogId':'" + id + "','parentCatalogId':'" + parent + "','name':'" + name + "'}").getString(RC);
    }

    /**
     * A null domainId leaves the key out, which operateDomain treats as a create; a manual domain
     * always goes in with source '0'.
     */
    private static String domainJson(Long domainId, String code, String name, String classes) {
        return "{" + (domainId == null ? "" : "'domainId':" + domainId + ",") + "'code':'" + code + "','name':'" + name
                + "','source':'0','interfaceType':'Default','opId':'1','domainClassList':[" + classes + "]}";
    }

    private Long newDomain(String code, String classes) throws Exception {
        assertThat(post("operateDomain", domainJson(null, code, "N" + code, classes))).isEqualTo("ok");
        // The id is read back by code, since the create only answers "ok".
        return obj("findDomainByDomainCode/" + code).getLong("domain_id");
    }

    private static String cls(String code, String... ifaces) {
        return "{'operateType':'add','code':'" + code + "','name':'" + code + "','classInterface':[" + String.join(",", ifaces) + "]}";
    }

    private static String iface(String code) {
        return "{'operateType':'add','code':'" + code + "','name':'" + code + "','restType':'POST'}";
    }

    /**
     * Walks every class's interfaces in the domain tree and gives null when the code is not found.
     */
    private Long ifaceId(Long domainId, String ifaceCode) throws Exception {
        for (Object c : obj("findDomainById/" + domainId).getJSONArray("domainClassList")) {
            for (Object i : ((JSONObject) c).getJSONArray("classInterface")) {
                if (ifaceCode.equals(((JSONObject) i).getString("code"))) {
                    return ((JSONObject) i).getLong("domainClassInterfaceId");
                }
            }
        }
        return null;
    }

    private static Long classId(JSONArray classes, String code) {
        for (Object c : classes) {
            if (code.equals(((JSONObject) c).getString("code"))) {
                return ((JSONObject) c).getLong("domainClassId");
            }
        }
        return null;
    }

    /**
     * The service is created with the tag 't' + x and its id is read back by code, because the
     * write only answers "ok".
     */
    private Long addService(Long domainId, String code, Long ifaceId, String extensions) throws Exception {
        assertThat(post("operateService", "{'domainId':" + domainId + ",'opId':'1','service':{'operateType':'add','code':'" + code
                + "','name':'" + code + "','tags':'t" + x + "','domainClassInterfaceId':" + ifaceId + ",'extensionList':[" + extensions + "]}}"))
                .isEqualTo("ok");
        return arr("findByCodeOfDomainService/" + code).getJSONObject(0).getLong("domainServiceId");
    }

    /**
     * The class point defaults to com.e.Impl with method run, which the extension tests read back.
     */
    private static String classExt(String code) {
        return "{'operateType':'add','type':'ClassExtension','code':'" + code + "','name':'c','defaultImplClass':'com.e.Impl',"
                + "'defaultImplMethodName':'run'}";
    }

    private static String enumExt(String code, String value) {
        return "{'operateType':'add','type':'EnumExtension','code':'" + code + "','name':'e','extensionEnumList':[{'operateType':'add',"
                + "'code':'" + value + "','name':'v','isDefault':1}]}";
    }

    /**
     * The ext() entries hold the placeholder JAR, which is replaced here with the jar's name.
     */
    private static String scanBean(String domainCode, String jar, String extensions) {
        return "{'dirName':'" + jar + "','extensionList':[" + extensions.replace("JAR", jar) + "]}";
    }

    /**
     * Builds one scanned point; the service code is the domain code, "_PaySV_" and the method, and
     * type-specific fields come in as typed.
     */
    private static String ext(String domainCode, String method, String extCode, String typed) {
        return "{'serviceCode':'" + domainCode + "_PaySV_" + method + "','serviceName':'" + method + "','classPath':'com.s.PaySV',"
                + "'extensionCode':'" + extCode + "','extensionName':'x'," + typed + ",'domainInfoBean':{'domainCode':'" + domainCode
                + "','dirName':'JAR','groupId':'g','artifactId':'a','interfaceType':'0','srvFactoryType':'AIF'}}";
    }

    private static String csf(String center, String iface, String method) {
        return "{'centerCode':'" + center + "','srvInterface':'" + iface + "','srvMethod':'" + method + "'}";
    }

    /**
     * The class code is "C" plus the domain code, which is what import service codes are built
     * from.
     */
    private static String row(String domain, String iface, String params) {
        return "{'domainCode':'" + domain + "','domainName':'X','groupId':'g','artifactId':'a','interfaceType':'1',"
                + "'domainClassCode':'C" + domain + "','domainClassName':'C','classInterfaceCode':'" + iface + "','classInterfaceName':'" + iface
                + "','parameters':'" + params + "'}";
    }

    /**
     * to is the target catalog code and from the old catalog codes.
     */
    private static String move(String service, String to, String from) {
        return "{'serviceCode':'" + service + "','domainType':'" + to + "','oldCatalogServiceCodeStr':'" + from + "'}";
    }

    private Long catalog(String code) {
        ServiceCatalog catalog = new ServiceCatalog();
        catalog.setCode(code);
        catalog.setName(code);
        catalog.setDataStatus("1");
        return serviceCatalogService.saveServiceCatalog(catalog).getServiceCatalogId();
    }

    /**
     * Some replies name the code SERVICE_CODE instead of code, and either is taken.
     */
    private static List<String> codes(JSONArray services) {
        List<String> ret = new ArrayList<>();
        for (Object o : services) {
            JSONObject s = (JSONObject) o;
            ret.add(s.containsKey("code") ? s.getString("code") : s.getString("SERVICE_CODE"));
        }
        return ret;
    }
}
