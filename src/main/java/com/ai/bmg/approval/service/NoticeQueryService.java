/*
 * Looks up notices and filters them for listing. findNoticeInfos starts from one notice by id or
 * from the full list newest first. It then applies a title substring filter and a status filter in
 * memory. hasStatus compares the notice's examine status and validity window against one current
 * time shared by the whole call.
 */
package com.ai.bmg.approval.service;

import com.ai.bmg.approval.model.Notice;
import com.ai.bmg.approval.repository.NoticeRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class NoticeQueryService {

    @Autowired
    private NoticeRepository noticeRepository;

    public Notice findById(Long noticeId) throws Exception {
        if (null == noticeId) {
            return null;
        }
        return noticeRepository.findById(noticeId).orElse(null);
    }

    /**
     * Boxes and delegates, so even a zero or negative id runs a lookup; findNoticeInfos only calls
     * it for positive ids.
     */
    public Notice findById(long noticeId) throws Exception {
        return findById(Long.valueOf(noticeId));
    }

    /**
     * Notices, newest first: the one of noticeId (all when not positive), whose title contains noticeTitle (any
     * when empty), of the status (any when empty or "all"). Status 1 (active) keeps the active notices in force
     * now, 3 the active ones not yet in force, 4 the expired ones; other values match the examine status.
     */
    public List<Notice> findNoticeInfos(long noticeId, String noticeTitle, String status) throws Exception {
        List<Notice> notices = new ArrayList<>();
        if (noticeId > 0) {
            Notice notice = findById(noticeId);
            if (null != notice) {
                notices.add(notice);
            }
        } else {
            // The filters below work on this full list in memory.
            notices = noticeRepository.findAllByOrderByCreateDateDescIdDesc();
        }
        // Read once, so every notice is judged against the same instant.
        Date now = new Date();
        List<Notice> ret = new ArrayList<>();
        for (Notice notice : notices) {
            if (StringUtils.isNotBlank(noticeTitle) && !StringUtils.contains(notice.getNoticeTitle(), noticeTitle)) {
                continue;
            }
            // A non-numeric status other than "all" is ignored rather than filtering everything
            // out. A digit string too large for an int makes parseInt throw NumberFormatException.
            if (StringUtils.isNotBlank(status) && !"all".equals(status) && StringUtils.isNumeric(status.trim())
                    && !hasStatus(notice, Integer.parseInt(status.trim()), now)) {
                continue;
            }
            ret.add(notice);
        }
        return ret;
    }

    private boolean hasStatus(Notice notice, int status, Date now) {
        boolean active = null != notice.getExamineStatus()
                && Notice.EXAMINESTATUS.Active.getStatus() == notice.getExamineStatus().getStatus();
        // No valid date counts as started, and validDate equal to now also counts. No expire date
        // never expires, and expireDate equal to now is not yet expired.
        boolean started = null == notice.getValidDate() || !notice.getValidDate().after(now);
        boolean expired = null != notice.getExpireDate() && notice.getExpireDate().before(now);
        // Active and not-yet-started both require examine status Active; the expired case below
        // matches whatever the examine status is.
        if (status == Notice.EXAMINESTATUS.Active.getStatus()) {
            return active && started && !expired;
        }
        if (status == Notice.EXAMINESTATUS.NotActive.getStatus()) {
            return active && !started && !expired;
        }
        if (status == Notice.EXAMINESTATUS.Expire.getStatus()) {
            return expired;
        }
        // Any other code is compared directly with the stored examine status; a notice without one
        // never matches.
        return null != notice.getExamineStatus() && notice.getExamineStatus().getStatus() == status;
    }
}
