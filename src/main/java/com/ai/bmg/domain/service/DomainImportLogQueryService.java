/*
 * Read-only lookup of domain import logs by a list of domain ids, which turns away empty input
 * before it reaches the repository.
 */
package com.ai.bmg.domain.service;

import com.ai.bmg.domain.model.DomainImportLog;
import com.ai.bmg.domain.repository.DomainImportLogRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import java.util.ArrayList;
import java.util.List;

@Service
@Transactional(readOnly = true)
public class DomainImportLogQueryService {

    @Autowired
    private DomainImportLogRepository domainImportLogRepository;

    public List<DomainImportLog> findByDomainIdIn(List<Long> domainIds) {
        // A null or empty id list returns a new empty list without calling the repository, so no
        // IN query with zero values is issued.
        if (domainIds == null || domainIds.isEmpty()) {
            return new ArrayList<>();
        }
        return domainImportLogRepository.findByDomainIdIn(domainIds);
    }
}
