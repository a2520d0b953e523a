package e.g.q.h;

import android.app.Activity;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

/**
 * The editing status of the rich-text editor shown in an activity has changed.
 */
public class EditingStatusEvent {
    private final Activity activity;
    private final EditingItemStatus status;

    public EditingStatusEvent(Activity activity, EditingItemStatus status) {
        this.activity = activity;
        this.status = status;
    }

    public Activity getActivity() {
        return activity;
    }

    public EditingItemStatus getStatus() {
        return status;
    }
}
