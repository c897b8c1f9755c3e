/*
 * Write side for characteristic specs. Before a single save it stamps audit fields on the spec and
 * on each of its value specs, relying on the cascade to write the children. It deletes through the
 * loaded entity so that the cascade removes the value specs as well.
 */
package com.ai.bmg.tenantCharSpec.service;

import com.ai.bmg.tenantCharSpec.model.TenantCharSpec;
import com.ai.bmg.tenantCharSpec.model.TenantCharValueSpec;
import com.ai.bmg.tenantCharSpec.repository.TenantCharSpecRepository;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class TenantCharSpecService {

    @Autowired
    private TenantCharSpecRepository tenantCharSpecRepository;

    /** saves the spec with its value specs */
    public TenantCharSpec saveTenantCharSpec(TenantCharSpec tenantCharSpec) throws Exception {
        // One timestamp is shared by the spec and all its value specs; createDate and dataStatus
        // keep any given value, but doneDate is overwritten on every save.
        Date now = new Date();
        if (null == tenantCharSpec.getCreateDate()) {
            tenantCharSpec.setCreateDate(now);
        }
        tenantCharSpec.setDoneDate(now);
        if (null == tenantCharSpec.getDataStatus()) {
            tenantCharSpec.setDataStatus("1");
        }
        if (null != tenantCharSpec.getTenantCharValueSpecs()) {
            for (TenantCharValueSpec valueSpec : tenantCharSpec.getTenantCharValueSpecs()) {
                if (null == valueSpec.getCreateDate()) {
                    valueSpec.setCreateDate(now);
                }
                valueSpec.setDoneDate(now);
                if (null == valueSpec.getDataStatus()) {
                    valueSpec.setDataStatus("1");
                }
            }
        }
        // For an existing entity Spring Data merges and returns a managed copy, so callers should
        // keep the returned object.
        return tenantCharSpecRepository.save(tenantCharSpec);
    }

    /** deletes the spec with its value specs */
    public void delTenantCharSpecById(Long tenantCharSpecId) throws Exception {
        // Loading first lets the delete cascade to the value specs; an unknown id does nothing,
        // while a null id makes findById throw.
        tenantCharSpecRepository.findById(tenantCharSpecId).ifPresent(spec -> tenantCharSpecRepository.delete(spec));
    }
}
