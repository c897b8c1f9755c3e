/*
 * Spring Data repository for domain import log entries. It adds one finder that returns the
 * entries belonging to any of the given domain ids.
 */
package com.ai.bmg.domain.repository;

import com.ai.bmg.domain.model.DomainImportLog;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

import java.util.Collection;
import java.util.List;

@Repository
public interface DomainImportLogRepository extends JpaRepository<DomainImportLog, Long> {

    List<DomainImportLog> findByDomainIdIn(Collection<Long> domainIds);
}
