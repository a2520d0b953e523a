/*
 * The base of the home page's channel pages. A page loads its data once, the first time it is
 * both visible and has its view (lazyLoad, which defaults to loadData); MainPageFragment asks a
 * re-selected page whether it needsRefresh and then calls onRefreshVisible, which runs the page's
 * refresh hook (refreshCurrentPage, which defaults to refreshCurrent).
 */
package app.home.common.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseChannelFragment extends Fragment {
    private boolean viewCreated;
    private boolean loaded;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        loaded = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    private void loadIfVisible() {
        if (!loaded && isReady() && getUserVisibleHint()) {
            loaded = true;
            lazyLoad();
        }
    }

    /** True once the page is attached and its view exists. */
    public boolean isReady() {
        return viewCreated && isAdded();
    }

    /** Whether a re-selected page should refresh: only one that has loaded. */
    public boolean needsRefresh() {
        return loaded && isReady();
    }

    public void lazyLoad() {
        loadData();
    }

    public void loadData() {
    }

    public void onRefreshVisible() {
        refreshCurrentPage();
    }

    public void refreshCurrentPage() {
        refreshCurrent();
    }

    public void refreshCurrent() {
    }
}
