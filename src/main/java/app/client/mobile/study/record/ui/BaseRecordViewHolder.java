/*
 * A row of a record list: the record's title, the unit's service name, a top marker, its action
 * and its drag handle, and the parts that some lists hide (more, download, status, subtitle,
 * favourite).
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
    public View moreButton;
    public View downloadView;
    public View statusView;
    public View subtitleView;
    public View favoriteView;

    public BaseRecordViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        serviceNameView = itemView.findViewById(R.id.tv_service_name);
        actionIcon = itemView.findViewById(R.id.iv_action);
        topIcon = itemView.findViewById(R.id.iv_top);
        dragHandle = itemView.findViewById(R.id.iv_drag);
        moreButton = itemView.findViewById(R.id.iv_more);
        downloadView = itemView.findViewById(R.id.iv_download);
        statusView = itemView.findViewById(R.id.tv_status);
        subtitleView = itemView.findViewById(R.id.tv_subtitle);
        favoriteView = itemView.findViewById(R.id.iv_favorite);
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

    /** Shows the record's title on a row whose parts were hidden first. */
    public void bindRecord(ResourceLog log, int position) {
        titleView.setVisibility(View.VISIBLE);
        bind(log, position);
    }

    /** Called when the row is picked up for dragging. */
    public void onItemSelected() {
    }

    /** Called when the row is dropped. */
    public void onItemClear() {
    }
}
