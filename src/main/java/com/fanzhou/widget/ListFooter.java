/*
 * Tracks one load-more cycle. loadMore moves the footer from waiting to loading and calls the
 * listener once; further calls do nothing until reset puts it back to waiting.
 * setLoadEnable(false) parks it at no-more, so loadMore stays inert.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The footer of a list that loads more rows: 0 waits to load, 1 loads, 2 has no more.
 */
public class ListFooter extends TextView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadEnable = true;
    private int status;

    public ListFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        status = loadEnable ? 0 : 2;
    }

    public int getStatus() {
        return status;
    }

    public void loadMore() {
        if (loadEnable && status == 0) {
            status = 1;
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * Call this after a page arrives; otherwise status stays at 1 and no further page is
     * requested.
     */
    public void reset() {
        status = 0;
    }
}
