/*
 * Shows a list of action strings in a focusable popup below an anchor and hands the tapped string
 * back to a listener. setup must run first, because it creates the PopupWindow that showAtAnchor
 * and dismiss use.
 */
package app.mobile.feature.group.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A popup list of actions at an anchor view.
 */
public class ActionPopupWindow {

    public interface OnPopupItemClickListener {
        void onClickItem(String action);
    }

    /**
     * Null until setup is called.
     */
    private PopupWindow popup;
    private OnPopupItemClickListener listener;

    public void setup(Activity activity, final List<String> actions) {
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, actions));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at tap time, so it may be set before or after setup; with
                // none set, taps are ignored.
                if (listener != null) {
                    // position indexes the same actions list the adapter shows, so the string
                    // passed matches the tapped row.
                    listener.onClickItem(actions.get(position));
                }
            }
        });
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * x and y offset the popup from the anchor's bottom edge, aligned by gravity.
     */
    public void showAtAnchor(View anchor, int gravity, int x, int y) {
        popup.showAsDropDown(anchor, x, y, gravity);
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        popup.dismiss();
    }
}
