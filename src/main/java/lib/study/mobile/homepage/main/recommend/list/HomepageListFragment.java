/*
 * The recommended list, shown as the home page of a unit in recommend mode.
 */
package lib.study.mobile.homepage.main.recommend.list;

import android.support.v4.app.Fragment;

public class HomepageListFragment extends Fragment {
    private int refreshCount;

    public void refresh() {
        refreshCount++;
    }
}
