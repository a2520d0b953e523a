package base.app.media.config;

import app.common.AppDirs;

/**
 * Where downloaded course videos are kept ("<objectId>.mp4").
 */
public class MediaConfig {
    public static final String DOWNLOAD_DIR = AppDirs.rootDir + "/download/video";
}
