/*
 * Spring Data repository for TenantEnvItem rows, finding every item with a given envSpecId, at any
 * tree level, in id order.
 */
package com.ai.bmg.tenant.repository;

import com.ai.bmg.tenant.model.TenantEnvItem;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantEnvItemRepository extends JpaRepository<TenantEnvItem, Long> {

    List<TenantEnvItem> findByEnvSpecIdOrderByTenantEnvItemId(Long envSpecId);
}
