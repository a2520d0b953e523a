/*
 * Takes photos or a video; its result "data" is a JCameraResult.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.bean.JCameraConfig;

public class JCameraActivity extends Activity {
    public static void start(Activity activity, JCameraConfig config, int requestCode) {
        Intent intent = new Intent(activity, JCameraActivity.class);
        intent.putExtra("config", config);
        activity.startActivityForResult(intent, requestCode);
    }
}
