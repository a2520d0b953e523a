/*
 * Builds one clickable text row per item and keeps the selection state on those rows. Rows are
 * added in list order, so a child index equals the item's list position, which setSelectedPosition
 * relies on. A tap selects its row before it notifies the listener.
 */
package com.elnoren.videoplayer.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.videoplayer.model.VideoItem;

import java.util.List;

/**
 * The play list beside a fullscreen player: one row per item, the playing one selected; a tap on
 * a row reports that item.
 */
public class CXVideoRightTab extends LinearLayout {
    private OnChangedListener changedListener;

    public interface OnChangedListener {
        void onChanged(VideoItem item, int position);
    }

    public CXVideoRightTab(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setChangedListener(OnChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    /**
     * Drops all old rows first, so calling it again replaces the rows rather than appending to
     * them. Each click handler keeps its own position and reads items only when tapped, so later
     * changes to that list show up.
     */
    public void setDataList(final List<VideoItem> items) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView row = new TextView(getContext());
            row.setText(items.get(i).getName());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedPosition(position);
                    if (changedListener != null) {
                        changedListener.onChanged(items.get(position), position);
                    }
                }
            });
            addView(row);
        }
    }

    public void setSelectedPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
