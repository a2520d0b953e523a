/*
 * Told when a background load starts and when it has ended, with its result (null on failure).
 */
package base.callback;

public interface LoadCallback {
    void onPreExecute();

    void onPostExecute(Object result);
}
