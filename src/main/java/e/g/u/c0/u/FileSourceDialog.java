/*
 * Shows the given labels as a popup menu at an anchor view, then reports the chosen label or a
 * cancel. create must run before showAt, because showAt reads the activity and labels it stores.
 * Each showAt builds a new menu, and each menu reports at most one of onSelect or onCancel.
 */
package e.g.u.c0.u;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

/**
 * Asks where a file comes from: a menu of the given labels at an anchor view.
 */
public class FileSourceDialog {

    public interface OnSourceSelectListener {
        void onSelect(String source);

        void onCancel();
    }

    private Activity activity;
    private List<String> sources;
    private OnSourceSelectListener listener;

    public void create(Activity activity, List<String> sources) {
        this.activity = activity;
        this.sources = sources;
    }

    public void setListener(OnSourceSelectListener listener) {
        this.listener = listener;
    }

    public void showAt(View anchor) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        // Each label becomes a menu item with that text; a duplicate label shows twice and reports
        // the same string.
        for (String source : sources) {
            menu.getMenu().add(source);
        }
        // A one-element array so the anonymous listeners can set it. It belongs to this menu only.
        final boolean[] picked = {false};
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Set before the menu closes after a click, so the dismiss handler does not also
                // report a cancel.
                picked[0] = true;
                if (listener != null) {
                    listener.onSelect(item.getTitle().toString());
                }
                return true;
            }
        });
        menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // A dismissal without a pick, such as a touch outside the menu, reports onCancel.
                if (!picked[0] && listener != null) {
                    listener.onCancel();
                }
            }
        });
        menu.show();
    }
}
