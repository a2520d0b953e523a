/*
 * A lifecycle of its own that the home page resumes while its invite popup is open and pauses
 * otherwise; work that waits for the next resume observes it, and counts as pending until then.
 */
package lib.study.mobile.course.poll;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.support.annotation.NonNull;

public class HomepagePoller implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    public HomepagePoller() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public void resume() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    public void pause() {
        if (isActive()) {
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        }
    }

    public void release() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    public boolean isActive() {
        return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /** True while some work waits for the next resume. */
    public boolean hasPendingTask() {
        return lifecycle.getObserverCount() > 0;
    }
}
