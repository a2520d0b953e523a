/*
 * Stand-in for the video player library's control layer (GSYVideoPlayer is not served): title,
 * start button, progress, loading and cover views, the top/bottom/right containers into which a
 * player inflates its layouts, and fullscreen in the activity's content view. Called members only.
 */
package com.elnoren.videoplayer.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Builds the player's control views in code during init: a hidden cover, an optional control
 * layout, a top bar with the title and an optional top layout, a bottom bar with a seek bar and
 * optional portrait and landscape layouts, a bottom progress bar, a hidden loading spinner, a
 * centred start button and a hidden right container. Visibility follows currentState through
 * updatePlayState, and the start button pauses, resumes or starts according to that state.
 * Fullscreen builds a new player of the same class through its (Context, Boolean) constructor. It
 * copies source, engine, state and title into that player, drops its own engine reference and adds
 * the new player to the activity's content view; exitFullscreen removes it and copies everything
 * back. startFullscreen returns null for a subclass without that public constructor, or when the
 * activity context is not an Activity.
 */
public abstract class ABSVideoPlayer extends ABSBaseVideoPlayer {
    public LinearLayout topContainer;
    public LinearLayout bottomContainer;
    public FrameLayout rightContainer;
    public TextView titleView;
    public ImageView startButton;
    public SeekBar progressBar;
    public ProgressBar loadingView;
    public ProgressBar bottomProgressBar;
    public FrameLayout coverView;
    public View portBottomView;
    public View landBottomView;
    public ABSVideoPlayer fullscreenPlayer;

    public ABSVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ABSVideoPlayer(Context context) {
        super(context);
    }

    public ABSVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getTopViewId() {
        return 0;
    }

    public int getBottomPortViewId() {
        return 0;
    }

    public int getBottomLandViewId() {
        return 0;
    }

    public int getControlContainerId() {
        return 0;
    }

    @Override
    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        coverView = new FrameLayout(context);
        coverView.setVisibility(GONE);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (getControlContainerId() != 0) {
            inflater.inflate(getControlContainerId(), this, true);
        }
        topContainer = new LinearLayout(context);
        titleView = new TextView(context);
        topContainer.addView(titleView);
        if (getTopViewId() != 0) {
            inflater.inflate(getTopViewId(), topContainer, true);
        }
        addView(topContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        bottomContainer = new LinearLayout(context);
        progressBar = new SeekBar(context);
        bottomContainer.addView(progressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onProgressDragged();
            }
        });
        if (getBottomPortViewId() != 0) {
            portBottomView = inflater.inflate(getBottomPortViewId(), bottomContainer, false);
            bottomContainer.addView(portBottomView);
        }
        if (getBottomLandViewId() != 0) {
            landBottomView = inflater.inflate(getBottomLandViewId(), bottomContainer, false);
            bottomContainer.addView(landBottomView);
        }
        addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(bottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == STATE_PLAYING) {
                    pause();
                } else if (currentState == STATE_PAUSE) {
                    resumePlayback();
                } else {
                    startPlay();
                }
            }
        });
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rightContainer = new FrameLayout(context);
        rightContainer.setVisibility(GONE);
        addView(rightContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        refreshBottomViews();
    }

    private void refreshBottomViews() {
        setViewVisibility(portBottomView, fullscreen ? GONE : VISIBLE);
        setViewVisibility(landBottomView, fullscreen ? VISIBLE : GONE);
    }

    public void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void updatePlayState() {
        startButton.setImageResource(currentState == STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (currentState == STATE_PLAYING) {
            progressBar.setMax(getDuration());
        }
        if (currentState == STATE_COMPLETE) {
            refreshCompleteViews();
        } else {
            refreshControlViews();
        }
    }

    public void refreshControlViews() {
        setViewVisibility(loadingView, currentState == STATE_PREPARING ? VISIBLE : GONE);
        setViewVisibility(topContainer, VISIBLE);
        setViewVisibility(bottomContainer, VISIBLE);
        setViewVisibility(startButton, currentState == STATE_PREPARING ? INVISIBLE : VISIBLE);
        setViewVisibility(coverView, playStarted ? GONE : VISIBLE);
    }

    public void refreshCompleteViews() {
        setViewVisibility(loadingView, GONE);
        setViewVisibility(topContainer, VISIBLE);
        setViewVisibility(bottomContainer, INVISIBLE);
        setViewVisibility(startButton, VISIBLE);
        setViewVisibility(coverView, VISIBLE);
        setViewVisibility(bottomProgressBar, GONE);
    }

    public void hideAllWidgets() {
        setViewVisibility(topContainer, INVISIBLE);
        setViewVisibility(bottomContainer, INVISIBLE);
        setViewVisibility(startButton, INVISIBLE);
        setViewVisibility(loadingView, GONE);
        setViewVisibility(bottomProgressBar, GONE);
    }

    @Override
    public void showCompleteUi() {
        refreshCompleteViews();
    }

    public void onProgressDragged() {
        seekTo(progressBar.getProgress());
    }

    public void onOrientationChanged(boolean userOrientation) {
        refreshBottomViews();
    }

    /** Copies what the other player needs to carry playback on: source, engine and state. */
    public void copyParams(ABSBaseVideoPlayer from, ABSBaseVideoPlayer to) {
        to.url = from.url;
        to.saveState = from.saveState;
        to.cacheDir = from.cacheDir;
        to.startPosition = from.startPosition;
        to.mediaPlayer = from.mediaPlayer;
        to.currentState = from.currentState;
        to.playStarted = from.playStarted;
        if (to.mediaPlayer != null) {
            to.mediaPlayer.setOnPreparedListener(to);
            to.mediaPlayer.setOnCompletionListener(to);
            to.mediaPlayer.setOnErrorListener(to);
        }
        ((ABSVideoPlayer) to).titleView.setText(((ABSVideoPlayer) from).titleView.getText());
        to.updatePlayState();
    }

    /** Shows a new player of this class over the activity's content, playing on the same engine. */
    public ABSBaseVideoPlayer startFullscreen(Context context, boolean fullFlag, boolean actionBar) {
        Context activity = getActivityContext();
        if (!(activity instanceof Activity)) {
            return null;
        }
        ViewGroup content = ((Activity) activity).findViewById(android.R.id.content);
        ABSVideoPlayer sf;
        try {
            sf = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, fullFlag);
        } catch (Exception e) {
            return null;
        }
        copyParams(this, sf);
        mediaPlayer = null;
        content.addView(sf, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullscreenPlayer = sf;
        return sf;
    }

    /** Leaves fullscreen: the inline player takes the engine back from the fullscreen one. */
    public void exitFullscreen() {
        if (fullscreenPlayer != null) {
            ViewGroup content = ((Activity) getActivityContext()).findViewById(android.R.id.content);
            restoreNormalView(null, content, fullscreenPlayer);
            fullscreenPlayer = null;
        }
    }

    public void restoreNormalView(View thumbView, ViewGroup decorView, ABSVideoPlayer old) {
        if (old != null) {
            decorView.removeView(old);
            copyParams(old, this);
            old.mediaPlayer = null;
        }
    }
}
