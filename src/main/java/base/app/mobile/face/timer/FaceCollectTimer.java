package base.app.mobile.face.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener every interval (in seconds) on the main thread, to ask for the face
 * collection again; setting a listener (re)starts the count, a listener of null stops it.
 */
public class FaceCollectTimer {
    private static final FaceCollectTimer INSTANCE = new FaceCollectTimer();

    public interface Listener {
        void onTimeUp();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long intervalSeconds;
    private Listener listener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                handler.postDelayed(this, intervalSeconds * 1000);
                listener.onTimeUp();
            }
        }
    };

    public static FaceCollectTimer getInstance() {
        return INSTANCE;
    }

    public void setInterval(long seconds) {
        this.intervalSeconds = seconds;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        handler.removeCallbacks(tick);
        if (listener != null && intervalSeconds > 0) {
            handler.postDelayed(tick, intervalSeconds * 1000);
        }
    }
}
