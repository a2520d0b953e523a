/*
 * Adds a danmu overlay to the standard player. It swaps in layouts that carry a danmu toggle, two
 * write buttons and a DanmakuView, and keeps a DanmuManager in step with playback: state updates,
 * progress drags, completion, stop and resume are forwarded to it as pause, resume or seek.
 * Orientation, fullscreen state and the two enable flags decide which danmu controls show. On
 * entering or leaving fullscreen, the flags, the open state and the current position are carried
 * to the other player, and the manager is rebound to that player's DanmakuView. Both flags start
 * false, so setDanmuEnabled must be called before any toggle appears.
 */
package com.elnoren.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import lib.media.player.danmu.DanmuListener;
import lib.media.player.danmu.DanmuManager;
import app.lib.util.ScreenUtils;

import master.flame.danmaku.ui.widget.DanmakuView;

public class ExtendVideoPlayer extends StandardVideoPlayer {

    /**
     * Surface the manager draws into; it is rebound every time playback moves between the inline
     * and fullscreen players.
     */
    public DanmakuView danmuView;

    public ImageView danmuToggleView;
    public TextView danmuWriteView;
    public TextView landDanmuWriteView;
    public DanmuManager danmuManager;
    public DanmuListener danmuListener;
    /**
     * portDanmuEnabled governs the inline (non-fullscreen) player and landDanmuEnabled the
     * fullscreen one; danmuOpen is the show/hide choice, and setDanmuOpen ignores it while both
     * flags are false.
     */
    public boolean portDanmuEnabled = false;
    public boolean landDanmuEnabled = false;
    public boolean danmuOpen = false;

    public void setDanmuListener(DanmuListener danmuListener) {
        this.danmuListener = danmuListener;
    }

    public ExtendVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ExtendVideoPlayer(Context context) {
        super(context);
    }

    public ExtendVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Visibility runs first and resets the toggle to its closed icon, then updateDanmuViews puts
     * the icon and write buttons back according to danmuOpen.
     */
    @Override
    public void onOrientationChanged(boolean userOrientation) {
        super.onOrientationChanged(userOrientation);
        updateDanmuVisibility();
        updateDanmuViews();
    }

    /**
     * These layouts supply the ivDanmu, danmu_write, land_danmu_write and danmu views that
     * initViews looks up; a view absent from a layout stays null.
     */
    @Override
    public int getTopViewId() {
        return R.layout.view_video_extend_top;
    }

    @Override
    public int getBottomPortViewId() {
        return R.layout.view_video_extend_port_bottom;
    }

    @Override
    public int getBottomLandViewId() {
        return R.layout.view_video_land_extend_bottom;
    }

    @Override
    public int getControlContainerId() {
        return R.layout.view_video_extend_control;
    }

    @Override
    public void restoreNormalView(View thumbView, ViewGroup decorView, ABSVideoPlayer old) {
        super.restoreNormalView(thumbView, decorView, old);
        if (old != null) {
            ExtendVideoPlayer sf = (ExtendVideoPlayer) old;
            setViewVisibility(danmuToggleView, portDanmuEnabled ? View.VISIBLE : View.GONE);
            // The manager is rebound to this player's view and sought to the playback position so
            // the danmu lines up with the video, then the fullscreen player's open state is copied
            // back.
            if (portDanmuEnabled) {
                getDanmuManager().bindView(danmuView);
                getDanmuManager().seekTo(getCurrentPositionWhenPlaying());
                setDanmuOpen(sf.danmuOpen);
            }
            // The fullscreen player's manager is released only when fullscreen danmu was enabled,
            // which matches startFullscreen preparing it only in that case.
            if (sf.landDanmuEnabled) {
                sf.danmuManager.release();
            }
        }
    }

    @Override
    public ABSBaseVideoPlayer startFullscreen(Context context, boolean fullFlag, boolean actionBar) {
        // sf is the new fullscreen player; danmu settings flow from this inline player into it.
        ExtendVideoPlayer sf = (ExtendVideoPlayer) super.startFullscreen(context, fullFlag, actionBar);
        if (sf != null) {
            setViewVisibility(sf.danmuToggleView, landDanmuEnabled ? View.VISIBLE : View.GONE);
            if (landDanmuEnabled) {
                // carry the danmu state and position over to the fullscreen player
                sf.getDanmuManager().bindView(sf.danmuView);
                // Flags are copied before setDanmuOpen runs, because setDanmuOpen returns early
                // while both flags are false.
                sf.setDanmuEnabled(portDanmuEnabled, landDanmuEnabled);
                sf.setDanmuListener(danmuListener);
                // The fullscreen manager is prepared with the inline manager's data, then that
                // data and the manager are both sought to one position, so at position 42000 the
                // danmu continues from 42000 rather than from the start.
                sf.danmuManager.prepare(getContext(), danmuManager.getDanmuData());
                int position = getCurrentPositionWhenPlaying();
                if (sf.danmuManager.getDanmuData() != null) {
                    sf.danmuManager.getDanmuData().seekTo(position);
                }
                sf.danmuManager.seekTo(position);
                sf.setDanmuOpen(danmuOpen);
            }
        }
        return sf;
    }

    /**
     * Each lookup may return null when the current layouts lack the view, so listeners go only on
     * views that were found; one DanmuClickListener type serves all three and branches on the
     * clicked view.
     */
    private void initViews() {
        danmuToggleView = findViewById(R.id.ivDanmu);
        danmuWriteView = findViewById(R.id.danmu_write);
        landDanmuWriteView = findViewById(R.id.land_danmu_write);
        danmuView = findViewById(R.id.danmu);

        if (danmuToggleView != null) {
            danmuToggleView.setOnClickListener(new DanmuClickListener());
        }
        if (danmuWriteView != null) {
            danmuWriteView.setOnClickListener(new DanmuClickListener());
        }
        if (landDanmuWriteView != null) {
            landDanmuWriteView.setOnClickListener(new DanmuClickListener());
        }

        // The manager comes from getInstance and is bound to this player's DanmakuView at once; it
        // draws here until another player rebinds it.
        danmuManager = DanmuManager.getInstance();
        danmuManager.bindView(danmuView);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        initViews();
    }

    @Override
    public void updatePlayState() {
        super.updatePlayState();
        if (currentState == 2) {
            danmuManager.resume();
        }
        if (currentState == 5) {
            danmuManager.pause();
        }
    }

    @Override
    public void onProgressDragged() {
        super.onProgressDragged();
        int position = progressBar.getProgress();
        if (playStarted) {
            danmuManager.seekTo(position);
        }
    }


    /**
     * Completion pauses the danmu together with the video; resumePlayback is what resumes it.
     */
    @Override
    public void onPlayCompleted() {
        super.onPlayCompleted();
        danmuManager.pause();
    }

    /**
     * Stopping also pauses the danmu so it does not keep scrolling over a stopped video.
     */
    @Override
    public void onVideoStop() {
        super.onVideoStop();
        danmuManager.pause();
    }

    /**
     * While open, only one write button shows: the inline one if port danmu is enabled, otherwise
     * the land one if land danmu is enabled; with neither flag set, both keep their current
     * visibility. Closing hides both buttons and the danmu.
     */
    private void updateDanmuViews() {
        if (danmuOpen) {
            danmuToggleView.setImageResource(R.drawable.video_danmu_open);
            if (portDanmuEnabled) {
                setViewVisibility(danmuWriteView, View.VISIBLE);
                setViewVisibility(landDanmuWriteView, View.GONE);
            } else if (landDanmuEnabled) {
                setViewVisibility(danmuWriteView, View.GONE);
                setViewVisibility(landDanmuWriteView, View.VISIBLE);
            }
            danmuManager.show();
        } else {
            if (danmuToggleView != null) {
                danmuToggleView.setImageResource(R.drawable.video_danmu_close);
            }
            setViewVisibility(danmuWriteView, View.GONE);
            setViewVisibility(landDanmuWriteView, View.GONE);
            danmuManager.hide();
        }
    }

    /**
     * Flips danmuOpen and shows or hides both write buttons together, unlike updateDanmuViews,
     * which picks one; the manager shows or hides the danmu with them.
     */
    public void toggleDanmu() {
        danmuOpen = !danmuOpen;
        if (danmuOpen) {
            danmuToggleView.setImageResource(R.drawable.video_danmu_open);
            danmuWriteView.setVisibility(VISIBLE);
            landDanmuWriteView.setVisibility(VISIBLE);
            danmuManager.show();
        } else {
            danmuToggleView.setImageResource(R.drawable.video_danmu_close);
            danmuWriteView.setVisibility(GONE);
            landDanmuWriteView.setVisibility(GONE);
            danmuManager.hide();
        }
    }

    /**
     * With both flags false the call is ignored entirely, so the open state cannot change until
     * setDanmuEnabled has enabled at least one mode.
     */
    public void setDanmuOpen(boolean open) {
        if (!portDanmuEnabled && !landDanmuEnabled) {
            return;
        }
        this.danmuOpen = open;
        updateDanmuViews();
    }

    public DanmuManager getDanmuManager() {
        return danmuManager;
    }

    /**
     * The visibility refresh is skipped until all four views exist, so a call before init, or with
     * a layout missing one of them, only stores the flags.
     */
    public void setDanmuEnabled(boolean portDanmuEnabled, boolean landDanmuEnabled) {
        this.portDanmuEnabled = portDanmuEnabled;
        this.landDanmuEnabled = landDanmuEnabled;
        if (danmuView != null && danmuToggleView != null && danmuWriteView != null && landDanmuWriteView != null) {
            updateDanmuVisibility();
        }
    }

    /**
     * The toggle shows, reset to the closed icon, in three cases: port enabled and inline, land
     * enabled and fullscreen, or land enabled while the activity is portrait. Otherwise every
     * danmu view is hidden, the DanmakuView included; port false, land true, inline in landscape
     * takes that branch.
     */
    public void updateDanmuVisibility() {
        boolean isPort = ScreenUtils.isPortrait((Activity) getActivityContext());
        if (portDanmuEnabled && !fullscreen) {
            danmuToggleView.setImageResource(R.drawable.video_danmu_close);
            setViewVisibility(danmuToggleView, View.VISIBLE);
        } else if (landDanmuEnabled && fullscreen) {
            danmuToggleView.setImageResource(R.drawable.video_danmu_close);
            setViewVisibility(danmuToggleView, View.VISIBLE);
        } else if (landDanmuEnabled && isPort) {
            danmuToggleView.setImageResource(R.drawable.video_danmu_close);
            setViewVisibility(danmuToggleView, View.VISIBLE);
        } else {
            setViewVisibility(danmuToggleView, View.GONE);
            setViewVisibility(danmuWriteView, View.GONE);
            setViewVisibility(landDanmuWriteView, View.GONE);
            setViewVisibility(danmuView, View.GONE);
        }
    }

    /**
     * The complete screen pauses the danmu too, since it can appear without onPlayCompleted.
     */
    @Override
    public void showCompleteUi() {
        super.showCompleteUi();
        danmuManager.pause();
    }

    @Override
    public void resumePlayback() {
        super.resumePlayback();
        danmuManager.resume();
    }

    /**
     * The toggle reports the new open state to danmuListener after flipping it, and either write
     * button reports a write request; the instrumentation enter and exit calls bracket the
     * handler.
     */
    @NBSInstrumented
    public class DanmuClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v == danmuToggleView) {
                toggleDanmu();
                if (danmuListener != null) {
                    danmuListener.onDanmuToggled(danmuOpen);
                }
            } else if (v == danmuWriteView || v == landDanmuWriteView) {
                if (danmuListener != null) {
                    danmuListener.onWriteDanmu();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
