/*
 * Spring Data queries over characteristic specs, each returning rows in ascending id order, so
 * callers that keep the first hit get the oldest row.
 */
package com.ai.bmg.tenantCharSpec.repository;

import com.ai.bmg.tenantCharSpec.model.TenantCharSpec;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantCharSpecRepository extends JpaRepository<TenantCharSpec, Long> {

    List<TenantCharSpec> findByCodeOrderByTenantCharSpecId(String code);

    List<TenantCharSpec> findByTenantCharSpecIdInOrderByTenantCharSpecId(List<Long> ids);

    /**
     * A null or empty type disables the type filter; code and name are compared with LIKE, so
     * callers pass patterns that already hold the % wildcards.
     */
    @Query("select s from TenantCharSpec s where (s.code like :code or s.name like :name)"
            + " and (:type is null or :type = '' or s.type = :type) order by s.tenantCharSpecId")
    List<TenantCharSpec> findByCodeLikeOrNameLikeAndType(@Param("code") String code, @Param("name") String name,
                                                        @Param("type") String type);
}
