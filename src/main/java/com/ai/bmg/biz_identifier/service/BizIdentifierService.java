/*
 * Writes business identifiers together with their extension implementations and those
 * implementations' methods. Saving fills a missing create date, done date and data status '1',
 * saves the identifier through its repository, then sets each implementation's bizIdentifierId to
 * the saved id. Deleting first takes the identifier or implementation out of a parent collection
 * that is in memory, so that collection no longer holds the removed entity. Batch methods call the
 * single ones on the same instance, so each batch runs in its own one transaction and a failure
 * rolls back all of it.
 */
package com.ai.bmg.biz_identifier.service;

import com.ai.bmg.biz_identifier.model.BizIdentifier;
import com.ai.bmg.biz_identifier.model.ClassExtImpl;
import com.ai.bmg.biz_identifier.model.ClassImplMethod;
import com.ai.bmg.biz_identifier.model.ExtsionImpl;
import com.ai.bmg.biz_identifier.model.ScriptExtImpl;
import com.ai.bmg.biz_identifier.model.ScriptImplMethod;
import com.ai.bmg.biz_identifier.repository.BizIdentifierRepository;
import com.ai.bmg.biz_identifier.repository.ExtsionImplRepository;
import com.ai.bmg.tenant.model.TenantAbility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BizIdentifierService {

    @Autowired
    private BizIdentifierRepository bizIdentifierRepository;

    @Autowired
    private ExtsionImplRepository extsionImplRepository;

    @PersistenceContext
    private EntityManager entityManager;

    /** saves the identifier with its extension implementations and their methods */
    @Transactional
    public BizIdentifier saveBizIdentifier(BizIdentifier bizIdentifier) {
        // One timestamp is shared by the identifier and all its children, so unset dates match;
        // the identifier itself gets only createDate and dataStatus filled, not doneDate.
        Date now = new Date();
        if (bizIdentifier.getCreateDate() == null) {
            bizIdentifier.setCreateDate(now);
        }
        if (bizIdentifier.getDataStatus() == null) {
            bizIdentifier.setDataStatus("1");
        }
        if (bizIdentifier.getExtsionImplList() != null) {
            for (ExtsionImpl extsionImpl : bizIdentifier.getExtsionImplList()) {
                // Null entries are skipped here and removed from the list after the loop, so the
                // save never sees them.
                if (extsionImpl == null) {
                    continue;
                }
                fillDefaults(extsionImpl, now);
                // Only class and script implementations carry method lists; other kinds, such as
                // text, get defaults on themselves only.
                if (extsionImpl instanceof ClassExtImpl && ((ClassExtImpl) extsionImpl).getImplMethodList() != null) {
                    for (ClassImplMethod method : ((ClassExtImpl) extsionImpl).getImplMethodList()) {
                        fillDefaults(method, now);
                    }
                } else if (extsionImpl instanceof ScriptExtImpl && ((ScriptExtImpl) extsionImpl).getImplMethodList() != null) {
                    for (ScriptImplMethod method : ((ScriptExtImpl) extsionImpl).getImplMethodList()) {
                        fillDefaults(method, now);
                    }
                }
            }
            bizIdentifier.getExtsionImplList().removeIf(extsionImpl -> extsionImpl == null);
        }
        BizIdentifier saved = bizIdentifierRepository.save(bizIdentifier);
        // save returns a different, managed instance when it merges an entity that already has an
        // id; copying the id back keeps the caller's object consistent with the row.
        if (saved != bizIdentifier) {
            bizIdentifier.setBizIdentifierId(saved.getBizIdentifierId());
        }
        // the implementations' foreign key is written from the identifier's list; keep their mirror field in step
        if (saved.getExtsionImplList() != null) {
            for (ExtsionImpl extsionImpl : saved.getExtsionImplList()) {
                extsionImpl.setBizIdentifierId(saved.getBizIdentifierId());
            }
        }
        return saved;
    }

    @Transactional
    public List<BizIdentifier> saveBatchBizIdentifier(List<BizIdentifier> bizIdentifiers) {
        List<BizIdentifier> saved = new ArrayList<>();
        if (bizIdentifiers != null) {
            for (BizIdentifier bizIdentifier : bizIdentifiers) {
                saved.add(saveBizIdentifier(bizIdentifier));
            }
        }
        return saved;
    }

    /** deletes the identifier with its extension implementations */
    @Transactional
    public void deleteBizIdentifier(Long bizIdentifierId) {
        // An unknown id returns quietly; a null id would make findById throw.
        BizIdentifier bizIdentifier = bizIdentifierRepository.findById(bizIdentifierId).orElse(null);
        if (bizIdentifier == null) {
            return;
        }
        if (bizIdentifier.getTenantAbilityId() != null) {
            TenantAbility tenantAbility = entityManager.find(TenantAbility.class, bizIdentifier.getTenantAbilityId());
            // The identifier is removed from the tenant ability's list only when that list is
            // already loaded, which avoids loading the whole collection just to edit it.
            if (tenantAbility != null && tenantAbility.getBizIdentifierList() != null
                    && Hibernate.isInitialized(tenantAbility.getBizIdentifierList())) {
                tenantAbility.getBizIdentifierList().remove(bizIdentifier);
            }
        }
        bizIdentifierRepository.delete(bizIdentifier);
    }

    @Transactional
    public void deleteBatchBizIdentifier(List<BizIdentifier> bizIdentifiers) {
        if (bizIdentifiers == null) {
            return;
        }
        // Iterating a copy allows passing a list that deleting changes, such as a tenant ability's
        // identifier list, which deleteBizIdentifier edits; identifiers without an id are skipped.
        for (BizIdentifier bizIdentifier : new ArrayList<>(bizIdentifiers)) {
            if (bizIdentifier.getBizIdentifierId() != null) {
                deleteBizIdentifier(bizIdentifier.getBizIdentifierId());
            }
        }
    }

    /** deletes the extension implementations with the given ids (and their methods) */
    @Transactional
    public void deleteBatchExtsionImpl(List<Long> extsionImplIds) {
        if (extsionImplIds == null) {
            return;
        }
        for (Long extsionImplId : extsionImplIds) {
            if (extsionImplId == null) {
                continue;
            }
            ExtsionImpl extsionImpl = extsionImplRepository.findById(extsionImplId).orElse(null);
            if (extsionImpl == null) {
                continue;
            }
            // The owning identifier is looked up so that removal goes through its collection when
            // that collection holds the implementation.
            BizIdentifier bizIdentifier = extsionImpl.getBizIdentifierId() == null ? null
                    : bizIdentifierRepository.findById(extsionImpl.getBizIdentifierId()).orElse(null);
            if (bizIdentifier != null && bizIdentifier.getExtsionImplList() != null
                    && bizIdentifier.getExtsionImplList().contains(extsionImpl)) {
                // orphan removal deletes it
                bizIdentifier.getExtsionImplList().remove(extsionImpl);
            } else {
                // With no owner holding it, the implementation is deleted directly through its
                // repository.
                extsionImplRepository.delete(extsionImpl);
            }
        }
        // Flushing sends the orphan removals and deletes to the database before returning, so
        // failures such as constraint errors surface inside this call.
        entityManager.flush();
    }

    /**
     * Existing values are kept, so resaving never resets dates or status; only missing ones take
     * the shared timestamp and status '1'.
     */
    private static void fillDefaults(com.ai.abc.jpa.model.AbstractEntity entity, Date now) {
        if (entity.getCreateDate() == null) {
            entity.setCreateDate(now);
        }
        if (entity.getDoneDate() == null) {
            entity.setDoneDate(now);
        }
        if (entity.getDataStatus() == null) {
            entity.setDataStatus("1");
        }
    }
}
