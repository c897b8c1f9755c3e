/*
 * Maps one row of bp_app_sign holding a tenant's signing material: an app key plus the key fields
 * that signType selects. The tenant is referenced by its code string, not by id or association, so
 * nothing here ties the row to a stored Tenant.
 */
package com.ai.bmg.tenant.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Signing credentials of a tenant (sign type 1: symmetric secret key, otherwise key pair).
 */
@Entity
@Table(name = "bp_app_sign")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class AppSign extends AbstractEntity {
    // Generated primary key assigned by the database on insert, so callers leave it null for new
    // rows.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long appId;

    // A plain code value, not a join, so looking up a tenant's credentials means querying by this
    // string.
    private String tenantCode;

    private String signType;

    private String appKey;

    // Mapped as a LOB with a longtext column so that key text longer than a default varchar fits;
    // privateKey below uses the same mapping.
    @Lob
    @Column(columnDefinition = "longtext")
    private String secretKey;

    @Lob
    @Column(columnDefinition = "longtext")
    private String privateKey;

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
