/*
 * The file path behind a content or file Uri.
 */
package e.g.u.l2;

import android.content.Context;
import android.net.Uri;

public class UriUtils {
    public static String getPath(Context context, Uri uri) {
        return uri.getPath();
    }
}
