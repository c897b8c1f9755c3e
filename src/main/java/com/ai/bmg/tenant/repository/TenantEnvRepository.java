/*
 * Spring Data repository for TenantEnv rows, found by exact code and data status or by a search
 * pattern.
 */
package com.ai.bmg.tenant.repository;

import com.ai.bmg.tenant.model.TenantEnv;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantEnvRepository extends JpaRepository<TenantEnv, Long> {

    List<TenantEnv> findByCodeAndDataStatusOrderByTenantEnvId(String code, String dataStatus);

    /**
     * Valid rows only ('1'). The caller's pattern, with its own wildcards, is tried against code,
     * name and description; a null description never matches.
     */
    @Query("select e from TenantEnv e where e.dataStatus = '1' and (e.code like :search or e.name like :search"
            + " or e.description like :search) order by e.tenantEnvId")
    List<TenantEnv> findBySearch(@Param("search") String search);
}
