package base.common.storage;

import java.io.File;

import app.common.AppDirs;

/**
 * The app's folders on the external storage, by name ("images" for saved pictures).
 */
public class DirectoryManager {
    private static final DirectoryManager INSTANCE = new DirectoryManager();

    public static DirectoryManager getInstance() {
        return INSTANCE;
    }

    public File getDir(String name) {
        return new File(AppDirs.rootDir, name);
    }
}
