/*
 * Spring Data CRUD access to Class entities, keyed by Integer id.
 */
package com.sg.quarino.repositories;

import com.sg.quarino.entities.Class;
import com.sg.quarino.entities.Teacher;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface ClassRepository extends CrudRepository<Class, Integer> {
    /**
     * Spring Data builds this query from the method name by matching the teacher property; it
     * returns an empty list when nothing matches.
     */
    public List<Class> findByTeacher(Teacher teacher);
}
