/*
 * The horizontal layout manager of the banner: a horizontal LinearLayoutManager that also names
 * its first and last laid-out views and the frame offset by which items may lie outside its
 * width.
 */
package com.elnoren.mobile.study.home.mainpage.view.horizontal;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

public class HLayoutManager extends LinearLayoutManager {
    private final int frameOffset;

    public HLayoutManager(Context context, int frameOffset) {
        super(context, HORIZONTAL, false);
        this.frameOffset = frameOffset;
    }

    public View getStartView() {
        return getChildAt(0);
    }

    public View getEndView() {
        return getChildAt(getChildCount() - 1);
    }

    public int getFrameOffset() {
        return frameOffset;
    }
}
