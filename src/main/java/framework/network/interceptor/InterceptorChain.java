/*
 * The checks of an InterceptorHolder, run in the order they were put.
 */
package framework.network.interceptor;

import net.InterceptEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InterceptorChain {
    private final List<BaseInterceptor> interceptors = new CopyOnWriteArrayList<>();

    public void add(BaseInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public void proceed(InterceptEvent event) {
        for (BaseInterceptor interceptor : interceptors) {
            interceptor.intercept(event);
        }
    }
}
