package com.elnoren.videoplayer.player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * A video player: the video, with a thumbnail over it until playback starts.
 */
public class StandardVideoPlayer extends FrameLayout {

    private final VideoView videoView;
    private final FrameLayout thumbLayout;
    private boolean autoPlay = true;

    public StandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        thumbLayout = new FrameLayout(context);
        thumbLayout.setVisibility(GONE);
        addView(thumbLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        thumbLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                thumbLayout.setVisibility(GONE);
                videoView.start();
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setUp(String url, boolean cache, String title) {
        videoView.setVideoURI(Uri.parse(url));
        if (autoPlay) {
            videoView.start();
        }
    }

    public void setThumbImageView(View thumb) {
        thumbLayout.removeAllViews();
        thumbLayout.addView(thumb);
    }

    public ViewGroup getThumbImageViewLayout() {
        return thumbLayout;
    }

    public void pause() {
        videoView.pause();
    }

    public void release() {
        videoView.stopPlayback();
    }
}
