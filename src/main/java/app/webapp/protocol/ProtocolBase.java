/*
 * Base class for the handlers of named web page protocol calls. It holds the viewer's activity and
 * WebClient, and optionally the viewer fragment and its root view. A call comes in through
 * onProtocolCall, which passes the message to handleStatus. Subclasses override handleStatus and
 * answer the page through sendToWeb or sendProtocol, which run a jsBridge.trigger script in the
 * page.
 */
package app.webapp.protocol;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

/**
 * Handles one client protocol call from a web page; the viewer creates one per name and page.
 */
public class ProtocolBase {

    public Activity activity;
    public WebClient webClient;
    public WebAppViewerFragment viewerFragment;
    public View anchorView;

    public ProtocolBase(Activity activity, WebClient webClient) {
        this.activity = activity;
        this.webClient = webClient;
    }

    public void setFragment(WebAppViewerFragment fragment) {
        viewerFragment = fragment;
        // A null fragment clears viewerFragment but leaves any earlier anchorView in place.
        if (fragment != null) {
            anchorView = fragment.getView();
        }
    }

    public void onProtocolCall(String msg) {
        handleStatus(msg);
    }

    public void handleStatus(String msg) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Drops the fragment and view references; activity and webClient stay set.
     */
    public void destory() {
        viewerFragment = null;
        anchorView = null;
    }

    public Activity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return viewerFragment;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // This needs a fragment from setFragment that destory has not cleared yet.
        viewerFragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Hands a protocol message to the page as jsBridge.trigger(name, message).
     */
    public void sendProtocol(String name, String json) {
        // JSONObject.quote turns both values into JavaScript string literals; for example, name A
        // and json {"k":1} give jsBridge.trigger("A","{\"k\":1}"). The window.jsBridge check skips
        // the call when the page has no bridge object.
        webClient.executeOption("window.jsBridge && jsBridge.trigger(" + JSONObject.quote(name) + ","
                + JSONObject.quote(json) + ")");
    }

    /**
     * Answers the page under this protocol's own name.
     */
    public void sendToWeb(String json) {
        // This reads the runtime class's @Protocol, so the subclass must carry that annotation.
        sendProtocol(getClass().getAnnotation(Protocol.class).name(), json);
    }
}
