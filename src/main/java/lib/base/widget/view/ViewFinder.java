/*
 * Looks a view up by id in an Activity's content.
 */
package lib.base.widget.view;

import android.app.Activity;
import android.view.View;

public class ViewFinder {

    public static View find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }
}
