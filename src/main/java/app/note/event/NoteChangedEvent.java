package app.note.event;

import com.elnoren.mobile.note.Note;

/** Posted on EventBus when a note was changed or deleted, so list pages drop or redraw its row. */
public class NoteChangedEvent {

    private final Note note;

    public NoteChangedEvent(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }
}
