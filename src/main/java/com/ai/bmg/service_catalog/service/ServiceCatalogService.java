/*
 * Write side of the catalog module. Every method runs in a read-write transaction, so a multi-step
 * change such as deleting a catalog with its links commits or rolls back as one unit. Single saves
 * use saveAndFlush, so generated ids and constraint errors surface at the call; the batch save
 * does not flush.
 */
package com.ai.bmg.service_catalog.service;

import com.ai.bmg.service_catalog.model.CatalogServices;
import com.ai.bmg.service_catalog.model.ServiceCatalog;
import com.ai.bmg.service_catalog.repository.CatalogServicesRepository;
import com.ai.bmg.service_catalog.repository.ServiceCatalogRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.ArrayList;
import java.util.List;

@Service
@Transactional
public class ServiceCatalogService {

    @Autowired
    private ServiceCatalogRepository serviceCatalogRepository;
    @Autowired
    private CatalogServicesRepository catalogServicesRepository;

    public ServiceCatalog saveServiceCatalog(ServiceCatalog serviceCatalog) {
        return serviceCatalogRepository.saveAndFlush(serviceCatalog);
    }

    /** Deletes the catalog with its service links. */
    public void deleteServiceCatalog(Long serviceCatalogId) {
        // A null or unknown id is a silent no-op, unlike deleteCatalogServices, which throws.
        if (serviceCatalogId == null || !serviceCatalogRepository.existsById(serviceCatalogId)) {
            return;
        }
        // Deletes the links first and then the catalog, so no link is left pointing at a removed
        // catalog id.
        catalogServicesRepository.deleteAll(catalogServicesRepository.findByServiceCatalogId(serviceCatalogId));
        serviceCatalogRepository.deleteById(serviceCatalogId);
    }

    public CatalogServices saveCatalogService(CatalogServices catalogServices) {
        return catalogServicesRepository.saveAndFlush(catalogServices);
    }

    public List<CatalogServices> saveBatchCatalogService(List<CatalogServices> catalogServicesList) {
        // A null list yields a new empty list without touching the repository; an empty list saves
        // nothing.
        if (catalogServicesList == null) {
            return new ArrayList<>();
        }
        return catalogServicesRepository.saveAll(catalogServicesList);
    }

    /** Removes the link catalogServicesId when it belongs to the catalog serviceCatalogId. */
    public void deleteCatalogServices(Long serviceCatalogId, Long catalogServicesId) {
        CatalogServices catalogServices = catalogServicesId == null ? null
                : catalogServicesRepository.findById(catalogServicesId).orElse(null);
        // Also reached when catalogServicesId is null, in which case the message reads "null".
        if (catalogServices == null) {
            throw new IllegalArgumentException("catalog service link " + catalogServicesId + " does not exist");
        }
        // A null serviceCatalogId skips the ownership check. For link 7 in catalog 3, calls with
        // (null, 7) or (3, 7) delete it, while (4, 7) throws.
        if (serviceCatalogId != null && !serviceCatalogId.equals(catalogServices.getServiceCatalogId())) {
            throw new IllegalArgumentException("catalog service link " + catalogServicesId + " is not in catalog " + serviceCatalogId);
        }
        catalogServicesRepository.delete(catalogServices);
    }
}
