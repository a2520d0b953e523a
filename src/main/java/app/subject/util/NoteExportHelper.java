/*
 * Collects the cid of each given notebook and note, joins each group with commas, and sends them
 * with the signed-in user's puid as one form request to the subject endpoint. The request runs as
 * a BackgroundTask on the shared TaskExecutor pool, and its outcome comes back as a toast on the
 * given activity. The server's JSON reply is read as a TData whose result code picks between the
 * success text and the server's error message. addNoteBook sends a single notebook through the
 * same path with an empty note list.
 */
package app.subject.util;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ContactsApi;
import app.base.task.TaskCallback;
import app.common.util.ToastUtils;
import app.note.sync.NoteSyncManager;
import app.task.BackgroundTask;
import app.task.TaskExecutor;

/** Adds notes and notebooks to the user's subject (topic collection) on the server. */
public class NoteExportHelper {

    public static void addNotes(Activity activity, ArrayList<NoteBook> noteBooks, ArrayList<Note> notes) {
        List<String> bookCids = new ArrayList<>();
        for (NoteBook book : noteBooks) {
            bookCids.add(book.getCid());
        }
        List<String> noteCids = new ArrayList<>();
        for (Note note : notes) {
            noteCids.add(note.getCid());
        }
        Map<String, String> form = new HashMap<>();
        // The account must be signed in here, since getAccount() is called directly and its puid
        // is read with no check.
        form.put("puid", AccountManager.getInstance().getAccount().getPuid());
        // Cids go in list order, joined with commas; for example, cids a1 and b2 become "a1,b2".
        form.put("noteBookCids", TextUtils.join(",", bookCids));
        form.put("noteCids", TextUtils.join(",", noteCids));
        TaskExecutor.getDefault().submit(new BackgroundTask<TData<String>>() {
            @Override
            public TData<String> doInBackground() throws Exception {
                // The anonymous TypeToken subclass keeps the generic type TData<String> at
                // runtime, so Gson can fill the result and error fields.
                return new Gson().fromJson(NoteSyncManager.request(ContactsApi.NOTE_HOST + "apis/subject/addNotes", form),
                        new com.google.gson.reflect.TypeToken<TData<String>>() {
                        }.getType());
            }
        }).observe(new TaskCallback<TData<String>>() {
            // Per the getDefault contract, a submitted task starts once observe attaches this
            // callback.
            @Override
            public void onComplete(TData<String> value) {
                // A result code of 1 means the items were added; any other code shows the server's
                // error message instead.
                ToastUtils.showText(activity, value.getResult() == 1 ? "已添加到专题" : value.getErrorMsg());
            }

            @Override
            public void onError(Throwable e) {
                // Any exception thrown in doInBackground lands here, whether from the request or
                // from JSON parsing.
                ToastUtils.showText(activity, "添加失败");
            }
        });
    }

    public static void addNoteBook(Activity activity, NoteBook noteBook) {
        ArrayList<NoteBook> books = new ArrayList<>();
        // A null notebook is skipped, so the request then carries empty cid lists.
        if (noteBook != null) {
            books.add(noteBook);
        }
        addNotes(activity, books, new ArrayList<>());
    }
}
