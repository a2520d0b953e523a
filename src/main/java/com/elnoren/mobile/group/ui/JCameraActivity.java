/*
 * Takes photos or a video; its result "data" is a JCameraResult. The camera is a device that
 * cannot be had here, so this screen has none: it finishes at once with RESULT_CANCELED.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.bean.JCameraConfig;

public class JCameraActivity extends Activity {
    public static void start(Activity activity, JCameraConfig config, int requestCode) {
        Intent intent = new Intent(activity, JCameraActivity.class);
        intent.putExtra("config", config);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
