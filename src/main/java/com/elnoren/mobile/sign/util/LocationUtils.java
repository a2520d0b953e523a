/*
 * The device's location for the screens that need it: start() listens to the location providers
 * and reports every fix to the registered callbacks; getLastLocation() is the latest fix.
 */
package com.elnoren.mobile.sign.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;

import framework.app.ActivityCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * A process-wide singleton that turns Android location fixes into BDLocation objects. It keeps the
 * latest fix and fans each one out to the registered callbacks.
 */
public class LocationUtils implements LocationListener {

    /**
     * This class calls only isCancelled and onLocated; onLocating is never invoked from this
     * class.
     */
    public interface LocationCallback {
        boolean isCancelled();

        void onLocating(BDLocation location);

        void onLocated(BDLocation location);
    }

    /**
     * Created lazily under the class lock in getInstance, and kept for the life of the process.
     */
    private static LocationUtils instance;
    private final LocationManager manager;
    private final List<LocationCallback> callbacks = new ArrayList<>();
    private BDLocation lastLocation;

    private LocationUtils(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton holds no reference to the
            // Activity that first asked for it.
            instance = new LocationUtils(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The callback stays registered until the given activity is destroyed. Registering the same
     * callback twice adds it twice.
     */
    public void register(final Activity activity, final LocationCallback callback) {
        callbacks.add(callback);
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    // Removes a single occurrence. The observer then unregisters itself, so it
                    // does not linger in the Application.
                    callbacks.remove(callback);
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    /**
     * The caller must already hold a location permission; without one, requestLocationUpdates
     * throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    public void start() {
        // Only enabled providers are asked. If none is enabled, no updates arrive and lastLocation
        // keeps its old value, which may be null.
        for (String provider : manager.getProviders(true)) {
            // Asks each provider for a fix every 1000 ms with no minimum distance, delivered on
            // the main thread.
            manager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
            Location known = manager.getLastKnownLocation(provider);
            if (known != null) {
                // Passes the provider's cached fix on at once, so callbacks get a value before the
                // first live update.
                onLocationChanged(known);
            }
        }
    }

    public void stop() {
        // Stops the updates from every provider that start asked, since they all share this
        // listener.
        manager.removeUpdates(this);
    }

    public BDLocation getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(location.getLatitude());
        bdLocation.setLongitude(location.getLongitude());
        // Only latitude, longitude and accuracy (as the radius) are copied into the BDLocation.
        bdLocation.setRadius(location.getAccuracy());
        lastLocation = bdLocation;
        // Iterates over a copy, so a callback that registers or removes callbacks during delivery
        // cannot cause a ConcurrentModificationException.
        for (LocationCallback callback : new ArrayList<>(callbacks)) {
            // A cancelled callback is skipped but stays in the list until its activity is
            // destroyed.
            if (!callback.isCancelled()) {
                callback.onLocated(bdLocation);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
