/*
 * Spring Data repository for extension points of every kind, since queries on the single-table
 * root also return subclass rows. It offers finders by status, interface, service, code or id, and
 * bulk deletes by service or domain.
 */
package com.ai.bmg.domain.repository;

import com.ai.bmg.domain.model.Extension;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

import java.util.Collection;
import java.util.List;

@Repository
public interface ExtensionRepository extends JpaRepository<Extension, Long> {

    List<Extension> findByDataStatus(String dataStatus);

    List<Extension> findByDomainClassInterfaceId(Long domainClassInterfaceId);

    List<Extension> findByDomainServiceId(Long domainServiceId);

    List<Extension> findByCodeIn(Collection<String> codes);

    List<Extension> findByExtensionIdIn(Collection<Long> ids);

    List<Extension> findByCodeAndDomainServiceId(String code, Long domainServiceId);

    /**
     * Removes extensions of every kind but not their enum values. Delete those first through
     * EnumValueRepository.deleteByDomainServiceIdIs, whose subquery needs these rows to exist.
     */
    @Modifying(flushAutomatically = true)
    @Query("delete from Extension e where e.domainServiceId = :domainServiceId")
    int deleteByDomainServiceIdIs(@Param("domainServiceId") Long domainServiceId);

    /**
     * Needs the domain's services to still exist, which is why DomainClassService calls it before
     * deleting services.
     */
    @Modifying(flushAutomatically = true)
    @Query("delete from Extension e where e.domainServiceId in (select s.domainServiceId from DomainService s where s.domainId = :domainId)")
    int deleteByDomainIdIs(@Param("domainId") Long domainId);
}
