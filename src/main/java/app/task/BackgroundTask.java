/*
 * Work that TaskExecutor runs off the main thread; its result goes to the task's TaskCallback.
 */
package app.task;

public abstract class BackgroundTask<T> {
    public abstract T doInBackground() throws Exception;
}
