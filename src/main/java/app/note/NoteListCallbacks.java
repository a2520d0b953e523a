package app.note;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;

/** What a note list page does for its rows and its toolbar. */
public interface NoteListCallbacks {

    void onConfirm();

    void openNoteBook(NoteBook book);

    void onOpenSlide();

    void onNoteCreated(Note note);

    void onNoteUpdated(Note note);

    void onNoteBookUpdated(NoteBook book);
}
