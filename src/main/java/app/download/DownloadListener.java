package app.download;

/** Hears one download's progress; id is the tag that the download was started with. */
public interface DownloadListener {

    void onDownloadFinished(String filePath, String id);

    void onStart(String id);

    void onProgress(long finished, long length, int percent, String id);

    void onPause(String id);

    void onCancel(String id);

    void onError(String id);
}
