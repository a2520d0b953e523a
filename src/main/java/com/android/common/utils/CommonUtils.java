/*
 * Guards against double taps: a tap within 500 ms of the last accepted one is a fast click.
 */
package com.android.common.utils;

import android.os.SystemClock;

public class CommonUtils {
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        return isFastClick(500);
    }

    /** The same guard with another interval in ms. */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isEmpty(java.util.Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmptyText(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
