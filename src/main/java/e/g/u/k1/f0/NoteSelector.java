/*
 * Opens the note list for picking notes: one note comes back in the result's "note", several in
 * the EventCache under "listSelected".
 */
package e.g.u.k1.f0;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.note.NoteBook;

import app.core.framework.navigation.ActivityJumper;
import app.note.list.NoteListResultFragment;
import app.toolbar.ArgumentKeys;

public class NoteSelector {
    public static void open(Activity activity, String keyword, int requestSingle, int requestList, NoteBook notebook, int from) {
        Bundle args = new Bundle();
        args.putParcelable("noteBook", notebook);
        args.putInt(ArgumentKeys.KEY_FROM, from);
        args.putBoolean("choiceModel", true);
        ActivityJumper.startFragmentForResult(activity, NoteListResultFragment.class, args, requestList);
    }
}
