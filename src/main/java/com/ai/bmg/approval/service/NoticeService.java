/*
 * Saves notices, filling a missing data status with "1" first; a data status already set is kept
 * as it is.
 */
package com.ai.bmg.approval.service;

import com.ai.bmg.approval.model.Notice;
import com.ai.bmg.approval.repository.NoticeRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class NoticeService {

    @Autowired
    private NoticeRepository noticeRepository;

    public Notice saveNotice(Notice notice) throws Exception {
        if (null == notice.getDataStatus()) {
            notice.setDataStatus("1");
        }
        return noticeRepository.save(notice);
    }
}
