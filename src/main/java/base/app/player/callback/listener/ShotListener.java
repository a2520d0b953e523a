package base.app.player.callback.listener;

import android.graphics.Bitmap;

/**
 * Receives the frame that the player captured.
 */
public interface ShotListener {
    void onShot(Bitmap bitmap);
}
