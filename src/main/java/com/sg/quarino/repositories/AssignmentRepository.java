/*
 * Spring Data CRUD access to Assignment entities, keyed by Integer id.
 */
package com.sg.quarino.repositories;

import com.sg.quarino.entities.Assignment;
import com.sg.quarino.entities.Class;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface AssignmentRepository extends CrudRepository<Assignment, Integer> {
    /**
     * Spring Data builds this query from the method name by matching the aClass property; it
     * returns an empty list when nothing matches.
     */
    public List<Assignment> findByAClass(Class aClass);
}
