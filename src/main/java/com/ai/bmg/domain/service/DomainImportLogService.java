/*
 * Persists one domain import log inside a read-write transaction and hands back whatever the
 * repository's save returns.
 */
package com.ai.bmg.domain.service;

import com.ai.bmg.domain.model.DomainImportLog;
import com.ai.bmg.domain.repository.DomainImportLogRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class DomainImportLogService {

    @Autowired
    private DomainImportLogRepository domainImportLogRepository;

    /**
     * Callers should keep the returned object, because Spring Data's save merges an existing
     * entity and may return a different managed instance than the one passed in.
     */
    public DomainImportLog saveDomainImportLog(DomainImportLog domainImportLog) {
        return domainImportLogRepository.save(domainImportLog);
    }
}
