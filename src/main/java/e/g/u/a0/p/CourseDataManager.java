/*
 * The user's courses kept on the device by course id (written where the course list loads).
 */
package e.g.u.a0.p;

import android.content.Context;

import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Course;

import e.g.r.j.JsonUtils;

public class CourseDataManager {
    public static final String FILE_NAME = "course_data";

    private final Context context;

    protected CourseDataManager(Context context) {
        // Keeps the application context, so a long-lived manager does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static CourseDataManager getInstance(Context context) {
        // Returns a new manager on each call; all managers read the same "course_data" preferences
        // file.
        return new CourseDataManager(context);
    }

    public BaseGearBean getCourse(String courseId) {
        String json = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(courseId, null);
        // Parses the stored JSON as a Course. A missing key gives null, and so does JSON that
        // fails to parse, since JsonUtils.fromJson returns null on a parse error.
        return json == null ? null : JsonUtils.fromJson(json, Course.class);
    }
}
