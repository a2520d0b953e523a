/*
 * Told when a followed group's page starts refreshing and whether the refresh worked.
 */
package app.home.common.listener.refresh;

public interface ChannelRefreshListener {
    void onRefresh();

    void onRefresh(boolean success);
}
