/*
 * Read-only queries over domains, domain classes, class interfaces and domain services, returning
 * either entities or flat maps for callers that consume key/value rows. Lookups by id or id list
 * return null or an empty list on null or empty input without a query. List queries go through a
 * repository and convert each entity with the static domainToMap, domainClassToMap or
 * classInterfaceToMap, which build insertion-ordered maps with fixed keys. The like helper builds
 * contains-patterns that DomainServiceQueryService also uses, and findDomainsByabilityId runs JPQL
 * directly on the custom repository's EntityManager.
 */
package com.ai.bmg.domain.service;

import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.repository.ClassInterfaceRepository;
import com.ai.bmg.domain.repository.DomainClassRepository;
import com.ai.bmg.domain.repository.DomainRepository;
import com.ai.bmg.domain.repository.DomainRepositoryCustom;
import com.ai.bmg.domain.repository.DomainServiceRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import javax.persistence.EntityManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Service
@Transactional(readOnly = true)
public class DomainQueryService {

    /**
     * Data-status value marking a row as valid; findDomainBasicInfos, findDomainClassBasicInfos
     * and findDomainClassInterfaceBasicInfos return only rows carrying it.
     */
    private static final String VALID = "1";

    @Autowired
    private DomainRepository domainRepository;
    @Autowired
    private DomainClassRepository domainClassRepository;
    @Autowired
    private ClassInterfaceRepository classInterfaceRepository;
    @Autowired
    private DomainServiceRepository domainServiceRepository;
    @Autowired
    private DomainRepositoryCustom domainRepositoryCustom;

    public Domain findByCode(String code) {
        if (code == null) {
            return null;
        }
        // When several domains share a code, the one with the highest domainId wins.
        return domainRepository.findFirstByCodeOrderByDomainIdDesc(code);
    }

    public Domain findDomain(Long domainId) {
        if (domainId == null) {
            return null;
        }
        // An id with no row gives null rather than an empty Optional, matching the null returned
        // for a null id.
        return domainRepository.findById(domainId).orElse(null);
    }

    public List<Domain> findByDomainIdIn(List<Long> domainIds) {
        if (domainIds == null || domainIds.isEmpty()) {
            return new ArrayList<>();
        }
        return domainRepository.findByDomainIdIn(domainIds);
    }

    /** The domain of that id and data status, as one map (see domainToMap) in a list; empty list when none. */
    public List<Map> findByDataStatusAndDomainId(Long domainId, String dataStatus) {
        List<Map> ret = new ArrayList<>();
        // Each matching entity becomes one map in repository order; no match leaves the list
        // empty.
        for (Domain domain : domainRepository.findByDomainIdAndDataStatus(domainId, dataStatus)) {
            ret.add(domainToMap(domain));
        }
        return ret;
    }

    /** Domains whose name and code contain the given texts (blank means any), newest first. */
    public List<Map> findDomainByNameLikeAndDataStatus(String name, String code, String dataStatus) {
        List<Map> ret = new ArrayList<>();
        // Both texts pass through like, so null or blank becomes "%%" and matches any non-null
        // value, while " pay " becomes "%pay%"; a row whose column is null still fails SQL LIKE.
        List<Domain> domains = domainRepository.findByNameLikeAndCodeLikeAndDataStatusOrderByDoneDateDesc(
                like(name), like(code), dataStatus);
        for (Domain domain : domains) {
            ret.add(domainToMap(domain));
        }
        return ret;
    }

    public List<Map> findDomainBasicInfos() {
        List<Map> ret = new ArrayList<>();
        for (Domain domain : domainRepository.findByDataStatus(VALID)) {
            ret.add(domainToMap(domain));
        }
        return ret;
    }

    /**
     * Same pattern as findDomainBasicInfos, applied to valid domain classes through
     * domainClassToMap.
     */
    public List<Map<String, Object>> findDomainClassBasicInfos() {
        List<Map<String, Object>> ret = new ArrayList<>();
        for (DomainClass domainClass : domainClassRepository.findByDataStatus(VALID)) {
            ret.add(domainClassToMap(domainClass));
        }
        return ret;
    }

    /**
     * Same pattern for valid class interfaces, with keys as built by classInterfaceToMap.
     */
    public List<Map<String, Object>> findDomainClassInterfaceBasicInfos() {
        List<Map<String, Object>> ret = new ArrayList<>();
        for (ClassInterface classInterface : classInterfaceRepository.findByDataStatus(VALID)) {
            ret.add(classInterfaceToMap(classInterface));
        }
        return ret;
    }

    /**
     * For each domain service id, the named property of its domain, keyed by the id as a string.
     * property: groupId, artifactId, code, name, version, or jarPkgName (the domain's jar package name).
     */
    public Map<String, String> findDomainInfoOfDomainServiceId(List<Long> domainServiceIds, String property) {
        // Returned as a mutable HashMap; null or empty ids give it back empty without any query.
        Map<String, String> ret = new HashMap<>();
        if (domainServiceIds == null || domainServiceIds.isEmpty()) {
            return ret;
        }
        // Per-call cache of domains by id, so services sharing a domain cost one findDomain. A
        // null result is cached too, because the check uses containsKey, so a missing domain is
        // not fetched again.
        Map<Long, Domain> domains = new HashMap<>();
        for (DomainService domainService : domainServiceRepository.findByDomainServiceIdIn(domainServiceIds)) {
            Long domainId = domainService.getDomainId();
            // Services without a domain id, or whose domain no longer exists, get no entry in the
            // result.
            if (domainId == null) {
                continue;
            }
            if (!domains.containsKey(domainId)) {
                domains.put(domainId, findDomain(domainId));
            }
            Domain domain = domains.get(domainId);
            if (domain == null) {
                continue;
            }
            String value;
            // Any property other than the five named ones, including null or a misspelling, falls
            // through to the jar package name; for example "jarPkgName" and "foo" both yield
            // getJarPackageName().
            if ("groupId".equals(property)) {
                value = domain.getGroupId();
            } else if ("artifactId".equals(property)) {
                value = domain.getArtifactId();
            } else if ("code".equals(property)) {
                value = domain.getCode();
            } else if ("name".equals(property)) {
                value = domain.getName();
            } else if ("version".equals(property)) {
                value = domain.getVersion();
            } else {
                value = domain.getJarPackageName();
            }
            // The key is the service id as text, for example 42L becomes "42"; the value is null
            // when the domain's property is null.
            ret.put(String.valueOf(domainService.getDomainServiceId()), value);
        }
        return ret;
    }

    public List<DomainService> findDomainServicesByServiceIdsIn(List<Long> domainServiceIds) {
        // The id list goes straight to the custom repository, which decides how null or empty
        // input is handled.
        return domainRepositoryCustom.findDomainServicesByServiceIdsIn(domainServiceIds);
    }

    /** The domain services an ability uses, as maps with DOMAIN_SERVICE_ID, DOMAIN_SERVICE_CODE, DOMAIN_ID, DOMAIN_CODE, DOMAIN_NAME. */
    public List<Map> findDomainsByabilityId(Long abilityId) {
        EntityManager em = domainRepositoryCustom.getEntityManager();
        // Distinct service ids the ability references through AbilityUsedService rows; an ability
        // with no rows yields an empty id list that is still passed on.
        List<Long> ids = em.createQuery(
                "select distinct a.domainServiceId from AbilityUsedService a where a.abilityId = :abilityId", Long.class)
                .setParameter("abilityId", abilityId).getResultList();
        List<Map> ret = new ArrayList<>();
        for (DomainService domainService : domainRepositoryCustom.findDomainServicesByServiceIdsIn(ids)) {
            Map map = new HashMap();
            map.put("DOMAIN_SERVICE_ID", domainService.getDomainServiceId());
            map.put("DOMAIN_SERVICE_CODE", domainService.getCode());
            map.put("DOMAIN_ID", domainService.getDomainId());
            // Domain code and name are read from the service's custom properties map filled by the
            // custom repository, not from a Domain lookup. Each map also carries NAME, the
            // service's own name.
            map.put("DOMAIN_CODE", domainService.getCustomProperties().get("DOMAIN_CODE"));
            map.put("DOMAIN_NAME", domainService.getCustomProperties().get("DOMAIN_NAME"));
            map.put("NAME", domainService.getName());
            ret.add(map);
        }
        return ret;
    }

    /**
     * Wraps the trimmed text in % for a contains match, for example "  abc " becomes "%abc%" and
     * null becomes "%%"; any % or _ inside the text stays a LIKE wildcard. Package-private so
     * DomainServiceQueryService can reuse it.
     */
    static String like(String text) {
        return "%" + (text == null ? "" : text.trim()) + "%";
    }

    public static Map domainToMap(Domain domain) {
        // A LinkedHashMap keeps keys in insertion order, so serialized output lists the fields in
        // the order they are put here.
        Map map = new LinkedHashMap();
        map.put("domainId", domain.getDomainId());
        map.put("code", domain.getCode());
        map.put("name", domain.getName());
        map.put("description", domain.getDescription());
        map.put("version", domain.getVersion());
        map.put("source", domain.getSource());
        // Enums are stored by name() and a null enum becomes "", while the other fields pass nulls
        // through unchanged.
        map.put("state", domain.getState() == null ? "" : domain.getState().name());
        map.put("interfaceType", domain.getInterFaceType() == null ? "" : domain.getInterFaceType().name());
        map.put("groupId", domain.getGroupId());
        map.put("artifactId", domain.getArtifactId());
        map.put("jarPackageName", domain.getJarPackageName());
        map.put("serviceFactoryType", domain.getServiceFactoryType());
        map.put("customServClassName", domain.getCustomServClassName());
        map.put("httpIpPort", domain.getHttpIpPort());
        map.put("dataStatus", domain.getDataStatus());
        map.put("createDate", domain.getCreateDate());
        map.put("doneDate", domain.getDoneDate());
        map.put("validDate", domain.getValidDate());
        map.put("expireDate", domain.getExpireDate());
        return map;
    }

    public static Map<String, Object> domainClassToMap(DomainClass domainClass) {
        // Insertion-ordered, like domainToMap; isInner and dataStatus are copied as the entity
        // holds them.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("domainClassId", domainClass.getDomainClassId());
        map.put("domainId", domainClass.getDomainId());
        map.put("code", domainClass.getCode());
        map.put("name", domainClass.getName());
        map.put("isInner", domainClass.getIsInner());
        map.put("dataStatus", domainClass.getDataStatus());
        return map;
    }

    public static Map<String, Object> classInterfaceToMap(ClassInterface classInterface) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Keys follow the entity getters, with the id under domainClassInterfaceId; parameters and
        // inoutMapKey are copied unparsed.
        map.put("domainClassInterfaceId", classInterface.getDomainClassInterfaceId());
        map.put("domainClassId", classInterface.getDomainClassId());
        map.put("code", classInterface.getCode());
        map.put("name", classInterface.getName());
        map.put("parameters", classInterface.getParameters());
        map.put("outputType", classInterface.getOutputType());
        map.put("restType", classInterface.getRestType());
        map.put("inoutMapKey", classInterface.getInoutMapKey());
        map.put("dataStatus", classInterface.getDataStatus());
        return map;
    }
}
