/*
 * Spring Data repository for ExceptionDef, with an exact code-and-status finder and a text search.
 */
package com.ai.bmg.exception.repository;

import com.ai.bmg.exception.model.ExceptionDef;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ExceptionDefRepository extends JpaRepository<ExceptionDef, Long> {

    List<ExceptionDef> findByCodeAndDataStatus(String code, String dataStatus);

    /**
     * Among rows with dataStatus '1', sorted by id, the term is matched as a substring in code or
     * description. A null or empty term returns all of them.
     */
    @Query("select e from ExceptionDef e where e.dataStatus = '1' and (:code is null or :code = ''"
            + " or e.code like concat('%', :code, '%') or e.description like concat('%', :code, '%')) order by e.id")
    List<ExceptionDef> findByCodeLike(@Param("code") String code);
}
