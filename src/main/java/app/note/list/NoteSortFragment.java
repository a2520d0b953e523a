/*
 * Lists the child notebooks of the parent given under "pNoteBook", or of the root "" when there
 * are no arguments or no parent, marking pinned ones with an arrow. A tap flips the notebook's top
 * flag, marks it as a local change, saves it, reloads the list from the store and sets RESULT_OK
 * on the activity. The list is read on the main thread.
 */
package app.note.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.note.NoteBook;

import java.util.ArrayList;
import java.util.List;

import app.note.data.NoteBookManager;

/**
 * Arranges the notebooks inside "pNoteBook" (the root when absent): tapping one pins it on top or
 * unpins it; the list page reloads on return.
 */
public class NoteSortFragment extends ListFragment {

    /**
     * Same order as the rows of the adapter, so a tapped position indexes it directly.
     */
    private List<NoteBook> books;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NoteBook parent = getArguments() == null ? null : getArguments().getParcelable("pNoteBook");
        books = NoteBookManager.get(getActivity()).getSubNoteBooks(parent == null ? "" : parent.getCid());
        show();
    }

    private void show() {
        List<String> names = new ArrayList<>();
        for (NoteBook book : books) {
            // Pinned notebooks get the "↑ " prefix; the others show the bare name.
            names.add((book.getTop() == 1 ? "↑ " : "") + book.getName());
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        NoteBook book = books.get(position);
        // 1 - top turns 1 into 0 and 0 into 1, so top is expected to be 0 or 1.
        book.setTop(1 - book.getTop());
        // Edit status 1 makes the next notebook sync send this notebook, since that sync sends
        // every notebook whose status is not 0.
        book.setEditStatus(1);
        NoteBookManager manager = NoteBookManager.get(getActivity());
        manager.saveNoteBook(book);
        // Reloaded from the store, so the list shows the saved state in the order the store
        // returns.
        books = manager.getSubNoteBooks(book.getPcid());
        show();
        // Set after each tap, so the calling activity knows the notebooks changed.
        getActivity().setResult(Activity.RESULT_OK);
    }
}
