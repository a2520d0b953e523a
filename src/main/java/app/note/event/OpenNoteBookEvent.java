package app.note.event;

import android.app.Activity;

import com.elnoren.mobile.note.NoteBook;

/** Asks the list pages of an activity to show a notebook (null: go back to the note root). */
public class OpenNoteBookEvent {

    private final Activity activity;
    private final NoteBook noteBook;

    public OpenNoteBookEvent(Activity activity, NoteBook noteBook) {
        this.activity = activity;
        this.noteBook = noteBook;
    }

    public Activity getActivity() {
        return activity;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }
}
