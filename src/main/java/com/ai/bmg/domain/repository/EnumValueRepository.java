/*
 * Spring Data repository for enum values. It has finders by code or extension, and three bulk
 * deletes whose scope widens from one extension to one service to a whole domain.
 */
package com.ai.bmg.domain.repository;

import com.ai.bmg.domain.model.EnumValue;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

import java.util.Collection;
import java.util.List;

@Repository
public interface EnumValueRepository extends JpaRepository<EnumValue, Long> {

    List<EnumValue> findByCode(String code);

    List<EnumValue> findByExtensionId(Long extensionId);

    /**
     * Keyed on the read-only extensionId mirror of the join column. Bulk deletes skip cascades and
     * leave loaded EnumExtension lists stale.
     */
    @Modifying(flushAutomatically = true)
    @Query("delete from EnumValue v where v.extensionId = :extensionId")
    int deleteByExtensionIdIs(@Param("extensionId") Long extensionId);

    @Modifying(flushAutomatically = true)
    @Query("delete from EnumValue v where v.extensionId in (select e.extensionId from Extension e where e.domainServiceId = :domainServiceId)")
    int deleteByDomainServiceIdIs(@Param("domainServiceId") Long domainServiceId);

    /**
     * Walks domain, then services, then extensions through nested subqueries, so it must run while
     * those services and extensions still exist; if they were deleted first, these values would
     * remain.
     */
    @Modifying(flushAutomatically = true)
    @Query("delete from EnumValue v where v.extensionId in (select e.extensionId from Extension e where e.domainServiceId in "
            + "(select s.domainServiceId from DomainService s where s.domainId = :domainId))")
    int deleteByDomainIdIs(@Param("domainId") Long domainId);
}
