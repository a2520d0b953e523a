/*
 * Blocks a test until a LiveData emits a value posted from work on other threads. It observes
 * forever and idles Robolectric's main looper between 5 ms sleeps, for at most 10 seconds.
 * awaitResult ignores ApiResult loading states and keeps waiting for the real answer. A timeout
 * fails the test with an assertion.
 */
package com.elnoren.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import app.core.library.network.ApiResult;

/** Waits, running the main looper, for the value of a LiveData that work on other threads posts. */
public class LiveDataAwait {

    /**
     * Returns the first value delivered, even if it is null.
     */
    public static <T> T await(LiveData<T> data) {
        return await(data, false);
    }

    /** The first answer of a request, past its loading state. */
    public static <T> ApiResult<T> awaitResult(LiveData<ApiResult<T>> data) {
        return await(data, true);
    }

    /**
     * observeForever needs no lifecycle owner. If the LiveData already holds a value, it is
     * delivered during the first idle. The single-slot array and the AtomicReference let the
     * lambda write results back, since a lambda can only capture effectively final locals.
     */
    private static <T> T await(LiveData<T> data, boolean skipLoading) {
        AtomicReference<T> value = new AtomicReference<>();
        boolean[] got = new boolean[1];
        Observer<T> observer = v -> {
            // When skipLoading is set, only a non-null result reporting isLoading() is ignored; a
            // null still counts as the answer. The cast assumes T is an ApiResult, which holds for
            // awaitResult, the only caller that passes true.
            if (!(skipLoading && v != null && ((ApiResult<?>) v).isLoading())) {
                value.set(v);
                got[0] = true;
            }
        };
        data.observeForever(observer);
        long end = System.currentTimeMillis() + 10000;
        while (!got[0] && System.currentTimeMillis() < end) {
            // idle runs the tasks queued on the main looper, which is where posted values reach
            // the observer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The observer is removed before the assertion, so a timeout does not leave it attached.
        data.removeObserver(observer);
        assertTrue("no value came", got[0]);
        // If several values arrive within one idle pass, the last one accepted is returned.
        return value.get();
    }
}
