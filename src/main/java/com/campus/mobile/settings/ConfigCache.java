/*
 * Settings of the app kept for quick reading: the language it shows.
 */
package com.campus.mobile.settings;

import android.content.Context;

import java.util.Locale;

import e.g.u.v.LanguageUtils;

public class ConfigCache {
    public static Locale getLocale(Context context) {
        return LanguageUtils.getLocale(context);
    }

    public static final String PREFS_NAME = "config_cache";

    /** The cached config text; empty when none is cached. */
    public static StringBuilder read(Context context) {
        return new StringBuilder(context.getSharedPreferences(PREFS_NAME, 0).getString("config", ""));
    }

    /** Stores the cached config again with the time it was refreshed. */
    public static void update(Context context) {
        context.getSharedPreferences(PREFS_NAME, 0).edit()
                .putString("config", read(context).toString())
                .putLong("updated", System.currentTimeMillis())
                .apply();
    }
}
