/*
 * Runs BackgroundTasks on a worker pool and hands each result or error to its callback on the
 * main thread. The tag names the screen that started the task.
 */
package app.task;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Handler;
import android.os.Looper;

import app.base.task.CancelableTask;
import app.base.task.TaskCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private static final TaskExecutor SINGLE = new TaskExecutor(Executors.newSingleThreadExecutor());

    private final ExecutorService pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TaskExecutor() {
        this(Executors.newCachedThreadPool());
    }

    private TaskExecutor(ExecutorService pool) {
        this.pool = pool;
    }

    /** The shared pool, for submit(...): a task that starts at execute() or observe(...). */
    public static TaskExecutor getDefault() {
        return INSTANCE;
    }

    /** One worker: submitted tasks run one after another. */
    public static TaskExecutor getSingle() {
        return SINGLE;
    }

    public <T> CancelableTask<T> submit(BackgroundTask<T> task) {
        return new CancelableTask<>(task, pool);
    }

    /** The pool for file work. */
    public static TaskExecutor getIoInstance() {
        return SINGLE;
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public <T> Task<T> execute(BackgroundTask<T> backgroundTask) {
        return execute(backgroundTask, null);
    }

    public <T> Task<T> execute(final BackgroundTask<T> backgroundTask, Object tag) {
        final Task<T> task = new Task<>(tag);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = backgroundTask.doInBackground();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (task.callback != null) {
                                task.callback.onComplete(result);
                            }
                        }
                    });
                } catch (final Throwable error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (task.callback != null) {
                                task.callback.onError(error);
                            }
                        }
                    });
                }
            }
        });
        return task;
    }

    /** A task that was started; its callback is set right after, on the main thread. */
    public static class Task<T> {
        public final Object tag;
        TaskCallback<T> callback;

        Task(Object tag) {
            this.tag = tag;
        }

        /** The task already runs once handed to execute(...); this ends a call chain without a callback. */
        public Task<T> execute() {
            return this;
        }

        public Task<T> setCallback(TaskCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public Task<T> subscribe(TaskCallback<T> callback) {
            return setCallback(callback);
        }

        /** The callback hears the outcome only while the owner is not destroyed. */
        public Task<T> observe(final LifecycleOwner owner, final TaskCallback<T> callback) {
            return setCallback(new TaskCallback<T>() {
                @Override
                public void onComplete(T result) {
                    if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                        callback.onComplete(result);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                        callback.onError(error);
                    }
                }
            });
        }
    }
}
