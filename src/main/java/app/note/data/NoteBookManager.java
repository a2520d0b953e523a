package app.note.data;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;

import java.util.ArrayList;
import java.util.List;

/** The notebooks of the local note store. */
public class NoteBookManager {

    private final Context context;
    private final NoteDatabase db;

    private NoteBookManager(Context context) {
        this.context = context;
        db = NoteDatabase.get(context);
    }

    public static NoteBookManager get(Context context) {
        return new NoteBookManager(context);
    }

    public NoteBook getNoteBook(String cid) {
        if (cid == null) {
            return null;
        }
        List<NoteBook> books = db.noteBooks("cid = ?", cid);
        return books.isEmpty() ? null : books.get(0);
    }

    /** Number of notebooks directly inside the notebook pcid ("" for the root). */
    public int getNoteBookCount(String pcid) {
        return getSubNoteBooks(pcid).size();
    }

    /** Number of notes directly inside the notebook cid ("" for the root). */
    public int getNoteCount(String cid) {
        return NoteSyncHelper.get(context).getNotes(cid).size();
    }

    public List<NoteBook> getSubNoteBooks(String pcid) {
        return db.noteBooks("pcid = ?", pcid == null ? "" : pcid);
    }

    public List<NoteBook> getRootNoteBooks() {
        return getSubNoteBooks("");
    }

    /** Every notebook below cid, at any depth. */
    public List<NoteBook> getAllSubNoteBooks(String cid) {
        List<NoteBook> all = new ArrayList<>();
        for (NoteBook book : getSubNoteBooks(cid)) {
            all.add(book);
            all.addAll(getAllSubNoteBooks(book.getCid()));
        }
        return all;
    }

    public void saveNoteBook(NoteBook book) {
        db.saveNoteBook(book);
    }

    /** Removes the notebook with everything inside it; the next notebook sync tells the server. */
    public void deleteNoteBook(NoteBook book) {
        for (NoteBook sub : getSubNoteBooks(book.getCid())) {
            deleteNoteBook(sub);
        }
        NoteSyncHelper helper = NoteSyncHelper.get(context);
        for (com.elnoren.mobile.note.Note note : helper.getNotes(book.getCid())) {
            helper.deleteNote(note);
        }
        db.delete("notebook", "cid = ?", book.getCid());
        db.markDeleted("notebook", book.getCid());
    }

    /** Notes in the notebook and in all notebooks below it. */
    public int countNotes(NoteBook book) {
        int count = getNoteCount(book.getCid());
        for (NoteBook sub : getAllSubNoteBooks(book.getCid())) {
            count += getNoteCount(sub.getCid());
        }
        return count;
    }
}
