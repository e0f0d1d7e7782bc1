/*
 * Declares no request handlers; its only work is a one-time data load that runs after the
 * repositories are injected. The @PostConstruct method builds two teachers, two classes each
 * taught by one of them, and four assignments, two per class. It then creates nine students, each
 * enrolled in both classes and given one grade for each assignment. Entities are saved in
 * dependency order, so each object refers only to objects already persisted. JSONDoc marks this
 * controller's visibility as private.
 */
package com.sg.quarino.controllers;

import com.sg.quarino.entities.Assignment;
import com.sg.quarino.entities.Class;
import com.sg.quarino.entities.Grade;
import com.sg.quarino.entities.Student;
import com.sg.quarino.entities.Teacher;
import com.sg.quarino.repositories.AssignmentRepository;
import com.sg.quarino.repositories.ClassRepository;
import com.sg.quarino.repositories.GradeRepository;
import com.sg.quarino.repositories.StudentRepository;
import com.sg.quarino.repositories.TeacherRepository;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.jsondoc.core.annotation.Api;
import org.jsondoc.core.pojo.ApiVisibility;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(name = "OtherController", description = "Other stuff", visibility = ApiVisibility.PRIVATE)
@RestController
@RequestMapping("/api")
public class OtherController {

    /*
         =============
            Autowired
         =============
    */

    @Autowired
    AssignmentRepository assignments;
    @Autowired
    ClassRepository classes;
    @Autowired
    GradeRepository grades;
    @Autowired
    StudentRepository students;
    @Autowired
    TeacherRepository teachers;

    /*
         =============
           Sample data
         =============
    */

    // Seeds the database with sample data when no students exist yet
    @PostConstruct
    public void init() {
        // The student count is the only guard, so the whole block is skipped whenever any student
        // exists, even if other tables are empty. With zero students, everything below is
        // inserted, so a database that holds teachers but no students would gain another copy of
        // the teachers, classes and assignments.
        if (students.count() == 0) {
            Teacher teacher = new Teacher("Roger", "Olson");
            Teacher teacher2 = new Teacher("David", "Roberts");

            // Teachers are saved before the classes that reference them; save's return value is
            // not kept, so these same instances are used afterward.
            teachers.save(teacher);
            teachers.save(teacher2);

            Class aClass = new Class("Algebra 101", "Beginning Algebra Class", teacher);
            // The variable is reassigned to the instance that save returns, so the set and the
            // assignments below refer to the persisted copy.
            aClass = classes.save(aClass);

            Class bClass = new Class("English 201", "Intermediate English Class", teacher2);
            bClass = classes.save(bClass);

            // One shared set containing both classes is given to every student below, so all nine
            // students are enrolled in both classes.
            Set<Class> classSet = new HashSet<>();
            classSet.add(aClass);
            classSet.add(bClass);

            // Two assignments are created for each class, and all four are saved before any Grade
            // refers to them.
            Assignment assignmentA1 = new Assignment("Quadratic Equations", "Understanding quadratic equations", aClass);
            Assignment assignmentA2 = new Assignment("Polynomials", "Understanding polynomials", aClass);
            Assignment assignmentE1 = new Assignment("The Scarlet Letter", "Essay on the Scarlet Letter", bClass);
            Assignment assignmentE2 = new Assignment("Research Essay", "Research a topic and write an essay on it", bClass);

            assignments.save(assignmentA1);
            assignments.save(assignmentA2);
            assignments.save(assignmentE1);
            assignments.save(assignmentE2);

            // Each student goes through the same sequence: save the new student, build four grades
            // pointing to it, save the grades, attach classes and grades, then save the student
            // again.
            Student student = new Student("John", "Smith");

            // This first save comes before the grades, so the grades are built against a student
            // that has already been stored.
            students.save(student);
            // One grade is built per assignment, each linked back to this student.
            Grade gradeA1 = new Grade(assignmentA1, 100.0, "10/10 Good understanding shown", student);
            Grade gradeA2 = new Grade(assignmentA2, 80.0, "8/10 A few mistakes", student);
            Grade gradeE1 = new Grade(assignmentE1, 92.0, "Some typos and minor grammar errors", student);
            Grade gradeE2 = new Grade(assignmentE2, 84.0, "Not enough research", student);
            Set<Grade> gradeSet = new HashSet<>();
            gradeSet.add(gradeA1);
            gradeSet.add(gradeA2);
            gradeSet.add(gradeE1);
            gradeSet.add(gradeE2);
            // The whole set is saved in one call through the repository's iterable overload.
            grades.save(gradeSet);
            student.setClasses(classSet);
            // Classes and grades are attached after both sides are saved, and the second save
            // stores these associations on the student.
            student.setGrades(gradeSet);
            students.save(student);

            // The same variables and save sequence are reused for each remaining student, with
            // only the names, scores and comments changing.
            student = new Student("Malcolm", "Streater");
            students.save(student);
            gradeA1 = new Grade(assignmentA1, 90.0, "9/10 Double-check closer", student);
            gradeA2 = new Grade(assignmentA2, 80.0, "8/10 A few mistakes", student);
            gradeE1 = new Grade(assignmentE1, 80.0, "Spelling errors", student);
            gradeE2 = new Grade(assignmentE2, 82.0, "Needs more content", student);
            // A fresh set is needed for each student; reusing the previous set would attach the
            // earlier student's grades to this student as well.
            gradeSet = new HashSet<>();
            gradeSet.add(gradeA1);
            gradeSet.add(gradeA2);
            gradeSet.add(gradeE1);
            gradeSet.add(gradeE2);
            grades.save(gradeSet);
            student.setClasses(classSet);
            student.setGrades(gradeSet);
            students.save(student);

            student = new Student("Maxwell", "Hollyar");
            // As before, the student is stored first so that the grades below can reference it.
            students.save(student);
            gradeA1 = new Grade(assignmentA1, 70.0, "7/10 Many mistakes", student);
            gradeA2 = new Grade(assignmentA2, 60.0, "6/10 Review this material", student);
            gradeE1 = new Grade(assignmentE1, 78.0, "Pay closer attention to material", student);
            gradeE2 = new Grade(assignmentE2, 77.0, "Very few sources", student);
            gradeSet = new HashSet<>();
            gradeSet.add(gradeA1);
            gradeSet.add(gradeA2);
            gradeSet.add(gradeE1);
            gradeSet.add(gradeE2);
            grades.save(gradeSet);
            student.setClasses(classSet);
            student.setGrades(gradeSet);
            students.save(student);

            student = new Student("Agatha", "Parrin");
            students.save(student);
            gradeA1 = new Grade(assignmentA1, 100.0, "10/10 Good understanding shown", student);
            gradeA2 = new Grade(assignmentA2, 90.0, "9/10 Simple mistake", student);
            gradeE1 = new Grade(assignmentE1, 98.0, "Small grammer error", student);
            gradeE2 = new Grade(assignmentE2, 92.0, "Too short", student);
            gradeSet = new HashSet<>();
            gradeSet.add(gradeA1);
            gradeSet.add(gradeA2);
            gradeSet.add(gradeE1);
            gradeSet.add(gradeE2);
            grades.save(gradeSet);
            student.setClasses(classSet);
            student.setGrades(gradeSet);
            students.save(student);

            student = new Student("Meaghan", "Billett");
            students.save(student);
            // Four grades are built again, one for each assignment across both classes.
            gradeA1 = new Grade(assignmentA1, 80.0, "8/10 Some errors", student);
            gradeA2 = new Grade(assignmentA2, 100.0, "10/10 Great job", student);
            gradeE1 = new Grade(assignmentE1, 87.0, "Several unnecessary paragraphs", student);
            gradeE2 = new Grade(assignmentE2, 94.0, "Spelling mistakes", student);
            gradeSet = new HashSet<>();
            gradeSet.add(gradeA1);
            gradeSet.add(gradeA2);
            gradeSet.add(gradeE1);
            gradeSet.add(gradeE2);
            grades.save(gradeSet);
            student.setClasses(classSet);
            student.setGrades(gradeSet);
            students.save(student);

            student = new Student("Tori", "Gandy");
            // The same ordering applies here: the save comes before the grades that point to this
            // student.
            students.save(student);
            gradeA1 = new Grade(assignmentA1, 100.0, "10/10 Good understanding shown", student);
            gradeA2 = new Grade(assignmentA2, 100.0, "10/10 Well done", student);
            gradeE1 = new Grade(assignmentE1, 100.0, "Good paper", student);
            gradeE2 = new Grade(assignmentE2, 100.0, "Great research", student);
            gradeSet = new HashSet<>();
            gradeSet.add(gradeA1);
            gradeSet.add(gradeA2);
            gradeSet.add(gradeE1);
            gradeSet.add(gradeE2);
            grades.save(gradeSet);
            student.setClasses(classSet);
            student.setGrades(gradeSet);
            students.save(student);

            student = new Student("Brett", "Elrick");
            students.save(student);
            gradeA1 = new Grade(assignmentA1, 70.0, "7/10 Needs more effort", student);
            gradeA2 = new Grade(assignmentA2, 70.0, "7/10 Several mistakes", student);
            gradeE1 = new Grade(assignmentE1, 65.0, "No clear point", student);
            gradeE2 = new Grade(assignmentE2, 65.0, "Bare minimum", student);
            gradeSet = new HashSet<>();
            gradeSet.add(gradeA1);
            gradeSet.add(gradeA2);
            gradeSet.add(gradeE1);
            gradeSet.add(gradeE2);
            grades.save(gradeSet);
            student.setClasses(classSet);
            student.setGrades(gradeSet);
            students.save(student);

            student = new Student("Sherry", "Sprosson");
            students.save(student);
            gradeA1 = new Grade(assignmentA1, 90.0, "9/10 Nice job", student);
            gradeA2 = new Grade(assignmentA2, 90.0, "9/10 Good job", student);
            gradeE1 = new Grade(assignmentE1, 85.0, "Too many spelling mistakes", student);
            gradeE2 = new Grade(assignmentE2, 79.0, "Needed a better conclusion", student);
            gradeSet = new HashSet<>();
            gradeSet.add(gradeA1);
            gradeSet.add(gradeA2);
            gradeSet.add(gradeE1);
            gradeSet.add(gradeE2);
            grades.save(gradeSet);
            student.setClasses(classSet);
            student.setGrades(gradeSet);
            students.save(student);

            student = new Student("Alex", "Addinall");
            students.save(student);
            gradeA1 = new Grade(assignmentA1, 100.0, "10/10 Good understanding shown", student);
            gradeA2 = new Grade(assignmentA2, 70.0, "7/10 Needs a little review", student);
            gradeE1 = new Grade(assignmentE1, 92.0, "Some grammar errors", student);
            gradeE2 = new Grade(assignmentE2, 100.0, "Excellent paper", student);
            gradeSet = new HashSet<>();
            gradeSet.add(gradeA1);
            gradeSet.add(gradeA2);
            gradeSet.add(gradeE1);
            gradeSet.add(gradeE2);
            grades.save(gradeSet);
            student.setClasses(classSet);
            student.setGrades(gradeSet);
            // After this final save, nine students exist, so any later call to init sees a nonzero
            // count and skips the block.
            students.save(student);
        }
    }
}
