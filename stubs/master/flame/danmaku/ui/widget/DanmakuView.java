/*
 * Stand-in for DanmakuFlameMaster's DanmakuView (not served): a view that shows or hides the
 * comments and keeps the play state and time that the danmu manager sets. Called members only.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DanmakuView extends View {
    private boolean paused = true;
    private long time;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void seekTo(Long ms) {
        time = ms;
    }

    public long getCurrentTime() {
        return time;
    }

    public void release() {
        paused = true;
        time = 0;
    }
}
