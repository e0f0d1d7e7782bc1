/*
 * Exposes REST endpoints under /api for reading, creating, updating and deleting students and
 * their per-assignment grades, and for averaging a student's grades within one class. Each handler
 * first checks existence through the injected repositories. If an id is unknown it throws one of
 * the nested exceptions, which Spring maps to HTTP 422 with the given reason, before loading any
 * entity. The grade handlers search the student's own grade set to find or remove a grade. Adding
 * a grade saves the new grade first and then the student, so both sides of the link are stored.
 */
package com.sg.quarino.controllers;

import com.sg.quarino.entities.Assignment;
import com.sg.quarino.entities.Grade;
import com.sg.quarino.entities.Student;
import com.sg.quarino.repositories.AssignmentRepository;
import com.sg.quarino.repositories.ClassRepository;
import com.sg.quarino.repositories.GradeRepository;
import com.sg.quarino.repositories.StudentRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsondoc.core.annotation.Api;
import org.jsondoc.core.annotation.ApiError;
import org.jsondoc.core.annotation.ApiErrors;
import org.jsondoc.core.annotation.ApiMethod;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * The class-level mapping gives every route below the /api prefix, so the paths in the method
 * mappings are relative to it.
 */
@Api(name = "StudentController", description = "Controller for Student endpoints")
@RestController
@RequestMapping("/api")
public class StudentController
{
    /**
     * Backs every student endpoint here through its exists, findOne, findAll, save and delete
     * calls.
     */
    @Autowired
    StudentRepository students;

    /**
     * Used only to confirm that a class id exists before a class average is computed.
     */
    @Autowired
    ClassRepository classes;

    /**
     * Used to confirm assignment ids and to load the assignment a new grade points to.
     */
    @Autowired
    AssignmentRepository assignments;

    /**
     * Saves new grades and loads, checks and saves grades addressed by their own id.
     */
    @Autowired
    GradeRepository grades;

    // Get all students
    @ApiMethod(description = "Get all students")
    @RequestMapping(value = "/students", method = RequestMethod.GET)
    public List<Student> getAllStudents()
    {
        // The cast turns the repository's result into the List this endpoint returns; a result
        // that is not a List would fail here at runtime.
        return (List<Student>)students.findAll();
    }

    // Get a single student
    @ApiMethod(description = "Get a single student")
    @ApiErrors(apierrors =
            {
                    @ApiError(code = "422", description = "Student not found")
            })
    @RequestMapping(value = "/student/{id}", method = RequestMethod.GET)
    public Student getStudentById(@PathVariable("id") Integer id)
    {
        // Checking existence first lets an unknown id produce the 422 "No such Student" response
        // instead of whatever findOne yields for a missing row.
        if (!students.exists(id))
        {
            throw new StudentNotFoundException();
        }

        return students.findOne(id);
    }

    // Delete a student
    @ApiMethod(description = "Delete a single student")
    @ApiErrors(apierrors =
            {
                    @ApiError(code = "422", description = "Student not found")
            })
    @RequestMapping(value = "/student/{id}", method = RequestMethod.DELETE)
    public Student deleteStudent(@PathVariable("id") Integer id)
    {
        if (!students.exists(id))
        {
            throw new StudentNotFoundException();
        }

        // The student is loaded before deletion so the removed entity can be echoed back in the
        // response body.
        Student student = students.findOne(id);
        students.delete(student);
        return student;
    }

    // Add a student
    @ApiMethod(description = "Add a student")
    @RequestMapping(value = "/student", method = RequestMethod.POST)
    public Student addStudent(@RequestBody Student student)
    {
        // There is no existence check here; the entity returned by save is what the client
        // receives.
        return students.save(student);
    }

    // Update a student
    @ApiMethod(description = "Update a student")
    @ApiErrors(apierrors =
            {
                    @ApiError(code = "422", description = "Student not found")
            })
    @RequestMapping(value = "/student", method = RequestMethod.PUT)
    public Student updateStudent(@RequestBody Student student)
    {
        // The id is taken from the request body, not the path, and must belong to an existing
        // student so that PUT never acts as a create.
        if (!students.exists(student.getId()))
        {
            throw new StudentNotFoundException();
        }

        return students.save(student);
    }

    // Get student's total grade for a class
    @ApiMethod(description = "Get a student's total grade for a class")
    @ApiErrors(apierrors =
            {
                    @ApiError(code = "422", description = "Student not found"),
                    @ApiError(code = "422", description = "Class not found")
            })
    @RequestMapping(value = "/student/{id}/class/{classId}", method = RequestMethod.GET)
    public Map<String, Object> getGradeForClass(@PathVariable("id") Integer id, @PathVariable("classId") Integer classId)
    {
        if (!students.exists(id))
        {
            throw new StudentNotFoundException();
        }

        // Both ids are validated before the student is loaded; an unknown class reuses
        // ClassController's not-found exception.
        if (!classes.exists(classId))
        {
            throw new ClassController.ClassNotFoundException();
        }

        Student student = students.findOne(id);

        // Filters the student's grades by the id of each assignment's class and averages the rest.
        // For example, grades 80 and 90 in the class plus 50 in another class give (80 + 90) / 2 =
        // 85.0. If nothing matches, average() is empty and the result is 0.0, so a class with no
        // grades reads as a zero.
        Double finalGrade = student.getGrades()
                                   .stream()
                                   .filter(grade -> grade.getAssignment().getaClass().getId() == classId)     // for each assignment related to this class
                                   .mapToDouble(Grade::getGrade)                                             // get the grade for the assignment
                                   .average()                                                                // get the average of all assignment grades
                                   .orElse(0.0);

        // Wrapping the value in a map makes the response a JSON object with the single key grade,
        // e.g. {"grade": 85.0}.
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("grade", finalGrade);

        return returnMap;
    }

    // Get student's grade information for an assignment
    @ApiMethod(description = "Get a student's grade for an assignment")
    @ApiErrors(apierrors =
            {
                    @ApiError(code = "422", description = "Student not found"),
                    @ApiError(code = "422", description = "Assignment not found")
            })
    @RequestMapping(value = "/student/{id}/grade/{assignmentId}", method = RequestMethod.GET)
    public Grade getGradeForAssignment(@PathVariable("id") Integer id, @PathVariable("assignmentId") Integer assignmentId)
    {
        if (!students.exists(id))
        {
            throw new StudentNotFoundException();
        }

        // Checking the assignment separately means an unknown assignment id gives the assignment
        // error, while a known assignment the student has no grade for gives
        // GradeNotFoundException below.
        if (!assignments.exists(assignmentId))
        {
            throw new AssignmentController.AssignmentNotFoundException();
        }

        Student student = students.findOne(id);

        // Only the first match is kept; if the set held several grades for one assignment, the one
        // returned would depend on the set's iteration order.
        Grade grade = student.getGrades()
                             .stream()
                             .filter(g -> g.getAssignment().getId() == assignmentId)
                             .findFirst()
                             .orElse(null);

        if (grade == null)
        {
            throw new GradeNotFoundException();
        }

        return grade;
    }

    // Delete a student's grade for an assignment
    @ApiMethod(description = "Delete a student's grade for an assignment")
    @ApiErrors(apierrors =
            {
                    @ApiError(code = "422", description = "Student not found"),
                    @ApiError(code = "422", description = "Assignment not found")
            })
    @RequestMapping(value = "/student/{id}/grade/{assignmentId}", method = RequestMethod.DELETE)
    public Grade deleteGradeForAssignment(@PathVariable("id") Integer id, @PathVariable("assignmentId") Integer assignmentId)
    {
        if (!students.exists(id))
        {
            throw new StudentNotFoundException();
        }

        if (!assignments.exists(assignmentId))
        {
            throw new AssignmentController.AssignmentNotFoundException();
        }

        Student student = students.findOne(id);

        // Same lookup as in getGradeForAssignment, so the grade to remove is an element of the
        // student's own set.
        Grade grade = student.getGrades()
                .stream()
                .filter(g -> g.getAssignment().getId() == assignmentId)
                .findFirst()
                .orElse(null);

        if (grade == null)
        {
            throw new GradeNotFoundException();
        }

        // Removal goes through the student's collection and a save of the student, not through the
        // grade repository.
        Set<Grade> studentGrades = student.getGrades();
        studentGrades.remove(grade);
        student.setGrades(studentGrades);

        students.save(student);

        // The removed grade is returned so the client sees what was deleted.
        return grade;
    }

    // Add a student's grade for an assignment
    @ApiMethod(description = "Add a student's grade for an assignment")
    @ApiErrors(apierrors =
            {
                    @ApiError(code = "422", description = "Student not found"),
                    @ApiError(code = "422", description = "Assignment not found"),
                    @ApiError(code = "422", description = "Student not in assignment's class")
            })
    @RequestMapping(value = "/student/{id}/grade", method = RequestMethod.POST)
    public Grade addGrade(@PathVariable("id") Integer id, @RequestBody Map<String, String> json)
    {
        // id  = the student id
        // json has the following information:
        //  grade = the student's grade as a double
        //  notes = any notes string for the grade
        //  assignment = the id for the assignment

        if (!students.exists(id))
        {
            throw new StudentNotFoundException();
        }

        // Values in the JSON map are strings; Integer.valueOf throws NumberFormatException for a
        // non-numeric value and for a missing key, since null cannot be parsed.
        int assignmentId = Integer.valueOf(json.get("assignment"));
        if (!assignments.exists(assignmentId))
        {
            throw new AssignmentController.AssignmentNotFoundException();
        }

        Student student = students.findOne(id);
        Assignment assignment = assignments.findOne(assignmentId);

        // A grade is accepted only when the assignment's class is among the student's classes;
        // contains compares using the Class entity's equals.
        if (!student.getClasses().contains(assignment.getaClass()))
        {
            throw new StudentNotInClassException();
        }

        // The grade is saved before it is added to the student, so the instance placed in the set
        // and returned is the one the repository gave back.
        Grade grade = new Grade();
        grade.setAssignment(assignment);
        // A string such as "92.5" becomes 92.5; a missing or non-numeric grade throws before
        // anything is saved.
        grade.setGrade(Double.valueOf(json.get("grade")));
        // A body without notes leaves the notes null.
        grade.setNotes(json.get("notes"));
        grade.setStudent(student);
        grade = grades.save(grade);

        // Adding the saved grade to the student's set and saving the student keeps the student's
        // side of the link in step with the new grade.
        student.getGrades().add(grade);
        students.save(student);

        return grade;
    }


    /**
     * Finds the grade only by the id in the body; the path's student id is checked for existence
     * only.
     */
    @ApiMethod(description = "Update a student's grade for an assignment")
    @ApiErrors(apierrors =
            {
                    @ApiError(code = "422", description = "Student not found"),
                    @ApiError(code = "422", description = "Grade not found")
            })
    @RequestMapping(value = "/student/{id}/grade", method = RequestMethod.PUT)
    public Grade updateGrade(@PathVariable("id") Integer id, @RequestBody Map<String, String> json)
    {
        // id  = the student id
        // json has the following information:
        //  id = the grade id
        //  grade = the student's grade as a double
        //  notes = any notes string for the grade

        if (!students.exists(id))
        {
            throw new StudentNotFoundException();
        }

        // Like the other fields this id is a string, and a missing or non-numeric value throws
        // NumberFormatException.
        int gradeId = Integer.valueOf(json.get("id"));
        if (!grades.exists(gradeId))
        {
            throw new GradeNotFoundException();
        }

        Grade grade = grades.findOne(gradeId);
        // Both grade and notes are overwritten, so leaving notes out clears them; the assignment
        // and student links are left as stored.
        grade.setGrade(Double.valueOf(json.get("grade")));
        grade.setNotes(json.get("notes"));

        return grades.save(grade);
    }

    @ResponseStatus(value = HttpStatus.UNPROCESSABLE_ENTITY, reason = "No such Student")
    public static class StudentNotFoundException extends RuntimeException
    {}

    /**
     * Thrown when a student has no grade for an assignment or when a grade id is unknown.
     */
    @ResponseStatus(value = HttpStatus.UNPROCESSABLE_ENTITY, reason = "No such Grade")
    public static class GradeNotFoundException extends RuntimeException
    {}

    /**
     * Thrown by addGrade when the assignment's class is not among the student's classes.
     */
    @ResponseStatus(value = HttpStatus.UNPROCESSABLE_ENTITY, reason = "Invalid assignment for student, student not in necessary class")
    public static class StudentNotInClassException extends RuntimeException
    {}
}
