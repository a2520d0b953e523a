/*
 * Callback that is handed the WebView whose content scrolled.
 */
package lib.study.mobile.web.view.listener;

import android.webkit.WebView;

public interface WebViewScrollListener {
    void onScroll(WebView v);
}
