/*
 * Starts Intents for an activity; with a request code, an Intent whose target class is not an
 * Activity is rerouted instead of being started as is.
 */
package e.g.u.v;

import android.app.Activity;
import android.content.Intent;

import app.core.framework.navigation.ActivityJumper;

public class IntentStarter {

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /** An Intent naming a Fragment class opens it in the generic fragment container, extras as arguments. */
    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        try {
            // An implicit Intent has no component, so it is started unchanged.
            if (intent.getComponent() == null) {
                activity.startActivityForResult(intent, requestCode);
                return;
            }
            // Looks up the target class by name; if it cannot be found, the catch starts the
            // Intent as given.
            Class<?> page = Class.forName(intent.getComponent().getClassName());
            if (Activity.class.isAssignableFrom(page)) {
                activity.startActivityForResult(intent, requestCode);
                return;
            }
            // Only the class and the extras are handed to ActivityJumper; the result still returns
            // under requestCode.
            activity.startActivityForResult(ActivityJumper.intentFor(activity, page, intent.getExtras()), requestCode);
        } catch (ClassNotFoundException e) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
