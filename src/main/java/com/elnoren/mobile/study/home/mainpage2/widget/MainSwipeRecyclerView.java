/*
 * Extends SwipeRecyclerView with its own load-more trigger driven by scroll events. A scroll
 * listener records the scroll state. While canLoadMore is true, it first notes that the last item
 * has left view, then calls loadMore when the last item comes back into view during a drag or
 * fling. finishLoadMore sets canLoadMore false, so nothing fires again until resetLoadMore. The
 * listener and footer passed to the superclass setters are also kept locally for loadMore to call.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;

import com.elnoren.mobile.app.LoadMoreFooter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class MainSwipeRecyclerView extends com.yanzhenjie.recyclerview.SwipeRecyclerView {

    /**
     * canLoadMore gates the trigger. loadMoreRequested records that the last item was out of view
     * since the flags were cleared. loadingMore blocks repeat calls while a load is pending.
     */
    public boolean canLoadMore;
    public boolean loadMoreRequested;
    public boolean loadingMore;

    public SwipeRecyclerView.LoadMoreListener loadMoreListener;
    public SwipeRecyclerView.LoadMoreView loadMoreView;

    public int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    public MainSwipeRecyclerView(Context context) {
        this(context, null);
    }

    public MainSwipeRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainSwipeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        addScrollListener();
    }

    private void addScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                RecyclerView.LayoutManager manager = getLayoutManager();
                if (!(manager instanceof LinearLayoutManager)) {
                    return;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                int itemCount = manager.getItemCount();
                if (itemCount <= 0) {
                    return;
                }
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // 先离开底部，再由拖动或惯性滑到最后一项时触发加载更多
                if (canLoadMore) {
                    // Example with 20 items: a last visible position of 18 sets the request flag.
                    // A later scroll that shows position 19 while dragging or settling then calls
                    // loadMore. A list that starts with its last item already visible does not
                    // fire until it has been scrolled away from the bottom.
                    if (lastVisibleItem + 1 < itemCount) {
                        loadMoreRequested = true;
                    } else if (itemCount == lastVisibleItem + 1 && (scrollState == RecyclerView.SCROLL_STATE_DRAGGING || scrollState == RecyclerView.SCROLL_STATE_SETTLING)) {
                        loadMore();
                    }
                }
            }
        });
    }

    private void loadMore() {
        if (loadMoreRequested && !loadingMore) {
            loadingMore = true;
            if (loadMoreView != null) {
                loadMoreView.onLoading();
            }
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void resetLoadMore() {
        canLoadMore = true;
        loadingMore = false;
        loadMoreRequested = false;
        loadMoreError(0, "");
        if (loadMoreView instanceof LoadMoreFooter) {
            ((LoadMoreFooter) loadMoreView).reset();
        }
    }

    public void finishLoadMore(boolean hasMore, boolean success) {
        // Clears all three flags, so a pending request is dropped and only resetLoadMore can
        // re-enable the trigger. The outcome is then handed to the superclass loadMoreFinish.
        canLoadMore = false;
        loadingMore = false;
        loadMoreRequested = false;
        loadMoreFinish(hasMore, success);
    }

    public void disableItemAnimations() {
        ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator != null) {
            // Zero durations make adds, changes, moves and removes apply at once. Turning off
            // change animations on a SimpleItemAnimator also rebinds updated items in place.
            itemAnimator.setAddDuration(0);
            itemAnimator.setChangeDuration(0);
            itemAnimator.setMoveDuration(0);
            itemAnimator.setRemoveDuration(0);
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }
    }

    @Override
    public void setLoadMoreListener(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        super.setLoadMoreListener(loadMoreListener);
    }

    @Override
    public void setLoadMoreView(LoadMoreView footer) {
        this.loadMoreView = footer;
        super.setLoadMoreView(footer);
    }
}
