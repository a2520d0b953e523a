package com.elnoren.mobile.audioplayer;

/**
 * The audio player's floating windows over other screens. Nothing plays here, so no window is
 * ever shown: refreshing and dismissing leave them closed.
 */
public class AudioPlayerController {

    public enum WindowId {
        SWITCH_WINDOW
    }

    private static final AudioPlayerController INSTANCE = new AudioPlayerController();

    public static AudioPlayerController getInstance() {
        return INSTANCE;
    }

    public void refreshFloatWindow() {
    }

    public void dismissWindow(WindowId id) {
    }
}
