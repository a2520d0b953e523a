/*
 * Shows a tappable status line at the end of a list and asks a LoadMoreListener for the next page.
 * setRecyclerView hooks a scroll listener and marks the view attached. Scrolling the last item
 * into view, or tapping the text, calls startLoading while hasMore holds, which sets loading,
 * refreshes the text and calls onLoadMore. The caller later resets state with finishLoading and
 * setHasMore; neither refreshes the text, so updateText must follow them. Visibility is decided in
 * a posted runnable after layout has run.
 */
package com.elnoren.study.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.mine.info.LoadMoreListener;

public class LoadMoreFooterView extends FrameLayout {

    public TextView textView;

    /**
     * Whether another page is expected. It decides the text shown and whether reaching the end
     * starts loading.
     */
    public boolean hasMore;

    /**
     * Set by startLoading and cleared only by finishLoading. While it is true, further scroll and
     * tap triggers are ignored.
     */
    public boolean loading;

    public LoadMoreListener loadMoreListener;

    /**
     * Gates all showing and loading. While false, the text is hidden and the scroll listener does
     * nothing.
     */
    public boolean attached;

    public RecyclerView recyclerView;

    /**
     * Lets the user retry by tapping, but only while the view is attached, idle and has more data
     * to fetch.
     */
    public View.OnClickListener clickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (isAttached() && !loading && hasMore) {
                startLoading();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public LoadMoreFooterView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LoadMoreFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LoadMoreFooterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LoadMoreFooterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Runs after the field initializers, so clickListener and scrollListener already exist when
     * they are wired up here.
     */
    private void initView() {
        textView = new TextView(getContext());
        textView.setTextColor(0xffb3b3b3);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setOnClickListener(clickListener);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the text spans the full width and is as
        // tall as its content.
        addView(textView, -1, -2);

        setBackgroundColor(0xfff5f6f8);

        // attached is still false at this point, so this call also hides the text until a
        // RecyclerView is set.
        updateText();
    }

    public LoadMoreFooterView setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        return this;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public LoadMoreFooterView finishLoading() {
        this.loading = false;
        return this;
    }

    /**
     * The loading check makes repeated calls from onScrolled harmless while a page is in flight.
     */
    public void startLoading() {
        if (!loading) {
            loading = true;
            updateText();
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void show() {
        textView.setVisibility(VISIBLE);
    }

    public void updateText() {
        if (loading) {
            textView.setText(R.string.load_more_footer_loading);
        } else if (hasMore) {
            textView.setText(R.string.load_more_footer_more);
        } else {
            textView.setText(R.string.load_more_footer_no_more);
        }
        updateVisibility();
    }

    /**
     * Deferred with post so the layout manager reports positions after the current layout pass.
     * The attached check is repeated inside because attached can change before the runnable runs.
     */
    public void updateVisibility() {
        if (!isAttached()) {
            hide();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttached()) {
                        hide();
                    } else {
                        // 判断是否还能滚动
                        boolean canShow = hasMore();
                        if (!canShow) {
                            // Needs recyclerView to be set and to use a LinearLayoutManager; any
                            // other manager fails this cast.
                            LinearLayoutManager layoutManager =
                                    (LinearLayoutManager) recyclerView.getLayoutManager();
                            int itemCount = layoutManager.getItemCount();
                            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                            int visibleItemCount;
                            // First 0 and last 5 give 6 visible rows, and first 3 and last 9 also
                            // give 6. If nothing is laid out, last is NO_POSITION, so canShow ends
                            // up false.
                            if (firstVisibleItemPosition == 0 || firstVisibleItemPosition == lastVisibleItemPosition) {
                                visibleItemCount = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                            } else {
                                visibleItemCount = lastVisibleItemPosition - firstVisibleItemPosition;
                            }
                            // Without more data, the text stays only while the list holds more
                            // rows than are counted on screen. For example, 12 rows with 6 visible
                            // show it, and 5 rows all visible hide it.
                            canShow = itemCount > visibleItemCount && lastVisibleItemPosition != RecyclerView.NO_POSITION;
                        }
                        if (canShow) {
                            show();
                        } else {
                            hide();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports the text's visibility rather than this frame's, so it follows show and hide.
     */
    @Override
    public boolean isShown() {
        return textView.getVisibility() == VISIBLE;
    }

    public void setOnLoadMoreListener(LoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    /**
     * Adds the scroll listener only for a new non-null RecyclerView, so passing the same one again
     * does not register it twice. attached becomes true only for a non-null RecyclerView, without
     * changing visibility.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null && this.recyclerView != recyclerView) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        if (recyclerView != null && this.recyclerView != recyclerView) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        attached = recyclerView != null;
    }

    /**
     * Unlike updateVisibility, this shows the text at once whenever attached is true, regardless
     * of hasMore.
     */
    public void setAttached(boolean attached) {
        this.attached = attached;
        this.textView.setVisibility(attached ? VISIBLE : GONE);
    }

    public void hide() {
        textView.setVisibility(GONE);
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!isAttached()) return;

            updateVisibility();
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!isAttached()) return;

            if (hasMore()) {
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires when the last adapter position is on screen, for example with 12 items and
                // a last visible index of 11.
                if (layoutManager.getItemCount() == layoutManager.findLastVisibleItemPosition() + 1) {
                    startLoading();
                }
            }
        }
    };

    public boolean isAttached() {
        return attached;
    }
}
