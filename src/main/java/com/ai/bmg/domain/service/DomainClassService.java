/*
 * Transactional writes for domain classes, plus the delete steps used when a domain is removed.
 * Saving follows the same pattern as ClassInterfaceService: a new class is attached to its
 * domain's collection, any other class is saved directly, and ids are then copied down. Deletes
 * are JPQL bulk statements run child-first, because each child delete finds its rows through
 * subqueries on parents that must still exist. None of them updates entities that are already
 * loaded.
 */
package com.ai.bmg.domain.service;

import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.repository.ClassInterfaceRepository;
import com.ai.bmg.domain.repository.DomainClassRepository;
import com.ai.bmg.domain.repository.DomainRepository;
import com.ai.bmg.domain.repository.DomainServiceRepository;
import com.ai.bmg.domain.repository.EnumValueRepository;
import com.ai.bmg.domain.repository.ExtensionRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Service
@Transactional
public class DomainClassService {

    @Autowired
    private DomainClassRepository domainClassRepository;
    @Autowired
    private ClassInterfaceRepository classInterfaceRepository;
    @Autowired
    private DomainRepository domainRepository;
    @Autowired
    private DomainServiceRepository domainServiceRepository;
    @Autowired
    private ExtensionRepository extensionRepository;
    @Autowired
    private EnumValueRepository enumValueRepository;
    @PersistenceContext
    private EntityManager entityManager;

    /** Saves the class (and its interfaces) under the domain its domainId names; returns its id. */
    public Long saveDomainClass(DomainClass domainClass) {
        DomainClass saved;
        Domain domain = domainClass.getDomainId() == null ? null : domainRepository.findById(domainClass.getDomainId()).orElse(null);
        // A new class with an existing domain is written through domain.getDomainClassList. The
        // flush runs the insert and fills in the identity id.
        if (domain != null && domainClass.getDomainClassId() == null) {
            domain.getDomainClassList().add(domainClass);
            entityManager.flush();
            saved = domainClass;
        } else {
            // save returns the managed instance, which for an existing id is a merged copy, and
            // the rest of the method works on it.
            saved = domainClassRepository.save(domainClass);
            entityManager.flush();
        }
        if (domain != null) {
            saved.setDomainId(domain.getDomainId());
        }
        // Stamps the class id onto each interface in memory. This runs after the flush, so a new
        // class already has its id.
        for (ClassInterface classInterface : saved.getClassInterface()) {
            classInterface.setDomainClassId(saved.getDomainClassId());
        }
        return saved.getDomainClassId();
    }

    public void deleteById(Long domainClassId) {
        // A null or unknown id does nothing. Interfaces are deleted first, then the class row by a
        // direct JPQL delete.
        if (domainClassId == null || !domainClassRepository.existsById(domainClassId)) {
            return;
        }
        classInterfaceRepository.deleteByDomainClassIdIs(domainClassId);
        entityManager.createQuery("delete from DomainClass c where c.domainClassId = :id")
                .setParameter("id", domainClassId).executeUpdate();
    }

    /** Deletes the domain's classes together with their interfaces. */
    public void deleteByDomainId(Long domainId) {
        // Interfaces go first, because their delete selects the domain's classes, which the next
        // line removes.
        classInterfaceRepository.deleteByDomainIdIs(domainId);
        domainClassRepository.deleteByDomainIdIs(domainId);
    }

    public void deleteEnumValuesByDomainId(Long domainId) {
        // Removes enum values only; the domain's extensions and services stay.
        enumValueRepository.deleteByDomainIdIs(domainId);
    }

    public void deleteExtensionByDomainId(Long domainId) {
        // Enum values go first, because their subquery walks through the extensions deleted next.
        enumValueRepository.deleteByDomainIdIs(domainId);
        extensionRepository.deleteByDomainIdIs(domainId);
    }

    public void deleteDomainServicesByDomainId(Long domainId) {
        // The order is enum values, then extensions, then services, since each delete reaches its
        // rows through the level deleted after it.
        enumValueRepository.deleteByDomainIdIs(domainId);
        extensionRepository.deleteByDomainIdIs(domainId);
        domainServiceRepository.deleteByDomainIdIs(domainId);
    }

    public void deleteClassInterfacesByDomainId(Long domainId) {
        // Removes only the interfaces and leaves the classes in place.
        classInterfaceRepository.deleteByDomainIdIs(domainId);
    }

    public void deleteDomainClassByDomainId(Long domainId) {
        // The same two steps, in the same order, as deleteByDomainId.
        classInterfaceRepository.deleteByDomainIdIs(domainId);
        domainClassRepository.deleteByDomainIdIs(domainId);
    }
}
