/*
 * Opens web pages in the app's web viewer (WebAppViewerActivity).
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.webkit.WebLink;

public class WebLauncher {

    public static void launch(Context context, String title, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        // The params travel as the "webViewerParams" extra, which the viewer activity reads back.
        Intent intent = new Intent(context, WebAppViewerActivity.class).putExtra("webViewerParams", params);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * open does the same as launch and exists as a second name for it.
     */
    public static void open(Context context, String title, String url) {
        launch(context, title, url);
    }

    /**
     * Unlike the static methods, this one needs an instance, and it opens the link with an empty
     * title.
     */
    public void open(Activity activity, WebLink link) {
        launch(activity, "", link.getUrl());
    }
}
