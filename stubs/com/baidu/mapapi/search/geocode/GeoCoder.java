/*
 * Stand-in for the Baidu search SDK (a map renderer, location device and geocoding service that cannot
 * run here): a reverse geocoder that answers from the coordinates
 * it is given: the point itself and the points 100 m north, east, south and west of it, named by
 * their coordinates, delivered on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Locale;

public class GeoCoder {
    private static final double METRES_PER_DEGREE = 111320;
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng point = option.location;
        if (point == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            double dLat = 100 / METRES_PER_DEGREE;
            double dLng = 100 / (METRES_PER_DEGREE * Math.cos(Math.toRadians(point.latitude)));
            result.poiList = new ArrayList<>();
            result.poiList.add(place("当前位置", point.latitude, point.longitude));
            result.poiList.add(place("北100米", point.latitude + dLat, point.longitude));
            result.poiList.add(place("东100米", point.latitude, point.longitude + dLng));
            result.poiList.add(place("南100米", point.latitude - dLat, point.longitude));
            result.poiList.add(place("西100米", point.latitude, point.longitude - dLng));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    private static PoiInfo place(String name, double latitude, double longitude) {
        PoiInfo info = new PoiInfo();
        info.name = name;
        info.address = String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
        info.location = new LatLng(latitude, longitude);
        return info;
    }
}
