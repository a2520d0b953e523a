package base.app.media.action;

/**
 * Broadcast actions of the media players.
 */
public class MediaActions {
    public static final String ACTION_PLAYER_OPENED = "com.elnoren.mobile.action.PLAYER_OPENED";
}
