/*
 * The app's asynchronous HTTP client over android-async-http: request posts the form to the URL,
 * sent to the app.server setting like every request of the network layer, and answers on the
 * handler's thread.
 */
package network.http.async.client;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import framework.network.interceptor.ServerInterceptor;
import okhttp3.HttpUrl;

public class AsyncClient extends AsyncHttpClient {

    public void request(String url, RequestParams params, TextResponseHandler handler) {
        post(ServerInterceptor.redirect(HttpUrl.parse(url)).toString(), params, handler);
    }
}
