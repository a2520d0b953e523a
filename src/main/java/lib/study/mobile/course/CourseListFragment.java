/*
 * The teacher's course list, shown as the home page of a unit in class mode: the courses of the
 * teacher's resource library; a tap opens the course.
 */
package lib.study.mobile.course;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.campus.mobile.picker.ResourceSelectHolder;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;

import java.util.ArrayList;
import java.util.List;

import app.common.widget.ListPageFragment;

public class CourseListFragment extends ListPageFragment<Course> {
    private Fragment host;

    public void attachHost(Fragment host) {
        this.host = host;
    }

    @Override
    protected void load() {
        // Observed with the fragment as lifecycle owner, so updates stop once it is destroyed.
        // Each emission rebuilds and replaces the whole list.
        ResourceSelectHolder.getInstance().loadResources(getActivity()).observe(this, resources -> {
            List<Course> courses = new ArrayList<>();
            for (Resource resource : resources) {
                Object course = ResourceClassBridge.toResourceObject(resource);
                // Resources that do not convert to a Course are skipped, so five resources with
                // two courses show two rows; no resources show an empty list.
                if (course instanceof Course) {
                    courses.add((Course) course);
                }
            }
            show(courses);
        });
    }

    @Override
    protected String label(Course course) {
        return course.name;
    }

    @Override
    protected void open(Course course) {
        // The course is passed as a Parcelable under the extra key "course".
        startActivity(new Intent(getContext(), TeacherCourseActivity.class).putExtra("course", (Parcelable) course));
    }
}
