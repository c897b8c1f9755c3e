/*
 * Spring Data repository for domain services. It has finders by code, status, class interface,
 * domain, and id or code sets, several pattern searches, and one bulk delete per domain.
 */
package com.ai.bmg.domain.repository;

import com.ai.bmg.domain.model.DomainService;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

import java.util.Collection;
import java.util.List;

@Repository
public interface DomainServiceRepository extends JpaRepository<DomainService, Long> {

    List<DomainService> findByCode(String code);

    List<DomainService> findByDataStatus(String dataStatus);

    List<DomainService> findByDomainClassInterfaceId(Long domainClassInterfaceId);

    List<DomainService> findByDomainId(Long domainId);

    List<DomainService> findByDomainIdIn(Collection<Long> domainIds);

    List<DomainService> findByCodeIn(Collection<String> codes);

    List<DomainService> findByDomainServiceIdIn(Collection<Long> ids);

    /**
     * Excludes codes that match notLike and keeps those that match both code and name. All three
     * are like patterns used exactly as given, with wildcards supplied by the caller. Results come
     * newest doneDate first.
     */
    List<DomainService> findByCodeNotLikeAndCodeLikeAndNameLikeOrderByDoneDateDesc(String notLike, String code, String name);

    List<DomainService> findByDomainIdAndCodeNotLikeAndCodeLikeAndNameLikeOrderByDoneDateDesc(Long domainId, String notLike, String code, String name);

    List<DomainService> findByCodeLikeAndNameLike(String code, String name);

    List<DomainService> findByCodeLikeAndNameLikeAndDomainId(String code, String name, Long domainId);

    List<DomainService> findByEsbCodeIsNotNull();

    /**
     * Deletes service rows only. DomainClassService.deleteDomainServicesByDomainId first removes
     * the services' enum values and extensions, because those deletes find their rows through this
     * domain's services.
     */
    @Modifying(flushAutomatically = true)
    @Query("delete from DomainService s where s.domainId = :domainId")
    int deleteByDomainIdIs(@Param("domainId") Long domainId);
}
