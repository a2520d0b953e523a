/*
 * Posted when courses were linked to a group chat; the chat reloads its linked courses.
 */
package e.g.u.a0.o;

import com.elnoren.fanya.common.model.Course;

import java.util.List;

public class CourseAssociateEvent {
    private final List<Course> courses;

    public CourseAssociateEvent(List<Course> courses) {
        this.courses = courses;
    }

    public List<Course> getCourses() {
        return courses;
    }
}
