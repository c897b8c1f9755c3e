/*
 * Standard JpaRepository access to TenantOpsCfg rows by id, with no derived queries.
 */
package com.ai.bmg.ability.repository;

import com.ai.bmg.ability.model.TenantOpsCfg;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TenantOpsCfgRepository extends JpaRepository<TenantOpsCfg, Long> {
}
