/*
 * Receives a BackgroundTask's result, or its error, on the main thread.
 */
package app.base.task;

public interface TaskCallback<T> {
    void onComplete(T result);

    default void onError(Throwable error) {
    }
}
