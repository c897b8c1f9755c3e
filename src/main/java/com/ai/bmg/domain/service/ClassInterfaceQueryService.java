/*
 * Read-only transactional facade over ClassInterfaceRepository. It adds null and empty guards to
 * the id lookups so callers get null or an empty list instead of a repository call.
 */
package com.ai.bmg.domain.service;

import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.repository.ClassInterfaceRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.ArrayList;
import java.util.List;

@Service
@Transactional(readOnly = true)
public class ClassInterfaceQueryService {

    @Autowired
    private ClassInterfaceRepository classInterfaceRepository;

    public List<ClassInterface> findByCode(String code) {
        return classInterfaceRepository.findByCode(code);
    }

    public List<ClassInterface> findByDomainClassId(Long domainClassId) {
        return classInterfaceRepository.findByDomainClassId(domainClassId);
    }

    public ClassInterface findById(Long domainClassInterfaceId) {
        // Returns null for a null id instead of passing it to findById, which rejects null.
        if (domainClassInterfaceId == null) {
            return null;
        }
        return classInterfaceRepository.findById(domainClassInterfaceId).orElse(null);
    }

    public List<ClassInterface> findByIdList(List<Long> ids) {
        // Null or empty ids return a new mutable list without running a query.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return classInterfaceRepository.findByDomainClassInterfaceIdIn(ids);
    }
}
