/*
 * The footer of the app's paged lists: says whether more is loading, can be loaded, or all is
 * shown. A SwipeRecyclerView drives it as its load-more view.
 */
package com.elnoren.mobile.app;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class LoadMoreFooter extends LinearLayout implements SwipeRecyclerView.LoadMoreView {
    private final TextView textView;
    private boolean loading;
    private boolean noMore;

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        textView = new TextView(context);
        addView(textView);
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setContentColor(int color) {
        setBackgroundColor(color);
    }

    /** A tap on the footer while it waits asks the listener for more. */
    public void setLoadMoreListener(SwipeRecyclerView.LoadMoreListener listener) {
        setOnClickListener(v -> {
            if (noMore) {
                return;
            }
            listener.onLoadMore();
        });
    }

    public void showLoading() {
        show();
        onLoading();
    }

    public void hideLoading() {
        hide();
        loading = false;
    }

    /** Back to its first state: nothing loading, more can be loaded. */
    public void reset() {
        loading = false;
        noMore = false;
        textView.setText(R.string.load_more_more);
    }

    @Override
    public void onLoading() {
        loading = true;
        textView.setText(R.string.load_more_loading);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        loading = false;
        noMore = !hasMore;
        textView.setText(hasMore ? R.string.load_more_more : R.string.load_more_no_more);
    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener listener) {
        loading = false;
        noMore = false;
        textView.setText(R.string.load_more_more);
        setLoadMoreListener(listener);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        loading = false;
        textView.setText(errorMessage);
    }
}
