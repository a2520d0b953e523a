/*
 * Opens the file of a finished download with the app that views it.
 */
package lib.mobile.app.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import java.io.File;

import lib.mobile.app.download.task.WindowInsetListener;

public class DownloadTaskHelper {
    private static final DownloadTaskHelper INSTANCE = new DownloadTaskHelper();

    public static DownloadTaskHelper getInstance() {
        return INSTANCE;
    }

    public void openTask(Activity activity, DownloadTask task, WindowInsetListener downloadManager) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(task.getPath()))));
        } catch (ActivityNotFoundException e) {
            // No installed app can open this file.
        }
    }
}
