/*
 * Exposes REST endpoints under /api for classes: basic CRUD, setting a class's teacher, and
 * managing which students are enrolled. Enrollment is read from and written to each Student's set
 * of classes, so enrolling, unenrolling and listing a class's students all load and save Student
 * entities rather than the class. For the same reason, deleting a class first strips it from every
 * student's set and only then removes the class row. Each handler that takes an id checks
 * existence first and throws the matching not-found exception, which Spring maps to 422.
 */
package com.sg.quarino.controllers;

import com.sg.quarino.entities.Class;
import com.sg.quarino.entities.Student;
import com.sg.quarino.entities.Teacher;
import com.sg.quarino.repositories.ClassRepository;
import com.sg.quarino.repositories.StudentRepository;
import com.sg.quarino.repositories.TeacherRepository;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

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

@Api(name = "ClassController", description = "Controller for Class endpoints")
@RestController
@RequestMapping("/api")
public class ClassController {

    /*
         =============
            Autowired
         =============
    */

    @Autowired
    ClassRepository classes;
    @Autowired
    TeacherRepository teachers;
    @Autowired
    StudentRepository students;

    /*
         =============
             Methods
         =============
     */

    @ApiMethod(description = "Returns all classes")
    @RequestMapping(value = "/classes", method = RequestMethod.GET)
    public List<Class> getAllClasses() {
        return (List<Class>) classes.findAll();
    }

    @ApiMethod(description = "Returns a single class")
    @ApiErrors(apierrors = {
            @ApiError(code = "422", description = "Unprocessable Entity - Class not found")
    })
    @RequestMapping(value = "/class/{id}", method = RequestMethod.GET)
    public Class getClassById(@PathVariable("id") Integer id) {
        // Existence is checked before findOne so that an unknown id returns the 422 "No such
        // Class" response.
        if (!classes.exists(id)) {
            throw new ClassNotFoundException();
        }
        return classes.findOne(id);
    }

    @ApiMethod(description = "Deletes a single class")
    @ApiErrors(apierrors = {
            @ApiError(code = "422", description = "Unprocessable Entity - Class not found")
    })
    @RequestMapping(value = "/class/{id}", method = RequestMethod.DELETE)
    public Class deleteClassById(@PathVariable("id") Integer id) {
        if (!classes.exists(id)) {
            throw new ClassNotFoundException();
        }
        // The class is loaded before deletion so the same instance can be matched against student
        // sets and returned afterward.
        Class aClass = classes.findOne(id);

        // Remove class from student records
        List<Student> studentList = (List<Student>) students.findAll();
        // Every student is scanned because enrollment is read from each student's class set, so
        // the cost grows with the total number of students rather than the size of the class.
        for (Student student : studentList) {
            Set<Class> classSet = student.getClasses();
            // remove returns true only when the student was enrolled, so only affected students
            // are written back; the match depends on Class equals/hashCode recognizing the loaded
            // instance.
            if (classSet.remove(aClass)) {
                student.setClasses(classSet);
                students.save(student);
            }
        }

        // Deletion happens after the student sets have been updated, so no student saved above
        // still lists the removed class.
        classes.delete(id);
        return aClass;
    }

    @ApiMethod(description = "Adds a class")
    @RequestMapping(value = "/class", method = RequestMethod.POST)
    public Class addClass(@RequestBody Class aClass) {
        // No existence check is made here: the body is saved as given and the persisted entity is
        // returned.
        return classes.save(aClass);
    }

    @ApiMethod(description = "Updates a class")
    @ApiErrors(apierrors = {
            @ApiError(code = "422", description = "Unprocessable Entity - Class not found")
    })
    @RequestMapping(value = "/class", method = RequestMethod.PUT)
    public Class updateClass(@RequestBody Class aClass) {
        // The body's id must already exist, so this endpoint only updates rows; an unknown id
        // yields 422.
        if (!classes.exists(aClass.getId())) {
            throw new ClassNotFoundException();
        }
        return classes.save(aClass);
    }

    @ApiMethod(description = "Sets the teacher for a class")
    @ApiErrors(apierrors = {
            @ApiError(code = "422", description = "Unprocessable Entity - Class not found"),
            @ApiError(code = "422", description = "Unprocessable Entity - Teacher not found")
    })
    @RequestMapping(value = "/class/{id}/teacher/{teacherId}", method = RequestMethod.POST)
    public Class setTeacherForClass(@PathVariable("id") Integer id, @PathVariable("teacherId") Integer teacherId) {
        // The class is checked before the teacher, so when both ids are missing the client sees
        // "No such Class".
        if (!classes.exists(id)) {
            throw new ClassNotFoundException();
        }
        if (!teachers.exists(teacherId)) {
            throw new TeacherController.TeacherNotFoundException();
        }
        Class aClass = classes.findOne(id);
        Teacher teacher = teachers.findOne(teacherId);
        // The teacher is set on the class and the class is saved; the teacher entity itself is
        // left unchanged.
        aClass.setTeacher(teacher);
        return classes.save(aClass);
    }

    @ApiMethod(description = "Adds a student to a class")
    @ApiErrors(apierrors = {
            @ApiError(code = "422", description = "Unprocessable Entity - Class not found"),
            @ApiError(code = "422", description = "Unprocessable Entity - Student not found")
    })
    @RequestMapping(value = "/class/{id}/student/{studentId}", method = RequestMethod.POST)
    public Student addStudentToClass(@PathVariable("id") Integer id, @PathVariable("studentId") Integer studentId) {
        if (!classes.exists(id)) {
            throw new ClassNotFoundException();
        }
        if (!students.exists(studentId)) {
            throw new StudentController.StudentNotFoundException();
        }
        Student student = students.findOne(studentId);
        Class aClass = classes.findOne(id);
        // Adding to the student's class set enrolls the student; because it is a set, posting the
        // same class and student pair twice has no further effect.
        student.getClasses().add(aClass);
        // The student is saved and returned because the change was made to the student's class
        // set.
        return students.save(student);
    }

    @ApiMethod(description = "Removes a student from a class")
    @ApiErrors(apierrors = {
            @ApiError(code = "422", description = "Unprocessable Entity - Class not found"),
            @ApiError(code = "422", description = "Unprocessable Entity - Student not found")
    })
    @RequestMapping(value = "/class/{id}/student/{studentId}", method = RequestMethod.DELETE)
    public Student deleteStudentFromClass(@PathVariable("id") Integer id, @PathVariable("studentId") Integer studentId) {
        if (!classes.exists(id)) {
            throw new ClassNotFoundException();
        }
        if (!students.exists(studentId)) {
            throw new StudentController.StudentNotFoundException();
        }
        Student student = students.findOne(studentId);
        Class aClass = classes.findOne(id);
        // Removing a class the student is not enrolled in leaves the set unchanged, yet the
        // student is still saved and returned without an error.
        student.getClasses().remove(aClass);
        return students.save(student);
    }

    @ApiMethod(description = "Gets a list of classes for the student")
    @ApiErrors(apierrors = {
            @ApiError(code = "422", description = "Unprocessable Entity - Student not found")
    })
    @RequestMapping(value = "/student/{id}/classes", method = RequestMethod.GET)
    public Set<Class> getClassesForStudent(@PathVariable("id") int id) {
        if (!students.exists(id)) {
            throw new StudentController.StudentNotFoundException();
        }
        Student student = students.findOne(id);
        // The set held by the loaded student is serialized as the response.
        return student.getClasses();
    }

    @ApiMethod(description = "Gets a list of students in a class")
    @ApiErrors(apierrors = {
            @ApiError(code = "422", description = "Unprocessable Entity - Class not found")
    })
    @RequestMapping(value = "/class/{id}/students", method = RequestMethod.GET)
    public List<Student> getStudentsForClass(@PathVariable("id") int id) {
        if (!classes.exists(id)) {
            throw new ClassNotFoundException();
        }
        Class aClass = classes.findOne(id);
        // Students in a class are found by loading all students and keeping those whose class set
        // contains this class, which again depends on Class equality.
        List<Student> studentList = (List<Student>) students.findAll();
        studentList = studentList.stream()
                .filter(student -> student.getClasses().contains(aClass))
                .collect(Collectors.toList());
        return studentList;
    }

    /*
         =============
           Exceptions
         =============
     */

    @ResponseStatus(value = HttpStatus.UNPROCESSABLE_ENTITY, reason = "No such Class")
    public static class ClassNotFoundException extends RuntimeException {
    }
}
