/*
 * Spring Data CRUD access to Grade entities by Integer id, with no custom queries.
 */
package com.sg.quarino.repositories;

import com.sg.quarino.entities.Grade;

import org.springframework.data.repository.CrudRepository;

public interface GradeRepository extends CrudRepository<Grade, Integer> {}
