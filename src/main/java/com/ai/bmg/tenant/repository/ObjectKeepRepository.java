/*
 * Spring Data repository for the objects a user keeps, found by creating operator id, object type
 * and object id or ids.
 */
package com.ai.bmg.tenant.repository;

import com.ai.bmg.tenant.model.ObjectKeep;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ObjectKeepRepository extends JpaRepository<ObjectKeep, Long> {

    List<ObjectKeep> findByCreateOpIdAndObjectTypeAndObjectId(String createOpId, String objectType, Long objectId);

    /**
     * ObjectKeepService returns early for a null or empty list, so this is not reached with no
     * ids.
     */
    List<ObjectKeep> findByCreateOpIdAndObjectTypeAndObjectIdIn(String createOpId, String objectType, List<Long> objectIds);

    /**
     * objectType and objectCode are each skipped when null or empty. The query wraps objectCode in
     * %, so callers pass the bare fragment: "ab" matches "xaby". Results are newest first, with
     * ties by id descending.
     */
    @Query("select o from ObjectKeep o where o.createOpId = :createOpId"
            + " and (:objectType is null or :objectType = '' or o.objectType = :objectType)"
            + " and (:objectCode is null or :objectCode = '' or o.objectCode like concat('%', :objectCode, '%'))"
            + " order by o.createDate desc, o.id desc")
    List<ObjectKeep> findCollections(@Param("createOpId") String createOpId, @Param("objectType") String objectType,
                                     @Param("objectCode") String objectCode);
}
