/*
 * Plays short fake media through two video player views so that playlist advance and the danmu
 * overlay can be checked without real decoding. The setup gives three URLs a 1000 ms duration in
 * Robolectric's shadow media player, so advancing the main looper past that drives each clip to
 * completion. Each test attaches a new player to the activity's content view, then clicks its
 * child views, advances the looper and reads the player's public fields. The list test covers
 * auto-advance, manual next, the end of the list and jumping back from the right menu. The danmu
 * test covers visibility, listener events, pausing with playback, and state carried into and out
 * of fullscreen.
 */
package com.elnoren.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.elnoren.videoplayer.player.ListVideoPlayer;
import com.elnoren.videoplayer.view.CXVideoRightTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.media.player.danmu.DanmuListener;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private Activity activity;
    /**
     * Gathers "name:position" entries from the right-tab listener, in the order the player reports
     * them.
     */
    private final List<String> played = new ArrayList<>();

    @Before
    public void setUp() {
        for (String url : Arrays.asList("http://v.example/a.mp4", "http://v.example/b.mp4", "http://v.example/c.mp4")) {
            // MediaInfo(1000, 0) gives each URL a 1000 ms duration and no preparation delay, so a
            // prepare completes on the next looper pass.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Adding the player to android.R.id.content attaches it to the window; the same instance is
     * returned so construction and attachment fit in one expression.
     */
    private <T extends View> T attach(T player) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(player);
        return player;
    }

    private static void run(long ms) {
        // Moves the main looper clock forward and runs every task due by then; this is what makes
        // the shadow player prepare, progress and complete.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void playListAdvancesOnCompletionAndStopsAtTheEnd() {
        ListVideoPlayer player = attach(new ListVideoPlayer(activity));
        player.setRightTabListener((item, position) -> played.add(item.getName() + ":" + position));
        List<VideoItem> items = Arrays.asList(new VideoItem("a", "http://v.example/a.mp4"),
                new VideoItem("b", "http://v.example/b.mp4"), new VideoItem("c", "http://v.example/c.mp4"));
        // playList does not call the right-tab listener for the first item, which is why "a" never
        // appears in played before the menu click.
        assertTrue(player.playList(items, false));
        assertEquals("a", player.titleView.getText().toString());
        player.startPlay();
        run(10);
        assertEquals(2, player.currentState);
        // 1100 ms passes the 1000 ms duration, so clip a completes and the list moves on to index
        // 1, adding "b:1".
        run(1100);
        assertEquals(1, player.getPlayingPosition());
        assertEquals("b", player.titleView.getText().toString());
        player.playNextView.performClick();
        assertEquals(2, player.getPlayingPosition());
        // Clicking next has already moved to the last index 2 ("c:2"), so playNext has no item
        // left, returns false and adds nothing.
        assertFalse(player.playNext());
        // Once c completes with no next item, the player does not advance and ends in state 6.
        run(1100);
        assertEquals(6, player.currentState);
        assertEquals(Arrays.asList("b:1", "c:2"), played);

        player.showRightMenu();
        CXVideoRightTab tab = (CXVideoRightTab) player.rightMenu;
        // The tab's first child maps to list position 0, so clicking it replays a and reports
        // "a:0".
        tab.getChildAt(0).performClick();
        assertEquals(0, player.getPlayingPosition());
        assertEquals("a", player.titleView.getText().toString());
        assertEquals("a:0", played.get(played.size() - 1));
    }

    @Test
    public void aPlayerFedNoListGoesFullscreen() {
        ListVideoPlayer player = attach(new ListVideoPlayer(activity));
        player.setUp("http://v.example/a.mp4", false, null, "a");
        // A player given only a single URL through setUp, with no list, still returns a fullscreen
        // player.
        assertTrue(player.startFullscreen(activity, true, false) != null);
    }

    @Test
    public void danmuToggleShowsAndHidesAndFollowsPlayback() {
        ExtendVideoPlayer player = attach(new ExtendVideoPlayer(activity));
        final List<String> events = new ArrayList<>();
        player.setDanmuListener(new DanmuListener() {
            @Override
            public void onDanmuToggled(boolean open) {
                events.add("open=" + open);
            }

            @Override
            public void onWriteDanmu() {
                events.add("write");
            }
        });
        player.setDanmuOpen(true);
        // Opening the danmu before it is enabled is ignored.
        assertFalse(player.danmuOpen);
        // With the second argument false, the fullscreen copy later hides its toggle, and
        // danmuOpen is false after returning.
        player.setDanmuEnabled(true, false);
        assertEquals(View.VISIBLE, player.danmuToggleView.getVisibility());
        player.setDanmuOpen(true);
        assertEquals(View.VISIBLE, player.danmuWriteView.getVisibility());
        assertEquals(View.VISIBLE, player.danmuView.getVisibility());
        player.danmuWriteView.performClick();
        player.danmuToggleView.performClick();
        assertEquals(View.GONE, player.danmuView.getVisibility());
        assertEquals(View.GONE, player.danmuWriteView.getVisibility());
        player.danmuToggleView.performClick();
        assertEquals(View.VISIBLE, player.danmuView.getVisibility());
        // Only clicks report events: the write button gives "write" and each toggle gives the new
        // open state. The earlier setDanmuOpen calls add nothing.
        assertEquals(Arrays.asList("write", "open=false", "open=true"), events);

        player.setUp("http://v.example/a.mp4", false, null, "a");
        player.startPlay();
        run(10);
        // The danmu view's paused flag follows the player through start, pause and resumePlayback.
        assertFalse(player.danmuView.isPaused());
        player.pause();
        assertTrue(player.danmuView.isPaused());
        player.resumePlayback();
        assertFalse(player.danmuView.isPaused());

        // The fullscreen player is a separate instance that keeps playing (state 2), with the
        // danmu toggle hidden because of the false flag.
        ExtendVideoPlayer full = (ExtendVideoPlayer) player.startFullscreen(activity, true, false);
        assertEquals(View.GONE, full.danmuToggleView.getVisibility());
        assertEquals(2, full.currentState);
        player.exitFullscreen();
        assertEquals(2, player.currentState);
        // After exiting, the small player is still playing, but its danmu is closed even though it
        // was open before fullscreen.
        assertFalse(player.danmuOpen);

        // With the second argument true, the open state carries into fullscreen and back again.
        player.setDanmuEnabled(true, true);
        player.setDanmuOpen(true);
        full = (ExtendVideoPlayer) player.startFullscreen(activity, true, false);
        assertTrue(full.danmuOpen);
        assertEquals(View.VISIBLE, full.danmuView.getVisibility());
        player.exitFullscreen();
        assertTrue(player.danmuOpen);
        // On exit, the fullscreen copy's danmu is left paused and the original player's danmu
        // resumes.
        assertTrue(full.danmuView.isPaused());
        assertFalse(player.danmuView.isPaused());
    }
}
