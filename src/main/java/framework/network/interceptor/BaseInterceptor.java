/*
 * One check that an InterceptorHolder runs on the response of each request made through it.
 */
package framework.network.interceptor;

import net.InterceptEvent;

public abstract class BaseInterceptor {
    public abstract void intercept(InterceptEvent event);
}
