/*
 * Runs as a BackgroundTask and re-reads the note by cid from the store, then flips its top flag,
 * marks it as a local change and saves it. Only after that does it post RefreshNoteListEvent and
 * start a note sync, so the lists redraw with the new state before the server hears of it. It
 * returns the saved note, or null when the cid is no longer stored, in which case nothing is saved
 * or posted.
 */
package app.note.list;

import com.elnoren.mobile.note.Note;

import org.greenrobot.eventbus.EventBus;

import app.note.data.NoteSyncHelper;
import app.note.event.RefreshNoteListEvent;
import app.note.sync.NoteSyncManager;
import app.task.BackgroundTask;

/** Pins or unpins a note as a local change, has the list pages reload, and syncs the notes. */
public class NoteTopToggleTask extends BackgroundTask<Note> {

    /**
     * Used only for its activity, which serves as the context for the store and the sync.
     */
    private final NoteListResultFragment fragment;
    private final Note note;

    public NoteTopToggleTask(NoteListResultFragment fragment, Note note) {
        this.fragment = fragment;
        this.note = note;
    }

    @Override
    public Note doInBackground() {
        NoteSyncHelper helper = NoteSyncHelper.get(fragment.activity);
        // The stored copy is toggled, not the passed object, so edits stored since the list was
        // loaded are kept.
        Note stored = helper.getNote(note.getCid());
        if (stored == null) {
            return null;
        }
        // 1 - top flips the flag; for example, a note with top 0 becomes pinned with top 1.
        stored.setTop(1 - stored.getTop());
        // Edit status 1 puts the note in the "edit_status IN (1, 2)" set that the note sync sends.
        stored.setEditStatus(1);
        helper.saveNote(stored);
        EventBus.getDefault().post(new RefreshNoteListEvent());
        NoteSyncManager.get(fragment.activity).syncNotes();
        return stored;
    }
}
