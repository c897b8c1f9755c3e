package com.ai.bmg.domain.service;

import com.ai.bmg.domain.model.ClassInterface;
import com.ai.bmg.domain.model.Domain;
import com.ai.bmg.domain.model.DomainClass;
import com.ai.bmg.domain.model.EnumExtension;
import com.ai.bmg.domain.model.Extension;
import com.ai.bmg.domain.repository.DomainRepository;
import com.ai.bmg.domain.repository.DomainServiceRepository;
import com.ai.bmg.domain.repository.EnumValueRepository;
import com.ai.bmg.domain.repository.ExtensionRepository;
import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import java.util.ArrayList;
import java.util.List;

/** Writes of domains (with their classes and class interfaces) and removal of domain services. */
@Service("domainService")
@Transactional
public class DomainService {

    @Autowired
    private DomainRepository domainRepository;
    @Autowired
    private DomainServiceRepository domainServiceRepository;
    @Autowired
    private ExtensionRepository extensionRepository;
    @Autowired
    private EnumValueRepository enumValueRepository;
    @Autowired
    private DomainServiceService domainServiceService;
    @PersistenceContext
    private EntityManager entityManager;

    /** Saves the domain with its domain classes and their class interfaces; the returned domain carries all ids. */
    public Domain saveDomain(Domain domain) {
        Domain saved = domainRepository.save(domain);
        entityManager.flush();
        // a class taken out of a domain's list is deleted with its interfaces (Hibernate only clears its domain_id)
        entityManager.createQuery("delete from ClassInterface i where i.domainClassId in"
                + " (select c.domainClassId from DomainClass c where c.domainId is null)").executeUpdate();
        entityManager.createQuery("delete from DomainClass c where c.domainId is null").executeUpdate();
        syncIds(saved);
        if (saved != domain) {
            domain.setDomainId(saved.getDomainId());
        }
        return saved;
    }

    public List<Domain> saveBatchDomain(List<Domain> domains) {
        List<Domain> ret = new ArrayList<>();
        if (domains == null) {
            return ret;
        }
        for (int i = 0; i < domains.size(); i++) {
            Domain saved = saveDomain(domains.get(i));
            domains.set(i, saved);
            ret.add(saved);
        }
        return ret;
    }

    @Transactional(readOnly = true)
    public Domain findDomainById(Long domainId) {
        if (domainId == null) {
            return null;
        }
        return domainRepository.findById(domainId).orElse(null);
    }

    /** Deletes the domain itself (its classes and interfaces are removed beforehand by the callers). */
    public void deleteByDomainId(Long domainId) {
        if (domainId == null || !domainRepository.existsById(domainId)) {
            return;
        }
        Domain domain = domainRepository.getById(domainId);
        domain.getDomainClassList().clear();
        domainRepository.delete(domain);
        entityManager.flush();
    }

    /** Saves a domain service (entity) with its extension points; see DomainServiceService.saveDomainService. */
    public com.ai.bmg.domain.model.DomainService saveDomainService(com.ai.bmg.domain.model.DomainService domainService) {
        return domainServiceService.saveDomainService(domainService);
    }

    /**
     * Deletes a domain service with its extension points and their enum values. The instance keeps its extension
     * points, without ids, so that a scan taking the service over into another domain stores them again.
     */
    public void deleteDomainService(Long domainServiceId) {
        if (domainServiceId == null) {
            return;
        }
        com.ai.bmg.domain.model.DomainService domainService = domainServiceRepository.findById(domainServiceId).orElse(null);
        if (domainService == null) {
            return;
        }
        List<Extension> extensions = new ArrayList<>(domainService.getExtensionList());
        domainService.getExtensionList().clear();
        entityManager.flush();
        enumValueRepository.deleteByDomainServiceIdIs(domainServiceId);
        extensionRepository.deleteByDomainServiceIdIs(domainServiceId);
        domainServiceRepository.delete(domainService);
        entityManager.flush();
        for (Extension extension : extensions) {
            entityManager.detach(extension);
            extension.setExtensionId(null);
            if (extension instanceof EnumExtension) {
                ((EnumExtension) extension).getEnumValueList().forEach(v -> v.setEnumValueId(null));
            }
        }
        domainService.getExtensionList().addAll(extensions);
    }

    /** Deletes the domain service when it belongs to that domain. */
    public void deleteDomainService(Long domainId, Long domainServiceId) {
        com.ai.bmg.domain.model.DomainService domainService = domainServiceId == null ? null
                : domainServiceRepository.findById(domainServiceId).orElse(null);
        if (domainService == null) {
            throw new IllegalArgumentException("domain service " + domainServiceId + " does not exist");
        }
        if (domainId != null && domainService.getDomainId() != null && !domainId.equals(domainService.getDomainId())) {
            throw new IllegalArgumentException("domain service " + domainServiceId + " does not belong to domain " + domainId);
        }
        deleteDomainService(domainServiceId);
    }

    /**
     * The plain foreign-key fields of the children mirror the association columns Hibernate wrote; services hung on
     * the domain (a list nobody touched holds none new) write their domain_id themselves.
     */
    private void syncIds(Domain domain) {
        if (Hibernate.isInitialized(domain.getDomainServiceList())) {
            for (com.ai.bmg.domain.model.DomainService domainService : domain.getDomainServiceList()) {
                domainService.setDomainId(domain.getDomainId());
                syncExtensionIds(domainService);
            }
            entityManager.flush();
        }
        for (DomainClass domainClass : domain.getDomainClassList()) {
            domainClass.setDomainId(domain.getDomainId());
            for (ClassInterface classInterface : domainClass.getClassInterface()) {
                classInterface.setDomainClassId(domainClass.getDomainClassId());
            }
        }
    }

    static void syncExtensionIds(com.ai.bmg.domain.model.DomainService domainService) {
        for (Extension extension : domainService.getExtensionList()) {
            extension.setDomainServiceId(domainService.getDomainServiceId());
            if (extension instanceof EnumExtension) {
                ((EnumExtension) extension).getEnumValueList().forEach(v -> v.setExtensionId(extension.getExtensionId()));
            }
        }
    }
}
