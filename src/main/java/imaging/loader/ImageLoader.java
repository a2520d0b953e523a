/*
 * Loads images into views: drawable resources at once, URLs on a worker thread (through the
 * app's server setting) with the decoded bitmap handed to the target on the main thread.
 */
package imaging.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import framework.network.interceptor.ServerInterceptor;
import imaging.loader.request.target.BitmapTarget;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * with ignores the fragment, so a load is not tied to its lifecycle; asBitmap returns the same
 * loader, and load or loadResource builds a one-shot request.
 */
public class ImageLoader {
    /**
     * A cached pool makes or reuses a thread per load, so loads never wait in a queue.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /**
     * Results are posted here so the target touches its view on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader();
    }

    public ImageLoader asBitmap() {
        return this;
    }

    public BitmapRequest load(String url) {
        return new BitmapRequest(url);
    }

    public ResourceRequest loadResource(int resId) {
        return new ResourceRequest(resId);
    }

    /** Fetches url and gives the target the decoded bitmap, or nothing when it fails. */
    public static void load(final String url, final BitmapTarget target) {
        // A null or empty URL is dropped before any thread is used; the target is never called.
        if (url == null || url.isEmpty()) {
            return;
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking call on the pool thread; the client's ServerInterceptor moves the
                    // request to the app.server host when that property is set.
                    Response response = client().newCall(new Request.Builder().url(url).build()).execute();
                    // decodeStream gives null for data that is not an image, and then the target
                    // is skipped; network and I/O errors go to the catch.
                    final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    response.close();
                    if (bitmap != null) {
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                target.setResource(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Synchronized so pool threads racing on the first load build one shared client.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
        }
        return client;
    }

    public static class BitmapRequest {
        private final String url;

        BitmapRequest(String url) {
            this.url = url;
        }

        public void intoTarget(BitmapTarget target) {
            load(url, target);
        }
    }

    public static class ResourceRequest {
        private final int resId;

        ResourceRequest(int resId) {
            this.resId = resId;
        }

        /**
         * Resources are set at once on the calling thread, with no worker.
         */
        public void into(ImageView view) {
            view.setImageResource(resId);
        }
    }
}
