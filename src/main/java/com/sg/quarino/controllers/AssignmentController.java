/*
 * Exposes REST endpoints under /api to list, read, create, update and delete assignments, and to
 * list the assignments of one class. Each handler calls the injected repositories directly.
 * Reading, deleting or updating by id first checks that the row exists and otherwise throws
 * AssignmentNotFoundException, which Spring turns into a 422 response with reason "No such
 * Assignment". The per-class lookup reuses ClassController's exception, so a missing class also
 * produces a 422.
 */
package com.sg.quarino.controllers;

import com.sg.quarino.entities.Assignment;
import com.sg.quarino.repositories.AssignmentRepository;
import com.sg.quarino.repositories.ClassRepository;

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

@Api(name = "AssignmentController", description = "Assignment API endpoints")
@RestController
@RequestMapping("/api")
public class AssignmentController {

    /*
         =============
            Autowired
         =============
    */
    @Autowired
    AssignmentRepository assignments;
    @Autowired
    ClassRepository classes;

    /*
         =============
             Methods
         =============
     */

    @ApiMethod(description = "Returns all assignments")
    @RequestMapping(value = "/assignments", method = RequestMethod.GET)
    public List<Assignment> getAllAssignments() {
        // findAll returns an Iterable, which is cast to List here and used as the response body.
        return (List<Assignment>) assignments.findAll();
    }

    @ApiMethod(description = "Returns a single assignment")
    @ApiErrors(apierrors = {
            @ApiError(code = "422", description = "Unprocessable Entity - Assignment not found")
    })
    @RequestMapping(value = "/assignment/{id}", method = RequestMethod.GET)
    public Assignment getAssignmentById(@PathVariable("id") Integer id) {
        // Checking existence first makes an unknown id produce a 422 instead of the null that
        // findOne returns for a missing row.
        if (!assignments.exists(id)) {
            throw new AssignmentNotFoundException();
        }
        return assignments.findOne(id);
    }

    @ApiMethod(description = "Deletes a single assignment")
    @ApiErrors(apierrors = {
            @ApiError(code = "422", description = "Unprocessable Entity - Assignment not found")
    })
    @RequestMapping(value = "/assignment/{id}", method = RequestMethod.DELETE)
    public Assignment deleteAssignmentById(@PathVariable("id") Integer id) {
        if (!assignments.exists(id)) {
            throw new AssignmentNotFoundException();
        }
        // The entity is loaded before deletion so that it can be sent back to the caller as the
        // response.
        Assignment assignment = assignments.findOne(id);
        assignments.delete(assignment);
        return assignment;
    }

    @ApiMethod(description = "Adds an assignment")
    @RequestMapping(value = "/assignment", method = RequestMethod.POST)
    public Assignment addAssignment(@RequestBody Assignment assignment) {
        // The posted body is saved without an existence check, and the entity that save returns
        // becomes the response.
        return assignments.save(assignment);
    }

    @ApiMethod(description = "Updates an assignment")
    @ApiErrors(apierrors = {
            @ApiError(code = "422", description = "Unprocessable Entity - Assignment not found")
    })
    @RequestMapping(value = "/assignment", method = RequestMethod.PUT)
    public Assignment updateAssignment(@RequestBody Assignment assignment) {
        // The id carried in the body must already exist, so PUT never creates a row; for example,
        // an id with no matching row returns 422 and nothing is saved.
        if (!assignments.exists(assignment.getId())) {
            throw new AssignmentNotFoundException();
        }
        return assignments.save(assignment);
    }

    @ApiMethod(description = "Gets all assignments for a class")
    @ApiErrors(apierrors = {
            @ApiError(code = "422", description = "Unprocessable Entity - Class not found")
    })
    @RequestMapping(value = "/class/{id}/assignments", method = RequestMethod.GET)
    public List<Assignment> getAssignmentsForClass(@PathVariable("id") int id) {
        // A missing class produces ClassController's 422 "No such Class" response rather than an
        // empty list.
        if (!classes.exists(id)) {
            throw new ClassController.ClassNotFoundException();
        }
        // The class entity is loaded and passed to the repository's findByAClass query, so
        // assignments are matched by their relation to that class.
        return assignments.findByAClass(classes.findOne(id));
    }

    /*
         =============
           Exceptions
         =============
     */

    @ResponseStatus(value = HttpStatus.UNPROCESSABLE_ENTITY, reason = "No such Assignment")
    public static class AssignmentNotFoundException extends RuntimeException {
    }
}
