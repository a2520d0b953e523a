/*
 * Holds one shared LiveApi and one shared DownloadManager, plus one eager ProfileNavigator
 * instance for sharing profiles. Both services run their network call on a new thread with their
 * own OkHttp client, which goes through ServerInterceptor. They post every result back through a
 * Handler on the main looper, so listeners and callbacks run on the UI thread. LiveApi also keeps
 * a concurrent set of subscribed callbacks, which the worker thread and the main thread both read.
 */
package app.router;

import com.elnoren.mobile.group.UserProfile;
import android.content.Intent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.google.gson.Gson;

import org.json.JSONObject;

import app.download.DownloadListener;
import app.live.LiveStatusCallback;
import framework.network.interceptor.ServerInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Hands out the app's shared services. */
public class ProfileNavigator {

    /**
     * Built when the class loads and shared by every caller of getDownloadManager.
     */
    private static final DownloadManager DOWNLOAD_MANAGER = new DownloadManager();
    private static final LiveApi LIVE_API = new LiveApi();

    public static DownloadManager getDownloadManager() {
        return DOWNLOAD_MANAGER;
    }

    public static LiveApi getLiveApi() {
        return LIVE_API;
    }

    /**
     * Status of live broadcasts: a subscription asks the live server (apis/live/getStatus) for the
     * broadcast's status and hands it to the callback on the main thread, until unsubscribed.
     */
    public static class LiveApi {

        /**
         * The live id is appended unencoded: live id 42 ends the URL in "liveId=42".
         */
        public static final String STATUS_URL = "https://live.example/apis/live/getStatus?liveId=";
        /**
         * The set is backed by a ConcurrentHashMap, so subscribe, unsubscribe and the main-thread
         * check can touch it from different threads.
         */
        private final java.util.Set<LiveStatusCallback> subscribed = java.util.Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<>());
        private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
        private final Handler main = new Handler(Looper.getMainLooper());

        /**
         * Each call makes exactly one request. The callback stays in the set after it is served,
         * until unsubscribe removes it. Adding the same callback twice leaves one entry, so a
         * single unsubscribe silences both pending answers.
         */
        public void subscribe(LiveParams params, LiveStatusCallback callback) {
            subscribed.add(callback);
            new Thread(() -> {
                try (Response response = client.newCall(new Request.Builder().url(STATUS_URL + params.getLiveId()).build()).execute()) {
                    // The status is read from the "data" object of the JSON body. A failed call,
                    // an unreadable body or a missing "data" ends in the catch below.
                    LiveStatus status = new Gson().fromJson(new JSONObject(response.body().string()).getJSONObject("data").toString(), LiveStatus.class);
                    main.post(() -> {
                        // The check runs on the main thread at delivery time, so a callback
                        // unsubscribed while the request was in flight hears nothing.
                        if (subscribed.contains(callback)) {
                            callback.onStatus(status);
                        }
                    });
                } catch (Exception e) {
                    main.post(() -> {
                        if (subscribed.contains(callback)) {
                            // Any failure is reported as a null status, so callbacks must accept
                            // null.
                            callback.onStatus(null);
                        }
                    });
                }
            }).start();
        }

        public void unsubscribe(LiveStatusCallback callback) {
            subscribed.remove(callback);
        }
    }

    /** Downloads files in the background; the listener hears about it on the main thread. */
    public static class DownloadManager {

        private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
        private final Handler main = new Handler(Looper.getMainLooper());

        /**
         * onStart is queued before the worker starts, so on the main thread it runs before
         * onDownloadFinished or onError for the same tag.
         */
        public void download(String tag, String url, File target, DownloadListener listener) {
            main.post(() -> listener.onStart(tag));
            new Thread(() -> {
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status goes to onError with the tag, just as a network failure
                        // does.
                        throw new java.io.IOException("HTTP " + response.code());
                    }
                    // This creates any missing parent directories. The FileOutputStream then
                    // replaces an existing file at target.
                    target.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // The body is copied in 8 KiB chunks until read returns -1 at the end of
                        // the stream.
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // The listener gets the file path and the same tag it passed in, so one
                    // listener can tell several downloads apart.
                    main.post(() -> listener.onDownloadFinished(target.getPath(), tag));
                } catch (Exception e) {
                    main.post(() -> listener.onError(tag));
                }
            }).start();
        }
    }

    private static final ProfileNavigator INSTANCE = new ProfileNavigator();

    public static ProfileNavigator getInstance() {
        return INSTANCE;
    }

    /** Shares a user's profile card through the system share sheet. */
    public void share(Context context, UserProfile profile) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text is the name followed by the puid in brackets, for example "X (1001)" for name X
        // and puid 1001.
        intent.putExtra(Intent.EXTRA_TEXT, profile.getName() + " (" + profile.getPuid() + ")");
        // The profile name is also used as the chooser's title.
        context.startActivity(Intent.createChooser(intent, profile.getName()));
    }
}
