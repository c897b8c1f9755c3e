/*
 * Spring Data repository for Notice rows; its one derived finder returns every notice by
 * createDate descending, ties broken by id descending.
 */
package com.ai.bmg.approval.repository;

import com.ai.bmg.approval.model.Notice;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface NoticeRepository extends JpaRepository<Notice, Long> {

    List<Notice> findAllByOrderByCreateDateDescIdDesc();
}
