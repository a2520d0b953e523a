/*
 * Sends one praise or cancel-praise request on a background executor and parses the server's JSON
 * into a TData of PraiseResult.
 */
package app.praise;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.mobile.group.PraiseResult;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.base.task.TaskCallback;
import app.note.sync.NoteSyncManager;
import app.task.BackgroundTask;
import app.task.TaskExecutor;

/** Sends a praise or cancel-praise request and hands the server's answer to the callback. */
public class PraiseRequest {

    /**
     * The context is not kept.
     */
    public PraiseRequest(Context context) {
    }

    /**
     * url must already hold the full request with its parameters.
     */
    public void request(LifecycleOwner owner, String url, TaskCallback<TData<PraiseResult>> callback) {
        TaskExecutor.getDefault().submit(new BackgroundTask<TData<PraiseResult>>() {
            @Override
            public TData<PraiseResult> doInBackground() throws Exception {
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds the
                // nested PraiseResult instead of a plain map.
                return new Gson().fromJson(NoteSyncManager.request(url, null), new TypeToken<TData<PraiseResult>>() {
                }.getType());
            }
        }).observe(owner, callback);
    }
}
