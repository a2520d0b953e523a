/*
 * Downloads book covers on its own worker, which runs from bind to unbind. A registered book's
 * listener hears when its cover file is written.
 */
package lib.core.media.cover;

import android.app.Activity;

import com.elnoren.document.Book;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import framework.network.interceptor.ServerInterceptor;
import lib.core.dao.ShelfDao;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CoverDownloader {
    public interface Listener {
        void onCoverDownloaded(String ssid, File file);
    }

    /**
     * Guards changes of worker and lets bind wake any thread blocked in waitFor.
     */
    private final Object lock = new Object();
    /**
     * One listener per ssid: registering again replaces the earlier listener. A concurrent map is
     * used because the worker thread removes entries.
     */
    private final Map<String, Listener> listeners = new ConcurrentHashMap<>();
    /**
     * Volatile so isConnected and downloadCover can read it without taking the lock.
     */
    private volatile ExecutorService worker;

    public void bind(Activity activity) {
        synchronized (lock) {
            // A single thread means downloads run one at a time, in the order they are submitted.
            worker = Executors.newSingleThreadExecutor();
            lock.notifyAll();
        }
    }

    public void unbind() {
        synchronized (lock) {
            if (worker != null) {
                // Queued downloads still finish, but no new ones are accepted; later downloadCover
                // calls return without doing anything until the next bind.
                worker.shutdown();
                worker = null;
            }
        }
    }

    public boolean isConnected() {
        return worker != null;
    }

    /** Waits up to millis for bind. */
    public void waitFor(long millis) {
        synchronized (lock) {
            // Only waits while unbound. It may return on timeout before any bind, so isConnected
            // shows the outcome; a millis of 0 waits with no limit.
            if (worker == null) {
                try {
                    lock.wait(millis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void registerBook(Book book, ShelfDao shelfDao, Listener listener) {
        // A null listener leaves any earlier registration for this book in place.
        if (listener != null) {
            listeners.put(book.ssid, listener);
        }
    }

    /** Fetches the cover URL into path on the worker. */
    public void downloadCover(Activity activity, final String ssid, final String cover, final String path) {
        // Read once, so the null check and the execute call use the same executor.
        ExecutorService current = worker;
        if (current == null) {
            return;
        }
        current.execute(() -> {
            File file = new File(path);
            // The body is written to path.part and then renamed, so the file at path is never
            // partly written by this code.
            File part = new File(path + ".part");
            file.getParentFile().mkdirs();
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
            try (Response response = client.newCall(new Request.Builder().url(cover).build()).execute()) {
                // A non-2xx response writes nothing and leaves the listener registered for a later
                // attempt.
                if (!response.isSuccessful()) {
                    return;
                }
                try (FileOutputStream out = new FileOutputStream(part)) {
                    out.write(response.body().bytes());
                }
                if (part.renameTo(file)) {
                    // Removed before it is called, so a listener hears at most once. It runs on
                    // the worker thread, not the main thread.
                    Listener listener = listeners.remove(ssid);
                    if (listener != null) {
                        listener.onCoverDownloaded(ssid, file);
                    }
                }
            } catch (IOException e) {
                // The partial file is dropped; the listener stays registered.
                part.delete();
            }
        });
    }
}
