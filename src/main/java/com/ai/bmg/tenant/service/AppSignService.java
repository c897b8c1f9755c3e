/*
 * Transactional service that passes AppSign reads, saves and deletes straight to
 * AppSignRepository. The class-level annotation wraps each public method in a transaction.
 */
package com.ai.bmg.tenant.service;

import com.ai.bmg.tenant.model.AppSign;
import com.ai.bmg.tenant.repository.AppSignRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class AppSignService {

    @Autowired
    private AppSignRepository appSignRepository;

    /**
     * Spring Data's findById rejects null, so a null id returns null without a query. A missing
     * row also gives null.
     */
    public AppSign findById(Long appId) throws Exception {
        if (null == appId) {
            return null;
        }
        return appSignRepository.findById(appId).orElse(null);
    }

    public List<AppSign> findByTenantCode(String tenantCode) throws Exception {
        return appSignRepository.findByTenantCodeOrderByAppId(tenantCode);
    }

    /** signs whose tenant code is like the pattern, of the sign type (any when empty) */
    public List<AppSign> findByTenantCodeAndSignType(String tenantCode, String signType) throws Exception {
        // tenantCode must carry its own wildcards: "T01" matches only T01, while "T0%" matches
        // both T01 and T02.
        return appSignRepository.findByTenantCodeLikeAndSignType(tenantCode, signType);
    }

    public AppSign saveAppSign(AppSign appSign) throws Exception {
        // Returns the managed instance, which is a copy when the input is detached, so callers
        // should use the returned object.
        return appSignRepository.save(appSign);
    }

    public void deleteAppSign(AppSign appSign) throws Exception {
        appSignRepository.delete(appSign);
    }
}
