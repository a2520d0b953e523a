/*
 * The Intent of a course's topic list.
 */
package e.g.u.v0.r0;

import android.content.Context;
import android.content.Intent;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ui.ClassTopicDiscussionActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicListLauncher {
    public static Intent createIntent(Context context, String groupId, String bbsId, String title, Course course,
                                      int from, int mode, List<Clazz> clazzList) {
        // The Intent is returned unstarted; the caller starts it.
        Intent intent = new Intent(context, ClassTopicDiscussionActivity.class);
        intent.putExtra("bbsid", bbsId);
        // The cast selects the Parcelable overload of putExtra; a course that is not Parcelable at
        // runtime throws ClassCastException here.
        intent.putExtra("course", (android.os.Parcelable) course);
        // Copying into an ArrayList selects the Serializable overload, which a plain List cannot
        // use; a null clazzList throws here.
        intent.putExtra("clazzList", new ArrayList<>(clazzList));
        return intent;
    }
}
