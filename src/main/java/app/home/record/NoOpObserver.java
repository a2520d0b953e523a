/*
 * Observer that discards every value, for subscribing to LiveData whose results are unused.
 */
package app.home.record;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

public class NoOpObserver<T> implements Observer<T> {
    @Override
    public void onChanged(@Nullable T status) {
    }
}
