/*
 * Reads, saves and deletes the used-service rows of abilities, keeping a loaded parent ability's
 * in-memory list in step with each change. Every save and delete asks loadedParent for the parent,
 * which is returned only when its list is already initialized. This way the methods add or remove
 * list entries without forcing the list to load. Batch and by-ability operations go through the
 * single-row methods and share their transaction.
 */
package com.ai.bmg.ability.service;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.ability.repository.AbilityUsedServiceRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AbilityUsedServiceService {

    @Autowired
    private AbilityUsedServiceRepository abilityUsedServiceRepository;

    @PersistenceContext
    private EntityManager entityManager;

    public List<AbilityUsedService> findAll() {
        return abilityUsedServiceRepository.findAll();
    }

    public List<AbilityUsedService> findByAbilityId(Long abilityId) {
        return abilityUsedServiceRepository.findByAbilityId(abilityId);
    }

    public List<AbilityUsedService> findByDomainServiceId(Long domainServiceId) {
        return abilityUsedServiceRepository.findByDomainServiceId(domainServiceId);
    }

    @Transactional
    public AbilityUsedService saveAbilityUsedService(AbilityUsedService abilityUsedService) {
        if (abilityUsedService.getCreateDate() == null) {
            abilityUsedService.setCreateDate(new Date());
        }
        if (abilityUsedService.getDataStatus() == null) {
            abilityUsedService.setDataStatus("1");
        }
        AbilityUsedService saved = abilityUsedServiceRepository.save(abilityUsedService);
        // After the save, the row is appended to the parent's list when that list is loaded. The
        // contains check keeps an entry that is already present from being added twice.
        Ability ability = loadedParent(saved.getAbilityId());
        if (ability != null && !ability.getAbilityUsedServiceList().contains(saved)) {
            ability.getAbilityUsedServiceList().add(saved);
        }
        return saved;
    }

    @Transactional
    public List<AbilityUsedService> saveBatchAbilityUsedService(List<AbilityUsedService> abilityUsedServices) {
        List<AbilityUsedService> saved = new ArrayList<>();
        if (abilityUsedServices != null) {
            for (AbilityUsedService abilityUsedService : abilityUsedServices) {
                // Each element goes through the single save for its defaults and its list update.
                // Being a call from inside this class, it runs in this method's transaction.
                saved.add(saveAbilityUsedService(abilityUsedService));
            }
        }
        return saved;
    }

    @Transactional
    public void deleteAll(List<AbilityUsedService> abilityUsedServices) {
        if (abilityUsedServices == null) {
            return;
        }
        // Iterating over a copy lets callers pass in the parent's own list, which the loop shrinks
        // as it removes entries.
        for (AbilityUsedService abilityUsedService : new ArrayList<>(abilityUsedServices)) {
            // Entries without an id, or whose row no longer exists, are skipped. The rest are
            // reloaded so that the managed instance is the one removed and deleted.
            AbilityUsedService managed = abilityUsedService.getAbilityUsedServiceId() == null ? null
                    : abilityUsedServiceRepository.findById(abilityUsedService.getAbilityUsedServiceId()).orElse(null);
            if (managed == null) {
                continue;
            }
            Ability ability = loadedParent(managed.getAbilityId());
            if (ability != null) {
                // The row is dropped from the parent's loaded list before it is deleted, so the
                // parent no longer refers to it.
                ability.getAbilityUsedServiceList().remove(managed);
            }
            abilityUsedServiceRepository.delete(managed);
        }
    }

    @Transactional
    public void deleteByAbilityId(Long abilityId) {
        deleteAll(abilityUsedServiceRepository.findByAbilityId(abilityId));
    }

    /** the parent ability when it is in the persistence context with its list loaded */
    private Ability loadedParent(Long abilityId) {
        if (abilityId == null) {
            return null;
        }
        // find returns the managed ability, and Hibernate.isInitialized then decides whether it is
        // used. An uninitialized list is left unloaded.
        Ability ability = entityManager.find(Ability.class, abilityId);
        if (ability == null || ability.getAbilityUsedServiceList() == null
                || !Hibernate.isInitialized(ability.getAbilityUsedServiceList())) {
            return null;
        }
        return ability;
    }
}
