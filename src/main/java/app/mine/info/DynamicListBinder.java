/*
 * Handles taps on the rows of a profile's post list for the fragment that shows it. The host
 * implements Callback: onRefresh reloads the list from its first page (the other user's page
 * names it reload).
 */
package app.mine.info;

import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.study.mine.DynamicListAdapter;

public class DynamicListBinder {
    public interface Callback {
        void setLoadingVisibility(int visibility);

        default void onRefresh() {
            reload();
        }

        default void reload() {
        }
    }

    private final Fragment fragment;
    private final Callback callback;
    private final DynamicListAdapter adapter;

    public DynamicListBinder(Fragment fragment, Callback callback, DynamicListAdapter adapter) {
        this.fragment = fragment;
        this.callback = callback;
        this.adapter = adapter;
    }

    public void onItemClick(View view, int position) {
    }

    public boolean onItemLongClick(View view, int position) {
        return false;
    }
}
