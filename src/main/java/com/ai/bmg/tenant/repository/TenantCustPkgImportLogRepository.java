/*
 * Spring Data repository for the import log entries of a tenant package, returning the entries
 * with the highest serviceImportLogId first.
 */
package com.ai.bmg.tenant.repository;

import com.ai.bmg.tenant.model.TenantCustPkgImportLog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantCustPkgImportLogRepository extends JpaRepository<TenantCustPkgImportLog, Long> {

    List<TenantCustPkgImportLog> findByTenantPackageIdOrderByServiceImportLogIdDesc(Long tenantPackageId);
}
