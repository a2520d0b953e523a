/*
 * The base of fragments that follow their own visibility: onVisibleChanged tells when the
 * fragment is shown or hidden (hidden state or the pager's visible hint), getWeakHandler posts to
 * the main thread without keeping the fragment once it is gone, and isFinishing tells whether the
 * host is going away.
 */
package lib.study.mobile.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public class BaseLazyFragment extends Fragment {
    private WeakHandler weakHandler;

    public void onVisibleChanged(boolean visible) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibleChanged(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (changed && isAdded()) {
            onVisibleChanged(isVisibleToUser);
        }
    }

    public Handler getWeakHandler() {
        if (weakHandler == null) {
            weakHandler = new WeakHandler(this);
        }
        return weakHandler;
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }

    /** Runs a posted task only while its fragment is still attached. */
    private static class WeakHandler extends Handler {
        private final WeakReference<Fragment> fragment;

        WeakHandler(Fragment fragment) {
            super(Looper.getMainLooper());
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void dispatchMessage(android.os.Message msg) {
            Fragment owner = fragment.get();
            if (owner != null && owner.isAdded()) {
                super.dispatchMessage(msg);
            }
        }
    }
}
