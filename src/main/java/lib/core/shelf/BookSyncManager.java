/*
 * Queues changes of the shelf and pushes them to the cloud shelf of the server; a batch leaves the
 * queue once the server has taken it.
 */
package lib.core.shelf;

import android.content.Context;

import com.elnoren.bookshelf.dao.BookSync;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import framework.network.interceptor.ServerInterceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BookSyncManager {
    public static final String SYNC_URL = "https://study-api.example/apis/bookshelf/sync";
    private static final BookSyncManager INSTANCE = new BookSyncManager();

    private final List<BookSync> queue = new ArrayList<>();

    public static BookSyncManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addBookSyncs(Context context, List<BookSync> syncs) {
        queue.addAll(syncs);
    }

    /** Sends the queued changes; they stay queued when the server does not take them. */
    public void syncToServer(Context context) {
        List<BookSync> batch;
        synchronized (this) {
            if (queue.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(queue);
        }
        Gson gson = new Gson();
        Request request = new Request.Builder().url(SYNC_URL)
                .post(RequestBody.create(MediaType.parse("application/json"), gson.toJson(batch))).build();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
        try (Response response = client.newCall(request).execute()) {
            JsonObject answer = gson.fromJson(response.body().string(), JsonObject.class);
            if (response.isSuccessful() && answer.get("result").getAsInt() == 1) {
                synchronized (this) {
                    queue.removeAll(batch);
                }
            }
        } catch (IOException | RuntimeException e) {
            // The batch stays queued for the next sync.
        }
    }
}
