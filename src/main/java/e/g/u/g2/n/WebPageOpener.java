/*
 * Opens a titled web page with the app's toolbar.
 */
package e.g.u.g2.n;

import android.content.Context;

import e.g.j.e.WebOpener;

public class WebPageOpener {
    public static void open(Context context, String title, String url) {
        WebOpener.getInstance().open(context, title, 2, url);
    }
}
