/*
 * Gathers the selected notes and notebooks from four optional extras, then builds the target list.
 * The list holds a synthetic root row first, then every notebook from NoteDatabase that is not a
 * moved book or one of its sub-books. The rows are shown by name, and a tap re-reads each selected
 * item from storage and points it at the chosen target. Each item is marked as changed unless it
 * is still at status 2, then saved. Finally both note and notebook syncs run and the screen
 * finishes with RESULT_OK.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;

import java.util.ArrayList;
import java.util.List;

import app.note.data.NoteBookManager;
import app.note.data.NoteDatabase;
import app.note.data.NoteSyncHelper;
import app.note.sync.NoteSyncManager;

/**
 * Moves notes ("selNote", "selNoteList") and notebooks ("selNoteBook", "selNoteBookList") into
 * the notebook tapped in the list (first row: the root). A notebook cannot go into itself or
 * below itself.
 */
public class MoveFolderActivity extends AppCompatActivity {

    public final List<NoteBook> targets = new ArrayList<>();
    private final ArrayList<Note> notes = new ArrayList<>();
    private final ArrayList<NoteBook> books = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the exclusion loop, which reads books.
        collect();
        NoteBookManager manager = NoteBookManager.get(this);
        List<String> excluded = new ArrayList<>();
        for (NoteBook book : books) {
            excluded.add(book.getCid());
            // Each moved book is excluded along with the sub-books the manager returns, so the
            // list never offers a move into a book's own subtree. For example, moving A with
            // sub-book B leaves neither A nor B as a target.
            for (NoteBook sub : manager.getAllSubNoteBooks(book.getCid())) {
                excluded.add(sub.getCid());
            }
        }
        // The root row is synthetic: its cid "" sets notebookCid or pcid to "", which moves items
        // to the top level.
        NoteBook root = new NoteBook();
        root.setCid("");
        root.setName("根目录");
        targets.add(root);
        for (NoteBook book : NoteDatabase.get(this).noteBooks(null)) {
            if (!excluded.contains(book.getCid())) {
                targets.add(book);
            }
        }
        List<String> names = new ArrayList<>();
        for (NoteBook book : targets) {
            names.add(book.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // targets and names are filled in the same order, so the tapped position indexes straight
        // into targets.
        list.setOnItemClickListener((parent, view, position, id) -> moveTo(targets.get(position)));
        setContentView(list);
    }

    private void collect() {
        Note note = getIntent().getParcelableExtra("selNote");
        if (note != null) {
            notes.add(note);
        }
        // The single and list extras are both read, so a caller may pass either or both. An item
        // passed twice is simply updated twice.
        ArrayList<Note> noteList = getIntent().getParcelableArrayListExtra("selNoteList");
        if (noteList != null) {
            notes.addAll(noteList);
        }
        NoteBook book = getIntent().getParcelableExtra("selNoteBook");
        if (book != null) {
            books.add(book);
        }
        ArrayList<NoteBook> bookList = getIntent().getParcelableArrayListExtra("selNoteBookList");
        if (bookList != null) {
            books.addAll(bookList);
        }
    }

    private void moveTo(NoteBook target) {
        NoteSyncHelper noteHelper = NoteSyncHelper.get(this);
        for (Note moved : notes) {
            // Works on the stored copy rather than the parceled one, so changes stored since the
            // screen opened are kept. Items no longer in storage are skipped.
            Note stored = noteHelper.getNote(moved.getCid());
            if (stored != null) {
                stored.setNotebookCid(target.getCid());
                // Keeps status 2 and turns every other value into 1. For example, 0 becomes 1 and
                // 3 becomes 1.
                stored.setEditStatus(stored.getEditStatus() == 2 ? 2 : 1);
                noteHelper.saveNote(stored);
            }
        }
        NoteBookManager manager = NoteBookManager.get(this);
        for (NoteBook moved : books) {
            NoteBook stored = manager.getNoteBook(moved.getCid());
            if (stored != null) {
                stored.setPcid(target.getCid());
                // A book still at 2 (created locally, not yet on the server) stays 2; any other
                // status becomes 1.
                stored.setEditStatus(stored.getEditStatus() == 2 ? 2 : 1);
                manager.saveNoteBook(stored);
            }
        }
        // Both syncs run, because a single tap can move notes and notebooks together.
        NoteSyncManager.get(this).syncNotes();
        NoteSyncManager.get(this).syncNoteBooks();
        setResult(RESULT_OK);
        finish();
    }
}
