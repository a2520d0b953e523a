/*
 * The process-wide handle on the Application: set once by StudyApplication, read by helpers that
 * have no Context of their own, and the place where activity lifecycle callbacks are registered.
 */
package framework.app;

import android.app.Application;
import android.content.Context;

public class AppContext {
    private static final AppContext INSTANCE = new AppContext();

    private Application application;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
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
