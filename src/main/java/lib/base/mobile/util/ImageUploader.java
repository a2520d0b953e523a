/*
 * Uploads an image to the upload server as a PNG and hands the stored image's URLs back on the
 * main thread.
 */
package lib.base.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import framework.network.interceptor.ServerInterceptor;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ImageUploader {
    public static final String UPLOAD_URL = "https://upload.study-api.example/upload/image";

    public interface UploadCallback {
        void onSuccess(List<String> resultList);

        void onFailure(String message);
    }

    /**
     * Returns at once. The PNG is compressed on the calling thread, and the request runs on
     * OkHttp's threads.
     */
    public static void upload(Context context, Bitmap bitmap, UploadCallback callback) {
        // Every callback is posted through this handler, so both onSuccess and onFailure run on
        // the main thread whichever thread delivers the response.
        Handler main = new Handler(Looper.getMainLooper());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the whole image goes into memory
        // before sending.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A single form part named "file", with the filename snapshot.png.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "snapshot.png", RequestBody.create(MediaType.parse("image/png"), png.toByteArray()))
                .build();
        // A new client is built for each upload, with ServerInterceptor applied to the request.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
        client.newCall(new Request.Builder().url(UPLOAD_URL).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures pass the exception's message, which can be null.
                main.post(() -> callback.onFailure(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked; only the JSON body decides. Anything thrown
                // while reading or parsing, including a non-JSON body, ends in onFailure.
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // optInt gives 0 when "result" is missing, so a missing result counts as
                    // failure; the server's "msg" becomes the failure message, or "" when it is
                    // absent.
                    if (json.optInt("result") != 1) {
                        throw new IOException(json.optString("msg"));
                    }
                    List<String> urls = new ArrayList<>();
                    // getJSONArray throws when "data" is missing or is not an array, which reaches
                    // onFailure.
                    JSONArray data = json.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        urls.add(data.getString(i));
                    }
                    // The list is complete before it is posted, so the callback never sees a
                    // partial result.
                    main.post(() -> callback.onSuccess(urls));
                } catch (Exception e) {
                    main.post(() -> callback.onFailure(e.getMessage()));
                }
            }
        });
    }
}
