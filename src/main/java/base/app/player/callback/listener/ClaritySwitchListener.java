package base.app.player.callback.listener;

import com.elnoren.videoplayer.model.ClarityItem;

/**
 * Told how a switch of the playing source to another line or clarity ended.
 */
public interface ClaritySwitchListener {
    void onSwitched(ClarityItem item);

    void onSwitchFailed(ClarityItem item);
}
