/*
 * Spring Data repository for TenantChar rows, adding a lookup of all rows with a given
 * tenantCharSpecId.
 */
package com.ai.bmg.tenant.repository;

import com.ai.bmg.tenant.model.TenantChar;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantCharRepository extends JpaRepository<TenantChar, Long> {

    List<TenantChar> findByTenantCharSpecId(Long tenantCharSpecId);
}
