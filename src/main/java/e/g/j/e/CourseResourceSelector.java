/*
 * Opens the course resource picker; the picked resources come back to the listener.
 */
package e.g.j.e;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;

import java.util.List;

import e.g.u.w1.ResourceSelectManager;

public class CourseResourceSelector {
    public interface OnResourcesSelectedListener {
        void onResourcesSelected(List<Resource> resources);
    }

    public static void open(Activity activity, String folderId, String courseId, String courseName, boolean multiple,
                            String title, int mode, int requestCode, boolean showCloud, int selectType, int isMirror,
                            final OnResourcesSelectedListener listener) {
        // Opens the picker in course-resource mode; multiple selects single or multiple choice.
        Intent intent = ResourceSelectorFragment.createIntent(activity, ResourceSelectorFragment.OPEN_MODE.COURSE_RESOURCE.ordinal(), multiple);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("title", title);
        // Registers the callback on the shared ResourceSelectManager before the picker starts, so
        // it is already in place when the picker reports the picked resources.
        ResourceSelectManager.getInstance().setListener(new ResourceSelectManager.OnResourceSelectedListener() {
            @Override
            public void onResourceSelected(List<Resource> resources) {
                // Forwards the picked resources unchanged to the caller's listener.
                listener.onResourcesSelected(resources);
            }
        });
        // requestCode also lets the calling activity recognise the picker's result in its own
        // onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }
}
