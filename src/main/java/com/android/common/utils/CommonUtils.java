/*
 * Guards against double taps: a tap within 500 ms of the last accepted one is a fast click.
 */
package com.android.common.utils;

import android.os.SystemClock;

public class CommonUtils {
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
