/*
 * The app's runtime-permission flow: permissions not yet granted are first explained in a
 * PermissionPromptDialog, and confirming it asks the system for them.
 */
package com.elnoren.mobile.study.permissions;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

import ui.permission.prompt.PermissionPromptDialog;

public class CPermissions {
    public static final Permission CAMERA = new Permission(Manifest.permission.CAMERA,
            R.string.permission_camera, R.string.permission_camera_desc);
    public static final Permission STORAGE = new Permission(Manifest.permission.READ_EXTERNAL_STORAGE,
            R.string.permission_storage, R.string.permission_storage_desc);
    public static final Permission LOCATION = new Permission(Manifest.permission.ACCESS_FINE_LOCATION,
            R.string.permission_location, R.string.permission_location_desc);
    public static final Permission MICROPHONE = new Permission(Manifest.permission.RECORD_AUDIO,
            R.string.permission_microphone, R.string.permission_microphone_desc);

    /** A permission with the string ids of its name and of why the app asks for it. */
    public static class Permission {
        public final String name;
        public final int resId;
        public final int descResId;

        public Permission(String name, int resId, int descResId) {
            this.name = name;
            this.resId = resId;
            this.descResId = descResId;
        }
    }

    /**
     * Asks for the permissions that are not granted yet, after the prompt explains them; returns
     * true when all are granted already.
     */
    public static boolean request(final Activity activity, final int requestCode, Permission... permissions) {
        final List<Permission> missing = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        for (Permission permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission.name) != 0) {
                missing.add(permission);
                names.add(permission.name);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        final PermissionPromptDialog dialog = new PermissionPromptDialog(activity);
        dialog.setCallback(new PermissionPromptDialog.PromptCallback() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                ActivityCompat.requestPermissions(activity, names.toArray(new String[0]), requestCode);
            }

            @Override
            public void onDismiss() {
            }
        });
        dialog.showPermissions(missing);
        return false;
    }
}
