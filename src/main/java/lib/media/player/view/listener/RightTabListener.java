package lib.media.player.view.listener;

import com.elnoren.videoplayer.model.VideoItem;

/**
 * Told which list item a playlist player has started.
 */
public interface RightTabListener {
    void onItemPlay(VideoItem item, int position);
}
