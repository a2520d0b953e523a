/*
 * Base of the app's fragments: a support Fragment.
 */
package app.client.base.ui;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    private final Handler weakHandler = new Handler(Looper.getMainLooper());

    /** A main-thread handler whose pending work is dropped when the fragment is destroyed. */
    public Handler getWeakHandler() {
        return weakHandler;
    }

    @Override
    public void onDestroy() {
        weakHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
