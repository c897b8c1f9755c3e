/*
 * Spring Data repository for domain classes, with lookups by code, id set, domain and data status,
 * and one bulk delete per domain.
 */
package com.ai.bmg.domain.repository;

import com.ai.bmg.domain.model.DomainClass;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

import java.util.Collection;
import java.util.List;

@Repository
public interface DomainClassRepository extends JpaRepository<DomainClass, Long> {

    /**
     * Several rows may share a code. Ordering by id descending and taking the first returns the
     * newest row, or null when none match.
     */
    DomainClass findFirstByCodeOrderByDomainClassIdDesc(String code);

    List<DomainClass> findByDomainClassIdIn(Collection<Long> ids);

    List<DomainClass> findByDomainId(Long domainId);

    DomainClass findFirstByDomainClassIdAndDataStatus(Long domainClassId, String dataStatus);

    List<DomainClass> findByDataStatus(String dataStatus);

    /**
     * Deletes class rows only. Interfaces must be removed first through
     * ClassInterfaceRepository.deleteByDomainIdIs, which is the order DomainClassService uses.
     */
    @Modifying(flushAutomatically = true)
    @Query("delete from DomainClass c where c.domainId = :domainId")
    int deleteByDomainIdIs(@Param("domainId") Long domainId);
}
