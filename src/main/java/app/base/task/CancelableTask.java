/*
 * Every entry point goes through the synchronized observe(owner, callback), which hands a single
 * job to the executor. That job runs doInBackground and then posts one Runnable to the main
 * looper, which checks the cancel flag, the callback and the owner's state before calling onError
 * or onComplete.
 */
package app.base.task;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import app.task.BackgroundTask;

/**
 * A submitted BackgroundTask. It starts on its executor at the first execute/observe/setCallback
 * and hands the result to the callback on the main thread, unless it was canceled or the owner's
 * lifecycle has ended.
 */
public class CancelableTask<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final BackgroundTask<T> task;
    private final Executor executor;
    /**
     * Volatile because cancel() may run on any thread while the posted Runnable reads the flag on
     * the main thread; cancel() does not interrupt doInBackground, it only stops delivery.
     */
    private volatile boolean canceled;
    private boolean started;

    public CancelableTask(BackgroundTask<T> task, Executor executor) {
        this.task = task;
        this.executor = executor;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }

    public CancelableTask<T> execute() {
        return observe(null, null);
    }

    public CancelableTask<T> setCallback(TaskCallback<T> callback) {
        return observe(null, callback);
    }

    public CancelableTask<T> observe(TaskCallback<T> callback) {
        return observe(null, callback);
    }

    public synchronized CancelableTask<T> observe(LifecycleOwner owner, TaskCallback<T> callback) {
        // Only the first call starts the task; any later call returns this, and its owner and
        // callback are never used.
        if (started) {
            return this;
        }
        started = true;
        executor.execute(() -> {
            T value = null;
            Throwable error = null;
            try {
                value = task.doInBackground();
            } catch (Throwable e) {
                error = e;
            }
            final T result = value;
            final Throwable failure = error;
            MAIN.post(() -> {
                if (canceled || callback == null) {
                    return;
                }
                // Only DESTROYED drops the result; an owner that is merely stopped still receives
                // it.
                if (owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                if (failure != null) {
                    callback.onError(failure);
                } else {
                    callback.onComplete(result);
                }
            });
        });
        return this;
    }
}
