/*
 * Where the app caches copies of files: one name per source path.
 */
package com.base.cache;

import app.common.AppDirs;
import app.core.base.security.Md5Utils;

public class CacheNames {
    public static String getCacheFilePath(String sourcePath) {
        int dot = sourcePath.lastIndexOf('.');
        return AppDirs.CACHE_DIR + "/files/" + Md5Utils.md5(sourcePath) + (dot < 0 ? "" : sourcePath.substring(dot));
    }
}
