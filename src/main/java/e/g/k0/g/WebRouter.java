/*
 * The web module's entry: its service opens web links.
 */
package e.g.k0.g;

import android.content.Context;

import com.elnoren.webkit.WebLink;

import e.g.j.e.WebOpener;

public class WebRouter {
    private static final WebRouter INSTANCE = new WebRouter();

    public static WebRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Each call returns a new WebService; the service holds no state.
     */
    public WebService getWebService() {
        return new WebService();
    }

    public static class WebService {
        public void openWebLink(Context context, WebLink link) {
            // Forwards the link's title, toolbar type and url to WebOpener, which starts the web
            // viewer.
            WebOpener.getInstance().open(context, link.getTitle(), link.getToolbarType(), link.getUrl());
        }
    }
}
