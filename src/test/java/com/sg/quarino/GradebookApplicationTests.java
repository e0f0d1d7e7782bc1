/*
 * Drives the whole application in-process through MockMvc requests against the sample data,
 * checking results both in the JSON answers and directly through the repositories. Tests share one
 * cached Spring context and with it the data, so counts and lists in one test may include rows
 * other tests added; only sampleDataIsLoadedOnce starts from a rebuilt context. The helpers stack:
 * send posts JSON and demands 200, create takes the new row's id from the answer, and newStudentIn
 * and recordGrade build on create. refused checks the 422 answers of the error paths.
 */
package com.sg.quarino;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;
import com.sg.quarino.controllers.OtherController;
import com.sg.quarino.repositories.AssignmentRepository;
import com.sg.quarino.repositories.ClassRepository;
import com.sg.quarino.repositories.GradeRepository;
import com.sg.quarino.repositories.StudentRepository;
import com.sg.quarino.repositories.TeacherRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.annotation.DirtiesContext.MethodMode;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.options;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Runs every job through the whole application on the sample data. Tests that change data
 * work on rows they make themselves, so that they run in any order.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
@AutoConfigureMockMvc
public class GradebookApplicationTests {

    /**
     * Sends requests straight to the application's controllers without a running server.
     */
    @Autowired
    MockMvc mvc;
    /**
     * Injected so a test can call init directly.
     */
    @Autowired
    OtherController other;
    /**
     * The repositories check rows directly, past the HTTP layer.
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
              Jobs
         =============
     */

    @Test
    @DirtiesContext(methodMode = MethodMode.BEFORE_METHOD)
    public void sampleDataIsLoadedOnce() throws Exception {
        // The context is rebuilt before this test, so the counts see only the sample data and no
        // rows from other tests; 36 grades matches 9 students with 4 grades each, as checked
        // below.
        assertEquals(2, teachers.count());
        assertEquals(2, classes.count());
        assertEquals(4, assignments.count());
        assertEquals(36, grades.count());
        JsonNode all = new ObjectMapper().readTree(ok(get("/api/students")));
        assertEquals(9, all.size());
        for (JsonNode student : all) {
            assertEquals(2, student.get("classes").size());
            assertEquals(4, student.get("grades").size());
        }
        // Running init a second time must add nothing: the student and teacher counts stay at 9
        // and 2.
        other.init();
        assertEquals(9, students.count());
        assertEquals(2, teachers.count());
    }

    @Test
    public void teachersAreListedReadAddedAndUpdated() throws Exception {
        // hasItems rather than contains, because other tests add teachers to the same shared data.
        mvc.perform(get("/api/teachers")).andExpect(jsonPath("$[*].lastName", hasItems("Olson", "Roberts")));
        mvc.perform(get("/api/teacher/2"))
                .andExpect(jsonPath("$.firstName", is("David")))
                .andExpect(jsonPath("$.lastName", is("Roberts")));
        int id = create("/api/teacher", "{\"firstName\":\"Ada\",\"lastName\":\"King\"}");
        // An update goes by the id inside the body, not in the URL.
        send(put("/api/teacher"), "{\"id\":" + id + ",\"firstName\":\"Ada\",\"lastName\":\"Lovelace\"}");
        mvc.perform(get("/api/teacher/" + id)).andExpect(jsonPath("$.lastName", is("Lovelace")));
    }

    @Test
    public void deletedTeacherLeavesTheirClassesWithoutTeacher() throws Exception {
        int teacher = create("/api/teacher", "{\"firstName\":\"Tom\",\"lastName\":\"Gone\"}");
        int aClass = create("/api/class", "{\"name\":\"Art\",\"teacher\":{\"id\":" + teacher + "}}");
        // Deleting answers with the deleted teacher's JSON.
        mvc.perform(delete("/api/teacher/" + teacher)).andExpect(jsonPath("$.lastName", is("Gone")));
        assertFalse(teachers.exists(teacher));
        // The class outlives its teacher, now with a null teacher.
        mvc.perform(get("/api/class/" + aClass))
                .andExpect(jsonPath("$.name", is("Art")))
                .andExpect(jsonPath("$.teacher", nullValue()));
    }

    @Test
    public void teacherClassesAreListed() throws Exception {
        // contains with one name demands that teacher 1 has exactly this one class.
        mvc.perform(get("/api/teacher/1/classes")).andExpect(jsonPath("$[*].name", contains("Algebra 101")));
        int teacher = create("/api/teacher", "{\"firstName\":\"No\",\"lastName\":\"Classes\"}");
        // A teacher with no classes gives an empty list, not an error.
        mvc.perform(get("/api/teacher/" + teacher + "/classes")).andExpect(jsonPath("$", empty()));
    }

    @Test
    public void classesAreListedReadAddedAndUpdated() throws Exception {
        mvc.perform(get("/api/classes")).andExpect(jsonPath("$[*].name", hasItems("Algebra 101", "English 201")));
        mvc.perform(get("/api/class/2"))
                .andExpect(jsonPath("$.description", is("Intermediate English Class")))
                .andExpect(jsonPath("$.teacher.lastName", is("Roberts")));
        // A class may be created with no teacher at all.
        int id = create("/api/class", "{\"name\":\"Music\",\"description\":\"Choir\"}");
        send(put("/api/class"), "{\"id\":" + id + ",\"name\":\"Music 2\",\"description\":\"Choir\"}");
        mvc.perform(get("/api/class/" + id)).andExpect(jsonPath("$.name", is("Music 2")));
    }

    @Test
    public void deletedClassTakesItsAssignmentsAndGrades() throws Exception {
        // Builds the chain class, enrolled student, assignment, grade, so that one class delete
        // can be seen removing the assignment and, through it, the grade.
        int aClass = create("/api/class", "{\"name\":\"Latin\"}");
        int student = newStudentIn(aClass);
        int assignment = create("/api/assignment", "{\"name\":\"Verbs\",\"aClass\":{\"id\":" + aClass + "}}");
        int grade = recordGrade(student, assignment);
        mvc.perform(delete("/api/class/" + aClass)).andExpect(jsonPath("$.name", is("Latin")));
        assertFalse(classes.exists(aClass));
        assertFalse(assignments.exists(assignment));
        assertFalse(grades.exists(grade));
        // The student survives but is no longer enrolled anywhere.
        mvc.perform(get("/api/student/" + student + "/classes")).andExpect(jsonPath("$", empty()));
    }

    @Test
    public void classTeacherIsSet() throws Exception {
        int aClass = create("/api/class", "{\"name\":\"Drama\"}");
        // Setting the teacher takes both ids from the path with an empty body, and answers with
        // the updated class.
        send(post("/api/class/" + aClass + "/teacher/2"), "").andExpect(jsonPath("$.teacher.id", is(2)));
        mvc.perform(get("/api/class/" + aClass)).andExpect(jsonPath("$.teacher.lastName", is("Roberts")));
    }

    @Test
    public void studentIsEnrolledAndUnenrolled() throws Exception {
        int student = create("/api/student", "{\"firstName\":\"Eve\",\"lastName\":\"New\"}");
        // Enrolling and unenrolling each answer with the student, whose classes hold just class 1
        // and then nothing.
        send(post("/api/class/1/student/" + student), "").andExpect(jsonPath("$.classes[*].id", contains(1)));
        send(delete("/api/class/1/student/" + student), "").andExpect(jsonPath("$.classes", empty()));
        mvc.perform(get("/api/student/" + student + "/classes")).andExpect(jsonPath("$", empty()));
    }

    @Test
    public void rosterAndStudentClassesAreListed() throws Exception {
        mvc.perform(get("/api/class/2/students"))
                .andExpect(jsonPath("$[*].firstName", hasItems("John", "Tori", "Alex")))
                .andExpect(jsonPath("$[*].lastName", hasItems("Smith", "Gandy", "Addinall")));
        int student = newStudentIn(1);
        // The filter picks roster entries with the new student's id; none should appear in class
        // 2, where that student is not enrolled.
        mvc.perform(get("/api/class/2/students")).andExpect(jsonPath("$[?(@.id == " + student + ")]", empty()));
        // Student 1 of the sample data takes both classes.
        mvc.perform(get("/api/student/1/classes")).andExpect(jsonPath("$[*].id", containsInAnyOrder(1, 2)));
    }

    @Test
    public void assignmentsAreListedReadAddedAndUpdated() throws Exception {
        mvc.perform(get("/api/assignments")).andExpect(jsonPath("$[*].name", hasItems("Polynomials", "Research Essay")));
        mvc.perform(get("/api/assignment/3"))
                .andExpect(jsonPath("$.name", is("The Scarlet Letter")))
                .andExpect(jsonPath("$.aClass.id", is(2)));
        // The assignment names its class by id only; reading it back gives the full class, with
        // its name.
        int id = create("/api/assignment", "{\"name\":\"Poem\",\"aClass\":{\"id\":2}}");
        send(put("/api/assignment"), "{\"id\":" + id + ",\"name\":\"Sonnet\",\"aClass\":{\"id\":2}}");
        mvc.perform(get("/api/assignment/" + id))
                .andExpect(jsonPath("$.name", is("Sonnet")))
                .andExpect(jsonPath("$.aClass.name", is("English 201")));
    }

    @Test
    public void deletedAssignmentTakesItsGrades() throws Exception {
        int student = newStudentIn(2);
        int assignment = create("/api/assignment", "{\"name\":\"Quiz\",\"aClass\":{\"id\":2}}");
        int grade = recordGrade(student, assignment);
        mvc.perform(delete("/api/assignment/" + assignment)).andExpect(jsonPath("$.name", is("Quiz")));
        assertFalse(assignments.exists(assignment));
        assertFalse(grades.exists(grade));
    }

    @Test
    public void classAssignmentsAreListed() throws Exception {
        mvc.perform(get("/api/class/1/assignments"))
                .andExpect(jsonPath("$[*].name", hasItems("Quadratic Equations", "Polynomials")))
                .andExpect(jsonPath("$[*].aClass.id", everyItem(is(1))));
    }

    @Test
    public void studentsAreListedReadAddedAndUpdated() throws Exception {
        mvc.perform(get("/api/students")).andExpect(jsonPath("$[*].lastName", hasItems("Smith", "Sprosson")));
        int id = create("/api/student", "{\"firstName\":\"Ann\",\"lastName\":\"Lee\"}");
        mvc.perform(get("/api/student/" + id))
                .andExpect(jsonPath("$.firstName", is("Ann")))
                .andExpect(jsonPath("$.classes", empty()))
                .andExpect(jsonPath("$.grades", empty()));
        // The full JSON of student 9, classes and grades included, is sent back with only the last
        // name changed, so the PUT must keep the enrollments and the four grades.
        String alex = ok(get("/api/student/9"));
        send(put("/api/student"), alex.replace("Addinall", "Addison"));
        mvc.perform(get("/api/student/9"))
                .andExpect(jsonPath("$.lastName", is("Addison")))
                .andExpect(jsonPath("$.classes[*].id", containsInAnyOrder(1, 2)))
                .andExpect(jsonPath("$.grades[*].grade", containsInAnyOrder(100.0, 70.0, 92.0, 100.0)));
    }

    @Test
    public void deletedStudentTakesTheirGrades() throws Exception {
        int student = newStudentIn(1);
        int grade = recordGrade(student, 1);
        // The delete answer still lists the student's grades: exactly the one just recorded.
        mvc.perform(delete("/api/student/" + student)).andExpect(jsonPath("$.grades[*].id", contains(grade)));
        assertFalse(students.exists(student));
        assertFalse(grades.exists(grade));
    }

    @Test
    public void gradeIsRecordedUnderTheIdItIsReturnedWith() throws Exception {
        int student = newStudentIn(1);
        // Counted before and after, since other tests add grades to the same shared data.
        long before = grades.count();
        int grade = recordGrade(student, 2);
        assertEquals(before + 1, grades.count());
        // A grade is read by student and assignment id, not by its own id; the id it carries must
        // be the one the POST returned.
        mvc.perform(get("/api/student/" + student + "/grade/2"))
                .andExpect(jsonPath("$.id", is(grade)))
                .andExpect(jsonPath("$.grade", is(75.0)))
                .andExpect(jsonPath("$.notes", is("Fair")));
    }

    @Test
    public void gradeIsReadUpdatedAndDeleted() throws Exception {
        int student = newStudentIn(1);
        int grade = recordGrade(student, 1);
        // Numbers arrive as strings here, and "88" reads back as 88.0.
        send(put("/api/student/" + student + "/grade"), "{\"id\":\"" + grade + "\",\"grade\":\"88\",\"notes\":\"Better\"}");
        mvc.perform(get("/api/student/" + student + "/grade/1"))
                .andExpect(jsonPath("$.grade", is(88.0)))
                .andExpect(jsonPath("$.notes", is("Better")));
        // Delete also goes by assignment id and answers with the removed grade.
        send(delete("/api/student/" + student + "/grade/1"), "").andExpect(jsonPath("$.id", is(grade)));
        assertFalse(grades.exists(grade));
        // Once deleted, the same read fails with the reason No such Grade.
        mvc.perform(get("/api/student/" + student + "/grade/1")).andExpect(status().reason("No such Grade"));
    }

    @Test
    public void classGradeIsTheAverageOfTheClassGrades() throws Exception {
        mvc.perform(get("/api/student/1/class/1")).andExpect(jsonPath("$.grade", is(90.0)));
        mvc.perform(get("/api/student/2/class/2")).andExpect(jsonPath("$.grade", is(81.0)));
        // A student enrolled but never graded gets 0.0 for the class rather than an error or no
        // value.
        int student = newStudentIn(1);
        mvc.perform(get("/api/student/" + student + "/class/1")).andExpect(jsonPath("$.grade", is(0.0)));
    }

    @Test
    public void apiIsDocumented() throws Exception {
        // Reads the generated API description from /jsondoc and counts the documented methods.
        JsonNode doc = new ObjectMapper().readTree(ok(get("/jsondoc")));
        int methods = 0;
        // Only the first group under apis is walked; each of its entries describes one API by
        // name.
        for (JsonNode api : doc.get("apis").elements().next()) {
            if (api.get("name").asText().equals("OtherController")) {
                // OtherController must be marked PRIVATE and expose no documented methods.
                assertEquals("PRIVATE", api.get("visibility").asText());
                assertEquals(0, api.get("methods").size());
            }
            methods += api.get("methods").size();
        }
        // 32 documented methods in all; adding or removing a documented endpoint changes this
        // number.
        assertEquals(32, methods);
        // The documentation page and its script and style must be served too.
        mvc.perform(get("/jsondoc-ui.html")).andExpect(status().isOk());
        mvc.perform(get("/webjars/jsondoc-ui-webjar/js/jsondoc.js")).andExpect(status().isOk());
        mvc.perform(get("/webjars/jsondoc-ui-webjar/css/jsondoc.css")).andExpect(status().isOk());
    }

    @Test
    public void crossOriginPreflightIsAnswered() throws Exception {
        // A CORS preflight: an OPTIONS request with an Origin and the method it wants to use,
        // answered 200 with the list of allowed methods.
        mvc.perform(options("/api/students")
                .header("Origin", "http://elsewhere.test")
                .header("Access-Control-Request-Method", "PUT"))
                .andExpect(status().isOk())
                .andExpect(header().string("Access-Control-Allow-Methods", "GET,POST,DELETE,PUT,HEAD,OPTIONS"));
    }

    @Test
    public void invalidTokenIsRefused() throws Exception {
        // A bearer token that does not check out is refused with 401 and error invalid_token,
        // while the same request with no token at all still succeeds.
        mvc.perform(get("/api/teachers").header("Authorization", "Bearer forged"))
                .andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.error", is("invalid_token")));
        mvc.perform(get("/api/teachers")).andExpect(status().isOk());
    }

    @Test
    public void teacherIsFoundByName() {
        // Both names must match: David Roberts is id 2, and a first name with the wrong last name
        // gives null rather than an exception.
        assertEquals(2, teachers.findFirstByFirstNameAndLastName("David", "Roberts").getId());
        assertNull(teachers.findFirstByFirstNameAndLastName("David", "Olson"));
    }

    /*
         =============
          Error paths
         =============
     */

    @Test
    public void unknownIdsAnswer422() throws Exception {
        // Each unknown id answers 422 with a reason naming the kind of row not found.
        refused(get("/api/teacher/999"), "No such Teacher");
        refused(get("/api/class/999"), "No such Class");
        refused(post("/api/class/1/teacher/999"), "No such Teacher");
        refused(get("/api/class/999/assignments"), "No such Class");
        refused(get("/api/assignment/999"), "No such Assignment");
        refused(get("/api/student/999"), "No such Student");
        refused(delete("/api/class/1/student/999"), "No such Student");
        // The last number of this path is an assignment id, so the missing row is reported as an
        // Assignment.
        refused(get("/api/student/1/grade/999"), "No such Assignment");
        refused(get("/api/student/1/class/999"), "No such Class");
        // Here the unknown id is the grade id inside the body.
        refused(put("/api/student/1/grade").contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"99999\"}"),
                "No such Grade");
    }

    @Test
    public void gradeForAClassNotTakenIsRefused() throws Exception {
        int student = newStudentIn(1);
        long before = grades.count();
        // Assignment 3 belongs to class 2, but the new student takes only class 1, so the grade is
        // refused.
        refused(post("/api/student/" + student + "/grade").contentType(MediaType.APPLICATION_JSON)
                .content("{\"assignment\":\"3\",\"grade\":\"50\",\"notes\":\"\"}"),
                "Invalid assignment for student, student not in necessary class");
        // The refused grade leaves no row behind and nothing in the student's grades.
        assertEquals(before, grades.count());
        mvc.perform(get("/api/student/" + student)).andExpect(jsonPath("$.grades", empty()));
    }

    /*
         =============
            Helpers
         =============
     */

    private String ok(MockHttpServletRequestBuilder request) throws Exception {
        // Demands 200 and returns the answer body as text.
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    private ResultActions send(MockHttpServletRequestBuilder request, String json) throws Exception {
        // Sends the given JSON, demands 200 and returns the result so callers can add more
        // expectations; an empty string serves routes with no body.
        return mvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(json)).andExpect(status().isOk());
    }

    private int create(String url, String json) throws Exception {
        // Posts the JSON and returns the id field of the answer, which must be a whole number that
        // fits an int.
        return JsonPath.read(send(post(url), json).andReturn().getResponse().getContentAsString(), "$.id");
    }

    private int newStudentIn(int aClass) throws Exception {
        // Makes a fresh student and enrolls it in the given class, returning the student's id; the
        // enrollment answer is not checked beyond its 200.
        int student = create("/api/student", "{\"firstName\":\"Sam\",\"lastName\":\"Test\"}");
        send(post("/api/class/" + aClass + "/student/" + student), "");
        return student;
    }

    private int recordGrade(int student, int assignment) throws Exception {
        // Records a grade of 75 with notes Fair for the pair and returns the new grade's id; the
        // assignment must belong to a class the student takes.
        return create("/api/student/" + student + "/grade",
                "{\"assignment\":\"" + assignment + "\",\"grade\":\"75\",\"notes\":\"Fair\"}");
    }

    private void refused(MockHttpServletRequestBuilder request, String reason) throws Exception {
        // Demands status 422 and exactly the given reason.
        mvc.perform(request).andExpect(status().is(422)).andExpect(status().reason(reason));
    }
}
