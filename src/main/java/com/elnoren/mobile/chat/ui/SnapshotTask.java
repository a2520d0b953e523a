/*
 * Runs on a background thread once a snapshot is ready. It builds the attachment from the selected
 * POI, then returns it at once when the activity's mode is MODE_NO_UPLOAD, or uploads the snapshot
 * first otherwise.
 */
package com.elnoren.mobile.chat.ui;

import android.graphics.Bitmap;

import com.elnoren.mobile.attachment.Attachment;

import app.toolbar.ArgumentKeys;

import java.util.ArrayList;

final class SnapshotTask implements Runnable {

	private final SnapshotCallback callback;
	private final Bitmap snapshot;

	SnapshotTask(SnapshotCallback callback, Bitmap snapshot) {
		this.callback = callback;
		this.snapshot = snapshot;
	}

	@Override
	public void run() {
		Bitmap bitmap = callback.activity.passThroughBitmap(snapshot);
		Attachment attachment = callback.activity.buildAttachment(callback.info);

		// In no-upload mode an empty URL list is passed, so the attachment is returned without an
		// icon URL.
		if (callback.activity.mode == ArgumentKeys.MODE_NO_UPLOAD) {
			callback.activity.returnAttachments(new ArrayList<String>(), attachment);
		} else {
			callback.activity.uploadSnapshot(bitmap, attachment);
		}
	}
}
