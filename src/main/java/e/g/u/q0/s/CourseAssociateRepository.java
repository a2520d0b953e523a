/*
 * The course chat's name for the linked-courses repository.
 */
package e.g.u.q0.s;

import com.campus.mobile.classroom.repository.CourseRepository;

public class CourseAssociateRepository extends CourseRepository {
    private static final CourseAssociateRepository INSTANCE = new CourseAssociateRepository();

    public static CourseAssociateRepository getInstance() {
        return INSTANCE;
    }
}
