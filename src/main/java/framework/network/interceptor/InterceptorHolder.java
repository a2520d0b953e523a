/*
 * An OkHttp interceptor that the network layer adds to a client: it hands the body text of every
 * response to the checks of its chain and passes the response on unchanged.
 */
package framework.network.interceptor;

import net.InterceptEvent;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class InterceptorHolder implements Interceptor {
    private final InterceptorChain chain;

    public InterceptorHolder() {
        this(new InterceptorChain());
    }

    public InterceptorHolder(InterceptorChain chain) {
        this.chain = chain;
    }

    public void putInterceptor(BaseInterceptor interceptor) {
        chain.add(interceptor);
    }

    @Override
    public Response intercept(Chain okChain) throws IOException {
        Response response = okChain.proceed(okChain.request());
        chain.proceed(new InterceptEvent(response.peekBody(Long.MAX_VALUE).string()));
        return response;
    }
}
