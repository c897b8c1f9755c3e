/*
 * Adds, deletes and looks up ability templates, including a free-text search that builds its JPQL
 * from whichever arguments are filled. Adding with the id of a stored template becomes an update.
 * The update keeps the stored values that the new object leaves null, through the shared helper in
 * AbilityTemplateService, and then fills in create date, done date and data status where they are
 * still missing.
 */
package com.ai.bmg.ability.service;

import com.ai.bmg.ability.model.AbilityTemplate;
import com.ai.bmg.ability.repository.AbilityTemplateRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AbilityTemplateQueryService {

    @Autowired
    private AbilityTemplateRepository abilityTemplateRepository;

    @PersistenceContext
    private EntityManager entityManager;

    /** adds a template, or updates it when it carries the id of a stored one */
    @Transactional
    public AbilityTemplate addAbilityTemplate(AbilityTemplate abilityTemplate) {
        Date now = new Date();
        if (abilityTemplate.getAbilityTemplateId() != null) {
            AbilityTemplate stored = abilityTemplateRepository.findById(abilityTemplate.getAbilityTemplateId()).orElse(null);
            // If the object passed in is the managed instance itself, findById returns that same
            // object and there is nothing to copy. A stored row held in a different instance has
            // its values copied into the template's null fields.
            if (stored != null && stored != abilityTemplate) {
                AbilityTemplateService.keepStoredValues(abilityTemplate, stored);
            }
        }
        if (abilityTemplate.getCreateDate() == null) {
            abilityTemplate.setCreateDate(now);
        }
        // Done date is not among the copied values, so an update without one gets the current
        // time, while the create date is kept from the stored row.
        if (abilityTemplate.getDoneDate() == null) {
            abilityTemplate.setDoneDate(now);
        }
        if (abilityTemplate.getDataStatus() == null) {
            abilityTemplate.setDataStatus("1");
        }
        return abilityTemplateRepository.save(abilityTemplate);
    }

    @Transactional
    public void delAbilityTemplateInfo(Long abilityTemplateId) {
        // An unknown id is ignored instead of failing.
        abilityTemplateRepository.findById(abilityTemplateId).ifPresent(abilityTemplateRepository::delete);
    }

    public AbilityTemplate findAbilityTemplateByCode(String code) {
        // With duplicate codes, the highest id wins; null is returned when nothing matches.
        List<AbilityTemplate> templates = abilityTemplateRepository.findByCodeOrderByAbilityTemplateIdDesc(code);
        return templates.isEmpty() ? null : templates.get(0);
    }

    public AbilityTemplate findAbilityTemplateById(Long abilityTemplateId) {
        if (abilityTemplateId == null) {
            return null;
        }
        return abilityTemplateRepository.findById(abilityTemplateId).orElse(null);
    }

    public AbilityTemplate findAbilityTemplateByName(String name) {
        // With duplicate names, the highest id wins; null is returned when nothing matches.
        List<AbilityTemplate> templates = abilityTemplateRepository.findByNameOrderByAbilityTemplateIdDesc(name);
        return templates.isEmpty() ? null : templates.get(0);
    }

    /** templates whose name contains name */
    public List<AbilityTemplate> findByAbilityTemplateNameLike(String name) {
        // A null name becomes "%%", which matches every template whose name is not null; "ab"
        // becomes "%ab%".
        return abilityTemplateRepository.findByNameLikeOrderByAbilityTemplateId("%" + (name == null ? "" : name) + "%");
    }

    /** templates whose name or code contains search (empty: all), of the flow type when one is given */
    public List<AbilityTemplate> findAbilityTemplateBySearchAndFlowType(String search, String flowType) {
        // The always-true 1 = 1 lets each optional condition simply start with " and".
        StringBuilder jpql = new StringBuilder("select t from AbilityTemplate t where 1 = 1");
        Map<String, Object> params = new HashMap<>();
        if (StringUtils.isNotEmpty(search)) {
            jpql.append(" and (t.name like :search or t.code like :search)");
            params.put("search", "%" + search + "%");
        }
        // Only a numeric flow type filters. " 3 " is trimmed to 3, while "-1", blank text or
        // non-numeric text such as "x" leave the flow type open. Digits too large for an int make
        // Integer.valueOf throw NumberFormatException.
        if (StringUtils.isNotBlank(flowType) && !"-1".equals(flowType.trim()) && StringUtils.isNumeric(flowType.trim())) {
            jpql.append(" and t.flowType = :flowType");
            params.put("flowType", Integer.valueOf(flowType.trim()));
        }
        // The most recently done templates come first, with ties broken by the higher id.
        jpql.append(" order by t.doneDate desc, t.abilityTemplateId desc");
        TypedQuery<AbilityTemplate> query = entityManager.createQuery(jpql.toString(), AbilityTemplate.class);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
        // The result list is copied into a new ArrayList before it is returned.
        return new ArrayList<>(query.getResultList());
    }
}
