/*
 * Read-only queries over domain classes. The plain lookups guard against null input. The remaining
 * methods build maps: one links an http-call interface to its class, one lists class codes of
 * domains that have live extension points through a four-entity JPQL join, and one flattens every
 * valid class, with its domain code and interfaces, for the metadata cache using
 * DomainQueryService's map converters.
 */
package com.ai.bmg.domain.service;

import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.repository.ClassInterfaceRepository;
import com.ai.bmg.domain.repository.DomainClassRepository;
import com.ai.bmg.domain.repository.DomainRepository;
import com.ai.bmg.domain.repository.DomainRepositoryCustom;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Service
@Transactional(readOnly = true)
public class DomainClassQueryService {

    @Autowired
    private DomainClassRepository domainClassRepository;
    @Autowired
    private ClassInterfaceRepository classInterfaceRepository;
    @Autowired
    private DomainRepository domainRepository;
    @Autowired
    private DomainRepositoryCustom domainRepositoryCustom;

    public DomainClass findByCode(String code) {
        if (code == null) {
            return null;
        }
        // Returns the newest class with the code, or null when there is none. A null code returns
        // null without running a query.
        return domainClassRepository.findFirstByCodeOrderByDomainClassIdDesc(code);
    }

    public DomainClass findById(Long domainClassId) {
        if (domainClassId == null) {
            return null;
        }
        return domainClassRepository.findById(domainClassId).orElse(null);
    }

    public List<DomainClass> findByIdList(List<Long> domainClassIds) {
        if (domainClassIds == null || domainClassIds.isEmpty()) {
            return new ArrayList<>();
        }
        return domainClassRepository.findByDomainClassIdIn(domainClassIds);
    }

    public DomainClass findDomainClassByDomainClassIdAndDataStatus(Long domainClassId, String dataStatus) {
        // Unlike the other lookups, this passes null arguments straight through to the repository.
        return domainClassRepository.findFirstByDomainClassIdAndDataStatus(domainClassId, dataStatus);
    }

    /** The class of the http-call class interface: domainClassId, httpDomainClassCode, httpCallClassInterfaceCode. */
    public Map findDomainClassByHttpCallClassInterfaceId(long httpCallClassInterfaceId) {
        // An unknown interface id gives an empty map, and a known interface whose class is missing
        // gives only the two interface keys. For example, interface 7 with code send on class 3
        // with code Http gives {httpCallClassInterfaceId:7, httpCallClassInterfaceCode:send,
        // domainClassId:3, httpDomainClassCode:Http}.
        Map map = new HashMap();
        ClassInterface classInterface = classInterfaceRepository.findById(httpCallClassInterfaceId).orElse(null);
        if (classInterface == null) {
            return map;
        }
        map.put("httpCallClassInterfaceId", classInterface.getDomainClassInterfaceId());
        map.put("httpCallClassInterfaceCode", classInterface.getCode());
        // findById returns null for a null domainClassId instead of failing.
        DomainClass domainClass = findById(classInterface.getDomainClassId());
        if (domainClass != null) {
            map.put("domainClassId", domainClass.getDomainClassId());
            map.put("httpDomainClassCode", domainClass.getCode());
        }
        return map;
    }

    /** Codes of the classes, in the domains of those codes, having an interface that some extension point hangs on. */
    public List<String> findDomainClassCodeByDomainCodesAndExistExtension(List<String> domainCodes) {
        if (domainCodes == null || domainCodes.isEmpty()) {
            return new ArrayList<>();
        }
        // Inner joins keep only classes that have an interface carrying at least one extension
        // with dataStatus '1'. The status of the class and the domain is not checked.
        List<String> codes = domainRepositoryCustom.getEntityManager().createQuery(
                "select distinct c.code from DomainClass c, Domain d, ClassInterface i, Extension e"
                        + " where c.domainId = d.domainId and i.domainClassId = c.domainClassId"
                        + " and e.domainClassInterfaceId = i.domainClassInterfaceId and d.code in :codes"
                        + " and e.dataStatus = '1' order by c.code", String.class)
                .setParameter("codes", domainCodes).getResultList();
        // The LinkedHashSet drops any repeated codes while keeping the sorted order, and the
        // result is returned as a new mutable list.
        Set<String> ret = new LinkedHashSet<>(codes);
        return new ArrayList<>(ret);
    }

    /** Every valid domain class with its domain's code and its interfaces, for the metadata cache. */
    public List<Map> findAllDomainClassInfoToRedis() {
        List<Map> ret = new ArrayList<>();
        // Per-call cache of domains by id. A missing domain is stored as null, so each id is
        // looked up once.
        Map<Long, Domain> domains = new HashMap<>();
        for (DomainClass domainClass : domainClassRepository.findByDataStatus("1")) {
            // Copies the converter's result into a new HashMap before adding the extra keys.
            Map map = new HashMap(DomainQueryService.domainClassToMap(domainClass));
            Long domainId = domainClass.getDomainId();
            if (domainId != null && !domains.containsKey(domainId)) {
                domains.put(domainId, domainRepository.findById(domainId).orElse(null));
            }
            Domain domain = domainId == null ? null : domains.get(domainId);
            // A missing domain, or a null customServClassName, becomes an empty string instead of
            // null.
            map.put("domainCode", domain == null ? "" : domain.getCode());
            map.put("customServClassName", domain == null || domain.getCustomServClassName() == null ? "" : domain.getCustomServClassName());
            List<Map> interfaces = new ArrayList<>();
            // Reading the classInterface collection inside the transaction loads it if it is lazy,
            // which costs one query per class.
            for (ClassInterface classInterface : domainClass.getClassInterface()) {
                interfaces.add(DomainQueryService.classInterfaceToMap(classInterface));
            }
            map.put("classInterface", interfaces);
            ret.add(map);
        }
        return ret;
    }
}
