/*
 * Plays a list of VideoItem entries in sequence on top of the danmu player. playList loads the
 * list and sets up one index, playNext advances on completion or when the next button is pressed,
 * and a right-hand menu lets the user jump to any item. videoList and playingPosition are the
 * shared state. Every item change sets the title from the item name, and playNext and playItem
 * also notify rightTabListener. On entering or leaving fullscreen, the list and index reach the
 * other player through copyParams and the title is refreshed there.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.view.CXVideoRightTab;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.media.player.view.listener.RightTabListener;

public class ListVideoPlayer extends ExtendVideoPlayer {
    public TextView collectionView;
    public ImageView playNextView;
    /**
     * playList refills this list in place, while copyParams hands the same list object to the
     * other player.
     */
    public List<VideoItem> videoList = new ArrayList<>();
    /**
     * Index into videoList of the current item; the completion and control code treats a value at
     * or past the list size as no list item playing.
     */
    public int playingPosition = 0;
    public View rightMenu;
    public RightTabListener rightTabListener;

    public ListVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ListVideoPlayer(Context context) {
        super(context);
    }

    public ListVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBottomLandViewId() {
        return R.layout.view_video_land_list_bottom;
    }

    /**
     * While a list item is playing, the bottom bar is forced visible whatever the parent decided,
     * which keeps the next button reachable.
     */
    @Override
    public void refreshControlViews() {
        super.refreshControlViews();
        if (playStarted && playingPosition < videoList.size()) {
            setViewVisibility(bottomContainer, View.VISIBLE);
        }
    }

    @Override
    public void refreshCompleteViews() {
        super.refreshCompleteViews();
        if (playStarted && playingPosition < videoList.size()) {
            setViewVisibility(loadingView, View.GONE);
            setViewVisibility(topContainer, View.INVISIBLE);
            setViewVisibility(startButton, View.INVISIBLE);
            setViewVisibility(coverView, View.GONE);
            setViewVisibility(bottomContainer, View.VISIBLE);
            setViewVisibility(bottomProgressBar, View.GONE);
        }
    }


    @Override
    public void init(Context context) {
        super.init(context);
        collectionView = findViewById(R.id.collection);
        playNextView = findViewById(R.id.play_next);
        collectionView.setOnClickListener(new ListClickListener());
        playNextView.setOnClickListener(new ListClickListener());
    }

    @Override
    public ABSBaseVideoPlayer startFullscreen(Context context, boolean fullFlag, boolean actionBar) {
        ABSBaseVideoPlayer sf = super.startFullscreen(context, fullFlag, actionBar);
        if (sf != null && playingPosition < videoList.size()) {
            ListVideoPlayer lvf = (ListVideoPlayer) sf;
            VideoItem item = videoList.get(playingPosition);
            if (!TextUtils.isEmpty(item.getName()))
                lvf.titleView.setText(item.getName());
        }
        return sf;
    }

    @Override
    public void copyParams(ABSBaseVideoPlayer type, ABSBaseVideoPlayer to) {
        super.copyParams(type, to);
        ListVideoPlayer lFrom = (ListVideoPlayer) type;
        ListVideoPlayer lTo = (ListVideoPlayer) to;
        lTo.playingPosition = lFrom.playingPosition;
        lTo.videoList = lFrom.videoList;
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
    }

    @Override
    public void restoreNormalView(View thumbView, ViewGroup decorView, ABSVideoPlayer old) {
        if (old != null && playingPosition < videoList.size()) {
            ListVideoPlayer lOld = (ListVideoPlayer) old;
            VideoItem item = videoList.get(playingPosition);
            if (!TextUtils.isEmpty(item.getName()))
                titleView.setText(item.getName());
        }
        super.restoreNormalView(thumbView, decorView, old);
    }

    @Override
    public void onPlayCompleted() {
        if (playNext()) {
            return;
        }
        super.onPlayCompleted();
    }

    @Override
    public void showCompleteUi() {
        hideAllWidgets();
        if (playingPosition < videoList.size()) {
            return;
        }
        super.showCompleteUi();
    }

    /**
     * The shorter overloads default position to 0, cacheDir to null and cacheWithPlay to true.
     */
    public boolean playList(List<VideoItem> data, boolean saveState) {
        return playList(data, saveState, 0);
    }

    public boolean playList(List<VideoItem> data, boolean saveState, int position) {
        return playList(data, saveState, position, null);
    }

    public boolean playList(List<VideoItem> data, boolean saveState, int position, File cacheDir) {
        return playList(data, saveState, position, cacheDir, true);
    }

    /**
     * data is copied into videoList, so later changes to data do not affect playback, and position
     * must be a valid index. The result is setUp's; unlike playItem and playNext, startPlay is not
     * called here.
     */
    public boolean playList(List<VideoItem> data, boolean saveState, int position, File cacheDir, boolean cacheWithPlay) {
        videoList.clear();
        videoList.addAll(data);
        playingPosition = position;
        VideoItem item = videoList.get(position);

        boolean result = setUp(item, saveState, cacheDir, item.getName());
        if (!TextUtils.isEmpty(item.getName()))
            titleView.setText(item.getName());
        return result;
    }


    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public void setRightTabListener(RightTabListener rightTabListener) {
        this.rightTabListener = rightTabListener;
    }

    public void setCollectionButtonVisibility(boolean visibility) {
        if (collectionView != null) {
            collectionView.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    /**
     * The default menu is built once and cached in rightMenu, so later calls only re-attach it;
     * picking an entry records its index as playingPosition and then plays that item.
     */
    public void showRightMenu() {
        if (rightMenu == null) {
            CXVideoRightTab rightTab = new CXVideoRightTab(getContext());
            rightTab.setChangedListener(new CXVideoRightTab.OnChangedListener() {
                @Override
                public void onChanged(VideoItem item, int position) {
                    playingPosition = position;
                    playItem(item);
                }
            });
            rightTab.setDataList(videoList);
            rightTab.setSelectedPosition(playingPosition);
            rightMenu = rightTab;
        }
        if (rightContainer != null) {
            rightContainer.removeAllViews();
            rightContainer.addView(rightMenu);
            rightContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * A view set here replaces the default tab, which is then never built; playNext updates the
     * selection only when the menu is a CXVideoRightTab.
     */
    public void setRightMenu(View menu) {
        rightMenu = menu;
    }

    /**
     * The guard checks the current index, not the item passed in. startPosition is reset to 0 so
     * the new item starts from its beginning, and saveState and cacheDir carry over from the
     * previous setup.
     */
    public boolean playItem(VideoItem item) {
        if (playingPosition < videoList.size()) {
            startPosition = 0;
            setUp(item, saveState, cacheDir, item.getName());
            if (!TextUtils.isEmpty(item.getName())) {
                titleView.setText(item.getName());
            }
            startPlay();
            if (rightTabListener != null) {
                rightTabListener.onItemPlay(item, playingPosition);
            }
            return true;
        }
        return false;
    }

    // Moves to the next item of the list; returns false when the last item is playing
    public boolean playNext() {
        // With 5 items and playingPosition 3, the check 3 < 4 passes and index 4 plays; at 4 the
        // check fails and false is returned.
        if (playingPosition < videoList.size() - 1) {
            playingPosition++;
            VideoItem item = videoList.get(playingPosition);
            startPosition = 0;
            setUp(item, saveState, cacheDir, item.getName());
            if (!TextUtils.isEmpty(item.getName())) {
                titleView.setText(item.getName());
            }
            startPlay();

            // The default menu's highlight follows the new index; a custom menu is left untouched.
            if (rightMenu instanceof CXVideoRightTab) {
                ((CXVideoRightTab) rightMenu).setSelectedPosition(playingPosition);
            }

            if (rightTabListener != null) {
                rightTabListener.onItemPlay(item, playingPosition);
            }
            return true;
        }
        return false;
    }

    /**
     * The collection button opens the right menu and the next button calls playNext, whose result
     * is dropped, so a click on the last item does nothing.
     */
    @NBSInstrumented
    public class ListClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v == collectionView) {
                showRightMenu();
            } else if (v == playNextView) {
                playNext();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }


}
