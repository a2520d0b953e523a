package app.router;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.download.DownloadListener;
import framework.network.interceptor.ServerInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Hands out the app's shared services. */
public class ProfileNavigator {

    private static final DownloadManager DOWNLOAD_MANAGER = new DownloadManager();

    public static DownloadManager getDownloadManager() {
        return DOWNLOAD_MANAGER;
    }

    /** Downloads files in the background; the listener hears about it on the main thread. */
    public static class DownloadManager {

        private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
        private final Handler main = new Handler(Looper.getMainLooper());

        public void download(String tag, String url, File target, DownloadListener listener) {
            main.post(() -> listener.onStart(tag));
            new Thread(() -> {
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        throw new java.io.IOException("HTTP " + response.code());
                    }
                    target.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    main.post(() -> listener.onDownloadFinished(target.getPath(), tag));
                } catch (Exception e) {
                    main.post(() -> listener.onError(tag));
                }
            }).start();
        }
    }
}
