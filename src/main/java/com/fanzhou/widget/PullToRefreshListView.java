/*
 * Adds two separate pieces to ListView: a pull gesture measured from finger down to finger up, and
 * an optional footer TextView. The refreshing flag blocks a second refresh until onRefreshComplete
 * clears it, and disablePullRefresh removes the listener so that pulls do nothing. The footer
 * exists only after initFooter; before that the footer methods do nothing.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down from its top: a pull of more than 80px starts a
 * refresh, which lasts until onRefreshComplete. A footer line shows below the rows on request.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private float downY = -1;
    private TextView footer;
    private boolean hasMoreData;
    private int footerColor;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void disablePullRefresh() {
        onRefreshListener = null;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A pull counts only if it starts while the first row is visible; otherwise downY is
            // -1 and the up event is ignored.
            downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
            // Compares raw pixels, not dp: a finger moving from y=100 to y=190 gives 90 > 80 and
            // starts a refresh, while a move from 100 to 170 does not.
            if (event.getY() - downY > 80 && !refreshing && onRefreshListener != null) {
                refreshing = true;
                onRefreshListener.onRefresh();
            }
            downY = -1;
        }
        // The event still goes on to ListView, so scrolling and clicks work as usual.
        return super.onTouchEvent(event);
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

    public void initFooter() {
        footer = new TextView(getContext());
        footer.setVisibility(GONE);
        // The colour is read only here, so setFooterBackground must come before initFooter to take
        // effect.
        footer.setBackgroundColor(footerColor);
        addFooterView(footer, null, false);
    }

    public void setFooterBackground(int color) {
        footerColor = color;
    }

    public void setFooterPaddingBottom(int padding) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), padding);
    }

    /** Shows the footer line with the given text; hasMoreData tells whether more rows may come. */
    public void showFooter(boolean show, String text) {
        if (footer != null) {
            footer.setText(text);
            footer.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void hideFooter() {
        showFooter(false, "");
    }

    public void setRlWaitMoreVisibility(int visibility) {
        if (footer != null) {
            footer.setVisibility(visibility);
        }
    }
}
