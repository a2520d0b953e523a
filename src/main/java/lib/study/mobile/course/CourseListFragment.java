/*
 * The teacher's course list, shown as the home page of a unit in class mode.
 */
package lib.study.mobile.course;

import android.support.v4.app.Fragment;

public class CourseListFragment extends Fragment {
    private Fragment host;

    public void attachHost(Fragment host) {
        this.host = host;
    }
}
