/*
 * Stores and looks up ability hot-load code blocks through AbilityHotLoadRepository. Reads list
 * the valid rows in id order or pick the newest row for a class name. Saving fills in a missing
 * create date and data status before writing.
 */
package com.ai.bmg.ability.service;

import com.ai.bmg.ability.model.AbilityHotLoad;
import com.ai.bmg.ability.repository.AbilityHotLoadRepository;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AbilityHotLoadService {

    @Autowired
    private AbilityHotLoadRepository abilityHotLoadRepository;

    /** the valid hot-load code blocks */
    public List<AbilityHotLoad> findAllAbilityHotLoad() {
        // "1" is the same valid data status that saveAbilityHotLoad assigns by default, so rows
        // saved without an explicit status are listed here.
        return abilityHotLoadRepository.findByDataStatusOrderByAbilityHotLoadId("1");
    }

    public AbilityHotLoad findByAbilityClassName(String abilityClassName) {
        List<AbilityHotLoad> list = abilityHotLoadRepository.findByAbilityClassNameOrderByAbilityHotLoadIdDesc(abilityClassName);
        // The repository sorts by id descending, so element 0 is the newest block for the class.
        // No match gives null instead of an exception.
        return list.isEmpty() ? null : list.get(0);
    }

    @Transactional
    public AbilityHotLoad saveAbilityHotLoad(AbilityHotLoad abilityHotLoad) {
        // Only missing values are filled in, so a caller's own create date or data status, and any
        // value already on an updated row, stays untouched.
        if (abilityHotLoad.getCreateDate() == null) {
            abilityHotLoad.setCreateDate(new Date());
        }
        if (abilityHotLoad.getDataStatus() == null) {
            abilityHotLoad.setDataStatus("1");
        }
        return abilityHotLoadRepository.save(abilityHotLoad);
    }
}
