package app.study.ui.link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a link from a page outside it, in the browser. */
public class UrlOpener {

    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
