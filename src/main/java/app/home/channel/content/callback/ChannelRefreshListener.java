/*
 * Told when a channel page starts and finishes loading its content.
 */
package app.home.channel.content.callback;

public interface ChannelRefreshListener {
    void onLoadFinished(boolean noMore);

    void onLoadStarted();
}
