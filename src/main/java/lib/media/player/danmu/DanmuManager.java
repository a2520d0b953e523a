package lib.media.player.danmu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Drives the danmu view that a player hands it: shows, hides, pauses, resumes and seeks it along
 * with the video, over the danmu data it was prepared with.
 */
public class DanmuManager {
    private DanmakuView view;
    private DanmuData danmuData;

    /** Each player gets its own manager: leaving fullscreen releases the fullscreen one alone. */
    public static DanmuManager getInstance() {
        return new DanmuManager();
    }

    public void bindView(DanmakuView view) {
        this.view = view;
    }

    public DanmakuView getView() {
        return view;
    }

    public void prepare(Context context, DanmuData data) {
        danmuData = data;
    }

    public DanmuData getDanmuData() {
        return danmuData;
    }

    public void show() {
        if (view != null) {
            view.show();
        }
    }

    public void hide() {
        if (view != null) {
            view.hide();
        }
    }

    public void pause() {
        if (view != null) {
            view.pause();
        }
    }

    public void resume() {
        if (view != null) {
            view.resume();
        }
    }

    public void seekTo(int position) {
        if (view != null) {
            view.seekTo((long) position);
        }
    }

    public void release() {
        if (view != null) {
            view.release();
        }
    }

    /**
     * The danmu of one video, by time, and the next one to show.
     */
    public static class DanmuData {
        public final List<Long> times = new ArrayList<>();
        public final List<String> texts = new ArrayList<>();
        public int next;

        public void seekTo(int position) {
            next = 0;
            while (next < times.size() && times.get(next) < position) {
                next++;
            }
        }
    }
}
