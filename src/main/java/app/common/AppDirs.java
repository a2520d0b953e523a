/*
 * The app's folders on storage.
 */
package app.common;

import android.os.Environment;

public class AppDirs {
    public static String rootDir = Environment.getExternalStorageDirectory() + "/elnoren";
    public static String CACHE_DIR = rootDir + "/cache";
}
