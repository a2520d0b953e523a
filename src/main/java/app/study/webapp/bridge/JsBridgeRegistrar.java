package app.study.webapp.bridge;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The object that a page's JavaScript calls: call(name, json) goes to the registered bridge that
 * handles that name.
 */
public class JsBridgeRegistrar {

    private final List<NoteJsBridge> bridges = new ArrayList<>();

    public synchronized void register(NoteJsBridge bridge) {
        bridges.add(bridge);
    }

    public synchronized void clear() {
        bridges.clear();
    }

    @JavascriptInterface
    public synchronized void call(String name, String json) {
        for (NoteJsBridge bridge : bridges) {
            bridge.onCall(name, json);
        }
    }
}
