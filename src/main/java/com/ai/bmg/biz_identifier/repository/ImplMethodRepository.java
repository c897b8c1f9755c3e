/*
 * Spring Data repository for class-implementation methods, listing one implementation's methods in
 * ascending id order.
 */
package com.ai.bmg.biz_identifier.repository;

import com.ai.bmg.biz_identifier.model.ClassImplMethod;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ImplMethodRepository extends JpaRepository<ClassImplMethod, Long> {

    List<ClassImplMethod> findByClassExtImplIdOrderByImplMethodId(Long classExtImplId);
}
