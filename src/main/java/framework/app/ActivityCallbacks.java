/*
 * Activity lifecycle callbacks with empty bodies; callers override only the events they need.
 * onAppForeground and onAppBackground tell when the app's first Activity starts and its last one
 * stops (AppContext counts the started Activities).
 */
package framework.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public abstract class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (AppContext.getInstance().getStartedActivities() == 1) {
            onAppForeground(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (AppContext.getInstance().getStartedActivities() == 0) {
            onAppBackground(activity);
        }
    }

    public void onAppForeground(Activity activity) {
    }

    public void onAppBackground(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
