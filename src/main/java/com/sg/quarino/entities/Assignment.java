/*
 * JPA entity for a named, described piece of work that belongs to one Class; the database
 * generates its id on first save, and the link to its class removes it when that class's row is
 * deleted.
 */
package com.sg.quarino.entities;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

@Entity
public class Assignment {

    @Id
    @GeneratedValue
    private int id;
    private String name;
    private String description;
    // Deleting a class deletes its assignments in the database
    @ManyToOne
    @OnDelete(action = OnDeleteAction.CASCADE)
    private Class aClass;

    public Assignment() {
    }

    /**
     * Leaves id at 0; the generated id is set only once the entity is saved.
     */
    public Assignment(String name, String description, Class aClass) {
        this.name = name;
        this.description = description;
        this.aClass = aClass;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * These getter and setter names make the JSON property aClass, as in requests like
     * {"aClass":{"id":2}}.
     */
    public Class getaClass() {
        return aClass;
    }

    public void setaClass(Class aClass) {
        this.aClass = aClass;
    }
}
