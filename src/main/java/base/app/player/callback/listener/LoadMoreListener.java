package base.app.player.callback.listener;

/**
 * The player's progress listener (despite its name): called about once a second while a video
 * plays, with the duration, the position (both in ms) and the position in percent.
 */
public abstract class LoadMoreListener {
    public abstract void onProgress(int duration, int proCurrent, int progress);
}
