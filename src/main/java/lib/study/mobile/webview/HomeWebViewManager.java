/*
 * Preloads the next home web page once the user has scrolled far down the current one: each page
 * index is preloaded once.
 */
package lib.study.mobile.webview;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class HomeWebViewManager {
    private static final HomeWebViewManager INSTANCE = new HomeWebViewManager();

    private final Set<Integer> preloaded = new HashSet<>();
    private int preloadIndex;

    public static HomeWebViewManager getInstance() {
        return INSTANCE;
    }

    public boolean canPreload(Context context) {
        return !preloaded.contains(preloadIndex);
    }

    public void setPreloadIndex(int preloadIndex) {
        this.preloadIndex = preloadIndex;
    }

    public void preload() {
        preloaded.add(preloadIndex);
    }
}
