/*
 * The process-wide handle on the Application: set once by StudyApplication, read by helpers that
 * have no Context of their own, and the place where activity lifecycle callbacks are registered.
 */
package framework.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private Application application;
    private int startedActivities;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    private final List<Activity> activities = new ArrayList<>();

    public void init(Application application) {
        this.application = application;
        startedActivities = 0;
        application.registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }
        });
    }

    /** Finishes every open Activity of the given class. */
    public void finishActivity(Class<? extends Activity> type) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == type) {
                activity.finish();
            }
        }
    }

    /** The Activity opened before the given one, or null. */
    public Activity getPreviousActivity(Activity activity) {
        int index = activities.indexOf(activity);
        return index > 0 ? activities.get(index - 1) : null;
    }

    /** How many Activities are started now; 0 while the app is in the background. */
    public int getStartedActivities() {
        return startedActivities;
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public void registerActivityCallbacks(ActivityCallbacks callbacks) {
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public void unregisterActivityCallbacks(ActivityCallbacks callbacks) {
        application.unregisterActivityLifecycleCallbacks(callbacks);
    }
}
