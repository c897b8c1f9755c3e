/*
 * Reads, saves and deletes abilities. Saving also stamps the ability's used-service and
 * sub-ability lists with its id and gives them a default create date and data status. Each save
 * runs in one transaction, and the batch save routes every element through the single save, so
 * each gets the same defaults.
 */
package com.ai.bmg.ability.service;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.AbilityUsedService;
import com.ai.bmg.ability.model.SubAbility;
import com.ai.bmg.ability.repository.AbilityRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AbilityService {

    @Autowired
    private AbilityRepository abilityRepository;

    @PersistenceContext
    private EntityManager entityManager;

    public Ability getAbilityByAbilityId(Long abilityId) {
        if (abilityId == null) {
            return null;
        }
        // A null id returns null before findById is reached, and an unknown id also yields null.
        return abilityRepository.findById(abilityId).orElse(null);
    }

    public Ability getAbilityByAbilityCode(String abilityCode) {
        // When several abilities share a code, the one with the highest id is returned; no match
        // gives null.
        List<Ability> abilities = abilityRepository.findByCodeOrderByAbilityIdDesc(abilityCode);
        return abilities.isEmpty() ? null : abilities.get(0);
    }

    /** saves the ability with its used services and sub abilities, which then carry the ability's id */
    @Transactional
    public Ability saveAbility(Ability ability) {
        // On an update that lacks a create date, the stored row's date is carried over, so an edit
        // does not reset it. The current time is used below only when no stored row exists.
        if (ability.getCreateDate() == null && ability.getAbilityId() != null) {
            Ability stored = abilityRepository.findById(ability.getAbilityId()).orElse(null);
            if (stored != null) {
                ability.setCreateDate(stored.getCreateDate());
            }
        }
        if (ability.getCreateDate() == null) {
            ability.setCreateDate(new Date());
        }
        if (ability.getDataStatus() == null) {
            ability.setDataStatus("1");
        }
        // save may return a different instance from the one passed in when it merges, so the child
        // lists and the id are read from the saved object.
        Ability saved = abilityRepository.save(ability);
        Long abilityId = saved.getAbilityId();
        // Each child takes the generated id, which exists only after the save above. A null list
        // is skipped.
        if (saved.getAbilityUsedServiceList() != null) {
            for (AbilityUsedService usedService : saved.getAbilityUsedServiceList()) {
                usedService.setAbilityId(abilityId);
                if (usedService.getCreateDate() == null) {
                    usedService.setCreateDate(new Date());
                }
                if (usedService.getDataStatus() == null) {
                    usedService.setDataStatus("1");
                }
            }
        }
        if (saved.getUsedSubAbilityList() != null) {
            for (SubAbility subAbility : saved.getUsedSubAbilityList()) {
                subAbility.setAbilityId(abilityId);
                if (subAbility.getCreateDate() == null) {
                    subAbility.setCreateDate(new Date());
                }
                if (subAbility.getDataStatus() == null) {
                    subAbility.setDataStatus("1");
                }
            }
        }
        // Writing the id back lets the caller's object show the stored id even when save returned
        // another instance.
        ability.setAbilityId(abilityId);
        return saved;
    }

    @Transactional
    public List<Ability> saveBatchAbility(List<Ability> abilities) {
        List<Ability> saved = new ArrayList<>();
        if (abilities != null) {
            for (Ability ability : abilities) {
                saved.add(saveAbility(ability));
            }
        }
        return saved;
    }

    /** deletes the ability together with its used-service and sub-ability relations */
    @Transactional
    public void deleteAbility(Long abilityId) {
        // removals made earlier in the transaction go first, so that the cascade below sees what is left
        entityManager.flush();
        Ability ability = abilityRepository.findById(abilityId).orElse(null);
        if (ability != null) {
            abilityRepository.delete(ability);
            // Flushing again sends the delete to the database inside this call, so database errors
            // surface here rather than at commit.
            entityManager.flush();
        }
    }
}
