/*
 * Looks up the valid packages (data status "1") whose code is in a list, ordered by package id. A
 * null or empty list gives an empty list without querying.
 */
package com.ai.bmg.tenant.service;

import com.ai.bmg.tenant.model.TenantCustImplPkg;
import com.ai.bmg.tenant.repository.TenantCustImplPkgRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantCustPkgQueryService {

    @Autowired
    private TenantCustImplPkgRepository tenantCustImplPkgRepository;

    /** valid packages of the codes */
    public List<TenantCustImplPkg> findPkgByCodesIn(List<String> codes) throws Exception {
        if (null == codes || codes.isEmpty()) {
            return new ArrayList<>();
        }
        return tenantCustImplPkgRepository.findByCodeInAndDataStatusOrderByTenantPackageId(codes, "1");
    }
}
