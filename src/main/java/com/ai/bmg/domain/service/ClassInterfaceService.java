/*
 * Writes class interfaces in a read-write transaction. A new interface whose class exists is
 * attached through that class's classInterface collection; any other interface is saved directly.
 * Both paths flush so the generated id can be returned. Deletes are JPQL bulk statements.
 */
package com.ai.bmg.domain.service;

import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.repository.ClassInterfaceRepository;
import com.ai.bmg.domain.repository.DomainClassRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Service
@Transactional
public class ClassInterfaceService {

    @Autowired
    private ClassInterfaceRepository classInterfaceRepository;
    @Autowired
    private DomainClassRepository domainClassRepository;
    @PersistenceContext
    private EntityManager entityManager;

    /** Saves the interface under the class its domainClassId names; returns its id. */
    public Long saveClassInterface(ClassInterface classInterface) {
        // An interface with no domainClassId, or one naming a missing class, takes the plain save
        // path.
        DomainClass domainClass = classInterface.getDomainClassId() == null ? null
                : domainClassRepository.findById(classInterface.getDomainClassId()).orElse(null);
        ClassInterface saved;
        // Only new interfaces are added to the class's collection. The flush runs the pending
        // insert so the identity id is set before it is read at the end.
        if (domainClass != null && classInterface.getDomainClassInterfaceId() == null) {
            domainClass.getClassInterface().add(classInterface);
            entityManager.flush();
            saved = classInterface;
        } else {
            // save returns the managed instance, which for an existing id is a merged copy rather
            // than the argument, so the returned value is the one used afterwards.
            saved = classInterfaceRepository.save(classInterface);
            entityManager.flush();
        }
        // Keeps the in-memory domainClassId equal to the class the interface was attached to.
        if (domainClass != null) {
            saved.setDomainClassId(domainClass.getDomainClassId());
        }
        return saved.getDomainClassInterfaceId();
    }

    public void deleteById(Long domainClassInterfaceId) {
        // A null or unknown id is ignored rather than raising an error. The bulk delete runs no
        // entity cascades and does not update loaded entities.
        if (domainClassInterfaceId == null || !classInterfaceRepository.existsById(domainClassInterfaceId)) {
            return;
        }
        entityManager.createQuery("delete from ClassInterface i where i.domainClassInterfaceId = :id")
                .setParameter("id", domainClassInterfaceId).executeUpdate();
    }

    public void deleteByDomainClassId(Long domainClassId) {
        classInterfaceRepository.deleteByDomainClassIdIs(domainClassId);
    }
}
