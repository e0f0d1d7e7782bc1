/*
 * Exposes REST endpoints under /api to list, fetch, create, update and delete teachers, and to
 * list the classes a teacher teaches. Each handler checks the teacher id through the teacher
 * repository before loading and throws TeacherNotFoundException, mapped to HTTP 422, for an
 * unknown id. Deleting a teacher first clears that teacher from every class found for them, saving
 * each class, and only then deletes the teacher row.
 */
package com.sg.quarino.controllers;

import com.sg.quarino.entities.Class;
import com.sg.quarino.entities.Teacher;
import com.sg.quarino.repositories.ClassRepository;
import com.sg.quarino.repositories.TeacherRepository;

import java.util.List;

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

@Api(name = "TeacherController", description = "Controller for Teacher endpoints")
@RestController
@RequestMapping("/api")
public class TeacherController
{
    @Autowired
    TeacherRepository teachers;

    /**
     * Needed both to list a teacher's classes and to detach a teacher from their classes before
     * deletion.
     */
    @Autowired
    ClassRepository classes;

    // Get list of all teachers
    @ApiMethod(description = "Get all teachers")
    @RequestMapping(value = "/teachers", method = RequestMethod.GET)
    public List<Teacher> getAllTeachers()
    {
        // The cast turns the repository's result into a List; a result of any other type would
        // fail here at runtime.
        return (List<Teacher>) teachers.findAll();
    }

    // Get a single teacher
    @ApiMethod(description = "Get a single teacher")
    @ApiErrors(apierrors =
            {
                    @ApiError(code = "422", description = "Unprocessable Entity - Teacher not found")
            })
    @RequestMapping(value = "/teacher/{id}", method = RequestMethod.GET)
    public Teacher getTeacherById(@PathVariable("id") Integer id)
    {
        if (!teachers.exists(id))
        {
            throw new TeacherNotFoundException();
        }

        return teachers.findOne(id);
    }

    // Delete a single teacher
    @ApiMethod(description = "Delete a single teacher")
    @ApiErrors(apierrors =
            {
                    @ApiError(code = "422", description = "Unprocessable Entity - Teacher not found")
            })
    @RequestMapping(value = "/teacher/{id}", method = RequestMethod.DELETE)
    public Teacher deleteTeacherById(@PathVariable("id") Integer id)
    {
        if (!teachers.exists(id))
        {
            throw new TeacherNotFoundException();
        }

        // Loaded before deletion so it can be returned and used to look up the classes that
        // reference it.
        Teacher teacher = teachers.findOne(id);

        // This reference could possibly be in a class, so need
        // to remove the teacher from any class that includes them
        List<Class> teachersClasses = classes.findByTeacher(teacher);
        // Each class is saved with a null teacher so none still points at this teacher once it is
        // deleted; the classes themselves remain.
        for (Class cl: teachersClasses)
        {
            cl.setTeacher(null);
            classes.save(cl);
        }

        // Deletion runs by id only after the class references are cleared; reversing the order
        // would leave classes pointing at a removed teacher.
        teachers.delete(id);
        return teacher;
    }

    // Add a teacher
    @ApiMethod(description = "Add a teacher")
    @RequestMapping(value = "/teacher", method = RequestMethod.POST)
    public Teacher addTeacher(@RequestBody Teacher teacher)
    {
        return teachers.save(teacher);
    }

    // Update a teacher
    @ApiMethod(description = "Update a teacher")
    @ApiErrors(apierrors =
            {
                    @ApiError(code = "422", description = "Unprocessable Entity - Teacher not found")
            })
    @RequestMapping(value = "/teacher", method = RequestMethod.PUT)
    public Teacher updateTeacher(@RequestBody Teacher teacher)
    {
        // The id comes from the body and must already exist, so PUT never creates a teacher.
        if (!teachers.exists(teacher.getId()))
        {
            throw new TeacherNotFoundException();
        }

        return teachers.save(teacher);
    }

    // Get a list of the classes that a teacher teaches
    @ApiMethod(description = "Get the list of classes taught by a teacher")
    @ApiErrors(apierrors =
            {
                    @ApiError(code = "422", description = "Unprocessable Entity - Teacher not found")
            })
    @RequestMapping(value = "/teacher/{id}/classes", method = RequestMethod.GET)
    public List<Class> getClassesForTeacher(@PathVariable("id") Integer id)
    {
        if (!teachers.exists(id))
        {
            throw new TeacherNotFoundException();
        }

        // An existing teacher who teaches nothing yields an empty list, not an error.
        return classes.findByTeacher(teachers.findOne(id));
    }

    /**
     * Spring turns this exception into a 422 response with the reason "No such Teacher".
     */
    @ResponseStatus( value = HttpStatus.UNPROCESSABLE_ENTITY, reason = "No such Teacher")
    public static class TeacherNotFoundException extends RuntimeException
    {}
}
