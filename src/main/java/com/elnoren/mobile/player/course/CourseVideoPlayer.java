/*
 * Extends StandardVideoPlayer by hooking its lifecycle methods. init adds the extra views and
 * listeners, and updatePlayState starts or stops a main-thread progress tick. onPrepared and
 * onError finish or roll back a clarity switch, and the touch and drag handlers clamp every jump
 * through allowedPosition. Shared fields carry the state: lastPlayedProgressMax grows with each
 * tick and limits drags, switchingTo marks a switch in flight, and mobileNetworkAllowed holds the
 * user's consent. setBackClickListener and the view getters need init to have run, since those
 * views are created there.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.player.StandardVideoPlayer;

import base.app.mobile.playback.common.OnTouchSurfaceListener;
import base.app.player.callback.listener.ClaritySwitchListener;
import base.app.player.callback.listener.LoadMoreListener;
import base.app.player.callback.listener.PlayerCallbackAdapter;
import base.app.player.callback.listener.ShotListener;
import base.app.player.dialog.WifiDialogClickListener;

/**
 * The course video player: the standard player with back, note, screenshot and "more" buttons, a
 * clarity button that opens the line/clarity chooser, a layer for the audio cover (self layout)
 * and one for the quiz (upper view). It tells its callback of prepare, start, pause, resume,
 * restart, drags, completion and errors, its progress listener every PROGRESS_TICK_MS while
 * playing, asks before streaming over a mobile network, and switches sources at the current
 * position. Unless tracing after is allowed, a drag
 * cannot go past the furthest position played.
 */
public class CourseVideoPlayer extends StandardVideoPlayer {
    /**
     * Both the gap between progress callbacks and the delay before the first tick once playing, in
     * ms.
     */
    public static final int PROGRESS_TICK_MS = 1000;
    /**
     * Horizontal travel in px that a touch must exceed between down and up to count as a seek
     * swipe.
     */
    private static final int SWIPE_SLOP = 30;

    private TextView backButton;
    private TextView writeNoteButton;
    private TextView shotScreenButton;
    private TextView tvClarity;
    private FrameLayout selfLayout;
    private FrameLayout upperView;
    private View moreView;
    private LineAndClarityView clarityView;
    private Handler handler;
    private Runnable progressTick;

    private PlayerCallbackAdapter callback;
    private LoadMoreListener progressListener;
    private ClaritySwitchListener claritySwitchListener;
    private OnTouchSurfaceListener touchSurfaceListener;
    private WifiDialogClickListener wifiDialogClickListener;
    /**
     * True when drags may not pass the furthest point played; setCanTraceAfter stores the inverse
     * of its argument.
     */
    private boolean traceAfterLocked;
    private boolean canSpeed;
    private boolean mobileNetworkAllowed;
    private boolean centerPlayButtonHidden;
    private String playerConfig;
    /**
     * Furthest position seen by a tick, in ms; ticks only raise it, while setLastPlayedProgressMax
     * can set any value.
     */
    private int lastPlayedProgressMax;
    /**
     * Position in ms to seek to after each ordinary prepare; 0 or less means none, and it is never
     * cleared here.
     */
    private long seekOnStart;
    /**
     * Non-null only between switchClarity and the next onPrepared or onError, which routes those
     * two into their switch branches.
     */
    private ClarityItem switchingTo;
    /**
     * Source and position to fall back to if the switch fails.
     */
    private String switchedFrom;
    private int switchPosition;
    /**
     * X of the last ACTION_DOWN, used to measure the swipe on ACTION_UP.
     */
    private float downX;

    public CourseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public CourseVideoPlayer(Context context) {
        super(context);
    }

    public CourseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        selfLayout = new FrameLayout(context);
        selfLayout.setVisibility(GONE);
        // Both layers fill the player; later children draw over earlier ones, so the upper view is
        // topmost.
        addView(selfLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        upperView = new FrameLayout(context);
        addView(upperView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backButton = textButton("返回");
        // Index 0 puts back before whatever the top bar already holds.
        topContainer.addView(backButton, 0);
        writeNoteButton = textButton("笔记");
        // Note and screenshot start hidden; callers reveal them through getWriteNoteButton and
        // getShotScreenButton.
        writeNoteButton.setVisibility(GONE);
        topContainer.addView(writeNoteButton);
        shotScreenButton = textButton("截图");
        shotScreenButton.setVisibility(GONE);
        topContainer.addView(shotScreenButton);
        TextView moreButton = textButton("更多");
        // The more and clarity buttons both show their panel in the one right container; see
        // toggleRight.
        moreButton.setOnClickListener(v -> toggleRight(moreView));
        topContainer.addView(moreButton);
        tvClarity = textButton("");
        tvClarity.setOnClickListener(v -> toggleRight(clarityView));
        bottomContainer.addView(tvClarity);
        // Main looper, so the tick runs on the UI thread and may update the progress bar.
        handler = new Handler(Looper.getMainLooper());
        progressTick = new Runnable() {
            @Override
            public void run() {
                // The tick ends its own chain once playback is not playing; updatePlayState posts
                // a new one.
                if (currentState != STATE_PLAYING) {
                    return;
                }
                handler.postDelayed(this, PROGRESS_TICK_MS);
                int position = getCurrentPositionWhenPlaying();
                int duration = getDuration();
                // The maximum never drops, so after seeking back the earlier furthest point
                // remains the drag limit.
                lastPlayedProgressMax = Math.max(lastPlayedProgressMax, position);
                progressBar.setProgress(position);
                if (progressListener != null) {
                    // Integer percent: 30000 ms of 120000 ms gives 25, and an unknown duration of
                    // 0 gives 0 rather than dividing by zero.
                    progressListener.onProgress(duration, position, duration > 0 ? position * 100 / duration : 0);
                }
            }
        };
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    // Reports where playback was when the drag began; the drag's end goes through
                    // onProgressDragged.
                    callback.onSeekStart(url, getCurrentPositionWhenPlaying());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onProgressDragged();
            }
        });
        startButton.setOnClickListener(v -> {
            // The state is read before acting, so the callback below reports what the click did,
            // not the state it led to.
            int state = currentState;
            if (state == STATE_PLAYING) {
                pause();
            } else if (state == STATE_PAUSE) {
                resumePlayback();
            } else {
                startPlayLogic();
            }
            if (callback == null) {
                return;
            }
            if (state == STATE_PLAYING) {
                callback.onClickPause(url);
            } else if (state == STATE_PAUSE) {
                callback.onResumed(url);
            } else if (state == STATE_COMPLETE) {
                callback.onRestarted(url);
            } else {
                callback.onStartPlay(url);
            }
        });
    }

    private TextView textButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setPadding(16, 8, 16, 8);
        return button;
    }

    private void toggleRight(View panel) {
        if (panel == null) {
            return;
        }
        // A panel counts as shown only if the container is visible and that panel is its child, so
        // tapping the other button swaps panels instead of closing.
        boolean showing = rightContainer.getVisibility() == VISIBLE && panel.getParent() == rightContainer;
        rightContainer.removeAllViews();
        if (showing) {
            rightContainer.setVisibility(GONE);
            return;
        }
        // A view can have only one parent, so it is detached from its old one before being added.
        if (panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        rightContainer.addView(panel);
        rightContainer.setVisibility(VISIBLE);
    }

    /** The position that a drag to target may reach. */
    private int allowedPosition(int target) {
        // Example: furthest 60000 ms and now 45000 ms, so a drag to 90000 stops at 60000, while a
        // drag back to 30000 is kept. The current position also counts, for playback past the last
        // tick.
        if (traceAfterLocked) {
            return Math.min(target, Math.max(lastPlayedProgressMax, getCurrentPositionWhenPlaying()));
        }
        return target;
    }

    @Override
    public void onProgressDragged() {
        // The bar is set back to the clamped value so it never shows a point the drag could not
        // reach.
        int target = allowedPosition(progressBar.getProgress());
        progressBar.setProgress(target);
        seekTo(target);
        if (callback != null) {
            callback.onSeekStop(url, target, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_DOWN is what makes the matching ACTION_UP arrive here.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            if (touchSurfaceListener != null) {
                touchSurfaceListener.onTouchDown();
            }
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            // A swipe needs more than SWIPE_SLOP px of travel, a started playback and a measured
            // width, which also guards the division below.
            boolean swiped = Math.abs(dx) > SWIPE_SLOP && playStarted && getWidth() > 0;
            int target = 0;
            if (swiped) {
                // Offset is the swiped share of the width times the duration: 270 px on a 1080 px
                // view of a 600000 ms video moves 150000 ms, then it is clamped by allowedPosition
                // and at 0.
                target = allowedPosition(getCurrentPositionWhenPlaying() + (int) (dx / getWidth() * getDuration()));
                seekTo(Math.max(0, target));
            }
            if (touchSurfaceListener != null) {
                // A tap reports swiped as false with target 0.
                touchSurfaceListener.onTouchUp(swiped, target);
            }
            return true;
        }
        // Other actions, such as moves, go to the standard player.
        return super.onTouchEvent(event);
    }

    @Override
    public void onPrepared() {
        // A prepare that ends a clarity switch: the flag is cleared first and startPosition reset
        // after super, so later plays start from 0. Neither the callback's onPrepared nor
        // seekOnStart applies here.
        if (switchingTo != null) {
            ClarityItem item = switchingTo;
            switchingTo = null;
            super.onPrepared();
            startPosition = 0;
            if (claritySwitchListener != null) {
                claritySwitchListener.onSwitched(item);
            }
            return;
        }
        super.onPrepared();
        if (callback != null) {
            callback.onPrepared(url);
        }
        // Seeks on every ordinary prepare while seekOnStart stays positive.
        if (seekOnStart > 0) {
            seekTo((int) seekOnStart);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        super.onError(mp, what, extra);
        // A failed switch restores the old source at its old position, restarts it and tells the
        // clarity listener; only errors outside a switch reach the callback.
        if (switchingTo != null) {
            ClarityItem failed = switchingTo;
            switchingTo = null;
            url = switchedFrom;
            startPosition = switchPosition;
            startPlay();
            if (claritySwitchListener != null) {
                claritySwitchListener.onSwitchFailed(failed);
            }
        } else if (callback != null) {
            callback.onPlayError(url);
        }
        return true;
    }

    @Override
    public void onPlayCompleted() {
        super.onPlayCompleted();
        if (callback != null) {
            callback.onAutoComplete(url);
        }
    }

    @Override
    public void updatePlayState() {
        super.updatePlayState();
        if (handler != null) {
            // Pending ticks are removed first so that no two chains run at once; handler stays
            // null until init assigns it.
            handler.removeCallbacks(progressTick);
            if (currentState == STATE_PLAYING) {
                handler.postDelayed(progressTick, PROGRESS_TICK_MS);
            }
        }
    }

    @Override
    public void refreshControlViews() {
        super.refreshControlViews();
        // Hides the center button again after the standard player refreshes its controls.
        if (centerPlayButtonHidden) {
            startButton.setVisibility(GONE);
        }
    }

    /** Plays the item's source instead, from the current position. */
    public void switchClarity(ClarityItem item) {
        // Old source and position are saved before setUp replaces url, for the rollback in
        // onError.
        switchedFrom = url;
        switchPosition = getCurrentPositionWhenPlaying();
        setUp(item.getUrl(), saveState, cacheDir, titleView.getText().toString());
        switchingTo = item;
        // The new source opens where the old one stood: a switch at 95000 ms resumes at 95000 ms.
        startPosition = switchPosition;
        startPlay();
    }

    public void setUpUrl(String url, boolean cache, String title) {
        setUp(url, cache, null, title);
        setTitle(title);
    }

    public void setUpClarity(ClarityItem item, boolean cache, String title) {
        setUpUrl(item.getUrl(), cache, title);
    }

    /**
     * Plays the source; a streamed one over a mobile network waits for the user's consent, asked
     * once, which goes to the wifi dialog listener.
     */
    public void startPlayLogic() {
        // Only sources starting with "http", https included, count as streamed. Consent lasts for
        // this player, while cancel leaves it unset, so the next start asks again.
        if (url != null && url.startsWith("http") && !mobileNetworkAllowed && !onWifi()) {
            CustomerDialog dialog = new CustomerDialog(getActivityContext());
            dialog.setMessageText("当前为移动网络，继续播放将消耗流量");
            dialog.setPositiveButton("继续播放", (d, which) -> {
                mobileNetworkAllowed = true;
                startPlay();
                if (wifiDialogClickListener != null) {
                    wifiDialogClickListener.onContinue();
                }
            });
            dialog.setNegativeButton("取消", (d, which) -> {
                if (wifiDialogClickListener != null) {
                    wifiDialogClickListener.onCancel();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
            return;
        }
        startPlay();
    }

    private boolean onWifi() {
        ConnectivityManager manager =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as not on Wi-Fi, so the dialog is
        // shown.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Resumes a paused video; with notify, the callback hears of it (onResumed). */
    public void resume(boolean notify) {
        resumePlayback();
        if (notify && callback != null) {
            callback.onResumed(url);
        }
    }

    public void setVideoPlayTime(long position) {
        // Moves playback and the bar without the allowedPosition clamp.
        seekTo((int) position);
        progressBar.setProgress((int) position);
    }

    public void takeScreenshot(ShotListener listener) {
        // Each side is at least 1 px, because Bitmap.createBitmap rejects a zero width or height,
        // as before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        // Draws this view tree into the bitmap and hands it to the listener on the calling thread.
        draw(new Canvas(bitmap));
        listener.onShot(bitmap);
    }

    @Override
    public void release() {
        if (handler != null) {
            handler.removeCallbacks(progressTick);
        }
        super.release();
    }

    public boolean isPaused() {
        return currentState == STATE_PAUSE;
    }

    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setVideoAllCallBack(PlayerCallbackAdapter callback) {
        this.callback = callback;
    }

    public void setProgressListener(LoadMoreListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setClaritySwitchListener(ClaritySwitchListener claritySwitchListener) {
        this.claritySwitchListener = claritySwitchListener;
    }

    public void setBackClickListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setOnTouchSurfaceListener(OnTouchSurfaceListener listener) {
        this.touchSurfaceListener = listener;
    }

    public void setWifiDialogClickListener(WifiDialogClickListener listener) {
        this.wifiDialogClickListener = listener;
    }

    /** Size of the side panels (more, line/clarity), in px. */
    public void setContainerSize(int width, int height) {
        ViewGroup.LayoutParams params = rightContainer.getLayoutParams();
        // Edits the right container's existing layout params, so it must already have some.
        params.width = width;
        params.height = height;
        rightContainer.setLayoutParams(params);
    }

    public View getWriteNoteButton() {
        return writeNoteButton;
    }

    public View getShotScreenButton() {
        return shotScreenButton;
    }

    public TextView getTvClarity() {
        return tvClarity;
    }

    public void setMoreView(View moreView) {
        this.moreView = moreView;
    }

    public void setClarityView(LineAndClarityView clarityView) {
        this.clarityView = clarityView;
    }

    public ViewGroup getSelfLayout() {
        return selfLayout;
    }

    public ViewGroup getUpperView() {
        return upperView;
    }

    public void setUpperView(View view) {
        // Adds on top of any views already there; nothing is removed.
        upperView.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShowCenterPlayButton(boolean show) {
        // Remembered so refreshControlViews keeps the button hidden.
        centerPlayButtonHidden = !show;
        startButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCanTraceAfter(boolean canTraceAfter) {
        traceAfterLocked = !canTraceAfter;
    }

    public void setCanSpeed(boolean canSpeed) {
        this.canSpeed = canSpeed;
    }

    public void setPlayerConfig(String playerConfig) {
        this.playerConfig = playerConfig;
    }

    public int getLastPlayedProgressMax() {
        return lastPlayedProgressMax;
    }

    public void setLastPlayedProgressMax(int lastPlayedProgressMax) {
        this.lastPlayedProgressMax = lastPlayedProgressMax;
    }

    public long getSeekOnStart() {
        return seekOnStart;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }
}
