package base.app.mobile.playback.common;

/**
 * Touches on the video surface: a horizontal swipe seeks (fromTracking true, progress the target
 * position in ms); a tap only shows or hides the controls.
 */
public interface OnTouchSurfaceListener {
    void onTouchDown();

    void onTouchUp(boolean fromTracking, int progress);
}
