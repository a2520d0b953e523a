/*
 * Opens the note list for picking notes: one note comes back in the result's "note", several in
 * the EventCache under "listSelected".
 */
package e.g.u.k1.f0;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.note.NoteBook;

import app.core.framework.navigation.FragmentContainerActivity;
import app.toolbar.ArgumentKeys;

public class NoteSelector {
    public static final String NOTE_LIST = "app.note.list.NoteListResultFragment";

    public static void open(Activity activity, String keyword, int requestSingle, int requestList, NoteBook notebook, int from) {
        Intent intent = new Intent(activity, FragmentContainerActivity.class);
        intent.putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, NOTE_LIST);
        intent.putExtra(ArgumentKeys.KEY_FROM, from);
        intent.putExtra("notebookCid", notebook == null ? null : notebook.getCid());
        activity.startActivityForResult(intent, requestList);
    }
}
