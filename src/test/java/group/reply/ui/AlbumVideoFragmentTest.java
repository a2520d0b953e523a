package group.reply.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.VideoView;

import com.elnoren.mobile.R;
import com.elnoren.videoplayer.player.StandardVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.framework.navigation.ActivityJumper;
import app.core.framework.navigation.FragmentContainerActivity;

@RunWith(RobolectricTestRunner.class)
public class AlbumVideoFragmentTest {

    @Test
    public void aLocalVideoIsShownUnderItsThumbnailWithoutPlaying() {
        Bundle args = new Bundle();
        args.putString("videoUrl", "/sdcard/DCIM/clip.mp4");
        ActivityController<FragmentContainerActivity> controller = Robolectric.buildActivity(FragmentContainerActivity.class,
                ActivityJumper.intentFor(RuntimeEnvironment.getApplication(), AlbumVideoFragment.class, args)).setup();
        FragmentActivity activity = controller.get();
        StandardVideoPlayer player = activity.findViewById(R.id.player);
        VideoView video = (VideoView) player.getChildAt(0);
        assertEquals("file:///sdcard/DCIM/clip.mp4", shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, player.getThumbImageViewLayout().getVisibility());
        assertFalse(video.isPlaying());
        assertFalse(player.isEnabled());

        player.getThumbImageViewLayout().performClick();
        assertEquals(View.GONE, player.getThumbImageViewLayout().getVisibility());
        controller.pause();
        assertEquals(org.robolectric.shadows.ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void noVideoPathLeavesThePlayerEmpty() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentContainerActivity.class,
                ActivityJumper.intentFor(RuntimeEnvironment.getApplication(), AlbumVideoFragment.class, new Bundle())).setup().get();
        StandardVideoPlayer player = activity.findViewById(R.id.player);
        assertEquals(null, shadowOf((VideoView) player.getChildAt(0)).getVideoURIString());
        assertEquals(View.GONE, player.getThumbImageViewLayout().getVisibility());
    }
}
