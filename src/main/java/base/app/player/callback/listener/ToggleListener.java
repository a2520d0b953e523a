package base.app.player.callback.listener;

import android.view.View;

/**
 * Told when the player's control panel opens or closes.
 */
public interface ToggleListener {
    void onToggle(View v, boolean isOpen);
}
