/*
 * Batch-saves tenant custom implementation packages and their import log entries. Both methods
 * return a new empty list without touching a repository when given null or an empty list. Package
 * saves are flushed so their rows are written within the current transaction before the method
 * returns. Log saves are left to be written when the transaction flushes or commits.
 */
package com.ai.bmg.tenant.service;

import com.ai.bmg.tenant.model.TenantCustImplPkg;
import com.ai.bmg.tenant.model.TenantCustPkgImportLog;
import com.ai.bmg.tenant.repository.TenantCustImplPkgRepository;
import com.ai.bmg.tenant.repository.TenantCustPkgImportLogRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantCustPkgService {

    @Autowired
    private TenantCustImplPkgRepository tenantCustImplPkgRepository;

    @Autowired
    private TenantCustPkgImportLogRepository tenantCustPkgImportLogRepository;

    public List<TenantCustImplPkg> saveBatchTenantCustImplPkg(List<TenantCustImplPkg> pkgs) throws Exception {
        if (null == pkgs || pkgs.isEmpty()) {
            return new ArrayList<>();
        }
        List<TenantCustImplPkg> saved = tenantCustImplPkgRepository.saveAll(pkgs);
        // The flush pushes the pending inserts or updates to the database now, inside the
        // transaction, rather than at commit.
        tenantCustImplPkgRepository.flush();
        return saved;
    }

    public List<TenantCustPkgImportLog> saveBatchTenantCustImplPkgLog(List<TenantCustPkgImportLog> logs) throws Exception {
        if (null == logs || logs.isEmpty()) {
            return new ArrayList<>();
        }
        return tenantCustPkgImportLogRepository.saveAll(logs);
    }
}
