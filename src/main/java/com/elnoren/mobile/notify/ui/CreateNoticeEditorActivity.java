package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.note.Note;

import app.cache.EventCache;
import app.note.data.NoteManager;

/**
 * Writes a notice to classes (extra "args": class list, course id and name). A notice draft comes
 * in EventCache under "noteData": its text can be changed and saved back as a draft.
 */
public class CreateNoticeEditorActivity extends AppCompatActivity {
    private Note note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        note = savedInstanceState != null ? savedInstanceState.getParcelable("noteData")
                : (Note) EventCache.getInstance().get("noteData");
        EventCache.getInstance().remove("noteData");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText content = new EditText(this);
        // with an id, the text as edited so far comes back on a recreated screen
        content.setId(android.R.id.edit);
        Button save = new Button(this);
        save.setText("保存草稿");
        layout.addView(content);
        layout.addView(save);
        setContentView(layout);
        if (note == null) {
            save.setEnabled(false);
            return;
        }
        content.setText(note.getContent());
        save.setOnClickListener(v -> {
            note.setContent(content.getText().toString());
            NoteManager.get(this).saveDraft(note);
            setResult(RESULT_OK);
            finish();
        });
    }

    /** Keeps the draft for a recreated screen. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("noteData", note);
    }
}
