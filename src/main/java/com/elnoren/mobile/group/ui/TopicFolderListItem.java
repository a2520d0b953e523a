/*
 * A label-list row that reveals its ll_tag_menu child on a long press and hides it again through
 * closeMenu.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * A row of a label list; a long press opens its menu (modify, delete).
 */
public class TopicFolderListItem extends LinearLayout {

    public TopicFolderListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                findViewById(R.id.ll_tag_menu).setVisibility(VISIBLE);
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });
    }

    public void closeMenu(boolean animate) {
        // TopicTagInfoAdapter calls this on every bind, so a reused row starts with its menu
        // closed.
        findViewById(R.id.ll_tag_menu).setVisibility(GONE);
    }
}
