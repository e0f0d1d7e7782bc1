/*
 * JPA entity for a course with a name, a description and an optional many-to-one link to a
 * Teacher; the database generates its id on first save.
 */
package com.sg.quarino.entities;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Inside this package the simple name Class means this type and hides java.lang.Class, so code
 * here that needs the reflection type must write java.lang.Class.
 */
@Entity
public class Class {

    @Id
    @GeneratedValue
    private int id;
    private String name;
    private String description;
    @ManyToOne
    private Teacher teacher;

    public Class() {
    }

    public Class(String name, String description, Teacher teacher) {
        this.name = name;
        this.description = description;
        this.teacher = teacher;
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

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }
}
