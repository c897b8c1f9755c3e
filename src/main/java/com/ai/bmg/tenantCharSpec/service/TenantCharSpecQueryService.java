/*
 * Read side for characteristic specs: each method wraps one repository call and turns an empty
 * result into null or an empty list. Lookups by code keep only the lowest-id match. The
 * class-level transaction keeps a session open while each method runs.
 */
package com.ai.bmg.tenantCharSpec.service;

import com.ai.bmg.tenantCharSpec.model.TenantCharSpec;
import com.ai.bmg.tenantCharSpec.model.TenantCharValueSpec;
import com.ai.bmg.tenantCharSpec.repository.TenantCharSpecRepository;
import com.ai.bmg.tenantCharSpec.repository.TenantCharValueSpecRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantCharSpecQueryService {

    @Autowired
    private TenantCharSpecRepository tenantCharSpecRepository;

    @Autowired
    private TenantCharValueSpecRepository tenantCharValueSpecRepository;

    public TenantCharSpec getTenantCharSpecByCode(String code) throws Exception {
        List<TenantCharSpec> list = tenantCharSpecRepository.findByCodeOrderByTenantCharSpecId(code);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Spring Data's findById rejects a null id with an exception, so a null id returns null here
     * instead; a single entity comes back despite the method name.
     */
    public TenantCharSpec getTenantCharSpecListById(Long tenantCharSpecId) throws Exception {
        if (null == tenantCharSpecId) {
            return null;
        }
        return tenantCharSpecRepository.findById(tenantCharSpecId).orElse(null);
    }

    public List<TenantCharSpec> getTenantCharSpecListByIds(List<Long> tenantCharSpecIds) throws Exception {
        // A null or empty id list returns a new empty list without reaching the database.
        if (null == tenantCharSpecIds || tenantCharSpecIds.isEmpty()) {
            return new ArrayList<>();
        }
        return tenantCharSpecRepository.findByTenantCharSpecIdInOrderByTenantCharSpecId(tenantCharSpecIds);
    }

    /**
     * Specs whose code or name contains the given text (all when empty), of the type (any when empty).
     */
    public List<TenantCharSpec> getTenantCharSpecListByCodeAndNameAndType(String code, String name, String type)
            throws Exception {
        // Code and name go through likeOf, while the type is passed unchanged and the query
        // matches it exactly.
        return tenantCharSpecRepository.findByCodeLikeOrNameLikeAndType(likeOf(code), likeOf(name), type);
    }

    public TenantCharValueSpec getTenantCharValueSpecByCode(String code) throws Exception {
        List<TenantCharValueSpec> list = tenantCharValueSpecRepository.findByCodeOrderByTenantCharValueSpecId(code);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String likeOf(String text) {
        // Trims the text and wraps it in % wildcards: " ab " becomes "%ab%", and null or blank
        // becomes "%%", which LIKE matches against any non-null value.
        return "%" + (null == text ? "" : text.trim()) + "%";
    }
}
