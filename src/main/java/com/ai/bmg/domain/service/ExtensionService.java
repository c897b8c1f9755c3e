/*
 * Writes and deletes extension points and their enum values, with one Spring transaction per call.
 * Saving first resolves the owning domain service. A new extension under a found service joins
 * that service's list and is flushed; anything else goes through the repository. Afterwards the
 * service id and extension id are pushed onto the extension and its enum values. The delete
 * methods differ in scope: enum values only, one extension, all of a service's extensions, or one
 * enum value, each done by bulk statement.
 */
package com.ai.bmg.domain.service;

import com.ai.bmg.domain.model.DomainService;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.Extension;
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
public class ExtensionService {

    @Autowired
    private ExtensionRepository extensionRepository;
    @Autowired
    private EnumValueRepository enumValueRepository;
    @Autowired
    private DomainServiceRepository domainServiceRepository;
    @PersistenceContext
    private EntityManager entityManager;

    /** Saves the extension point (and its enum values) under the domain service its domainServiceId names; returns its id. */
    public Long saveExtension(Extension extension) {
        // A null or unknown domainServiceId leaves domainService null. That sends the save through
        // the repository branch and skips the id copy below.
        DomainService domainService = extension.getDomainServiceId() == null ? null
                : domainServiceRepository.findById(extension.getDomainServiceId()).orElse(null);
        Extension saved;
        // Example: extensionId null, domainServiceId 5, and service 5 present takes this branch.
        // extensionId 7, or an absent service, takes the else branch.
        if (domainService != null && extension.getExtensionId() == null) {
            domainService.getExtensionList().add(extension);
            // Flushing makes the write run here, before the extension's id is read below.
            entityManager.flush();
            saved = extension;
        } else {
            saved = extensionRepository.save(extension);
            entityManager.flush();
        }
        if (domainService != null) {
            saved.setDomainServiceId(domainService.getDomainServiceId());
        }
        // Each enum value is given the extension id only after the flush, once that id is
        // readable.
        if (saved instanceof EnumExtension) {
            ((EnumExtension) saved).getEnumValueList().forEach(v -> v.setExtensionId(saved.getExtensionId()));
        }
        return saved.getExtensionId();
    }

    /** Deletes the enum values hanging on the extension point. */
    public void deleteByExtensionId(Long extensionId) {
        if (extensionId == null) {
            return;
        }
        // Only the enum values are removed; the extension row stays.
        enumValueRepository.deleteByExtensionIdIs(extensionId);
    }

    /** Deletes the extension point itself (with any enum values left on it). */
    public void deleteById(Long extensionId) {
        if (extensionId == null) {
            return;
        }
        // Enum values go first. There is no existence check, and an unknown id deletes nothing.
        enumValueRepository.deleteByExtensionIdIs(extensionId);
        entityManager.createQuery("delete from Extension e where e.extensionId = :id")
                .setParameter("id", extensionId).executeUpdate();
    }

    /** Deletes every extension point of the domain service, with their enum values. */
    public void deleteByDomainServiceId(Long domainServiceId) {
        if (domainServiceId == null) {
            return;
        }
        // Same leaf-first order as the domain service delete, but the service row itself stays.
        enumValueRepository.deleteByDomainServiceIdIs(domainServiceId);
        extensionRepository.deleteByDomainServiceIdIs(domainServiceId);
    }

    public void deleteByEnumValueId(Long enumValueId) {
        if (enumValueId == null) {
            return;
        }
        entityManager.createQuery("delete from EnumValue v where v.enumValueId = :id")
                .setParameter("id", enumValueId).executeUpdate();
    }
}
