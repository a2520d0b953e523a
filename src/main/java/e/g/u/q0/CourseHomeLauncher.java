/*
 * Opens a course's home page: the teacher's or the student's, for the course given as the JSON
 * of a ChatCourseInfo.
 */
package e.g.u.q0;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.fanya.ui.StudentCourseActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;

public class CourseHomeLauncher {
    public static void openTeacherCourse(Context context, String courseJson) {
        context.startActivity(new Intent(context, TeacherCourseActivity.class).putExtra("courseInfo", courseJson));
    }

    public static void openStudentCourse(Context context, String courseJson) {
        context.startActivity(new Intent(context, StudentCourseActivity.class).putExtra("courseInfo", courseJson));
    }
}
