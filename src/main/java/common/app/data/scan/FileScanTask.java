/*
 * Lists a folder in the background as its ScanConfig says: folders first, then files, each by
 * name, handing each entry to the callback as it is found and ending with the number found.
 */
package common.app.data.scan;

import android.os.AsyncTask;

import com.elnoren.bookshelf.imports.ImportFileInfo;

import java.io.File;
import java.util.Arrays;

import common.async.AsyncCallback;

/**
 * Takes String paths in, sends one ImportFileInfo per progress update, and returns the Integer
 * count.
 */
public class FileScanTask extends AsyncTask<String, ImportFileInfo, Integer> {
    private AsyncCallback callback;
    private ScanConfig config = new ScanConfig();

    public void setCallback(AsyncCallback callback) {
        this.callback = callback;
    }

    public void setConfig(ScanConfig config) {
        this.config = config;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected Integer doInBackground(String... paths) {
        // Only paths[0] is scanned. listFiles returns null when the path is not a readable folder,
        // and the task then ends with a count of 0.
        File[] entries = new File(paths[0]).listFiles();
        if (entries == null) {
            return 0;
        }
        // Folders sort before files, and within each group names are compared ignoring case: files
        // Zeta.txt and alpha.txt with folder docs list as docs, alpha.txt, Zeta.txt.
        Arrays.sort(entries, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        int found = 0;
        for (File entry : entries) {
            // A cancelled task stops between entries; AsyncTask then calls onCancelled instead of
            // onPostExecute, so the callback gets no final count.
            if (isCancelled()) {
                break;
            }
            if (!entry.getName().startsWith(".")) {
                // Each entry reaches onProgressUpdate on the main thread on its own, which is why
                // that method reads only entries[0].
                publishProgress(new ImportFileInfo(entry.getAbsolutePath()));
                found++;
            }
        }
        return found;
    }

    @Override
    protected void onProgressUpdate(ImportFileInfo... entries) {
        if (callback != null) {
            callback.onUpdateProgress(entries[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer found) {
        if (callback != null) {
            callback.onPostExecute(found);
        }
    }
}
