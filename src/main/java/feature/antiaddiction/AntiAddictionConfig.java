/*
 * The foreground-time limit settings, kept in the antiAddiction SharedPreferences: whether the
 * limit is on, and how many milliseconds of unbroken foreground use it allows. Off by default.
 */
package feature.antiaddiction;

import android.content.Context;

public class AntiAddictionConfig {
    public static final String PREFS_NAME = "antiAddiction";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_DURATION = "duration";

    private static final AntiAddictionConfig INSTANCE = new AntiAddictionConfig();

    public static AntiAddictionConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getBoolean(KEY_ENABLED, false);
    }

    public long getDuration(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0).getLong(KEY_DURATION, 0);
    }
}
