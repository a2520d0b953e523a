/*
 * The download center's task list (despite its name), looked up by task key. Downloads are made
 * by the download center, which is not part of this build, so the list starts empty.
 */
package lib.mobile.app.download.task;

import android.content.Context;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WindowInsetListener {
    private static final WindowInsetListener INSTANCE = new WindowInsetListener();

    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static WindowInsetListener getInstance(Context context) {
        return INSTANCE;
    }

    public DownloadTask getTask(String key) {
        return tasks.get(key);
    }
}
