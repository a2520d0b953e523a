/*
 * The linked-courses screen's form of TaskPanelPopup: its add button is "refresh".
 */
package com.campus.mobile.chat.widget;

import com.elnoren.mobile.fanya.model.TaskItem;

import e.g.u.a0.s.TaskPanelPopup;

public class TaskPanel extends TaskPanelPopup {
    public interface Listener {
        void onItemClick(TaskItem item);

        void onRefresh();

        void onDismiss();
    }

    /**
     * Adapts the parent's click listener to this one. The parent's add-task press reaches the
     * listener as onRefresh, while item clicks and dismiss pass through under the same names.
     */
    public void setListener(final Listener listener) {
        // Each callback calls the given listener without a null check, so it must not be null.
        setListener(new OnTaskItemClickListener() {
            @Override
            public void onItemClick(TaskItem taskItem) {
                listener.onItemClick(taskItem);
            }

            @Override
            public void onAddTask() {
                listener.onRefresh();
            }

            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }
}
