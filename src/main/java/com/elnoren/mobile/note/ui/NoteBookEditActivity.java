/*
 * Builds a name field and a save button in code. A "noteBook" extra puts the screen in rename mode
 * and prefills the name. save trims the name and ignores blank input. Otherwise it creates or
 * updates the book, stores it through NoteBookManager, syncs the notebooks and finishes with
 * RESULT_OK.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.note.NoteBook;

import java.util.UUID;

import app.note.data.NoteBookManager;
import app.note.sync.NoteSyncManager;

/**
 * Creates a notebook inside "pNoteBook" (the root when absent, shared as "openedState" says), or
 * renames "noteBook"; saving stores it as a local change and syncs the notebooks.
 */
public class NoteBookEditActivity extends AppCompatActivity {

    public EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameView = new EditText(this);
        nameView.setHint("文件夹名称");
        NoteBook book = getIntent().getParcelableExtra("noteBook");
        if (book != null) {
            nameView.setText(book.getName());
        }
        Button save = new Button(this);
        save.setText("保存");
        // The lambda captures the parceled copy from the extra, and that copy, not a fresh read
        // from storage, is what gets saved.
        save.setOnClickListener(v -> save(book));
        layout.addView(nameView);
        layout.addView(save);
        setContentView(layout);
    }

    private void save(NoteBook book) {
        String name = nameView.getText().toString().trim();
        // A blank or whitespace-only name does nothing, and the screen stays open.
        if (name.isEmpty()) {
            return;
        }
        NoteBook parent = getIntent().getParcelableExtra("pNoteBook");
        if (book == null) {
            book = new NoteBook();
            book.setCid(UUID.randomUUID().toString());
            book.setPcid(parent == null ? "" : parent.getCid());
            // A child takes its parent's openedState but not the parent's group ids. At the root
            // the "openedState" extra is used, with negatives clamped to 0: for example, -1
            // becomes 0 and 2 stays 2.
            book.setOpenedState(parent != null ? parent.getOpenedState() : Math.max(0, getIntent().getIntExtra("openedState", 0)));
            book.setEditStatus(2);
        } else if (book.getEditStatus() == 0) {
            book.setEditStatus(1);
        }
        book.setName(name);
        NoteBookManager.get(this).saveNoteBook(book);
        NoteSyncManager.get(this).syncNoteBooks();
        setResult(RESULT_OK);
        finish();
    }
}
