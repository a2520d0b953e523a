package app.live;

import com.elnoren.mobile.live.LiveStatus;

/** Hears the status of a subscribed live broadcast. */
public interface LiveStatusCallback {

    void onStatus(LiveStatus status);
}
