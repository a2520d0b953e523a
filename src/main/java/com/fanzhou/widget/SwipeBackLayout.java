package com.fanzhou.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps a screen so that a swipe to the right drags it away: past a third of the width the
 * listener is told to close the screen, short of it the screen springs back. With screen edge on,
 * only a swipe that starts at the left edge counts; forbidSlide turns swiping off.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Callers name the one event onSwipeBackFinish or onSwipeBack: a listener overrides one. */
    public interface OnSwipeBackListener {
        default void onSwipeBackFinish() {
            onSwipeBack();
        }

        default void onSwipeBack() {
            onSwipeBackFinish();
        }
    }

    private OnSwipeBackListener onSwipeBackListener;
    private boolean forbidSlide;
    private boolean screenEdge;
    private float downX = -1;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        onSwipeBackListener = listener;
    }

    public void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setup() {
        init();
    }

    public void setEnableGesture(boolean enableGesture) {
        setForbidSlide(!enableGesture);
    }

    /** Puts the content inside this layout and returns the layout to show in its place. */
    public View attachTo(View content) {
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public View wrap(View content) {
        return attachTo(content);
    }

    public void setForbidSlide(boolean forbidSlide) {
        this.forbidSlide = forbidSlide;
    }

    public void setScreenEdge(boolean screenEdge) {
        this.screenEdge = screenEdge;
    }

    /** Moves the activity's content into this layout. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean fromEdge = event.getX() < getResources().getDisplayMetrics().density * 24;
            downX = forbidSlide || (screenEdge && !fromEdge) ? -1 : event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && downX >= 0
                && event.getX() - downX > getResources().getDisplayMetrics().density * 8) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (downX < 0) {
            return super.onTouchEvent(event);
        }
        View content = getChildAt(0);
        float dx = Math.max(0, event.getX() - downX);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            content.setTranslationX(dx);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            downX = -1;
            dragging = false;
            if (event.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f && onSwipeBackListener != null) {
                onSwipeBackListener.onSwipeBackFinish();
            } else {
                content.setTranslationX(0);
            }
        }
        return true;
    }
}
