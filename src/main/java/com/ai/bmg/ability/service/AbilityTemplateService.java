/*
 * Saves and deletes ability templates, either from a template object or by deriving a fresh one
 * from an ability. The static keepStoredValues merge is also used by AbilityTemplateQueryService,
 * so both save paths handle an update the same way. Fields left null are taken from the stored
 * row, and only then do the date and status defaults apply.
 */
package com.ai.bmg.ability.service;

import com.ai.bmg.ability.model.Ability;
import com.ai.bmg.ability.model.AbilityTemplate;
import com.ai.bmg.ability.repository.AbilityTemplateRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AbilityTemplateService {

    @Autowired
    private AbilityTemplateRepository abilityTemplateRepository;

    /** saves the template; on an update the stored values the template does not carry are kept */
    @Transactional
    public AbilityTemplate saveAbilityTemplate(AbilityTemplate abilityTemplate) {
        Date now = new Date();
        if (abilityTemplate.getAbilityTemplateId() != null) {
            AbilityTemplate stored = abilityTemplateRepository.findById(abilityTemplate.getAbilityTemplateId()).orElse(null);
            // A stored row held in a different instance has its values copied into the template's
            // null fields. If it is the same instance, the caller already holds the managed
            // entity.
            if (stored != null && stored != abilityTemplate) {
                keepStoredValues(abilityTemplate, stored);
            }
        }
        if (abilityTemplate.getCreateDate() == null) {
            abilityTemplate.setCreateDate(now);
        }
        // Done date is set to now when absent, because keepStoredValues never copies it.
        if (abilityTemplate.getDoneDate() == null) {
            abilityTemplate.setDoneDate(now);
        }
        if (abilityTemplate.getDataStatus() == null) {
            abilityTemplate.setDataStatus("1");
        }
        return abilityTemplateRepository.save(abilityTemplate);
    }

    /** makes (or refreshes) the template of an ability: same code, name, description, process and flow type */
    @Transactional
    public AbilityTemplate saveAbilityTemplate(Ability ability) {
        Date now = new Date();
        AbilityTemplate abilityTemplate = new AbilityTemplate();
        // Only the fields set below come from the ability; icon, for one, is not among them.
        abilityTemplate.setCode(ability.getCode());
        abilityTemplate.setName(ability.getName());
        abilityTemplate.setDescription(ability.getDescription());
        abilityTemplate.setProcessXml(ability.getProcessXml());
        abilityTemplate.setFlowType(ability.getFlowType());
        abilityTemplate.setOpId(ability.getOpId());
        abilityTemplate.setOrgId(ability.getOrgId());
        // The ability's op and org serve as both the current and the creating op and org, and both
        // dates share one timestamp.
        abilityTemplate.setCreateOpId(ability.getOpId());
        abilityTemplate.setCreateOrgId(ability.getOrgId());
        abilityTemplate.setCreateDate(now);
        abilityTemplate.setDoneDate(now);
        abilityTemplate.setDataStatus("1");
        return abilityTemplateRepository.save(abilityTemplate);
    }

    @Transactional
    public void deleteAbilityTemplate(Long abilityTemplateId) {
        // An unknown id is ignored without an error.
        abilityTemplateRepository.findById(abilityTemplateId).ifPresent(abilityTemplateRepository::delete);
    }

    /**
     * Fills only the null fields of target from stored, so any value the caller set wins, even an
     * empty string. For a target with name "New" and no code, the name stays "New" and the code
     * comes from stored. Done date and the id are never copied. The method is static and
     * package-private so the query service in this package can reuse it.
     */
    static void keepStoredValues(AbilityTemplate target, AbilityTemplate stored) {
        if (target.getCode() == null) {
            target.setCode(stored.getCode());
        }
        if (target.getName() == null) {
            target.setName(stored.getName());
        }
        if (target.getDescription() == null) {
            target.setDescription(stored.getDescription());
        }
        if (target.getProcessXml() == null) {
            target.setProcessXml(stored.getProcessXml());
        }
        if (target.getFlowType() == null) {
            target.setFlowType(stored.getFlowType());
        }
        if (target.getIcon() == null) {
            target.setIcon(stored.getIcon());
        }
        if (target.getCreateDate() == null) {
            target.setCreateDate(stored.getCreateDate());
        }
        if (target.getCreateOpId() == null) {
            target.setCreateOpId(stored.getCreateOpId());
        }
        if (target.getCreateOrgId() == null) {
            target.setCreateOrgId(stored.getCreateOrgId());
        }
        if (target.getOpId() == null) {
            target.setOpId(stored.getOpId());
        }
        if (target.getOrgId() == null) {
            target.setOrgId(stored.getOrgId());
        }
        if (target.getDataStatus() == null) {
            target.setDataStatus(stored.getDataStatus());
        }
    }
}
