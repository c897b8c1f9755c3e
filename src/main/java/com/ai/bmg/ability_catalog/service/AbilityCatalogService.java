/*
 * Write operations for catalogs and their ability links, each in its own transaction. Both save
 * methods fill in a creation date and a dataStatus of "1" when these are missing, and "1" is the
 * value the query service treats as live. Links also default to the Active status. The delete
 * methods do nothing when the row is already gone. Deleting a catalog removes its links through
 * the cascade on catalogAbilitiesList, while deleting a single link first detaches it from the
 * catalog's loaded list.
 */
package com.ai.bmg.ability_catalog.service;

import com.ai.bmg.ability_catalog.model.AbilityCatalog;
import com.ai.bmg.ability_catalog.model.CatalogAbilities;
import com.ai.bmg.ability_catalog.repository.AbilityCatalogRepository;
import com.ai.bmg.ability_catalog.repository.CatalogAbilitiesRepository;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Hibernate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AbilityCatalogService {

    @Autowired
    private AbilityCatalogRepository abilityCatalogRepository;

    @Autowired
    private CatalogAbilitiesRepository catalogAbilitiesRepository;

    @PersistenceContext
    private EntityManager entityManager;

    @Transactional
    public AbilityCatalog saveAbilityCatalog(AbilityCatalog abilityCatalog) {
        if (abilityCatalog.getCreateDate() == null) {
            abilityCatalog.setCreateDate(new Date());
        }
        if (abilityCatalog.getDataStatus() == null) {
            abilityCatalog.setDataStatus("1");
        }
        // save inserts when the id is null and merges otherwise. The returned instance, not the
        // argument, is the managed one.
        return abilityCatalogRepository.save(abilityCatalog);
    }

    /** deletes the catalog and its links to abilities */
    @Transactional
    public void deleteAbilityCatalog(Long abilityCatalogId) {
        // findById throws on a null id, while a missing row just ends the call.
        AbilityCatalog abilityCatalog = abilityCatalogRepository.findById(abilityCatalogId).orElse(null);
        if (abilityCatalog == null) {
            return;
        }
        abilityCatalogRepository.delete(abilityCatalog);
    }

    @Transactional
    public CatalogAbilities saveCatalogAbilities(CatalogAbilities catalogAbilities) {
        if (catalogAbilities.getCreateDate() == null) {
            catalogAbilities.setCreateDate(new Date());
        }
        if (catalogAbilities.getDataStatus() == null) {
            catalogAbilities.setDataStatus("1");
        }
        if (catalogAbilities.getStatus() == null) {
            catalogAbilities.setStatus(CatalogAbilities.Status.Active);
        }
        return catalogAbilitiesRepository.save(catalogAbilities);
    }

    /** removes an ability from a catalog */
    @Transactional
    public void deleteCatalogAbilities(Long abilityCatalogId, Long catalogAbilitiesId) {
        CatalogAbilities catalogAbilities = catalogAbilitiesRepository.findById(catalogAbilitiesId).orElse(null);
        if (catalogAbilities == null) {
            return;
        }
        if (abilityCatalogId != null) {
            // Within the same transaction this returns the managed instance, so a loaded list
            // holds the very object found above and remove can match it.
            AbilityCatalog catalog = entityManager.find(AbilityCatalog.class, abilityCatalogId);
            // The list is touched only when it is already loaded, so no query runs just to detach
            // the link. A deleted link left inside a loaded list under cascade ALL would be acted
            // on again by the cascade at flush.
            if (catalog != null && catalog.getCatalogAbilitiesList() != null
                    && Hibernate.isInitialized(catalog.getCatalogAbilitiesList())) {
                catalog.getCatalogAbilitiesList().remove(catalogAbilities);
            }
        }
        catalogAbilitiesRepository.delete(catalogAbilities);
    }
}
