/*
 * Spring Data CRUD access to Student entities by Integer id, with no custom queries.
 */
package com.sg.quarino.repositories;

import com.sg.quarino.entities.Student;

import org.springframework.data.repository.CrudRepository;

public interface StudentRepository extends CrudRepository<Student, Integer> {}
