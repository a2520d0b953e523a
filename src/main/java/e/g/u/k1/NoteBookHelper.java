/*
 * The user's notebooks as the note picker needs them.
 */
package e.g.u.k1;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;

public class NoteBookHelper {
    public NoteBookHelper(Context context) {
    }

    /** The notebook at the root of the user's notes. */
    public NoteBook getDefaultNotebook() {
        NoteBook root = new NoteBook();
        root.setCid("");
        return root;
    }
}
