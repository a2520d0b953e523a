/*
 * The linked-courses screen's form of NoteBookHelper: the notebook that the note picker opens.
 */
package com.campus.mobile.note;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;

import e.g.u.k1.NoteBookHelper;

public class ChatHelper extends NoteBookHelper {
    public ChatHelper(Context context) {
        super(context);
    }

    public NoteBook getNoteOptions() {
        return getDefaultNotebook();
    }
}
