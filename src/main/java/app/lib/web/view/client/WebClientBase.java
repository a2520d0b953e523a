package app.lib.web.view.client;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The app's WebViewClient: mailto: links open the mail app, other links stay in the web view. */
public class WebClientBase extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:")) {
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // No installed app can send mail.
            }
            return true;
        }
        return false;
    }
}
