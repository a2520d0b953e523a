/*
 * Sends every request of the app's network layer to the server named by the app.server setting,
 * keeping its path and query; the hosts written in the code stay as they are.
 */
package framework.network.interceptor;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ServerInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request.newBuilder().url(redirect(request.url())).build());
    }

    /** The same path and query on the app.server address; unchanged while it is not set. */
    public static HttpUrl redirect(HttpUrl url) {
        String server = System.getProperty("app.server");
        HttpUrl target = server == null ? null : HttpUrl.parse(server);
        if (target == null) {
            return url;
        }
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}
