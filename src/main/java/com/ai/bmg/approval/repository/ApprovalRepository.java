/*
 * Spring Data repository for Approval rows keyed by Long. Each finder's filter comes from its
 * method name: approver or creator id, state equal or not equal, read flag, or data status. Every
 * finder returns newest doneDate first. One JPQL bulk update flags approvals as read.
 */
package com.ai.bmg.approval.repository;

import com.ai.bmg.approval.model.Approval;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ApprovalRepository extends JpaRepository<Approval, Long> {

    /**
     * Matches the approver, one exact state and one read flag together; ApprovalQueryService
     * passes its arguments through unchanged.
     */
    List<Approval> findByApprovalOpIdAndStateAndIsReadResultOrderByDoneDateDesc(String approvalOpId,
            Approval.STATE state, Approval.IS_READ_RESULT isReadResult);

    /**
     * StateNot excludes the given state, so passing one state returns the creator's approvals in
     * every other state with that read flag.
     */
    List<Approval> findByCreateOpIdAndStateNotAndIsReadResultOrderByDoneDateDesc(String createOpId,
            Approval.STATE state, Approval.IS_READ_RESULT isReadResult);

    List<Approval> findByApprovalOpIdAndDataStatusOrderByDoneDateDesc(String approvalOpId, String dataStatus);

    List<Approval> findByCreateOpIdAndDataStatusOrderByDoneDateDesc(String createOpId, String dataStatus);

    @Modifying
    @Query("update Approval a set a.isReadResult = :isReadResult where a.approvalId in :ids")
    int updateIsReadResultByIds(@Param("isReadResult") Approval.IS_READ_RESULT isReadResult,
                                @Param("ids") List<Long> ids);
}
