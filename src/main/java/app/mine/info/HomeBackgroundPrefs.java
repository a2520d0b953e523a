/*
 * Saves and reads a home background URL for each login identity in the "study_mine" preference
 * file, using one key per identity formed by adding the identity to KEY_PREFIX.
 */
package app.mine.info;

import android.content.Context;

import app.common.util.PreferenceUtils;

/**
 * Preferences utils for home background, distinguished by login identity.
 *
 */

public class HomeBackgroundPrefs {
    public static final String PREF_NAME = "study_mine";
    public static final String KEY_PREFIX = "home_background_url_";

    public static String getHomeBackgroundUrl(Context context, String identity) {
        // Gives null when nothing has been saved for that identity.
        return PreferenceUtils.getString(context, PREF_NAME, KEY_PREFIX + identity, (String) null);
    }

    public static void setHomeBackgroundUrl(Context context, String identity, String url) {
        PreferenceUtils.putString(context, PREF_NAME, KEY_PREFIX + identity, url);
    }
}
