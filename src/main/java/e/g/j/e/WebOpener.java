/*
 * Opens a web page in the app's web viewer.
 */
package e.g.j.e;

import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

public class WebOpener {
    /**
     * One shared instance; the class holds no state.
     */
    private static final WebOpener INSTANCE = new WebOpener();

    public static WebOpener getInstance() {
        return INSTANCE;
    }

    /**
     * Packs title, url and toolbar type into a WebViewerParams. It then starts
     * WebAppViewerActivity with those params under the extra key "webViewerParams".
     */
    public void open(Context context, String title, int toolbarType, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setToolbarType(toolbarType);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }
}
