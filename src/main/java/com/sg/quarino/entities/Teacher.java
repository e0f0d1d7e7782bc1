/*
 * JPA entity for a teacher, holding only a generated id and a first and last name; classes point
 * to it, and it points to nothing.
 */
package com.sg.quarino.entities;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Teacher {

    @Id
    @GeneratedValue
    private int id;
    private String firstName;
    private String lastName;

    public Teacher() {
    }

    /**
     * Leaves id at 0 until the entity is saved and the database assigns one.
     */
    public Teacher(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
