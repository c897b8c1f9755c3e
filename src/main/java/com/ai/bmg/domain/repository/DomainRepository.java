/*
 * Spring Data repository for domains. It finds the newest domain by code, domains by id set, and
 * domains filtered by data status and by name and code patterns.
 */
package com.ai.bmg.domain.repository;

import com.ai.bmg.domain.model.Domain;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

import java.util.Collection;
import java.util.List;

@Repository
public interface DomainRepository extends JpaRepository<Domain, Long> {

    Domain findFirstByCodeOrderByDomainIdDesc(String code);

    List<Domain> findByDomainIdIn(Collection<Long> domainIds);

    List<Domain> findByDataStatus(String dataStatus);

    List<Domain> findByDomainIdAndDataStatus(Long domainId, String dataStatus);

    /**
     * Like uses the patterns exactly as passed, so callers supply their own % wildcards. Results
     * come back with the newest doneDate first.
     */
    List<Domain> findByNameLikeAndCodeLikeAndDataStatusOrderByDoneDateDesc(String name, String code, String dataStatus);
}
