/*
 * A row of a post list showing a topic or a note by its title.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicDataInfo;

import app.mine.info.DynamicListBinder;

public class ShareDynamicItemView extends TextView {
    private DynamicDataInfo dataInfo;
    private DynamicListBinder contentItemListener;

    public ShareDynamicItemView(Context context) {
        super(context);
    }

    /**
     * Changes only the left padding, keeping the other three sides.
     */
    public void setPaddingLeft(int padding) {
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setPaddingRight(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
    }

    /**
     * Only stores the data; nothing is shown until updateView is called.
     */
    public void setDynamicDataInfo(DynamicDataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setContentItemListener(DynamicListBinder contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    /**
     * Requires setDynamicDataInfo first. Type 1 with a topic shows the topic title; any other case
     * shows the note title if there is a note. With neither, the old text stays, so a reused row
     * can keep a previous title.
     */
    public void updateView() {
        if (dataInfo.getType() == 1 && dataInfo.getTopic() != null) {
            setText(dataInfo.getTopic().getTitle());
        } else if (dataInfo.getNote() != null) {
            setText(dataInfo.getNote().title);
        }
    }
}
