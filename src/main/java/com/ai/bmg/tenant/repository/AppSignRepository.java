/*
 * Spring Data repository for AppSign rows, looked up by exact tenant code or by a tenant-code
 * pattern with an optional sign type.
 */
package com.ai.bmg.tenant.repository;

import com.ai.bmg.tenant.model.AppSign;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AppSignRepository extends JpaRepository<AppSign, Long> {

    List<AppSign> findByTenantCodeOrderByAppId(String tenantCode);

    /**
     * The caller puts the wildcards into tenantCode. A null or empty signType disables the type
     * filter. Results are newest first, with ties broken by appId descending.
     */
    @Query("select a from AppSign a where a.tenantCode like :tenantCode"
            + " and (:signType is null or :signType = '' or a.signType = :signType) order by a.createDate desc, a.appId desc")
    List<AppSign> findByTenantCodeLikeAndSignType(@Param("tenantCode") String tenantCode,
                                                  @Param("signType") String signType);
}
