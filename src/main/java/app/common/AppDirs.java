/*
 * The app's folders on storage.
 */
package app.common;

import android.os.Environment;

import java.io.File;

public class AppDirs {
    public static String rootDir = Environment.getExternalStorageDirectory() + "/elnoren";
    public static String CACHE_DIR = rootDir + "/cache";
    /** The home folder of the bookshelf: books and their covers. */
    public static File homeDir = new File(rootDir);
}
