package com.elnoren.mobile.group.widget;

import android.content.Context;

import com.fanzhou.widget.ListFooter;

/**
 * The footer of a topic list.
 */
public class TopicListFooter extends ListFooter {

    public TopicListFooter(Context context) {
        super(context);
    }
}
