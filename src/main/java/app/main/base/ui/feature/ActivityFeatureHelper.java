/*
 * Switches the app's screen-wide features (such as swipe-back) off or on for one activity.
 */
package app.main.base.ui.feature;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public class ActivityFeatureHelper {
    private static final Map<Activity, Boolean> ENABLED = new WeakHashMap<>();
    private final Activity activity;

    private ActivityFeatureHelper(Activity activity) {
        this.activity = activity;
    }

    public static ActivityFeatureHelper with(Activity activity) {
        return new ActivityFeatureHelper(activity);
    }

    public void setEnabled(boolean enabled) {
        ENABLED.put(activity, enabled);
    }
}
