/*
 * Spring Data repository for EnvSpec: derived finders by status, code and parent, plus two JPQL
 * searches. Both searches return only rows with dataStatus '1', sorted by envSpecId.
 */
package com.ai.bmg.envspec.repository;

import com.ai.bmg.envspec.model.EnvSpec;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface EnvSpecRepository extends JpaRepository<EnvSpec, Long> {

    List<EnvSpec> findByDataStatusOrderByEnvSpecId(String dataStatus);

    List<EnvSpec> findByCodeAndDataStatus(String code, String dataStatus);

    List<EnvSpec> findByParentEnvSpecIdAndDataStatus(Long parentEnvSpecId, String dataStatus);

    /**
     * A null or empty argument turns off its filter. A given argument matches as a substring, and
     * both must hold. Example: name "db" with code null returns every active spec whose name
     * contains "db".
     */
    @Query("select e from EnvSpec e where e.dataStatus = '1' and (:name is null or :name = '' or e.name like concat('%', :name, '%'))"
            + " and (:code is null or :code = '' or e.code like concat('%', :code, '%')) order by e.envSpecId")
    List<EnvSpec> findByNameAndCode(@Param("name") String name, @Param("code") String code);

    /**
     * One term is matched as a substring against name, code or remark, and a match in any one is
     * enough. A null or empty term returns all active specs.
     */
    @Query("select e from EnvSpec e where e.dataStatus = '1' and (:search is null or :search = ''"
            + " or e.name like concat('%', :search, '%') or e.code like concat('%', :search, '%')"
            + " or e.remark like concat('%', :search, '%')) order by e.envSpecId")
    List<EnvSpec> findBySearch(@Param("search") String search);
}
