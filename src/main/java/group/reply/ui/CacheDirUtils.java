/*
 * Path of the images folder in the external cache directory; it is not created here.
 */
package group.reply.ui;

import java.io.File;

import framework.app.AppContext;

public class CacheDirUtils {

    public static String getImageDir() {
        return new File(AppContext.getInstance().getContext().getExternalCacheDir(), "images").getPath();
    }
}
