/*
 * Stand-in for the Umeng analytics SDK (not served): event reports are accepted and dropped.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }
}
