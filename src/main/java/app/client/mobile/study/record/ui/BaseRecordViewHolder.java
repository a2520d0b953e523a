/*
 * A row of a record list: the record's title, its action and its drag handle.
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
    public ImageView actionIcon;
    public ImageView dragHandle;

    public BaseRecordViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        actionIcon = itemView.findViewById(R.id.iv_action);
        dragHandle = itemView.findViewById(R.id.iv_drag);
    }

    public void bind(ResourceLog log, int position) {
        titleView.setText(RecordSelectAdapter.titleOf(log));
    }
}
