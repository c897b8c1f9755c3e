/*
 * Spring Data repository for extension implementations of every subtype, with queries derived from
 * method names by extension point, identifier, data status and creation-date range;
 * countByExtensionId counts rows without loading them.
 */
package com.ai.bmg.biz_identifier.repository;

import com.ai.bmg.biz_identifier.model.ExtsionImpl;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ExtsionImplRepository extends JpaRepository<ExtsionImpl, Long> {

    List<ExtsionImpl> findByExtensionId(Long extensionId);

    long countByExtensionId(Long extensionId);

    /**
     * Callers in BizIdentifierQueryService guard against a null or empty list before calling.
     */
    List<ExtsionImpl> findByBizIdentifierIdIn(Collection<Long> bizIdentifierIds);

    List<ExtsionImpl> findByBizIdentifierIdAndExtensionId(Long bizIdentifierId, Long extensionId);

    List<ExtsionImpl> findByDataStatusAndCreateDateBetween(String dataStatus, Date start, Date end);
}
