/*
 * Callback of the app's asynchronous loaders: called before the work starts, with each item as it
 * comes, and with the result.
 */
package common.async;

import app.base.callback.LoadCallback;

public abstract class AsyncCallback implements LoadCallback {
    public void onPreExecute() {
    }

    public void onPostExecute(Object result) {
    }

    public void onUpdateProgress(Object item) {
    }
}
