/*
 * The notes shared in one note group (a followed group of the home page).
 */
package app.note.list;

import android.support.v4.app.Fragment;

public class NoteGroupFragment extends Fragment {

    public void scrollToTop() {
    }
}
