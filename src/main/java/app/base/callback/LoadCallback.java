/*
 * Told when a load starts and with its result.
 */
package app.base.callback;

public interface LoadCallback {
    void onPreExecute();

    void onPostExecute(Object result);
}
