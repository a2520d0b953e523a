/*
 * The settings of a course chat (argument "courseInfo").
 */
package e.g.u.a0.q;

import android.support.v4.app.Fragment;

public class CourseChatSettingsFragment extends Fragment {
}
