/*
 * Spring Data repository for class interfaces. It offers derived finders by code, owning class, id
 * sets and data status, plus two bulk JPQL deletes keyed on a class or a domain.
 */
package com.ai.bmg.domain.repository;

import com.ai.bmg.domain.model.ClassInterface;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

import java.util.Collection;
import java.util.List;

@Repository
public interface ClassInterfaceRepository extends JpaRepository<ClassInterface, Long> {

    List<ClassInterface> findByCode(String code);

    List<ClassInterface> findByDomainClassId(Long domainClassId);

    List<ClassInterface> findByDomainClassIdIn(Collection<Long> domainClassIds);

    List<ClassInterface> findByDomainClassInterfaceIdIn(Collection<Long> ids);

    List<ClassInterface> findByDataStatus(String dataStatus);

    /**
     * Bulk deletes bypass the persistence context. flushAutomatically flushes pending changes
     * first, but loaded ClassInterface instances and DomainClass.classInterface collections are
     * not updated. The result is the number of rows deleted.
     */
    @Modifying(flushAutomatically = true)
    @Query("delete from ClassInterface i where i.domainClassId = :domainClassId")
    int deleteByDomainClassIdIs(@Param("domainClassId") Long domainClassId);

    /**
     * Finds the interfaces of the domain's classes through a subquery, so it must run before those
     * classes are deleted; run afterwards, the subquery matches nothing and the interfaces remain.
     */
    @Modifying(flushAutomatically = true)
    @Query("delete from ClassInterface i where i.domainClassId in (select c.domainClassId from DomainClass c where c.domainId = :domainId)")
    int deleteByDomainIdIs(@Param("domainId") Long domainId);
}
