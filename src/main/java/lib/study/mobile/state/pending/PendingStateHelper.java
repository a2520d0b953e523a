/*
 * When a change that the home web page must show was made elsewhere (0: none pending).
 */
package lib.study.mobile.state.pending;

import android.content.Context;

public class PendingStateHelper {
    public static final String PREFS_NAME = "pending_state";

    public static long getPendingTime(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getLong("time", 0L);
    }

    public static void setPendingTime(Context context, long time) {
        context.getSharedPreferences(PREFS_NAME, 0).edit().putLong("time", time).apply();
    }
}
