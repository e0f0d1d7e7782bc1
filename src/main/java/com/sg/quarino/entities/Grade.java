/*
 * JPA entity for one student's score and notes on one assignment. It hangs on two many-to-one
 * links: the assignment, whose deletion removes the grade in the database, and the student, whose
 * grades set cascades to it.
 */
package com.sg.quarino.entities;

import com.fasterxml.jackson.annotation.JsonBackReference;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;

@Entity
public class Grade {

    @Id
    @GeneratedValue
    private int id;
    // Deleting an assignment deletes its grades in the database
    @ManyToOne
    @OnDelete(action = OnDeleteAction.CASCADE)
    private Assignment assignment;
    /**
     * A double, so a score of 88 reads back as 88.0; requests may also send it as a string such as
     * "88".
     */
    private double grade;
    private String notes;
    // Left out of the JSON, and set again from Student.grades when a student is read
    @ManyToOne
    @JsonBackReference
    private Student student;

    public Grade() {
    }

    public Grade(Assignment assignment, double grade, String notes, Student student) {
        this.assignment = assignment;
        this.grade = grade;
        this.notes = notes;
        this.student = student;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Assignment getAssignment() {
        return assignment;
    }

    public void setAssignment(Assignment assignment) {
        this.assignment = assignment;
    }

    public double getGrade() {
        return grade;
    }

    public void setGrade(double grade) {
        this.grade = grade;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * There is no getter, so the student can be set on a Grade but not read back from it.
     */
    public void setStudent(Student student) {
        this.student = student;
    }
}
