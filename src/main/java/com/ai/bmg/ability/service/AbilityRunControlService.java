/*
 * Reads, batch-saves and batch-deletes ability run controls, and builds a filtered listing of them
 * as flat maps. Lookups by status, ids and tenant/scenario go straight to the repository. The
 * listing puts together a JPQL string with only the conditions whose arguments are filled, then
 * binds the parameters it collected along the way. Batch saves fill in create date and data status
 * before handing the list to the repository, so the rows they write carry the "1" status that the
 * listing filters on.
 */
package com.ai.bmg.ability.service;

import com.ai.bmg.ability.model.AbilityRunControl;
import com.ai.bmg.ability.repository.AbilityRunControlRepository;

import java.text.SimpleDateFormat;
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
public class AbilityRunControlService {

    @Autowired
    private AbilityRunControlRepository abilityRunControlRepository;

    @PersistenceContext
    private EntityManager entityManager;

    public List<AbilityRunControl> findByDataStatus(String dataStatus) {
        return abilityRunControlRepository.findByDataStatus(dataStatus);
    }

    public List<AbilityRunControl> findByIdsIn(List<Long> ids) {
        // A null or empty id list returns a new empty list without reaching the repository, so no
        // query with an empty in-list is ever issued.
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>();
        }
        return abilityRunControlRepository.findByAbilityRunControlIdIn(ids);
    }

    public List<AbilityRunControl> findByTenantCodeAndScenarioCode(String tenantCode, String scenarioCode) {
        return abilityRunControlRepository.findByTenantCodeAndScenarioCode(tenantCode, scenarioCode);
    }

    @Transactional
    public List<AbilityRunControl> saveBatch(List<AbilityRunControl> controls) {
        if (controls == null || controls.isEmpty()) {
            return new ArrayList<>();
        }
        // One timestamp is taken for the whole batch, so every control dated here gets the same
        // one. Controls that already carry a date or status keep it.
        Date now = new Date();
        for (AbilityRunControl control : controls) {
            if (control.getCreateDate() == null) {
                control.setCreateDate(now);
            }
            if (control.getDataStatus() == null) {
                control.setDataStatus("1");
            }
        }
        // Callers should use the list returned by saveAll from here on, since it holds the saved
        // entities.
        return abilityRunControlRepository.saveAll(controls);
    }

    @Transactional
    public void delBatch(List<AbilityRunControl> controls) {
        // Null or empty input does nothing; otherwise the whole list is deleted inside this
        // method's transaction.
        if (controls != null && !controls.isEmpty()) {
            abilityRunControlRepository.deleteAll(controls);
        }
    }

    /**
     * Valid run controls whose tenant or scenario code contains code, whose tenant, scenario or channel name
     * contains name, with the given status (empty values match all). Each row: ID, TENANT_CODE, TENANT_NAME,
     * SCENARIO_CODE, SCENARIO_NAME, CHANNEL_CODE, CHANNEL_NAME, STATUS, DESCRIPTION, DONE_DATE.
     */
    public List<Map> getAbiRunControlsByCondition(String code, String name, String status) {
        StringBuilder jpql = new StringBuilder("select c from AbilityRunControl c where c.dataStatus = '1'");
        // Parameters are collected while the JPQL text grows, because the query can only be
        // created once the text is final. Each key matches the :name appended together with it.
        Map<String, Object> params = new HashMap<>();
        if (StringUtils.isNotEmpty(code)) {
            jpql.append(" and (c.tenantCode like :code or c.scenarioCode like :code)");
            // The code is wrapped in % so it matches anywhere. For code "T1", both tenant and
            // scenario code are compared with "%T1%", and the single :code parameter serves both
            // comparisons.
            params.put("code", "%" + code + "%");
        }
        if (StringUtils.isNotEmpty(name)) {
            jpql.append(" and (c.tenantName like :name or c.scenarioName like :name or c.channelName like :name)");
            params.put("name", "%" + name + "%");
        }
        // A status of "-1" counts as no status filter, just like an empty or null one.
        if (StringUtils.isNotEmpty(status) && !"-1".equals(status)) {
            jpql.append(" and c.status = :status");
            params.put("status", status);
        }
        jpql.append(" order by c.abilityRunControlId");
        TypedQuery<AbilityRunControl> query = entityManager.createQuery(jpql.toString(), AbilityRunControl.class);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            query.setParameter(entry.getKey(), entry.getValue());
        }
        // Done dates are rendered as text in this pattern, and a missing one becomes an empty
        // string rather than null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map> ret = new ArrayList<>();
        for (AbilityRunControl control : query.getResultList()) {
            Map map = new HashMap();
            map.put("ID", control.getAbilityRunControlId());
            map.put("TENANT_CODE", control.getTenantCode());
            map.put("TENANT_NAME", control.getTenantName());
            map.put("SCENARIO_CODE", control.getScenarioCode());
            map.put("SCENARIO_NAME", control.getScenarioName());
            map.put("CHANNEL_CODE", control.getChannelCode());
            map.put("CHANNEL_NAME", control.getChannelName());
            map.put("STATUS", control.getStatus());
            map.put("DESCRIPTION", control.getDescription());
            map.put("DONE_DATE", control.getDoneDate() == null ? "" : format.format(control.getDoneDate()));
            ret.add(map);
        }
        return ret;
    }
}
