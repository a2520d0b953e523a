/*
 * The linked-courses screen's form of NoteSelector.
 */
package com.campus.mobile.note.selector;

import android.app.Activity;

import com.elnoren.mobile.note.NoteBook;

import e.g.u.k1.f0.NoteSelector;

public class NoteLauncher extends NoteSelector {
    /**
     * Passes every argument unchanged to the parent's open, including both request codes and the
     * mode.
     */
    public static void start(Activity activity, String keyword, int requestSingle, int requestList, NoteBook notebook, int mode) {
        open(activity, keyword, requestSingle, requestList, notebook, mode);
    }
}
