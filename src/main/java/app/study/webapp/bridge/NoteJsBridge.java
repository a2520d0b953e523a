package app.study.webapp.bridge;

import android.os.Handler;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The note preview page's bridge: the app calls the page's loadNote, addReply and updateTitle;
 * the page calls back "ready" once its functions exist.
 */
public class NoteJsBridge {

    private final WebView webView;
    private final Handler handler;
    private volatile boolean ready;

    public NoteJsBridge(WebView webView, Handler handler) {
        this.webView = webView;
        this.handler = handler;
    }

    /** Names the page's script after the bridge it talks to. */
    public void init() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    void onCall(String name, String json) {
        if ("ready".equals(name)) {
            ready = true;
        }
    }

    public void loadNote(String json, ValueCallback<String> callback) {
        run("loadNote('" + json.replace("\\", "\\\\").replace("'", "\\'") + "')", callback);
    }

    public void addReply(String json) {
        run("addReply(" + JSONObject.quote(json) + ")", null);
    }

    public void updateTitle(String title) {
        run("updateTitle(" + JSONObject.quote(title) + ")", null);
    }

    private void run(String script, ValueCallback<String> callback) {
        handler.post(() -> webView.evaluateJavascript(script, callback));
    }
}
