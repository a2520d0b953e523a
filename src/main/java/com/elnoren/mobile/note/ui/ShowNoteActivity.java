/*
 * Displays one note as three stacked text rows: notebook name, title, then text. The note is
 * fetched from NoteSyncHelper by the "noteId" extra, but the name comes straight from the
 * "notebookName" extra, so the name row is filled even when no note is found.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;

import app.note.data.NoteSyncHelper;

/** Shows the note "noteId": its notebook name, title and text. */
public class ShowNoteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Note note = NoteSyncHelper.get(this).getNote(getIntent().getStringExtra("noteId"));
        TextView book = new TextView(this);
        book.setText(getIntent().getStringExtra("notebookName"));
        TextView title = new TextView(this);
        TextView content = new TextView(this);
        // With no matching note, the title and text rows stay empty.
        if (note != null) {
            title.setText(note.getTitle());
            // The stored content goes through ContentItems, and the row shows its txt-form text
            // rather than the raw content.
            ContentItems items = new ContentItems(this);
            items.setContentText(note.getContent());
            content.setText(items.getTxtContentText());
        }
        layout.addView(book);
        layout.addView(title);
        layout.addView(content);
        setContentView(layout);
    }
}
