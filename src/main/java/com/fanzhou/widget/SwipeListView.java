package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pull-to-refresh list whose rows can be slid open to show their actions: in swipe mode a swipe
 * to the left of more than 100px opens that row; one row at a time is open.
 */
public class SwipeListView extends PullToRefreshListView {

    public static final int MODE_NONE = 0;
    public static final int MODE_SWIPE = 1;

    private int swipeMode = MODE_NONE;
    private int slidePosition = -1;
    private int openPosition = -1;
    private float downX;

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMode(int mode) {
        swipeMode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && downX - event.getX() > 100) {
            setSlidePosition(pointToPosition((int) downX, (int) event.getY()));
            openSlide();
        }
        return super.onTouchEvent(event);
    }

    public void setOpenLongClickMod(boolean open) {
        setLongClickable(open);
    }

    public void setSlidePosition(int position) {
        slidePosition = position;
    }

    public void openSlide() {
        if (swipeMode == MODE_SWIPE) {
            openPosition = slidePosition;
            invalidateViews();
        }
    }

    public void closeSlide() {
        openPosition = -1;
        invalidateViews();
    }

    /** The row whose actions are slid open, -1 for none. */
    public int getOpenPosition() {
        return openPosition;
    }
}
