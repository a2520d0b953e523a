/*
 * A row of a post list showing a shared chapter by its title.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicDataInfo;

public class ShareDynamicChapterView extends TextView {
    public ShareDynamicChapterView(Context context) {
        super(context);
    }

    /**
     * Changes only the left padding, keeping the other three sides.
     */
    public void setPaddingLeft(int padding) {
        setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /**
     * Right-hand counterpart of setPaddingLeft.
     */
    public void setPaddingRight(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), padding, getPaddingBottom());
    }

    /**
     * Shows the attached data's title; with no data the text is cleared, since a TextView treats
     * null as empty text.
     */
    public void setDynamicRecommendInfo(DynamicDataInfo dataInfo) {
        setText(dataInfo.getData() != null ? dataInfo.getData().getResTitle() : null);
    }
}
