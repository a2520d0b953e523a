/*
 * A vertical nested-scrolling parent that keeps a header hidden above its top edge and reveals it
 * by scrolling itself to a negative scrollY. With exactly two inflated children, the first is laid
 * out from -headerHeight to 0 and the second from 0 to the bottom. When a touch drag pulls the
 * scrolling child down past its own top, the unconsumed distance shows the header. Scrolling up
 * collapses the header back to 0 before the child moves. It is also a nested-scrolling child, so
 * each step is offered to its own ancestors through childHelper.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent2;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NestedScrollLayout extends FrameLayout implements NestedScrollingParent2 {

    public NestedScrollingParentHelper parentHelper;
    public NestedScrollingChildHelper childHelper;

    public View headerView;
    public View contentView;

    public int headerHeight;

    public NestedScrollLayout(Context context) {
        this(context, null);
    }

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);

        childHelper.setNestedScrollingEnabled(true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        int childCount = getChildCount();
        // Any other child count leaves both references null, and onLayout then falls back to plain
        // FrameLayout layout with no header behavior.
        if (childCount == 2) {
            headerView = getChildAt(0);
            contentView = getChildAt(1);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (headerView == null || contentView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }

        headerHeight = headerView.getMeasuredHeight();
        // At negative y the header is off screen while scrollY is 0 and fully visible at scrollY
        // -headerHeight.
        headerView.layout(0, -headerHeight, right - left, 0);

        contentView.layout(0, 0, right - left, bottom - top);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (headerView != null) {
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        // 滑动开始
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
        // Starts its own nested scroll with the same axes so the later dispatch calls reach this
        // view's ancestors.
        childHelper.startNestedScroll(axes, type);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // target滑动前，折叠内容优先于自身滑动
        if (dy > 0) {
            // The call returns true when an ancestor consumed part of dy; only when none did does
            // this view collapse the header. Example: with scrollY -120, a dy of 50 moves by 50 to
            // -70, while a dy of 200 moves by 120 and sets consumed[1] to 120.
            boolean hasParent = childHelper.dispatchNestedPreScroll(dx, dy, consumed, null, type);
            if (!hasParent) {
                final int scrollY = getScrollY();
                if (scrollY < 0 && scrollY >= -headerHeight) {
                    int move = Math.min(dy, -scrollY);
                    scrollBy(0, move);
                    consumed[1] = move;
                }
            }
        } else {
            // 其余情况只交给父级处理
            childHelper.dispatchNestedPreScroll(dx, dy, consumed, null, type);
        }

    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        if (dyUnconsumed < 0) {
            // 头部回弹
            if (type == ViewCompat.TYPE_TOUCH) {
                int move = 0;
                int scrollY = getScrollY();
                if (scrollY <= 0 && scrollY > -headerHeight) {
                    // Pulls the header down by at most the space left. Example: with headerHeight
                    // 150, scrollY -100 and dyUnconsumed -80, max(-80, -50) gives -50, leaving
                    // scrollY at -150 and 30 pixels unconsumed. Flings skip this step, so only
                    // touch reveals the header.
                    move = Math.max(dyUnconsumed, -headerHeight - scrollY);
                    scrollBy(0, move);
                }
                dyUnconsumed -= move;
            }
        }

        int[] consumed = new int[2];
        // Whatever distance this view did not use goes on to its ancestors.
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, consumed, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        parentHelper.onStopNestedScroll(target, type);
        childHelper.stopNestedScroll(type);
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

}
