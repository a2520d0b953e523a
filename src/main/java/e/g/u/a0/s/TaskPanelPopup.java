/*
 * The course task panel: a popup under the title bar listing the panel's sections and tools, with
 * a button that adds class tasks.
 */
package e.g.u.a0.s;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.TaskItem;

import java.util.List;

public class TaskPanelPopup {
    public interface OnTaskItemClickListener {
        void onItemClick(TaskItem taskItem);

        void onAddTask();

        void onDismiss();
    }

    private OnTaskItemClickListener listener;
    /**
     * Set by the latest show. The click handlers read it at click time to dismiss that popup.
     */
    private PopupWindow window;

    public void setListener(OnTaskItemClickListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity, List<TaskItem> items, View anchor) {
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_task_panel, null);
        LinearLayout list = content.findViewById(R.id.ll_items);
        // One row per item, in list order, added to the ll_items container.
        for (final TaskItem item : items) {
            TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_task_panel, list, false);
            row.setText(item.getTitle());
            // Only rows of type ITEM_COMMON_PANEL get a click handler; rows of every other type
            // are disabled.
            if (item.getItemType() == TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal()) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // PopupWindow.dismiss calls the dismiss listener at once, so the
                        // listener's onDismiss runs before onItemClick.
                        window.dismiss();
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
            } else {
                row.setEnabled(false);
            }
            list.addView(row);
        }
        // The add-task button likewise dismisses first, so onDismiss runs before onAddTask.
        content.findViewById(R.id.tv_add_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                if (listener != null) {
                    listener.onAddTask();
                }
            }
        });
        // Full width, content height. focusable true lets outside touches and the back key dismiss
        // it.
        window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Fires on every dismissal, including the ones triggered by an item click or the add-task
        // button.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        window.showAsDropDown(anchor);
    }
}
