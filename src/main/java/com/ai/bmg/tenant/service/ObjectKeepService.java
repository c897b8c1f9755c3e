/*
 * Transactional service over ObjectKeepRepository that reads, adds and deletes the objects a user
 * keeps. The user id is stored, and queried, as the creating operator id.
 */
package com.ai.bmg.tenant.service;

import com.ai.bmg.tenant.model.ObjectKeep;
import com.ai.bmg.tenant.repository.ObjectKeepRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ObjectKeepService {

    @Autowired
    private ObjectKeepRepository objectKeepRepository;

    /**
     * Returns null for a null id without calling findById, which rejects null. A missing row also
     * gives null.
     */
    public ObjectKeep findById(Long id) throws Exception {
        if (null == id) {
            return null;
        }
        return objectKeepRepository.findById(id).orElse(null);
    }

    public List<ObjectKeep> findByCreateOpIdAndObjectTypeAndObjectId(String userId, String objectType, Long objectId)
            throws Exception {
        return objectKeepRepository.findByCreateOpIdAndObjectTypeAndObjectId(userId, objectType, objectId);
    }

    public List<ObjectKeep> findByCreateOpIdAndObjectTypeAndObjectIdIn(String userId, String objectType,
                                                                     List<Long> objectIds) throws Exception {
        // Returns a new empty list without a query when there are no ids.
        if (null == objectIds || objectIds.isEmpty()) {
            return new ArrayList<>();
        }
        return objectKeepRepository.findByCreateOpIdAndObjectTypeAndObjectIdIn(userId, objectType, objectIds);
    }

    /** the user's collection, of the object type and with the code containing objectCode (each optional) */
    public List<ObjectKeep> findCollectionsList(String userId, String objectType, String objectCode) throws Exception {
        // The query wraps objectCode in % itself, so callers pass it without wildcards.
        return objectKeepRepository.findCollections(userId, objectType, objectCode);
    }

    /** adds the object to the user's collection */
    public ObjectKeep addObjectCollect(String userId, String objectType, Long objectId, String objectCode)
            throws Exception {
        // One timestamp serves as both create and done date, so the two are equal on a new entry.
        Date now = new Date();
        ObjectKeep objectKeep = new ObjectKeep();
        objectKeep.setObjectType(objectType);
        objectKeep.setObjectId(objectId);
        objectKeep.setObjectCode(objectCode);
        // The user is both creator and last operator. findCollectionsList filters on the creator.
        objectKeep.setCreateOpId(userId);
        objectKeep.setOpId(userId);
        objectKeep.setCreateDate(now);
        objectKeep.setDoneDate(now);
        // '1' marks the row valid, the same code that other queries of this module filter on.
        objectKeep.setDataStatus("1");
        return objectKeepRepository.save(objectKeep);
    }

    public void deleteObjectKeep(ObjectKeep objectKeep) throws Exception {
        objectKeepRepository.delete(objectKeep);
    }
}
