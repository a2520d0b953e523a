/*
 * Fetches the recycle-bin count for the current account on a background task and publishes it
 * through one LiveData that lives as long as the view model. Each getRecycleBinCount call starts a
 * fresh request but returns the same LiveData, so observers from earlier calls also see the newer
 * answer.
 */
package com.elnoren.mobile.note.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.note.bean.NoteRecyclebinResouceCount;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.ContactsApi;
import app.note.sync.NoteSyncManager;
import app.task.BackgroundTask;
import app.task.TaskExecutor;

/** The note list's server data: the recycle-bin count, asked anew at each call. */
public class NoteListViewModel extends ViewModel {

    private final MutableLiveData<NoteRecyclebinResouceCount> recycleBinCount = new MutableLiveData<>();

    public LiveData<NoteRecyclebinResouceCount> getRecycleBinCount() {
        String url = ContactsApi.getRecycleBinCountUrl(AccountManager.getInstance().getAccount().getPuid());
        TaskExecutor.getDefault().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                TData<NoteRecyclebinResouceCount> answer = new Gson().fromJson(NoteSyncManager.request(url, null),
                        new TypeToken<TData<NoteRecyclebinResouceCount>>() {
                        }.getType());
                // Only an answer with result 1 is posted; any other answer leaves the last
                // published count in place.
                if (answer.getResult() == 1) {
                    // postValue rather than setValue, because this runs off the main thread.
                    recycleBinCount.postValue(answer.getData());
                }
                return null;
            }
        }).execute();
        return recycleBinCount;
    }
}
