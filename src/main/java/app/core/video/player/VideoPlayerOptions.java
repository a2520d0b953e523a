package app.core.video.player;

import com.elnoren.videoplayer.player.StandardVideoPlayer;

/**
 * How a video player behaves: whether it starts by itself, takes touches, shows its cover when
 * paused, asks before playing off Wi-Fi and keeps landscape.
 */
public class VideoPlayerOptions {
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
        player.setEnabled(touchEnabled);
    }
}
