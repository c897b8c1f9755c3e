/*
 * Spring Data repository for tenant custom implementation packages, found by code, by codes or by
 * tenant ids together with a data status, or by one free-text pattern.
 */
package com.ai.bmg.tenant.repository;

import com.ai.bmg.tenant.model.TenantCustImplPkg;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantCustImplPkgRepository extends JpaRepository<TenantCustImplPkg, Long> {

    List<TenantCustImplPkg> findByCodeAndDataStatusOrderByTenantPackageId(String code, String dataStatus);

    List<TenantCustImplPkg> findByCodeInAndDataStatusOrderByTenantPackageId(List<String> codes, String dataStatus);

    List<TenantCustImplPkg> findByTenantIdInAndDataStatusOrderByTenantPackageId(List<Long> tenantIds, String dataStatus);

    /**
     * Valid rows only ('1'). The caller's pattern, wildcards included, is matched against code,
     * name and jar package name. Results come with the latest doneDate first, then the highest
     * package id.
     */
    @Query("select p from TenantCustImplPkg p where p.dataStatus = '1' and (p.code like :search or p.name like :search"
            + " or p.jarPackageName like :search) order by p.doneDate desc, p.tenantPackageId desc")
    List<TenantCustImplPkg> findBySearch(@Param("search") String search);
}
