/*
 * Persists domain services and removes them along with everything hanging under them, with one
 * Spring transaction per public call. Saving goes through the repository, then flushes so pending
 * writes reach the database before a static helper in this package walks the saved graph. The
 * batch method sends each element through that single save. Deleting runs bulk statements from the
 * leaves up: enum values, then extension points, then the service row.
 */
package com.ai.bmg.domain.service;

import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.repository.DomainServiceRepository;
import com.ai.bmg.domain.repository.EnumValueRepository;
import com.ai.bmg.domain.repository.ExtensionRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import java.util.ArrayList;
import java.util.List;

@Service
@Transactional
public class DomainServiceService {

    @Autowired
    private DomainServiceRepository domainServiceRepository;
    @Autowired
    private ExtensionRepository extensionRepository;
    @Autowired
    private EnumValueRepository enumValueRepository;
    @PersistenceContext
    private EntityManager entityManager;

    /** Saves the domain service with its extension points (and their enum values); the returned one carries all ids. */
    public DomainService saveDomainService(DomainService domainService) {
        DomainService saved = domainServiceRepository.save(domainService);
        // The flush runs the insert or update now, so values the database assigns on write are on
        // the saved graph before the helper below reads it.
        entityManager.flush();
        com.ai.bmg.domain.service.DomainService.syncExtensionIds(saved);
        // For an entity that already has an id, Spring Data's save merges and returns a different
        // managed copy. Copying the id back keeps the caller's object in step with it.
        if (saved != domainService) {
            domainService.setDomainServiceId(saved.getDomainServiceId());
        }
        return saved;
    }

    public List<DomainService> saveBatchDomainService(List<DomainService> domainServices) {
        List<DomainService> ret = new ArrayList<>();
        // A null list yields an empty list instead of an exception.
        if (domainServices == null) {
            return ret;
        }
        // Calls to this bean's own method skip the transactional proxy, so the whole batch is one
        // transaction. A runtime exception on any element rolls back every element.
        for (DomainService domainService : domainServices) {
            ret.add(saveDomainService(domainService));
        }
        return ret;
    }

    /** Deletes the domain service with its extension points and their enum values. */
    public void deleteById(Long domainServiceId) {
        // A null or unknown id is a silent no-op.
        if (domainServiceId == null || !domainServiceRepository.existsById(domainServiceId)) {
            return;
        }
        // Rows are removed leaf-first, so each delete runs after the rows naming its id are gone.
        // Bulk deletes skip cascades and leave any already-loaded entities in the persistence
        // context as they were.
        enumValueRepository.deleteByDomainServiceIdIs(domainServiceId);
        extensionRepository.deleteByDomainServiceIdIs(domainServiceId);
        entityManager.createQuery("delete from DomainService s where s.domainServiceId = :id")
                .setParameter("id", domainServiceId).executeUpdate();
    }
}
