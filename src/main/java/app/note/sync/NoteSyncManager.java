/*
 * Pushes local changes to the server and replaces the local rows with the server's answer, for
 * notes and for notebooks separately. A sync gathers the changed rows and the deleted cids, POSTs
 * them with the account's puid, and on server result 1 rewrites the table inside one SQLite
 * transaction. Rows edited again while the request ran are saved back after the server's list, and
 * only the deletes that were sent are forgotten. Any failure leaves the store as it was and
 * reports result 0. Syncs started with no callback post a SyncFinishEvent saying whether the
 * stored rows changed; the search methods filter the local store in memory.
 */
package app.note.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.ContactsApi;
import app.base.task.TaskCallback;
import app.note.data.NoteBookManager;
import app.note.data.NoteDatabase;
import app.note.data.NoteSyncHelper;
import app.note.event.SyncFinishEvent;
import app.task.BackgroundTask;
import app.task.TaskExecutor;
import framework.network.interceptor.ServerInterceptor;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Syncs the local note store with the server: local changes (edit status 1 or 2) and deletes go
 * up, the server's list comes back and replaces the synced rows. Each full sync posts a
 * SyncFinishEvent. Also searches the local store.
 */
public class NoteSyncManager {

    /**
     * One shared client for every request, so connections are reused and ServerInterceptor runs on
     * each call.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor()).build();
    private static final Gson GSON = new Gson();

    private final Context context;

    private NoteSyncManager(Context context) {
        // Keeps the application context, so a manager created from an activity does not hold that
        // activity.
        this.context = context.getApplicationContext();
    }

    public static NoteSyncManager get(Context context) {
        return new NoteSyncManager(context);
    }

    /** GET (form null) or form POST; the body of a successful answer. */
    public static String request(String url, Map<String, String> form) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (form != null) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> field : form.entrySet()) {
                body.add(field.getKey(), field.getValue() == null ? "" : field.getValue());
            }
            builder.post(body.build());
        }
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }

    /** Local notes not yet on the server: changed notes plus deletes. */
    public void getUnsyncedCount(TaskCallback<Integer> callback) {
        TaskExecutor.getDefault().submit(new BackgroundTask<Integer>() {
            @Override
            public Integer doInBackground() {
                NoteDatabase db = NoteDatabase.get(context);
                return db.notes("edit_status IN (1, 2)").size() + db.deleted("note").size();
            }
        }).observe(callback);
    }

    public void syncNotes() {
        syncInBackground("note", null);
    }

    public void syncNoteBooks() {
        syncInBackground("notebook", null);
    }

    /** Syncs the notes; the callback gets the server's result (the cid is synced with the rest). */
    public void syncNote(String cid, TaskCallback<TData<String>> callback) {
        syncInBackground("note", callback);
    }

    public void syncNoteBook(String cid, TaskCallback<TData<String>> callback) {
        syncInBackground("notebook", callback);
    }

    private void syncInBackground(String kind, TaskCallback<TData<String>> callback) {
        TaskExecutor.getSingle().submit(new BackgroundTask<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                // Any exception, whether network, HTTP status, server result other than 1 or a
                // missing data list, gives result 0 and leaves changed false.
                TData<String> result = new TData<>();
                boolean changed = false;
                try {
                    changed = "note".equals(kind) ? pushNotes() : pushNoteBooks();
                    result.setResult(1);
                } catch (Exception e) {
                    result.setResult(0);
                }
                // With a callback the caller learns the outcome from the returned TData, so no
                // event is posted; syncNote and syncNoteBook therefore post none.
                if (callback == null) {
                    EventBus.getDefault().post(new SyncFinishEvent(result.getResult() == 1, changed));
                }
                return result;
            }
        }).observe(callback);
    }

    private boolean pushNotes() throws IOException {
        NoteDatabase db = NoteDatabase.get(context);
        // Edit status 1 or 2 marks a note to send; drafts (5) and every other status are left out.
        List<Note> changed = db.notes("edit_status IN (1, 2)");
        List<String> deleted = db.deleted("note");
        TData<List<Note>> answer = GSON.fromJson(request(ContactsApi.getNoteSyncUrl("syncNotes"),
                form(GSON.toJson(changed), deleted)), new TypeToken<TData<List<Note>>>() {
        }.getType());
        // The server refused: the store is untouched, and the same rows and deletes go again in
        // the next sync.
        if (answer.getResult() != 1) {
            throw new IOException(answer.getErrorMsg());
        }
        // One transaction: a list read meanwhile sees the old rows or the new, never a half; notes
        // changed here while the request ran keep the local copy, for the next sync.
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.beginTransactionNonExclusive();
        try {
            // An edit made during the request is found by checking whether each note's current
            // JSON still appears in the JSON that was sent. For example, a note sent with title
            // "x" and renamed to "y" meanwhile no longer matches, so it is kept as a local edit;
            // an unchanged note matches and the server's copy takes its place.
            String sent = GSON.toJson(changed);
            List<Note> edits = new ArrayList<>();
            for (Note note : db.notes("edit_status IN (1, 2)")) {
                if (!sent.contains(GSON.toJson(note))) {
                    edits.add(note);
                }
            }
            // Snapshot used to tell whether the sync changed anything.
            List<Note> before = db.notes("edit_status != 5");
            // Removes every non-draft note, so drafts survive the replace.
            db.delete("note", "edit_status != 5");
            // If the answer has no data this loop throws; the finally block then ends the
            // transaction without marking it successful, so it rolls back and the sync reports
            // failure.
            for (Note note : answer.getData()) {
                db.saveNote(note);
            }
            // Saved after the server's list, so the edits made during the request are written
            // last.
            for (Note note : edits) {
                db.saveNote(note);
            }
            clearDeleted(db, "note", deleted);
            sql.setTransactionSuccessful();
            // Compares the JSON of all non-draft notes before and after, so any difference, even
            // in row order, counts as a change. The transaction commits in the finally block after
            // this value is computed.
            return !GSON.toJson(before).equals(GSON.toJson(db.notes("edit_status != 5")));
        } finally {
            sql.endTransaction();
        }
    }

    /**
     * Same flow as pushNotes, but every notebook with edit status other than 0 is sent, and the
     * whole notebook table is replaced, since notebooks have no draft status.
     */
    private boolean pushNoteBooks() throws IOException {
        NoteDatabase db = NoteDatabase.get(context);
        List<NoteBook> changed = new ArrayList<>();
        for (NoteBook book : db.noteBooks(null)) {
            if (book.getEditStatus() != 0) {
                changed.add(book);
            }
        }
        List<String> deleted = db.deleted("notebook");
        TData<List<NoteBook>> answer = GSON.fromJson(request(ContactsApi.getNoteSyncUrl("syncNoteBooks"),
                form(GSON.toJson(changed), deleted)), new TypeToken<TData<List<NoteBook>>>() {
        }.getType());
        if (answer.getResult() != 1) {
            throw new IOException(answer.getErrorMsg());
        }
        SQLiteDatabase sql = db.getWritableDatabase();
        sql.beginTransactionNonExclusive();
        try {
            String sent = GSON.toJson(changed);
            List<NoteBook> edits = new ArrayList<>();
            for (NoteBook book : db.noteBooks(null)) {
                if (book.getEditStatus() != 0 && !sent.contains(GSON.toJson(book))) {
                    edits.add(book);
                }
            }
            List<NoteBook> before = db.noteBooks(null);
            db.delete("notebook", null);
            for (NoteBook book : answer.getData()) {
                db.saveNoteBook(book);
            }
            for (NoteBook book : edits) {
                db.saveNoteBook(book);
            }
            clearDeleted(db, "notebook", deleted);
            sql.setTransactionSuccessful();
            return !GSON.toJson(before).equals(GSON.toJson(db.noteBooks(null)));
        } finally {
            sql.endTransaction();
        }
    }

    /** Forgets the deletes that were sent; one made while the request ran waits for the next sync. */
    private static void clearDeleted(NoteDatabase db, String kind, List<String> sent) {
        // Removes only the sent cids of this kind, one row at a time.
        for (String cid : sent) {
            db.delete("deleted", "kind = ? AND cid = ?", kind, cid);
        }
    }

    /**
     * Builds three fields: puid, changed as a JSON array, and the deleted cids joined by commas,
     * so ["a", "b"] becomes "a,b" and no deletes become "".
     */
    private static Map<String, String> form(String changed, List<String> deleted) {
        Map<String, String> form = new java.util.HashMap<>();
        form.put("puid", AccountManager.getInstance().getAccount().getPuid());
        form.put("changed", changed);
        form.put("deleted", android.text.TextUtils.join(",", deleted));
        return form;
    }

    /** Notebooks anywhere below book (everywhere at the root) whose name holds the query. */
    public List<NoteBook> searchNoteBooks(String query, NoteBook book) {
        NoteBookManager manager = NoteBookManager.get(context);
        List<NoteBook> books = book == null ? NoteDatabase.get(context).noteBooks(null)
                : manager.getAllSubNoteBooks(book.getCid());
        List<NoteBook> found = new ArrayList<>();
        for (NoteBook nb : books) {
            if (nb.getName() != null && nb.getName().contains(query)) {
                found.add(nb);
            }
        }
        return found;
    }

    /** Notes directly in book (every note at the root) whose title or text holds the query. */
    public List<Note> searchNotes(String query, NoteBook book) {
        // At the root every non-draft note is searched; inside a notebook only its direct notes
        // are.
        List<Note> notes = book == null ? NoteDatabase.get(context).notes("edit_status != 5")
                : NoteSyncHelper.get(context).getNotes(book.getCid());
        List<Note> found = new ArrayList<>();
        for (Note note : notes) {
            if ((note.getTitle() != null && note.getTitle().contains(query))
                    || (note.getContent() != null && note.getContent().contains(query))) {
                found.add(note);
            }
        }
        return found;
    }
}
