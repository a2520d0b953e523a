/*
 * The members of a course chat (arguments "imGroupId", "courseInfo").
 */
package e.g.u.a0.q;

import android.support.v4.app.Fragment;

public class CourseChatMembersFragment extends Fragment {
}
