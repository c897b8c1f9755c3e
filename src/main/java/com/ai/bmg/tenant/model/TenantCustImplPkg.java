/*
 * Maps one row of bp_tenant_cust_impl_pkg, describing a tenant's package by code, name, jar file
 * name, groupId, artifactId and version. Every field is a plain column; tenantId is not an
 * association, so the tenant is neither loaded nor checked on save. TenantCustPkgImportLog rows
 * refer back to a package through a field with the same name as tenantPackageId.
 */
package com.ai.bmg.tenant.model;

import com.ai.abc.jpa.model.AbstractEntity;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A tenant's package of customised extension implementations (a jar).
 */
@Entity
@Table(name = "bp_tenant_cust_impl_pkg")
@JsonIgnoreProperties(ignoreUnknown = true, value = {"hibernateLazyInitializer", "handler"})
public class TenantCustImplPkg extends AbstractEntity {
    // Generated by the database on insert, so new packages are saved with a null id and read the
    // assigned id back afterwards.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long tenantPackageId;

    // A plain id, so a tenant's packages are found by querying this column rather than through a
    // Tenant list.
    private Long tenantId;

    private String code;

    private String name;

    // The import log has its own jarPackageName column, so changing the name here does not alter
    // existing log rows.
    private String jarPackageName;

    private String version;

    private String groupId;

    private String artifactId;

    public Long getTenantPackageId() {
        return tenantPackageId;
    }

    public void setTenantPackageId(Long tenantPackageId) {
        this.tenantPackageId = tenantPackageId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJarPackageName() {
        return jarPackageName;
    }

    public void setJarPackageName(String jarPackageName) {
        this.jarPackageName = jarPackageName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }
}
