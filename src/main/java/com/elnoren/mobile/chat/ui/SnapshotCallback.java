/*
 * Receives the map snapshot asked for by captureSnapshot. Unless the activity is destroyed, it
 * hands the bitmap and the chosen POI to a SnapshotTask on a new thread.
 */
package com.elnoren.mobile.chat.ui;

import android.graphics.Bitmap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.core.PoiInfo;

import app.common.util.ActivityUtils;

final class SnapshotCallback implements BaiduMap.SnapshotReadyCallback {

	final MyLocationMapActivity activity;
	final PoiInfo info;

	SnapshotCallback(MyLocationMapActivity activity, PoiInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onSnapshotReady(Bitmap bitmap) {
		if (ActivityUtils.isDestroyed(activity)) {
			return;
		}

		new Thread(new SnapshotTask(this, bitmap)).start();
	}
}
