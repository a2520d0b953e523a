package app.note;

import android.content.Context;
import android.os.Parcelable;

import com.elnoren.mobile.note.NoteBook;

import java.util.ArrayList;

import app.note.data.NoteBookManager;

/** Looks over a list page's rows: which notebooks are not synced, and pinning a notebook. */
public class NoteSelectionHelper {

    private final Context context;
    private final ArrayList<Parcelable> items;

    public NoteSelectionHelper(Context context, ArrayList<Parcelable> items) {
        this.context = context;
        this.items = items;
    }

    /** True when a shown notebook has local changes the server does not have. */
    public boolean needSyncNoteBooks() {
        for (Parcelable item : items) {
            if (item instanceof NoteBook && ((NoteBook) item).getEditStatus() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the notebook's pin state as a local change; false when the notebook is not in the
     * local store, so it has to be synced first.
     */
    public boolean saveTop(NoteBook book) {
        NoteBookManager manager = NoteBookManager.get(context);
        NoteBook stored = manager.getNoteBook(book.getCid());
        if (stored == null) {
            return false;
        }
        stored.setTop(book.getTop());
        stored.setEditStatus(1);
        manager.saveNoteBook(stored);
        return true;
    }
}
