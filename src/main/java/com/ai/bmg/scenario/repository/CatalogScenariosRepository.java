/*
 * Spring Data derived queries over CatalogScenarios that find links by one catalog, one scenario,
 * or collections of either. Each result is sorted by link id ascending, so the output order is
 * stable.
 */
package com.ai.bmg.scenario.repository;

import com.ai.bmg.scenario.model.CatalogScenarios;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CatalogScenariosRepository extends JpaRepository<CatalogScenarios, Long> {

    List<CatalogScenarios> findAllByOrderByCatalogScenariosIdAsc();

    List<CatalogScenarios> findByScenarioCatalogIdOrderByCatalogScenariosIdAsc(Long scenarioCatalogId);

    List<CatalogScenarios> findByScenarioCatalogIdInOrderByCatalogScenariosIdAsc(Collection<Long> scenarioCatalogIds);

    List<CatalogScenarios> findByScenarioIdOrderByCatalogScenariosIdAsc(Long scenarioId);

    List<CatalogScenarios> findByScenarioIdInOrderByCatalogScenariosIdAsc(Collection<Long> scenarioIds);

    /**
     * Returns the oldest matching link, or null when there is none. dataStatus is compared
     * exactly, so rows whose data_status is null do not match, unlike the coalescing native
     * counts.
     */
    CatalogScenarios findFirstByScenarioIdAndDataStatusOrderByCatalogScenariosIdAsc(Long scenarioId, String dataStatus);
}
