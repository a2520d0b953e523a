/*
 * Checks on an Activity's state, image loading into views, and the status bar height in pixels
 * (-1 when it is unknown).
 */
package app.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;

import framework.network.interceptor.ServerInterceptor;
import imaging.loader.ImageLoader;
import imaging.loader.request.target.BitmapTarget;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * isDestroyed and isFinishing give the same answer: true for null, finishing or destroyed.
 */
public class ActivityUtils {
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** True when there is no activity or it is finishing or destroyed. */
    public static boolean isFinishing(Activity activity) {
        return isDestroyed(activity);
    }

    /**
     * One client for all image loads, so calls share its connection pool and the server
     * interceptor.
     */
    private static final OkHttpClient IMAGE_CLIENT =
            new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();

    /**
     * Shows the placeholder at once, then the image fetched from url once it has arrived. A view
     * that has been given another url in the meantime keeps the newer one.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        // The placeholder and tag are set before the url check, so an empty or unparseable url
        // leaves only the placeholder and a load still in flight for the view is dropped.
        imageView.setImageResource(placeholder);
        imageView.setTag(url);
        HttpUrl httpUrl = TextUtils.isEmpty(url) ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        IMAGE_CLIENT.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            // A failed call leaves the placeholder in place.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread; a failed status or a body BitmapFactory
                // cannot decode gives null, and the view is left alone.
                Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                response.close();
                if (bitmap != null) {
                    // Views may only be changed on the main thread; the tag test drops the bitmap
                    // when the view was given another url meanwhile.
                    main.post(() -> {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the system has no such dimension, hence -1.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : -1;
    }

    public static void copyFile(java.io.File source, java.io.File target) throws java.io.IOException {
        // getParentFile() is dereferenced, so target must name a parent folder; an existing target
        // is replaced.
        target.getParentFile().mkdirs();
        java.nio.file.Files.copy(source.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    public static void hideSoftInput(Activity activity, android.view.View view) {
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Sends no placeholder and does not set the tag, so it does not cancel out a pending
     * placeholder load for the same view.
     */
    public static void loadImage(Context context, String url, ImageView view) {
        ImageLoader.load(url, new BitmapTarget(view));
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView view, int placeholder) {
        loadImage(context, url, view, placeholder);
    }
}
