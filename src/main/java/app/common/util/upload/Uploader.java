/*
 * Posts fields and files as one multipart form, with CALLS holding the current call of each
 * category (tag) and LISTENERS its listeners, both static and so shared by every Uploader.
 * Starting an upload for a tag cancels the call it replaces; finish delivers an outcome only for
 * the current call or a cancelled tag, then drops the tag's listeners. Progress comes from
 * ProgressBody, which counts bytes as the body is written. Listeners are always called on the main
 * thread.
 */
package app.common.util.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import framework.network.interceptor.ServerInterceptor;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Uploads files and fields as a multipart POST, one running upload per category (its tag), and
 * tells the category's listeners the progress and the answer on the main thread.
 */
public class Uploader {

    private static final Map<String, Call> CALLS = new ConcurrentHashMap<>();
    private static final Map<String, List<UnitListFragment>> LISTENERS = new ConcurrentHashMap<>();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The context is not kept; all state is static.
     */
    public Uploader(Context context) {
    }

    public void upload(final String tag, String url, Map<String, String> paramMap, Map<String, File> filesMap,
                       Map<String, String> headerMap, int contentType, UnitListFragment... listeners) {
        // Listeners are added before the request is built and stay under the tag until an outcome
        // is delivered.
        for (UnitListFragment listener : listeners) {
            addListener(tag, listener);
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (paramMap != null) {
            for (Map.Entry<String, String> param : paramMap.entrySet()) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        if (filesMap != null) {
            for (Map.Entry<String, File> file : filesMap.entrySet()) {
                body.addFormDataPart(file.getKey(), file.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(new ProgressBody(tag, body.build()));
        if (headerMap != null) {
            for (Map.Entry<String, String> header : headerMap.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        Call call = CLIENT.newCall(request.build());
        // The replaced call's listeners stay under the tag, so they are told the new upload's
        // outcome instead.
        Call previous = CALLS.put(tag, call);
        if (previous != null) {
            previous.cancel();
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A request cut off in its body (a file that cannot be read) leaves its connection half-sent in the pool.
                CLIENT.connectionPool().evictAll();
                finish(tag, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String answer = response.body().string();
                // A non-2xx answer becomes an error that carries the status code and the body.
                finish(tag, call, response.isSuccessful() ? answer : null,
                        response.isSuccessful() ? null : new IOException("HTTP " + response.code() + ": " + answer));
            }
        });
    }

    private static void finish(final String tag, Call call, final String answer, final Throwable error) {
        // Example: A is replaced by B for tag t, and A's cancel ends in finish(t, A); remove fails
        // and t still maps to B, so A's outcome is dropped. After cancel(t) the tag is gone, so
        // the cancel error reaches the listeners.
        if (!CALLS.remove(tag, call) && CALLS.containsKey(tag)) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread: an upload started for the tag after the post
                // must not get this older result.
                if (CALLS.containsKey(tag)) {
                    return;
                }
                List<UnitListFragment> done = listeners(tag);
                // Removed before delivery, so a listener that starts a new upload for the tag from
                // its callback registers into a fresh list.
                LISTENERS.remove(tag);
                for (UnitListFragment listener : done) {
                    if (error == null) {
                        listener.onComplete(tag, answer);
                    } else {
                        listener.onError(tag, error);
                    }
                }
            }
        });
    }

    private static List<UnitListFragment> listeners(String tag) {
        List<UnitListFragment> list = LISTENERS.get(tag);
        return list == null ? Arrays.<UnitListFragment>asList() : list;
    }

    public static void cancel(String category) {
        // Removed before cancelling, so the call's failure passes finish's check and reaches the
        // listeners.
        Call call = CALLS.remove(category);
        if (call != null) {
            call.cancel();
        }
    }

    public static boolean isRunning(String category) {
        return CALLS.containsKey(category);
    }

    /** Cancels the upload without telling its listeners. */
    public static void stop(String category) {
        // Listeners go first, so the cancel error that follows finds none to tell.
        LISTENERS.remove(category);
        cancel(category);
    }

    public static void addListener(String category, UnitListFragment listener) {
        List<UnitListFragment> list = LISTENERS.get(category);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            LISTENERS.put(category, list);
        }
        // Duplicates are skipped by equals, so one listener is told once per event.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public static void removeListener(String category, UnitListFragment listener) {
        List<UnitListFragment> list = LISTENERS.get(category);
        if (list != null) {
            // An emptied list stays in the map until the upload finishes.
            list.remove(listener);
        }
    }

    public static void cancelAll() {
        // ConcurrentHashMap's key view tolerates the removals that cancel makes during the loop.
        for (String category : CALLS.keySet()) {
            cancel(category);
        }
    }

    /** Counts the bytes written of a request body and reports them to the category's listeners. */
    private static class ProgressBody extends RequestBody {
        private final String tag;
        private final RequestBody body;

        ProgressBody(String tag, RequestBody body) {
            this.tag = tag;
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Passed to listeners as it is; it is the wrapped body's length, which OkHttp gives as
            // -1 when unknown.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                // Starts at 0 in each writeTo, so a body written again counts from the start.
                long sent;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    sent += byteCount;
                    // Copied because sent keeps growing before the posted runnable runs.
                    final long now = sent;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Listeners are looked up when the runnable runs, so those removed by
                            // finish or stop get no further progress.
                            for (UnitListFragment listener : listeners(tag)) {
                                listener.onProgress(tag, now, total);
                            }
                        }
                    });
                }
            });
            body.writeTo(counting);
            // Without the flush, the bytes still in the buffer never reach the real sink and are
            // not counted.
            counting.flush();
        }
    }
}
