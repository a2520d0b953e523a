/*
 * Shows the titles of every local note that is not a draft (edit status 5), in the order the
 * store's query returns them. The store is read on the main thread.
 */
package app.note.list;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.elnoren.mobile.note.Note;

import java.util.ArrayList;
import java.util.List;

import app.note.data.NoteDatabase;

/** Recent notes (cid "-4"): the local notes, latest change first. */
public class RecentNoteFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<String> titles = new ArrayList<>();
        for (Note note : NoteDatabase.get(getActivity()).notes("edit_status != 5")) {
            titles.add(note.getTitle());
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }
}
