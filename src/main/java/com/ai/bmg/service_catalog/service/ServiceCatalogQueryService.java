/*
 * Read-only lookups over catalogs and their service links, each delegating to one repository call
 * inside a read-only transaction. Id and code lookups return null for a null argument instead of
 * querying. The Like lookups first wrap the name with like(). findServiceCatalogOrderByCount
 * combines both repositories, issuing one link query per catalog to build a ranked list of maps.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Service
@Transactional(readOnly = true)
public class ServiceCatalogQueryService {

    @Autowired
    private ServiceCatalogRepository serviceCatalogRepository;
    @Autowired
    private CatalogServicesRepository catalogServicesRepository;

    public List<ServiceCatalog> findServiceCatalog() {
        return serviceCatalogRepository.findAll();
    }

    public ServiceCatalog findServiceCatalog(Long serviceCatalogId) {
        // Guarded because Spring Data's findById rejects a null id; a missing row also yields
        // null.
        if (serviceCatalogId == null) {
            return null;
        }
        return serviceCatalogRepository.findById(serviceCatalogId).orElse(null);
    }

    public ServiceCatalog findCatalogServiceByCode(String code) {
        if (code == null) {
            return null;
        }
        // When codes are duplicated, the catalog with the largest id wins.
        return serviceCatalogRepository.findFirstByCodeOrderByServiceCatalogIdDesc(code);
    }

    public List<CatalogServices> findCatalogService() {
        return catalogServicesRepository.findAll();
    }

    public List<CatalogServices> findCatalogServiceByDomainServiceId(Long domainServiceId) {
        // A null domainServiceId is passed on and matches links whose column is null.
        return catalogServicesRepository.findByDomainServiceId(domainServiceId);
    }

    public List<CatalogServices> findCatalogServiceByServiceCatalogId(Long serviceCatalogId) {
        return catalogServicesRepository.findByServiceCatalogId(serviceCatalogId);
    }

    public List<ServiceCatalog> findCatalogServiceByStatus(String dataStatus) {
        return serviceCatalogRepository.findByDataStatus(dataStatus);
    }

    public List<ServiceCatalog> findServiceCatalogByParentCatalogId(Long parentCatalogId) {
        return serviceCatalogRepository.findByParentCatalogId(parentCatalogId);
    }

    public List<ServiceCatalog> findServiceCatalogByParentCatalogIdAndNameLike(Long parentCatalogId, String name) {
        return serviceCatalogRepository.findByParentCatalogIdAndNameLike(parentCatalogId, like(name));
    }

    public ServiceCatalog findServiceCatalogByParentCatalogIdIsNotNullAndName(String name) {
        return serviceCatalogRepository.findFirstByParentCatalogIdIsNotNullAndName(name);
    }

    public List<ServiceCatalog> findServiceCatalogByParentCatalogIdIsNotNullAndNameLike(String name) {
        return serviceCatalogRepository.findByParentCatalogIdIsNotNullAndNameLike(like(name));
    }

    public List<ServiceCatalog> findServiceCatalogByParentCatalogIdIsNull() {
        return serviceCatalogRepository.findByParentCatalogIdIsNull();
    }

    public ServiceCatalog findServiceCatalogByParentCatalogIdIsNullAndName(String name) {
        return serviceCatalogRepository.findFirstByParentCatalogIdIsNullAndName(name);
    }

    /**
     * Catalogs of that data status with how many services each holds, most services first:
     * SERVICE_CATALOG_ID, CODE, NAME, PARENT_CATALOG_ID, COUNT.
     */
    public List<Map> findServiceCatalogOrderByCount(String dataStatus) {
        List<Map> ret = new ArrayList<>();
        // Runs one findByServiceCatalogId query per catalog, so 10 catalogs cost 11 queries in
        // all.
        for (ServiceCatalog serviceCatalog : serviceCatalogRepository.findByDataStatus(dataStatus)) {
            // LinkedHashMap keeps keys in insertion order, which fixes the column order callers
            // see.
            Map map = new LinkedHashMap();
            map.put("SERVICE_CATALOG_ID", serviceCatalog.getServiceCatalogId());
            map.put("CODE", serviceCatalog.getCode());
            map.put("NAME", serviceCatalog.getName());
            map.put("PARENT_CATALOG_ID", serviceCatalog.getParentCatalogId());
            // The count is the size of the loaded link list, boxed as an Integer, which the sort
            // below casts back.
            map.put("COUNT", catalogServicesRepository.findByServiceCatalogId(serviceCatalog.getServiceCatalogId()).size());
            ret.add(map);
        }
        // Sorts descending by COUNT. List.sort is stable, so counts 2, 5, 5 become 5, 5, 2 with
        // the two fives kept in repository order.
        ret.sort((a, b) -> Integer.compare((Integer) b.get("COUNT"), (Integer) a.get("COUNT")));
        return ret;
    }

    /**
     * Trims the text and wraps it in %, so " net " becomes "%net%", and null becomes "%%", which
     * matches any non-null name.
     */
    private static String like(String text) {
        return "%" + (text == null ? "" : text.trim()) + "%";
    }
}
