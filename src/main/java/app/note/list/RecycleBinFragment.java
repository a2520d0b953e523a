/*
 * Fetches the server's recycle bin for the current account in the background, parses the answer
 * with Gson and shows the note titles. A failed request shows the exception's message as the
 * list's empty text instead.
 */
package app.note.list;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.ContactsApi;
import app.base.task.TaskCallback;
import app.note.sync.NoteSyncManager;
import app.task.BackgroundTask;
import app.task.TaskExecutor;

/** The recycle bin (cid "-3"): the titles of the deleted notes that the server keeps. */
public class RecycleBinFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The puid is appended as a query parameter, so an account must be signed in when the page
        // opens.
        String url = ContactsApi.getNoteSyncUrl("recycleBin") + "?puid=" + AccountManager.getInstance().getAccount().getPuid();
        TaskExecutor.getDefault().submit(new BackgroundTask<TData<List<Note>>>() {
            @Override
            public TData<List<Note>> doInBackground() throws Exception {
                // request with a null form sends a GET and throws IOException on a non-2xx status;
                // the TypeToken keeps the generic list type, so Gson builds Note objects.
                return new Gson().fromJson(NoteSyncManager.request(url, null), new TypeToken<TData<List<Note>>>() {
                }.getType());
            }
        }).observe(this, new TaskCallback<TData<List<Note>>>() {
            @Override
            public void onComplete(TData<List<Note>> value) {
                List<String> titles = new ArrayList<>();
                // A missing data list shows an empty page rather than an error.
                if (value.getData() != null) {
                    for (Note note : value.getData()) {
                        titles.add(note.getTitle());
                    }
                }
                setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
            }

            @Override
            public void onError(Throwable e) {
                // For example, a 500 status arrives here as "HTTP 500" from
                // NoteSyncManager.request.
                setEmptyText(e.getMessage());
            }
        });
    }
}
