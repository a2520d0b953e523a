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
}
