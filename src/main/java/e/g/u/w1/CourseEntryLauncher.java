/*
 * Enters the course of a course chat: its home page for the user's role.
 */
package e.g.u.w1;

import android.app.Activity;

import com.elnoren.mobile.chat.ChatCourseInfo;

import e.g.r.j.JsonUtils;
import e.g.u.q0.CourseHomeLauncher;

public class CourseEntryLauncher {
    public static void open(Activity activity, int from, ChatCourseInfo courseInfo) {
        if (courseInfo.isTeacher()) {
            CourseHomeLauncher.openTeacherCourse(activity, JsonUtils.toJson(courseInfo));
        } else {
            CourseHomeLauncher.openStudentCourse(activity, JsonUtils.toJson(courseInfo));
        }
    }
}
