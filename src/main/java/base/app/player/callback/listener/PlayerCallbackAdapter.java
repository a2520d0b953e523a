package base.app.player.callback.listener;

/**
 * The player's events, each with the playing url; subclasses override those they need.
 */
public class PlayerCallbackAdapter {
    public void onPrepared(String url, Object... objects) {
    }

    /** The start button started a source that had not played yet. */
    public void onStartPlay(String url, Object... objects) {
    }

    /** The start button paused playback. */
    public void onClickPause(String url, Object... objects) {
    }

    /** Playback resumed after a pause (objects: none). */
    public void onResumed(String url, Object... objects) {
    }

    /** The start button played the completed video again. */
    public void onRestarted(String url, Object... objects) {
    }

    public void onPaused(String url, Object... objects) {
    }

    public void onStopped(String url, Object... objects) {
    }

    /** Dragging the progress bar began; objects[0] is the position (ms) it began at. */
    public void onSeekStart(String url, Object... objects) {
    }

    /** Dragging ended; objects[0] is the position (ms) sought, objects[1] whether the user dragged. */
    public void onSeekStop(String url, Object... objects) {
    }

    public void onProgressDragged(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }

    public void onPlayError(String url, Object... objects) {
    }
}
