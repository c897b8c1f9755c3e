/*
 * Spring Data access to value specs, with a lookup by code that returns matches in ascending id
 * order.
 */
package com.ai.bmg.tenantCharSpec.repository;

import com.ai.bmg.tenantCharSpec.model.TenantCharValueSpec;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantCharValueSpecRepository extends JpaRepository<TenantCharValueSpec, Long> {

    List<TenantCharValueSpec> findByCodeOrderByTenantCharValueSpecId(String code);
}
