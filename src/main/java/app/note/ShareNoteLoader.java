/*
 * Fetches and parses the share-note list on the loader's background thread. forceLoad runs on each
 * start, so every start requests again with no cached result, and any exception returns an empty
 * list object instead of an error.
 */
package app.note;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.google.gson.Gson;

import app.note.sync.NoteSyncManager;

/** Loads the share-note list at the bundle's "url"; a failed request gives result 0. */
public class ShareNoteLoader extends AsyncTaskLoader<TShareNoteDataList> {

    private final String url;

    public ShareNoteLoader(Context context, Bundle args) {
        super(context);
        url = args.getString("url");
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public TShareNoteDataList loadInBackground() {
        try {
            return new Gson().fromJson(NoteSyncManager.request(url, null), TShareNoteDataList.class);
        } catch (Exception e) {
            return new TShareNoteDataList();
        }
    }
}
