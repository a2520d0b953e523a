package app.note.sync;

import android.content.Context;

import com.elnoren.mobile.note.Note;

import app.base.task.TaskCallback;
import app.note.data.NoteDatabase;
import app.task.BackgroundTask;
import app.task.TaskExecutor;

/**
 * Picks up notes that an interrupted sync left in edit status 3 (being synced): they become local
 * changes again (1), so the next sync sends them.
 */
public class PendingNoteLoader {

    private final Context context;

    private PendingNoteLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PendingNoteLoader get(Context context) {
        return new PendingNoteLoader(context);
    }

    public void load(TaskCallback<Void> callback) {
        TaskExecutor.getSingle().submit(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                NoteDatabase db = NoteDatabase.get(context);
                for (Note note : db.notes("edit_status = 3")) {
                    note.setEditStatus(1);
                    db.saveNote(note);
                }
                return null;
            }
        }).observe(callback);
    }
}
