/*
 * Reads and writes a value in a named SharedPreferences file.
 */
package app.common.util;

import android.content.Context;

public class PreferenceUtils {
    /**
     * The default is returned when the key is missing; MODE_PRIVATE keeps the file to this app.
     */
    public static String getString(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply() changes the values in memory at once and writes them to disk in the background,
        // without a result.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
