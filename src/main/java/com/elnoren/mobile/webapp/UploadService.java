/*
 * A bound Android service that owns one Uploader and exposes it to clients through UploadBinder.
 * onCreate builds the Uploader and the binder before any bind can return them. Upload requests go
 * through this instance, while cancel, stop, status and listener calls go to static Uploader
 * methods keyed by a category string. Destroying the service cancels all uploads.
 */
package com.elnoren.mobile.webapp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.common.util.upload.Uploader;
import app.common.util.upload.UnitListFragment;

import java.io.File;
import java.util.Map;

public class UploadService extends Service {
    public UploadBinder binder;
    public Uploader uploader;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uploader = new Uploader(this);
        binder = new UploadBinder();
    }

    @Override
    public void onDestroy() {
        // Stops all uploads tracked by Uploader before the service is torn down.
        Uploader.cancelAll();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public static Uploader getUploader(UploadService service) {
        return service.uploader;
    }

    public class UploadBinder extends Binder {
        /**
         * Only this method needs the service's Uploader instance; the listeners varargs may be
         * empty.
         */
        public void upload(String tag, String url, Map<String, String> paramMap, Map<String, File> filesMap, Map<String, String> headerMap, int contentType, UnitListFragment... listeners) {
            getUploader(UploadService.this).upload(tag, url, paramMap, filesMap, headerMap, contentType, listeners);
        }

        public void cancel(String category) {
            Uploader.cancel(category);
        }

        public boolean isRunning(String category) {
            return Uploader.isRunning(category);
        }

        public void stop(String category) {
            Uploader.stop(category);
        }

        public void addListener(String category, UnitListFragment listener) {
            Uploader.addListener(category, listener);
        }

        public void removeListener(String category, UnitListFragment listener) {
            Uploader.removeListener(category, listener);
        }

        public void cancelAll() {
            Uploader.cancelAll();
        }
    }

}
