/*
 * Reads approvals and shapes them for display. findApprovalBySearch and findMyApprovalBySearch
 * load the user's approvals, as approver or as creator, that have data status "1", newest doneDate
 * first, and hand them to search. search drops approvals failing the state, type or date filters
 * and resolves names for the rest through objectNames. It then applies the text filter against
 * content and name and builds one map per approval. objectNames batches lookups by business object
 * type, first turning subscription applications into their scenario ids. The class is
 * transactional, so each public call runs in one transaction.
 */
package com.ai.bmg.approval.service;

import com.ai.bmg.approval.model.Approval;
import com.ai.bmg.approval.model.TenantScenariosApply;
import com.ai.bmg.approval.repository.ApprovalRepository;
import com.ai.bmg.approval.repository.TenantScenariosApplyRepository;
import com.ai.bmg.tenant.model.Tenant;
import com.ai.bmg.tenant.repository.TenantRepository;
import com.ai.bmg.tenant.repository.TenantRepositoryCustom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ApprovalQueryService {

    @Autowired
    private ApprovalRepository approvalRepository;

    @Autowired
    private TenantScenariosApplyRepository tenantScenariosApplyRepository;

    @Autowired
    private TenantRepository tenantRepository;

    @Autowired
    private TenantRepositoryCustom tenantRepositoryCustom;

    /**
     * A null id returns null without a query; an id with no row also gives null rather than an
     * exception.
     */
    public Approval findApproval(Long approvalId) throws Exception {
        if (null == approvalId) {
            return null;
        }
        return approvalRepository.findById(approvalId).orElse(null);
    }

    public List<Approval> findByApprovalOpIdAndStateAndIsReadResultOrderByDoneDateDesc(String approvalOpId,
            Approval.STATE state, Approval.IS_READ_RESULT isReadResult) throws Exception {
        return approvalRepository.findByApprovalOpIdAndStateAndIsReadResultOrderByDoneDateDesc(approvalOpId, state,
                isReadResult);
    }

    public List<Approval> findByCreateOpIdAndStateNotAndIsReadResultOrderByDoneDateDesc(String createOpId,
            Approval.STATE state, Approval.IS_READ_RESULT isReadResult) throws Exception {
        return approvalRepository.findByCreateOpIdAndStateNotAndIsReadResultOrderByDoneDateDesc(createOpId, state,
                isReadResult);
    }

    /**
     * Approvals waiting on (or done by) the approver userId, filtered: see {@link #search}.
     */
    public List<Map> findApprovalBySearch(String userId, String search, String status, String type, String startDate,
                                          String endDate) throws Exception {
        // The repository order, newest doneDate first, is kept by search because it only removes
        // entries.
        return search(approvalRepository.findByApprovalOpIdAndDataStatusOrderByDoneDateDesc(userId, "1"), search,
                status, type, startDate, endDate);
    }

    /**
     * Approvals requested by userId, filtered: see {@link #search}.
     */
    public List<Map> findMyApprovalBySearch(String userId, String search, String status, String type, String startDate,
                                            String endDate) throws Exception {
        return search(approvalRepository.findByCreateOpIdAndDataStatusOrderByDoneDateDesc(userId, "1"), search,
                status, type, startDate, endDate);
    }

    /**
     * Keeps the approvals whose content or object name contains search, of the state code status, of the object
     * type type, created from startDate to endDate (each filter skipped when empty), as maps: NAME (name of the
     * object), APPROVAL_ID, BIZ_OBJECT_ID, BIZ_OBJECT_TYPE, CONTENT, CREATE_OP_ID, APPROVAL_OP_ID, STATE,
     * IS_READ_RESULT, DONE_DATE, CREATE_DATE.
     */
    private List<Map> search(List<Approval> approvals, String search, String status, String type, String startDate,
                             String endDate) {
        // A bare date as startDate counts from 00:00:00 and as endDate up to 23:59:59. A blank or
        // unparsable bound becomes null and disables that side of the range.
        Date start = parseDate(startDate, false);
        Date end = parseDate(endDate, true);
        List<Approval> kept = new ArrayList<>();
        for (Approval approval : approvals) {
            // Compares the status text with the state code, not the enum name. Blank or "all"
            // skips the filter, and when a status is given, an approval without a state is
            // dropped.
            if (StringUtils.isNotBlank(status) && !"all".equals(status)
                    && (null == approval.getState() || !status.equals(approval.getState().getCode()))) {
                continue;
            }
            if (StringUtils.isNotBlank(type) && !"all".equals(type) && !type.equals(approval.getBizObjectType())) {
                continue;
            }
            // An approval without createDate is dated by doneDate; one with neither fails any date
            // bound that is set.
            Date created = null != approval.getCreateDate() ? approval.getCreateDate() : approval.getDoneDate();
            // before and after are strict, so both bounds are inclusive: an approval created
            // exactly at start or exactly at end is kept.
            if (null != start && (null == created || created.before(start))) {
                continue;
            }
            if (null != end && (null == created || created.after(end))) {
                continue;
            }
            kept.add(approval);
        }
        // Names are needed by the text filter below, so they are resolved here, after the cheaper
        // filters have shrunk the list.
        Map<Approval, String> names = objectNames(kept);
        // A new formatter per call keeps it local to one thread, since SimpleDateFormat is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map> ret = new ArrayList<>();
        for (Approval approval : kept) {
            String name = names.get(approval);
            // Case-sensitive, and StringUtils.contains treats null content or a null name as no
            // match. An approval stays if either contains the text.
            if (StringUtils.isNotBlank(search) && !StringUtils.contains(approval.getContent(), search)
                    && !StringUtils.contains(name, search)) {
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            // An unresolved name is shown as an empty string rather than null.
            map.put("NAME", null == name ? "" : name);
            map.put("APPROVAL_ID", approval.getApprovalId());
            map.put("BIZ_OBJECT_ID", approval.getBizObjectId());
            map.put("BIZ_OBJECT_TYPE", approval.getBizObjectType());
            map.put("CONTENT", approval.getContent());
            map.put("CREATE_OP_ID", approval.getCreateOpId());
            map.put("APPROVAL_OP_ID", approval.getApprovalOpId());
            // STATE and IS_READ_RESULT hold the enums' codes, not their names.
            map.put("STATE", null == approval.getState() ? null : approval.getState().getCode());
            map.put("IS_READ_RESULT", null == approval.getIsReadResult() ? null : approval.getIsReadResult().getCode());
            // DONE_DATE falls back to createDate, the reverse of the fallback used for filtering.
            // With neither date it is an empty string.
            Date done = null != approval.getDoneDate() ? approval.getDoneDate() : approval.getCreateDate();
            map.put("DONE_DATE", null == done ? "" : format.format(done));
            map.put("CREATE_DATE", null == approval.getCreateDate() ? "" : format.format(approval.getCreateDate()));
            ret.add(map);
        }
        return ret;
    }

    /** names of the approved objects: tenant, scenario, ability or domain service */
    private Map<Approval, String> objectNames(List<Approval> approvals) {
        // The first pass sorts numeric object ids by type into one list per lookup, so each kind
        // is fetched in one call. The second pass reads the names back. Approvals with a
        // non-numeric id get no entry; any other type gets a null name.
        Map<Approval, String> names = new HashMap<>();
        List<Long> tenantIds = new ArrayList<>();
        List<Long> scenarioIds = new ArrayList<>();
        List<Long> abilityIds = new ArrayList<>();
        List<Long> domainServiceIds = new ArrayList<>();
        // Maps an application id to its scenario id, so the second pass can reach the scenario
        // name of a subscription application.
        Map<Long, Long> applyScenario = new HashMap<>();
        for (Approval approval : approvals) {
            Long id = toLong(approval.getBizObjectId());
            if (null == id) {
                continue;
            }
            String type = approval.getBizObjectType();
            if ("tenantAuthorizationApply".equals(type)) {
                tenantIds.add(id);
            } else if ("scenarioAuthorizationApply".equals(type)) {
                scenarioIds.add(id);
            } else if ("abilityOnlineApply".equals(type)) {
                abilityIds.add(id);
            } else if ("domainServiceOnlineApply".equals(type)) {
                domainServiceIds.add(id);
            } else if ("tenantSubscribeScenarioApply".equals(type)) {
                // Unlike the other kinds, this is one query per approval. A missing application,
                // or one without a scenario, leaves the approval unnamed.
                TenantScenariosApply apply = tenantScenariosApplyRepository.findById(id).orElse(null);
                if (null != apply && null != apply.getScenarioId()) {
                    applyScenario.put(id, apply.getScenarioId());
                    scenarioIds.add(apply.getScenarioId());
                }
            }
        }
        Map<Long, String> tenantNames = new HashMap<>();
        // The tenant query is skipped when there are no tenant ids.
        if (!tenantIds.isEmpty()) {
            for (Tenant tenant : tenantRepository.findByTenantIdInOrderByTenantId(tenantIds)) {
                tenantNames.put(tenant.getTenantId(), tenant.getName());
            }
        }
        // The three custom finders are called even with empty lists. Each map is keyed by object
        // id, and nameOf reads element 1 of the array as the name.
        Map<Long, String[]> scenarios = tenantRepositoryCustom.findScenarioCodeNames(scenarioIds);
        Map<Long, String[]> abilities = tenantRepositoryCustom.findAbilityCodeNames(abilityIds);
        Map<Long, String[]> domainServices = tenantRepositoryCustom.findDomainServiceCodeNames(domainServiceIds);
        for (Approval approval : approvals) {
            Long id = toLong(approval.getBizObjectId());
            if (null == id) {
                continue;
            }
            String type = approval.getBizObjectType();
            String name = null;
            if ("tenantAuthorizationApply".equals(type)) {
                name = tenantNames.get(id);
            } else if ("scenarioAuthorizationApply".equals(type)) {
                name = nameOf(scenarios.get(id));
            } else if ("abilityOnlineApply".equals(type)) {
                name = nameOf(abilities.get(id));
            } else if ("domainServiceOnlineApply".equals(type)) {
                name = nameOf(domainServices.get(id));
            } else if ("tenantSubscribeScenarioApply".equals(type)) {
                // Looks up the scenario by the application's scenario id found in the first pass,
                // not by the approval's own object id.
                name = nameOf(scenarios.get(applyScenario.get(id)));
            }
            // Keyed by the Approval object itself; search reads the map back with the same
            // objects.
            names.put(approval, name);
        }
        return names;
    }

    private static String nameOf(String[] codeName) {
        // Element 1 of the array is the name; a missing entry gives null.
        return null == codeName ? null : codeName[1];
    }

    private static Long toLong(String value) {
        // isNumeric accepts digits only, so " 12 " gives 12 while "-5" or "1.0" give null. A digit
        // string too long for a long makes Long.valueOf throw NumberFormatException.
        if (StringUtils.isBlank(value) || !StringUtils.isNumeric(value.trim())) {
            return null;
        }
        return Long.valueOf(value.trim());
    }

    private static Date parseDate(String value, boolean endOfDay) {
        if (StringUtils.isBlank(value)) {
            return null;
        }
        String text = value.trim();
        try {
            // Text of ten characters or fewer is taken as a date alone, such as yyyy-MM-dd, and
            // padded to the start or end of that day. Longer text must carry its own time. Any
            // parse failure returns null, which drops the bound instead of failing the search.
            if (text.length() <= 10) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text + (endOfDay ? " 23:59:59" : " 00:00:00"));
            }
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (java.text.ParseException e) {
            return null;
        }
    }
}
