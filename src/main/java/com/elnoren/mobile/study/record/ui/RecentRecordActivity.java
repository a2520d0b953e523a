/*
 * The recent records screen that the home tab opens; the "mode" extra is the record list's mode.
 */
package com.elnoren.mobile.study.record.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public class RecentRecordActivity extends AppCompatActivity {

    public static void start(Context context, int mode) {
        context.startActivity(new Intent(context, RecentRecordActivity.class).putExtra("mode", mode));
    }
}
