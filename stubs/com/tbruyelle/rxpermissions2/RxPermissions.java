/*
 * Stand-in for RxPermissions (not served here): reports, for each permission asked, whether the
 * app holds it and whether a rationale should be shown. It does not prompt; the grant comes from
 * the system (Robolectric's shadow application here).
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> results = new ArrayList<>();
        for (String name : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED;
            results.add(new Permission(name, granted,
                    !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name)));
        }
        return Observable.fromIterable(results);
    }

    /** One result for all the permissions asked: granted when every one is held. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEach(permissions).toList().map(results -> {
            boolean granted = true;
            boolean rationale = false;
            for (Permission result : results) {
                granted &= result.granted;
                rationale |= result.shouldShowRequestPermissionRationale;
            }
            return new Permission(android.text.TextUtils.join(", ", permissions), granted, rationale);
        }).toObservable();
    }

    /** Whether the app holds every permission asked. */
    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String name : permissions) {
            granted &= ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED;
        }
        return Observable.just(granted);
    }
}
