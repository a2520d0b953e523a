/*
 * Callback of the app's asynchronous loaders: called before the work starts and with its result.
 */
package common.async;

public abstract class AsyncCallback {
    public void onPreExecute() {
    }

    public void onPostExecute(Object result) {
    }
}
