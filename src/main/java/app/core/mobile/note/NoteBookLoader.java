/*
 * Gives the notebook that a note written from the home page goes into: the account's root
 * notebook.
 */
package app.core.mobile.note;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;

public class NoteBookLoader {
    public static final String ROOT_CID = "0";

    private final Context context;

    public NoteBookLoader(Context context) {
        this.context = context;
    }

    public NoteBook load() {
        NoteBook noteBook = new NoteBook();
        noteBook.setCid(ROOT_CID);
        return noteBook;
    }
}
