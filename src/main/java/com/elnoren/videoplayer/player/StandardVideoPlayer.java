/*
 * Extends the base player so that a tap on its cover view starts playback. The setUp overloads
 * prepare a url, either given directly or taken from a VideoItem. The three-argument setUp also
 * starts playing at once while autoPlay is true, which is its default, so setAutoPlay has to be
 * called before setUp to change that. setThumbImageView puts a single caller-supplied view inside
 * that same cover.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.model.VideoItem;

import java.io.File;

/**
 * A video player: the video, with a thumbnail over it until playback starts.
 */
public class StandardVideoPlayer extends ABSVideoPlayer {

    private boolean autoPlay = true;

    public StandardVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public StandardVideoPlayer(Context context) {
        super(context);
    }

    public StandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Set after super.init, which is where coverView comes from; tapping the thumbnail starts
        // playback even when autoPlay is off.
        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay();
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setUp(String url, boolean cache, String title) {
        // A null cache dir is passed on, then the title is set, then playback starts only if
        // autoPlay was true at this moment.
        setUp(url, cache, null, title);
        setTitle(title);
        if (autoPlay) {
            startPlay();
        }
    }

    public boolean setUp(VideoItem item, boolean saveState, File cacheDir, String title) {
        // item must not be null; only its url is used, and its name is ignored in favour of title.
        return setUp(item.getUrl(), saveState, cacheDir, title);
    }

    public void setThumbImageView(View thumb) {
        // Earlier children are removed so that the cover holds exactly one thumbnail.
        coverView.removeAllViews();
        coverView.addView(thumb);
    }

    public ViewGroup getThumbImageViewLayout() {
        return coverView;
    }
}
