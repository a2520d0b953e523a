package app.base;

import android.support.v4.app.Fragment;
import android.widget.Button;

import com.elnoren.mobile.R;

import e.g.r.k.KeyboardUtils;

/**
 * Base of the list pages: the search state that a search page sets on the fragment it hosts
 * (searchMode, searchHelper), the back check that the container asks, and the selection count
 * shown on a confirm button.
 */
public class BaseFragment2 extends Fragment {

    /** True when the page lists search results inside a search page. */
    public boolean searchMode;
    /** The search page that drives this fragment through search(String); null elsewhere. */
    public Object searchHelper;

    /** Asked by the host before it goes back; true while the page has a back stack of its own. */
    public boolean canGoBack() {
        return false;
    }

    public void search(String query) {
    }

    public void hideKeyboard() {
        if (getActivity() != null) {
            KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
        }
    }

    public void showSelectedCount(Button btn, int count) {
        btn.setText(count > 0 ? getString(R.string.ok) + "(" + count + ")" : getString(R.string.ok));
    }
}
