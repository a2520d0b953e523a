package e.g.u.v;

import android.app.Activity;
import android.content.Intent;

public class IntentStarter {

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
