package com.elnoren.mobile.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The search field shown on top of a list; tapping it opens the list's search page. */
public class SearchBar extends LinearLayout {

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
