/*
 * A row of a record list: the record's title, the unit's service name, a top marker, its action
 * and its drag handle.
 */
package app.client.mobile.study.record.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;

import app.core.mobile.study.home.record.adapter.RecordSelectAdapter;

public class BaseRecordViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView serviceNameView;
    public ImageView actionIcon;
    public ImageView topIcon;
    public ImageView dragHandle;

    public BaseRecordViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        serviceNameView = itemView.findViewById(R.id.tv_service_name);
        actionIcon = itemView.findViewById(R.id.iv_action);
        topIcon = itemView.findViewById(R.id.iv_top);
        dragHandle = itemView.findViewById(R.id.iv_drag);
    }

    /** Hides what only some records show. */
    public void resetViews() {
        if (serviceNameView != null) {
            serviceNameView.setVisibility(View.GONE);
        }
    }

    public void bind(ResourceLog log, int position) {
        titleView.setText(RecordSelectAdapter.titleOf(log));
    }

    /** Called when the row is picked up for dragging. */
    public void onItemSelected() {
    }

    /** Called when the row is dropped. */
    public void onItemClear() {
    }
}
