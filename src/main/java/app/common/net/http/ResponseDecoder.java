/*
 * Fetches a URL of the app's servers and gives back the body of the answer as text.
 */
package app.common.net.http;

import java.io.IOException;

import framework.network.interceptor.ServerInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResponseDecoder {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();

    /** The body of a successful answer; an answer with another status is an IOException. */
    public static String request(String url) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
