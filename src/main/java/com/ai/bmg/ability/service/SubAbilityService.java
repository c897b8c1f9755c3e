/*
 * Reads, saves and deletes the sub-ability relations of abilities, mirroring each change in the
 * parent ability's used-sub-ability list when that list is already loaded. Saves are reachable
 * only through the batch method, whose transaction covers every element.
 */
package com.ai.bmg.ability.service;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.SubAbility;
import com.ai.bmg.ability.repository.SubAbilityRepository;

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
public class SubAbilityService {

    @Autowired
    private SubAbilityRepository subAbilityRepository;

    @PersistenceContext
    private EntityManager entityManager;

    public List<SubAbility> findByAbilityId(Long abilityId) {
        return subAbilityRepository.findByAbilityId(abilityId);
    }

    public List<SubAbility> findBySubAbilityId(Long subAbilityId) {
        return subAbilityRepository.findBySubAbilityId(subAbilityId);
    }

    /**
     * This method is not transactional itself; it runs in the caller's transaction and fills in
     * create date and data status before saving.
     */
    private SubAbility saveSubAbility(SubAbility subAbility) {
        if (subAbility.getCreateDate() == null) {
            subAbility.setCreateDate(new Date());
        }
        if (subAbility.getDataStatus() == null) {
            subAbility.setDataStatus("1");
        }
        SubAbility saved = subAbilityRepository.save(subAbility);
        Ability ability = loadedParent(saved.getAbilityId());
        // The saved row is added to the parent's loaded list unless contains already finds it
        // there.
        if (ability != null && !ability.getUsedSubAbilityList().contains(saved)) {
            ability.getUsedSubAbilityList().add(saved);
        }
        return saved;
    }

    @Transactional
    public List<SubAbility> saveBatchSubAbility(List<SubAbility> subAbilities) {
        List<SubAbility> saved = new ArrayList<>();
        if (subAbilities != null) {
            for (SubAbility subAbility : subAbilities) {
                saved.add(saveSubAbility(subAbility));
            }
        }
        return saved;
    }

    @Transactional
    public void deleteAll(List<SubAbility> subAbilities) {
        if (subAbilities == null) {
            return;
        }
        // A copy is iterated so the parent's own list may be passed in while entries are removed
        // from it.
        for (SubAbility subAbility : new ArrayList<>(subAbilities)) {
            // Relations are looked up by subAbilityRelId; those without one, or no longer stored,
            // are skipped.
            SubAbility managed = subAbility.getSubAbilityRelId() == null ? null
                    : subAbilityRepository.findById(subAbility.getSubAbilityRelId()).orElse(null);
            if (managed == null) {
                continue;
            }
            Ability ability = loadedParent(managed.getAbilityId());
            if (ability != null) {
                // Removing the relation from the loaded list first keeps the parent from still
                // holding it after the delete.
                ability.getUsedSubAbilityList().remove(managed);
            }
            subAbilityRepository.delete(managed);
        }
    }

    /** the parent ability when it is in the persistence context with its list loaded */
    private Ability loadedParent(Long abilityId) {
        if (abilityId == null) {
            return null;
        }
        Ability ability = entityManager.find(Ability.class, abilityId);
        // A null or uninitialized list yields null, so no lazy load is triggered and the caller
        // leaves the list alone.
        if (ability == null || ability.getUsedSubAbilityList() == null
                || !Hibernate.isInitialized(ability.getUsedSubAbilityList())) {
            return null;
        }
        return ability;
    }
}
