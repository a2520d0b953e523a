/*
 * Receives AntiAddictionTimer's alarm when the allowed foreground time has run out and tells the
 * user to take a break.
 */
package com.elnoren.mobile.study.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elnoren.mobile.R;

public class AntiAddictionStateReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, R.string.anti_addiction_time_up, Toast.LENGTH_LONG).show();
    }
}
