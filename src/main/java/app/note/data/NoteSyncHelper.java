package app.note.data;

import android.content.Context;

import com.elnoren.mobile.note.Note;

import java.util.List;

/** The notes (not drafts) of the local note store. */
public class NoteSyncHelper {

    private final NoteDatabase db;

    private NoteSyncHelper(Context context) {
        db = NoteDatabase.get(context);
    }

    public static NoteSyncHelper get(Context context) {
        return new NoteSyncHelper(context);
    }

    /** Notes directly inside the notebook cid ("" or null for the root). */
    public List<Note> getNotes(String cid) {
        return db.notes("notebook_cid = ? AND edit_status != 5", cid == null ? "" : cid);
    }

    public List<Note> getRootNotes() {
        return getNotes("");
    }

    public Note getNote(String cid) {
        List<Note> notes = db.notes("cid = ?", cid);
        return notes.isEmpty() ? null : notes.get(0);
    }

    public void saveNote(Note note) {
        db.saveNote(note);
    }

    /** Removes the note; the next note sync moves it to the server's recycle bin. */
    public void deleteNote(Note note) {
        db.delete("note", "cid = ?", note.getCid());
        db.markDeleted("note", note.getCid());
    }
}
