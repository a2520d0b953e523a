/*
 * Receives the outcome of a request made with a plain Retrofit Call: the body, or the failure.
 */
package framework.network.response;

public interface ApiCallback<T> {
    void onResponse(T data);

    void onFailure(Throwable error);
}
