/*
 * Spring Data repository for TenantCharValue rows, adding a lookup of every value row that refers
 * to one tenantCharValueSpecId.
 */
package com.ai.bmg.tenant.repository;

import com.ai.bmg.tenant.model.TenantCharValue;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantCharValueRepository extends JpaRepository<TenantCharValue, Long> {

    List<TenantCharValue> findByTenantCharValueSpecId(Long tenantCharValueSpecId);
}
