/*
 * Spring Data CRUD access to Teacher entities, keyed by Integer id.
 */
package com.sg.quarino.repositories;

import com.sg.quarino.entities.Teacher;

import org.springframework.data.repository.CrudRepository;

public interface TeacherRepository extends CrudRepository<Teacher, Integer> {
    /**
     * Spring Data builds this query from the method name with equality on both names; it returns
     * only one match, or null if none.
     */
    public Teacher findFirstByFirstNameAndLastName(String firstName, String lastName);
}
