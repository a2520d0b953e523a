/*
 * Tracks live-stream status for attachments, with one subscription per attachment cid held in a
 * KeyedCache. subscribeLive unsubscribes any earlier callback for the same cid, stores a new
 * LiveStatusRequest and subscribes its callback through the live API. Each status push updates
 * that request, puts it back under its cid and notifies the listener. release unsubscribes every
 * cached request before the base release runs.
 */
package app.editor;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;

import app.live.LiveStatusCallback;
import app.router.ProfileNavigator;
import app.cache.KeyedCache;

import java.util.List;

public class LiveStatusManager extends KeyedCache<String, LiveStatusManager.LiveStatusRequest> {

    public LiveStatusListener listener;
    public Context context;

    public LiveStatusManager(Context context) {
        // Passes fixed values of 1000 and 800 to KeyedCache as its initial capacity and TTL.
        this(1000, 800);
        this.context = context;
    }

    public LiveStatusManager(int initialCapacity, int mapTTL) {
        super(initialCapacity, mapTTL);
    }

    public void setListener(LiveStatusListener listener) {
        this.listener = listener;
    }

    public void subscribeLive(Attachment attachment) {
        // An attachment without a chat course or live params is skipped and leaves any existing
        // subscription for its cid in place.
        if (attachment == null) return;
        if (attachment.getAtt_chat_course() == null) return;
        LiveParams liveParams = attachment.getAtt_chat_course().getLiveParams(LiveParams.class);
        if (liveParams == null) return;
        final String cid = attachment.getCid();
        LiveStatusRequest previous = getRequest(cid);
        // Unsubscribing the old callback first means this manager keeps at most one active
        // callback per cid.
        if (previous != null) ProfileNavigator.getLiveApi().unsubscribe(previous.callback);
        final LiveStatusRequest liveStatusRequest = new LiveStatusRequest(cid);
        put(cid, liveStatusRequest);
        ProfileNavigator.getLiveApi().subscribe(liveParams, liveStatusRequest.callback);
    }

    public void subscribeAll(List<Attachment> att) {
        if (att == null || att.isEmpty()) return;
        for (Attachment attachment : att) {
            subscribeLive(attachment);
        }
    }

    public LiveStatus getStatus(String liveId) {
        LiveStatusRequest liveStatusRequest = getRequest(liveId);
        // Returns null both when nothing is cached for liveId and when no status has arrived yet.
        return liveStatusRequest == null ? null : liveStatusRequest.status;
    }

    @Override
    public void release() {
        // 取消订阅
        for (LiveStatusRequest liveStatusRequest : values()) {
            ProfileNavigator.getLiveApi().unsubscribe(liveStatusRequest.callback);
        }
        super.release();
    }

    public interface LiveStatusListener {
        void onStatusChanged(String liveId, LiveStatus status);
    }

    /**
     * An inner class, so its callback can put into this cache and reach the manager's listener.
     */
    public class LiveStatusRequest {
        public LiveStatus status;
        public LiveStatusCallback callback;

        public LiveStatusRequest(final String cid) {
            this.callback = new LiveStatusCallback() {
                @Override
                public void onStatus(LiveStatus st) {
                    status = st;
                    // Puts the request back under cid on every push.
                    put(cid, LiveStatusRequest.this);
                    // A null status is stored but not reported to the listener.
                    if (listener != null && st != null) {
                        listener.onStatusChanged(cid, status);
                    }
                }
            };
        }
    }
}
