/*
 * Spring Data JPA repository for ProcessRunLog keyed by Long; ProcessRunLogService uses its
 * saveAll for batch inserts.
 */
package com.ai.bmg.log_record.repository;

import com.ai.bmg.log_record.model.ProcessRunLog;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ProcessRunLogRepository extends JpaRepository<ProcessRunLog, Long> {
}
