/*
 * Maps one row of bp_catalog_services, a link that places one domain service (domainServiceId) in
 * one service catalog (serviceCatalogId) with its own status. Both ids are plain Long columns, not
 * associations, so saving a link neither loads nor checks either side. ServiceCatalog reads these
 * rows back through the same service_catalog_id column.
 */
package com.ai.bmg.service_catalog.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import javax.persistence.*;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Entity
@Table(name = "bp_catalog_services")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class CatalogServices extends AbstractEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long catalogServicesId;

    // service_catalog_id is the column that ServiceCatalog's read-only list joins on, so this
    // field alone decides which catalog a link belongs to.
    @Column(name = "service_catalog_id")
    private Long serviceCatalogId;

    private Long domainServiceId;

    // Stored by constant name (Inactive or Active), not by code, so renaming a constant leaves
    // existing rows with a name Hibernate can no longer map.
    @Enumerated(EnumType.STRING)
    private Status status;

    public Long getCatalogServicesId() {
        return catalogServicesId;
    }

    public void setCatalogServicesId(Long catalogServicesId) {
        this.catalogServicesId = catalogServicesId;
    }

    public Long getServiceCatalogId() {
        return serviceCatalogId;
    }

    public void setServiceCatalogId(Long serviceCatalogId) {
        this.serviceCatalogId = serviceCatalogId;
    }

    public Long getDomainServiceId() {
        return domainServiceId;
    }

    public void setDomainServiceId(Long domainServiceId) {
        this.domainServiceId = domainServiceId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public enum Status {
        Inactive(0), Active(1);

        private final int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

}
