/*
 * Collects a video player's settings through chained setters, each returning the same options
 * object, then pushes them onto a player. applyTo copies the auto-play and touch flags to any
 * StandardVideoPlayer. build does that and also hands a CourseVideoPlayer the back-click listener,
 * the playback callback, the progress listener and the clarity-switch listener. The options hold
 * no reference to a player, so one object can be applied to several players. Values set after a
 * call take effect only on the next applyTo or build.
 */
package app.core.video.player;

import android.view.View;

import com.elnoren.mobile.player.course.CourseVideoPlayer;
import com.elnoren.videoplayer.player.StandardVideoPlayer;

import base.app.player.callback.listener.ClaritySwitchListener;
import base.app.player.callback.listener.LoadMoreListener;
import base.app.player.callback.listener.PlayerCallbackAdapter;
import base.app.player.callback.listener.ToggleListener;

/**
 * How a video player behaves: whether it starts by itself, takes touches, shows its cover when
 * paused, asks before playing off Wi-Fi and keeps landscape.
 */
public class VideoPlayerOptions {
    /**
     * Both flags default to true, so a player gets auto-play and touch unless a setter turns them
     * off.
     */
    private boolean autoPlay = true;
    private boolean touchEnabled = true;

    public VideoPlayerOptions setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public VideoPlayerOptions setNeedShowWifiTip(boolean needShowWifiTip) {
        return this;
    }

    public VideoPlayerOptions setLockLand(boolean lockLand) {
        return this;
    }

    public VideoPlayerOptions setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
        return this;
    }

    public VideoPlayerOptions setShowPauseCover(boolean showPauseCover) {
        return this;
    }

    public void applyTo(StandardVideoPlayer player) {
        player.setAutoPlay(autoPlay);
        // The touch flag is applied through the view's enabled state.
        player.setEnabled(touchEnabled);
    }

    /**
     * The four listeners stay null until set, and build passes them on as they are, null included.
     */
    private View.OnClickListener backClickListener;
    private PlayerCallbackAdapter playerCallback;
    private LoadMoreListener progressListener;
    private ClaritySwitchListener claritySwitchListener;

    public VideoPlayerOptions setDismissControlTime(int milliseconds) {
        return this;
    }

    public VideoPlayerOptions setBackClosesFullscreen(boolean backClosesFullscreen) {
        return this;
    }

    public VideoPlayerOptions setBackClickListener(View.OnClickListener listener) {
        this.backClickListener = listener;
        return this;
    }

    public VideoPlayerOptions setSeekOnLongPress(boolean seekOnLongPress) {
        return this;
    }

    public VideoPlayerOptions setShowFullscreenButton(boolean showFullscreenButton) {
        return this;
    }

    public VideoPlayerOptions setLooping(boolean looping) {
        return this;
    }

    public VideoPlayerOptions setRotateWithSystem(boolean rotateWithSystem) {
        return this;
    }

    public VideoPlayerOptions setToggleListener(ToggleListener listener) {
        return this;
    }

    public VideoPlayerOptions setShowHelpDialog(boolean showHelpDialog) {
        return this;
    }

    public VideoPlayerOptions setStartPaused(boolean startPaused) {
        return this;
    }

    public VideoPlayerOptions setNeedLockFull(boolean needLockFull) {
        return this;
    }

    public VideoPlayerOptions setPlayerCallback(PlayerCallbackAdapter callback) {
        this.playerCallback = callback;
        return this;
    }

    public VideoPlayerOptions setProgressListener(LoadMoreListener listener) {
        this.progressListener = listener;
        return this;
    }

    public VideoPlayerOptions setClaritySwitchListener(ClaritySwitchListener listener) {
        this.claritySwitchListener = listener;
        return this;
    }

    public void build(CourseVideoPlayer player) {
        // CourseVideoPlayer is handed to applyTo, so it is a StandardVideoPlayer; the flags go
        // first, then the listeners.
        applyTo(player);
        player.setBackClickListener(backClickListener);
        player.setVideoAllCallBack(playerCallback);
        player.setProgressListener(progressListener);
        player.setClaritySwitchListener(claritySwitchListener);
    }
}
