package app.common.util.upload;

/**
 * Listens to the uploads of one category: bytes sent so far, then the server's answer or the error.
 */
public interface UnitListFragment {

    void onProgress(String category, long sent, long total);

    void onComplete(String category, String response);

    void onError(String category, Throwable error);
}
