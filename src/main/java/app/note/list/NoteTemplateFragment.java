/*
 * Lists the note templates from the note_templates string-array resource. A tap opens
 * CreateNoteActivity with the fragment's own arguments plus a "title" extra holding the template's
 * text.
 */
package app.note.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.CreateNoteActivity;

/** The note templates; a tap opens the note editor with the template's name as the title. */
public class NoteTemplateFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.note_templates, android.R.layout.simple_list_item_1));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        // The arguments are copied first, so the "title" set on the next line replaces any "title"
        // they carry.
        intent.putExtras(getArguments());
        intent.putExtra("title", String.valueOf(l.getItemAtPosition(position)));
        startActivity(intent);
    }
}
