/*
 * Read-only queries over domain services that answer either with repository entities or with maps
 * shaped for callers: search listings, one service's details, its extension points, ESB codes,
 * services no ability uses, and call-information rows for a cache. Several methods build JPQL on
 * the custom repository's EntityManager and bind an optional parameter only when its clause was
 * appended. Domains are resolved through the private domain helper with a per-call map, so each
 * domain id is read once per call. Text filters reuse DomainQueryService.like, and serviceToMap
 * gives the common field set that listing and detail maps start from.
 */
package com.ai.bmg.domain.service;

import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.repository.ClassInterfaceRepository;
import com.ai.bmg.domain.repository.DomainClassRepository;
import com.ai.bmg.domain.repository.DomainRepository;
import com.ai.bmg.domain.repository.DomainRepositoryCustom;
import com.ai.bmg.domain.repository.DomainServiceRepository;
import com.ai.bmg.domain.repository.ExtensionRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Service
@Transactional(readOnly = true)
public class DomainServiceQueryService {

    /**
     * Data-status value that marks a row as valid, used by findAllDomainService,
     * listUnRelatedDomainService and the cache-info methods.
     */
    private static final String VALID = "1";

    @Autowired
    private DomainServiceRepository domainServiceRepository;
    @Autowired
    private DomainRepository domainRepository;
    @Autowired
    private DomainClassRepository domainClassRepository;
    @Autowired
    private ClassInterfaceRepository classInterfaceRepository;
    @Autowired
    private ExtensionRepository extensionRepository;
    @Autowired
    private DomainRepositoryCustom domainRepositoryCustom;

    /**
     * Unfiltered, so rows of every data status are included.
     */
    public List<DomainService> findAll() {
        return domainServiceRepository.findAll();
    }

    public List<DomainService> findAllDomainService() {
        // Same result as findByDataStatus(VALID).
        return domainServiceRepository.findByDataStatus(VALID);
    }

    public List<DomainService> findByDataStatus(String dataStatus) {
        return domainServiceRepository.findByDataStatus(dataStatus);
    }

    public List<DomainService> findByCode(String code) {
        return domainServiceRepository.findByCode(code);
    }

    public DomainService findDomainService(Long domainServiceId) {
        if (domainServiceId == null) {
            return null;
        }
        // An absent id gives null; a null id skips the query entirely.
        return domainServiceRepository.findById(domainServiceId).orElse(null);
    }

    public List<DomainService> findByDomainClassInterfaceId(Long domainClassInterfaceId) {
        return domainServiceRepository.findByDomainClassInterfaceId(domainClassInterfaceId);
    }

    public List<DomainService> findByDomainId(Long domainId) {
        return domainServiceRepository.findByDomainId(domainId);
    }

    /**
     * Null or empty ids give a new empty list without issuing an IN query with no values.
     */
    public List<DomainService> findByDomainIds(List<Long> domainIds) {
        if (domainIds == null || domainIds.isEmpty()) {
            return new ArrayList<>();
        }
        return domainServiceRepository.findByDomainIdIn(domainIds);
    }

    public List<DomainService> findByDomainServiceCodeIsIn(List<String> codes) {
        if (codes == null || codes.isEmpty()) {
            return new ArrayList<>();
        }
        return domainServiceRepository.findByCodeIn(codes);
    }

    public List<DomainService> findByDomainServiceIdIsIn(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return domainServiceRepository.findByDomainServiceIdIn(ids);
    }

    /** Services whose code does not contain notLike and whose code and name contain the given texts, newest first. */
    public List<DomainService> findByCodeNotLikeAndCodeLikeAndNameLikeOrderByDoneDateDesc(String notLike, String code, String name) {
        // Each text goes through like. A null or blank notLike becomes "%%", which every non-null
        // code matches, so NOT LIKE then leaves no rows.
        return domainServiceRepository.findByCodeNotLikeAndCodeLikeAndNameLikeOrderByDoneDateDesc(
                DomainQueryService.like(notLike), DomainQueryService.like(code), DomainQueryService.like(name));
    }

    public List<DomainService> findByDomainIdAndCodeNotLikeAndCodeLikeAndNameLikeOrderByDoneDateDesc(Long domainId, String notLike,
                                                                                                 String code, String name) {
        // Same filters as the method above, restricted to one domain id.
        return domainServiceRepository.findByDomainIdAndCodeNotLikeAndCodeLikeAndNameLikeOrderByDoneDateDesc(domainId,
                DomainQueryService.like(notLike), DomainQueryService.like(code), DomainQueryService.like(name));
    }

    /** code and name are like-patterns as given (the callers add the %). */
    public List<DomainService> findDomainServiceByCodeLikeAndNameLike(String code, String name) {
        return domainServiceRepository.findByCodeLikeAndNameLike(code, name);
    }

    public List<DomainService> findDomainServiceByCodeLikeAndNameLikeAndDomainIdIs(String code, String name, Long domainId) {
        // As findDomainServiceByCodeLikeAndNameLike, the patterns are used exactly as given, plus
        // an equality filter on domainId.
        return domainServiceRepository.findByCodeLikeAndNameLikeAndDomainId(code, name, domainId);
    }

    /** How many services of the domain of that code are used by business abilities. */
    public Long findByDomainCode(String domainCode) {
        // count(distinct ...) counts a service used by several abilities only once. The implicit
        // joins keep only services that have at least one AbilityUsedService row, so a domain with
        // none gives 0.
        return domainRepositoryCustom.getEntityManager().createQuery(
                "select count(distinct s.domainServiceId) from DomainService s, Domain d, AbilityUsedService a"
                        + " where s.domainId = d.domainId and a.domainServiceId = s.domainServiceId and d.code = :code", Long.class)
                .setParameter("code", domainCode).getSingleResult();
    }

    /** Services whose name and code contain the given texts (blank means any), of that status (blank means any) and data status. */
    public List<Map> findByNameLikeAndDataStatus(String name, String code, String status, String dataStatus) {
        // The name, code and data-status filters are always present; the status clause is added
        // only when parseStatus recognises the text.
        StringBuilder jpql = new StringBuilder("select s from DomainService s where s.name like :name and s.code like :code"
                + " and s.dataStatus = :dataStatus");
        // An unrecognised status, such as "x", parses to null and so drops the status filter
        // instead of matching nothing.
        DomainService.STATUS st = parseStatus(status);
        if (st != null) {
            jpql.append(" and s.status = :status");
        }
        // The ordering is appended after the optional clause so the JPQL stays well formed.
        jpql.append(" order by s.doneDate desc");
        javax.persistence.TypedQuery<DomainService> query = domainRepositoryCustom.getEntityManager()
                .createQuery(jpql.toString(), DomainService.class)
                .setParameter("name", DomainQueryService.like(name))
                .setParameter("code", DomainQueryService.like(code))
                .setParameter("dataStatus", dataStatus);
        // The parameter is bound only when its clause exists, because JPA rejects binding a name
        // that is absent from the query.
        if (st != null) {
            query.setParameter("status", st);
        }
        List<Map> ret = new ArrayList<>();
        // Shared across the loop so that services of the same domain trigger one domain read.
        Map<Long, Domain> domains = new HashMap<>();
        for (DomainService domainService : query.getResultList()) {
            Map map = serviceToMap(domainService);
            Domain domain = domain(domains, domainService.getDomainId());
            // A service with no domain, or a missing one, gets "" for both domainCode and
            // domainName.
            map.put("domainCode", domain == null ? "" : domain.getCode());
            map.put("domainName", domain == null ? "" : domain.getName());
            ret.add(map);
        }
        return ret;
    }

    /**
     * One service as a map (empty when missing): its properties plus domainClassId (of its class interface),
     * interfaceType (of its domain) and httpCallClassInterfaceId ("" when none).
     */
    public Map findDomainServiceById(Long domainServiceId) {
        DomainService domainService = findDomainService(domainServiceId);
        if (domainService == null) {
            return new HashMap();
        }
        Map map = serviceToMap(domainService);
        // Replaces the value serviceToMap already put, turning null into "".
        map.put("httpCallClassInterfaceId", domainService.getHttpCallClassInterfaceId() == null ? "" : domainService.getHttpCallClassInterfaceId());
        // A missing class interface leaves domainClassId and domainClassInterfaceCode as "".
        ClassInterface classInterface = domainService.getDomainClassInterfaceId() == null ? null
                : classInterfaceRepository.findById(domainService.getDomainClassInterfaceId()).orElse(null);
        map.put("domainClassId", classInterface == null ? "" : classInterface.getDomainClassId());
        map.put("domainClassInterfaceCode", classInterface == null ? "" : classInterface.getCode());
        Domain domain = domainService.getDomainId() == null ? null : domainRepository.findById(domainService.getDomainId()).orElse(null);
        // The interface type is given by enum name, and "" when the domain or its type is absent.
        map.put("interfaceType", domain == null || domain.getInterFaceType() == null ? "" : domain.getInterFaceType().name());
        map.put("domainCode", domain == null ? "" : domain.getCode());
        return map;
    }

    /** The extension points of the service as maps (see ExtensionQueryService.extensionToMap) with extImplIds. */
    public List<Map> findExtensionListByDomainServiceId(Long domainServiceId) {
        List<Map> ret = new ArrayList<>();
        // Each extension point costs one extra query to collect the ids of its implementations.
        for (Extension extension : extensionRepository.findByDomainServiceId(domainServiceId)) {
            Map map = ExtensionQueryService.extensionToMap(extension);
            List<Long> implIds = domainRepositoryCustom.getEntityManager().createQuery(
                    "select i.extsionImplId from ExtsionImpl i where i.extensionId = :extensionId", Long.class)
                    .setParameter("extensionId", extension.getExtensionId()).getResultList();
            // Implementation ids are joined with commas, for example [3, 7, 9] gives "3,7,9"; an
            // extension with none gives "".
            StringBuilder ids = new StringBuilder();
            for (Long id : implIds) {
                ids.append(ids.length() > 0 ? "," : "").append(id);
            }
            map.put("extImplIds", ids.toString());
            ret.add(map);
        }
        return ret;
    }

    /** The (first) service of that code with its class interface and class ids; empty map when none. */
    public Map findVoidDomainServiceByCode(String code) {
        Map map = new HashMap();
        // Only the first service of the code is used, in the order the repository returns them.
        List<DomainService> list = domainServiceRepository.findByCode(code);
        if (list.isEmpty()) {
            return map;
        }
        DomainService domainService = list.get(0);
        map.put("domainServiceId", domainService.getDomainServiceId());
        map.put("domainServiceCode", domainService.getCode());
        map.put("domainClassInterfaceId", domainService.getDomainClassInterfaceId());
        ClassInterface classInterface = domainService.getDomainClassInterfaceId() == null ? null
                : classInterfaceRepository.findById(domainService.getDomainClassInterfaceId()).orElse(null);
        // Unlike findDomainServiceById, a missing class interface leaves null here rather than "".
        map.put("domainClassId", classInterface == null ? null : classInterface.getDomainClassId());
        return map;
    }

    /** Valid services that no business ability uses and whose code or name contains name: DOMAIN_SERVICE_ID, _CODE, _NAME, DOMAIN_ID. */
    public List<Map> listUnRelatedDomainService(String name) {
        // All used ids are loaded once into a HashSet, so each service's check is a set lookup.
        // The not-null condition keeps null ids out of the set.
        List<Long> usedIds = domainRepositoryCustom.getEntityManager().createQuery(
                "select distinct a.domainServiceId from AbilityUsedService a where a.domainServiceId is not null", Long.class)
                .getResultList();
        Set<Long> used = new HashSet<>(usedIds);
        // A null or blank name turns the text filter off, so every unused valid service is listed.
        String text = name == null ? "" : name.trim();
        List<Map> ret = new ArrayList<>();
        for (DomainService domainService : domainServiceRepository.findByDataStatus(VALID)) {
            if (used.contains(domainService.getDomainServiceId())) {
                continue;
            }
            // A case-sensitive substring test on code or name: "Qry" matches code "custQry" but
            // not "custqry".
            if (!text.isEmpty() && !contains(domainService.getCode(), text) && !contains(domainService.getName(), text)) {
                continue;
            }
            Map map = new LinkedHashMap();
            map.put("DOMAIN_SERVICE_ID", domainService.getDomainServiceId());
            map.put("DOMAIN_SERVICE_CODE", domainService.getCode());
            map.put("DOMAIN_SERVICE_NAME", domainService.getName());
            map.put("DOMAIN_ID", domainService.getDomainId());
            map.put("DESCRIPTION", domainService.getDescription());
            ret.add(map);
        }
        return ret;
    }

    /**
     * Services that carry an ESB code, of the domain (-1 or null for all, BAO excluded) and whose code, ESB code and name
     * contain the given texts: SERVICE_ID, SERVICE_NAME, SERVICE_CODE, ESB_CODE, SERV_TYPE, DOMAIN_ID, DOMAIN_CLASS_INTERFACE_ID.
     */
    public List<Map> findESBDomainServiceByConditionWithoutBAO(Long domainId, String code, String esbCode, String name) {
        // The join to Domain drops services without an existing domain, the literal excludes the
        // domain coded 'BAO', and only data status '1' is read.
        StringBuilder jpql = new StringBuilder("select s from DomainService s, Domain d where s.domainId = d.domainId"
                + " and d.code <> 'BAO' and s.esbCode is not null and s.code like :code and s.esbCode like :esbCode"
                + " and s.name like :name and s.dataStatus = '1'");
        // Both null and -1 mean all domains, so no domainId clause is appended; for example,
        // domainId 5 adds "and s.domainId = :domainId".
        boolean oneDomain = domainId != null && domainId.longValue() != -1L;
        if (oneDomain) {
            jpql.append(" and s.domainId = :domainId");
        }
        jpql.append(" order by s.doneDate desc");
        javax.persistence.TypedQuery<DomainService> query = domainRepositoryCustom.getEntityManager()
                .createQuery(jpql.toString(), DomainService.class)
                .setParameter("code", DomainQueryService.like(code))
                .setParameter("esbCode", DomainQueryService.like(esbCode))
                .setParameter("name", DomainQueryService.like(name));
        if (oneDomain) {
            query.setParameter("domainId", domainId);
        }
        List<Map> ret = new ArrayList<>();
        for (DomainService domainService : query.getResultList()) {
            Map map = new LinkedHashMap();
            map.put("SERVICE_ID", domainService.getDomainServiceId());
            map.put("SERVICE_NAME", domainService.getName());
            map.put("SERVICE_CODE", domainService.getCode());
            map.put("ESB_CODE", domainService.getEsbCode());
            // A null service type becomes "", while the other fields pass through as stored.
            map.put("SERV_TYPE", domainService.getServType() == null ? "" : domainService.getServType());
            map.put("DOMAIN_ID", domainService.getDomainId());
            map.put("DOMAIN_CLASS_INTERFACE_ID", domainService.getDomainClassInterfaceId());
            ret.add(map);
        }
        return ret;
    }

    /** The ESB codes of the service of that code: maps of esbCode and domainServiceCode. */
    public List<Map> findEsbCodeByDomainServiceCode(String domainServiceCode) {
        List<String> codes = new ArrayList<>();
        // Wraps the single code in a one-element list and reuses the list variant.
        codes.add(domainServiceCode);
        return findEsbCodeByDomainServiceCodeIn(codes);
    }

    public List<Map> findEsbCodeByDomainServiceCodeIn(List<String> domainServiceCodes) {
        List<Map> ret = new ArrayList<>();
        if (domainServiceCodes == null || domainServiceCodes.isEmpty()) {
            return ret;
        }
        for (DomainService domainService : domainServiceRepository.findByCodeIn(domainServiceCodes)) {
            String esb = domainService.getEsbCode();
            // Services whose ESB code is null or blank contribute no rows.
            if (esb == null || esb.trim().isEmpty()) {
                continue;
            }
            // esbCode may hold several comma-separated codes, and each non-blank trimmed part
            // becomes its own row: "A, B,," gives rows for "A" and "B".
            for (String one : esb.split(",")) {
                if (one.trim().isEmpty()) {
                    continue;
                }
                Map map = new HashMap();
                map.put("esbCode", one.trim());
                map.put("domainServiceCode", domainService.getCode());
                ret.add(map);
            }
        }
        return ret;
    }

    /** Every valid service's call information for the metadata cache (see infoToMap). */
    public List<Map> findAllDomainServiceInfoToRedis() {
        List<Map> ret = new ArrayList<>();
        // One cache for the whole loop, so each domain is fetched once however many services it
        // has.
        Map<Long, Domain> domains = new HashMap<>();
        for (DomainService domainService : domainServiceRepository.findByDataStatus(VALID)) {
            ret.add(infoToMap(domainService, domain(domains, domainService.getDomainId())));
        }
        return ret;
    }

    /** Like findAllDomainServiceInfoToRedis: domainServiceCode, interfaceType, customServClassName for every valid service. */
    public List<Map> findAllEsbServiceInfoToRedis() {
        // Delegates, so it returns the same maps, with every key of infoToMap, not only the three
        // named above.
        return findAllDomainServiceInfoToRedis();
    }

    /**
     * An array whose first element is the row {code, interfaceType code, httpIpPort, customServClassName, reqPath, restType}
     * of the service; empty array when the service does not exist.
     */
    public Object[] findOneDomainServiceInfoToRedis(Long domainServiceId) {
        DomainService domainService = findDomainService(domainServiceId);
        if (domainService == null) {
            return new Object[0];
        }
        // Each domain() call gets a fresh map, so the domain is read once for the info map and
        // again for the row.
        Map info = infoToMap(domainService, domain(new HashMap<>(), domainService.getDomainId()));
        Domain domain = domain(new HashMap<>(), domainService.getDomainId());
        Object[] row = new Object[6];
        row[0] = domainService.getCode();
        // A missing domain or interface type falls back to Default's code; this row uses
        // getCode(), while the info maps use name().
        row[1] = domain == null || domain.getInterFaceType() == null ? Domain.InterFaceType.Default.getCode()
                : domain.getInterFaceType().getCode();
        row[2] = info.get("httpIpPort");
        row[3] = info.get("customServClassName");
        String controller = (String) info.get("controllerMapPath");
        String method = (String) info.get("methodMapPath");
        // reqPath joins class code and interface code with "/", dropping the slash when either is
        // empty: "order" and "create" give "order/create", "" and "create" give "create".
        // infoToMap stores "" rather than null for both parts.
        row[4] = controller.isEmpty() ? method : (method.isEmpty() ? controller : controller + "/" + method);
        row[5] = info.get("restType");
        // The result is a one-element array whose only element is the row array itself.
        return new Object[]{row};
    }

    /**
     * Builds one service's call information. Every field except the id and code is "" when its
     * source is missing, so consumers need not check for null.
     */
    private Map infoToMap(DomainService domainService, Domain domain) {
        Map map = new LinkedHashMap();
        map.put("domainServiceId", domainService.getDomainServiceId());
        map.put("domainServiceCode", domainService.getCode());
        map.put("interfaceType", domain == null || domain.getInterFaceType() == null ? "" : domain.getInterFaceType().name());
        map.put("customServClassName", domain == null || domain.getCustomServClassName() == null ? "" : domain.getCustomServClassName());
        map.put("httpIpPort", domain == null || domain.getHttpIpPort() == null ? "" : domain.getHttpIpPort());
        // The HTTP-call interface takes precedence; the domain class interface is used only when
        // no HTTP-call interface is set.
        Long interfaceId = domainService.getHttpCallClassInterfaceId() != null ? domainService.getHttpCallClassInterfaceId()
                : domainService.getDomainClassInterfaceId();
        ClassInterface classInterface = interfaceId == null ? null : classInterfaceRepository.findById(interfaceId).orElse(null);
        // The class is reached through the interface's domainClassId, and its code becomes
        // controllerMapPath.
        DomainClass domainClass = classInterface == null || classInterface.getDomainClassId() == null ? null
                : domainClassRepository.findById(classInterface.getDomainClassId()).orElse(null);
        map.put("restType", classInterface == null || classInterface.getRestType() == null ? "" : classInterface.getRestType());
        map.put("controllerMapPath", domainClass == null || domainClass.getCode() == null ? "" : domainClass.getCode());
        map.put("methodMapPath", classInterface == null || classInterface.getCode() == null ? "" : classInterface.getCode());
        map.put("methodParameters", classInterface == null || classInterface.getParameters() == null ? "" : classInterface.getParameters());
        return map;
    }

    /**
     * Missing domains are cached as null through containsKey, so they are not queried twice, and a
     * null id never reaches the repository.
     */
    private Domain domain(Map<Long, Domain> cache, Long domainId) {
        if (domainId == null) {
            return null;
        }
        if (!cache.containsKey(domainId)) {
            cache.put(domainId, domainRepository.findById(domainId).orElse(null));
        }
        return cache.get(domainId);
    }

    private static boolean contains(String value, String text) {
        // Returns false for a null value, so services without a code or name simply fail that side
        // of the test.
        return value != null && value.contains(text);
    }

    private static DomainService.STATUS parseStatus(String status) {
        if (status == null || status.trim().isEmpty()) {
            return null;
        }
        for (DomainService.STATUS st : DomainService.STATUS.values()) {
            // Input is trimmed, then matched against each constant's name ignoring case or against
            // its code as text; the first match in declaration order wins.
            if (st.name().equalsIgnoreCase(status.trim()) || String.valueOf(st.getCode()).equals(status.trim())) {
                return st;
            }
        }
        return null;
    }

    static Map serviceToMap(DomainService domainService) {
        // Insertion-ordered base map that findByNameLikeAndDataStatus and findDomainServiceById
        // extend with their own keys.
        Map map = new LinkedHashMap();
        map.put("domainServiceId", domainService.getDomainServiceId());
        map.put("code", domainService.getCode());
        map.put("name", domainService.getName());
        map.put("description", domainService.getDescription());
        map.put("domainId", domainService.getDomainId());
        map.put("domainClassInterfaceId", domainService.getDomainClassInterfaceId());
        map.put("httpCallClassInterfaceId", domainService.getHttpCallClassInterfaceId());
        map.put("parameterNames", domainService.getParameterNames());
        map.put("tags", domainService.getTags());
        map.put("source", domainService.getSource());
        // Status is exposed as its numeric code in string form, and "" when unset; other fields
        // keep nulls.
        map.put("status", domainService.getStatus() == null ? "" : String.valueOf(domainService.getStatus().getCode()));
        map.put("esbCode", domainService.getEsbCode());
        map.put("dataStatus", domainService.getDataStatus());
        map.put("createDate", domainService.getCreateDate());
        map.put("doneDate", domainService.getDoneDate());
        return map;
    }
}
