/*
 * The loading indicator of an attendance list.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Has only the XML constructor and holds one ProgressBar, which spins indeterminately by default.
 */
public class PunchLoadingView extends FrameLayout {
    public PunchLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new ProgressBar(context));
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and applies it to the whole view.
     */
    public void setLoadingVisibility(int visibility) {
        setVisibility(visibility);
    }
}
