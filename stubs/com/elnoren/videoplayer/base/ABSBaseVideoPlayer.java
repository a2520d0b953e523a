/*
 * Stand-in for the video player library's engine (GSYVideoPlayer is not served): plays one source
 * through Android's MediaPlayer and keeps the state that the players read. Called members only.
 */
package com.elnoren.videoplayer.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.app.Activity;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;

public abstract class ABSBaseVideoPlayer extends FrameLayout
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    public MediaPlayer mediaPlayer;
    public int currentState = STATE_NORMAL;
    public boolean playStarted;
    public boolean fullscreen;
    public String url;
    public int startPosition;
    public boolean saveState;
    public File cacheDir;

    public ABSBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        fullscreen = fullFlag;
        init(context);
    }

    public ABSBaseVideoPlayer(Context context) {
        this(context, false);
    }

    public ABSBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract void init(Context context);

    public Context getActivityContext() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /**
     * The cache flag and folder are only stored and the title is dropped, so nothing is cached
     * while playing and no title shows, unlike GSYVideoPlayer's setUp.
     */
    public boolean setUp(String url, boolean saveState, File cacheDir, String title) {
        this.url = url;
        this.saveState = saveState;
        this.cacheDir = cacheDir;
        releasePlayer();
        playStarted = false;
        currentState = STATE_NORMAL;
        updatePlayState();
        return true;
    }

    public void startPlay() {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(url);
            currentState = STATE_PREPARING;
            updatePlayState();
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        onPrepared();
    }

    public void onPrepared() {
        if (startPosition > 0) {
            mediaPlayer.seekTo(startPosition);
        }
        mediaPlayer.start();
        playStarted = true;
        currentState = STATE_PLAYING;
        updatePlayState();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        currentState = STATE_COMPLETE;
        onPlayCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        currentState = STATE_ERROR;
        updatePlayState();
        return true;
    }

    public void onPlayCompleted() {
        updatePlayState();
        showCompleteUi();
    }

    public void pause() {
        if (mediaPlayer != null && currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            currentState = STATE_PAUSE;
            updatePlayState();
        }
    }

    public void resumePlayback() {
        if (mediaPlayer != null && currentState == STATE_PAUSE) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
            updatePlayState();
        }
    }

    public void seekTo(int position) {
        if (mediaPlayer != null && playStarted) {
            mediaPlayer.seekTo(position);
        }
    }

    public void onVideoStop() {
        releasePlayer();
        currentState = STATE_NORMAL;
        updatePlayState();
    }

    public int getCurrentPositionWhenPlaying() {
        return mediaPlayer != null && playStarted ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null && playStarted ? mediaPlayer.getDuration() : 0;
    }

    public void release() {
        onVideoStop();
    }

    protected void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public abstract void updatePlayState();

    public abstract void showCompleteUi();
}
