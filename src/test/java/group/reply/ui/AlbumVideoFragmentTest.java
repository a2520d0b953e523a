/*
 * Checks the video page that AlbumVideoFragment shows inside FragmentContainerActivity, opened
 * through ActivityJumper with a "videoUrl" argument. One test gives a local path and checks that
 * the player holds it as a file URL, stays idle under its thumbnail until the thumbnail is
 * clicked, and then hides it. The other test gives no path and checks that the player is left with
 * no URL and no thumbnail.
 */
package group.reply.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.videoplayer.player.StandardVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core.framework.navigation.ActivityJumper;
import app.core.framework.navigation.FragmentContainerActivity;

@RunWith(RobolectricTestRunner.class)
public class AlbumVideoFragmentTest {

    @Test
    public void aLocalVideoIsShownUnderItsThumbnailWithoutPlaying() {
        // Registers the clip with Robolectric's media player shadow so the player can prepare it:
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///sdcard/DCIM/clip.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Bundle args = new Bundle();
        args.putString("videoUrl", "/sdcard/DCIM/clip.mp4");
        ActivityController<FragmentContainerActivity> controller = Robolectric.buildActivity(FragmentContainerActivity.class,
                ActivityJumper.intentFor(RuntimeEnvironment.getApplication(), AlbumVideoFragment.class, args)).setup();
        FragmentActivity activity = controller.get();
        StandardVideoPlayer player = activity.findViewById(R.id.player);
        assertEquals("file:///sdcard/DCIM/clip.mp4", player.url);
        assertEquals(View.VISIBLE, player.getThumbImageViewLayout().getVisibility());
        // No media player and a disabled view show that nothing has started before the user acts.
        assertEquals(null, player.mediaPlayer);
        assertFalse(player.isEnabled());

        player.getThumbImageViewLayout().performClick();
        // Runs the work that the click posted to the main looper before the thumbnail is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, player.getThumbImageViewLayout().getVisibility());
        controller.pause();
        // Read only after controller.pause(), so the state reflects how the player reacts to the
        // activity's pause.
        assertEquals(5, player.currentState);
    }

    @Test
    public void noVideoPathLeavesThePlayerEmpty() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                ActivityJumper.intentFor(RuntimeEnvironment.getApplication(), AlbumVideoFragment.class, new Bundle())).setup().get();
        StandardVideoPlayer player = activity.findViewById(R.id.player);
        assertEquals(null, player.url);
        assertEquals(View.GONE, player.getThumbImageViewLayout().getVisibility());
    }
}
