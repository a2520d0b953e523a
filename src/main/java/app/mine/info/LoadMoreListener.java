/*
 * Asked for the next page when a list's load-more footer is reached or tapped.
 */
package app.mine.info;

public interface LoadMoreListener {
    void onLoadMore();
}
