/*
 * Builds its own layout in code: a title field, a content field and two buttons that both call
 * save. In editMode it loads the stored note through NoteSyncHelper and registers its cid in
 * NoteSettings as the draft being edited; onDestroy clears that again. save fills either a new
 * note or the loaded one. It either hands the note to NoteManager.saveDraft, or sets an edit
 * status, saves through NoteSyncHelper and starts a note sync. Both paths end by posting
 * RefreshNoteListEvent and finishing with RESULT_OK.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

import app.note.data.NoteManager;
import app.note.data.NoteSyncHelper;
import app.note.event.RefreshNoteListEvent;
import app.note.sync.NoteSyncManager;
import settings.note.NoteSettings;

/**
 * The note editor: a new note in "noteBook", or (editMode) the draft "noteId". Saving stores the
 * note as a local change and syncs; "save draft" keeps it in the draft box.
 */
public class CreateNoteActivity extends AppCompatActivity {

    public EditText titleView;
    public EditText contentView;
    private Note draft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new EditText(this);
        titleView.setHint("标题");
        // The "title" extra prefills the title; a note loaded in editMode overwrites it.
        titleView.setText(getIntent().getStringExtra("title"));
        contentView = new EditText(this);
        contentView.setHint("内容");
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(v -> save(false));
        Button saveDraft = new Button(this);
        saveDraft.setText("存草稿");
        saveDraft.setOnClickListener(v -> save(true));
        layout.addView(titleView);
        layout.addView(contentView);
        layout.addView(save);
        layout.addView(saveDraft);
        setContentView(layout);
        if (getIntent().getBooleanExtra("editMode", false)) {
            // When no note is found, draft stays null. The screen then behaves as a new note, and
            // onDestroy leaves the editing mark alone.
            draft = NoteSyncHelper.get(this).getNote(getIntent().getStringExtra("noteId"));
            if (draft != null) {
                NoteSettings.setEditingDraftCid(draft.getCid());
                titleView.setText(draft.getTitle());
                contentView.setText(draft.getContent());
            }
        }
    }

    private void save(boolean asDraft) {
        Note note = draft != null ? draft : new Note();
        // Only a note without a cid is treated as new. It gets a random UUID and the cid of the
        // passed notebook, or "" (the root) when none was passed. A loaded draft keeps both its
        // cid and its notebook.
        if (note.getCid() == null) {
            note.setCid(UUID.randomUUID().toString());
            NoteBook book = getIntent().getParcelableExtra("noteBook");
            note.setNotebookCid(book == null ? "" : book.getCid());
        }
        note.setTitle(titleView.getText().toString());
        note.setContent(contentView.getText().toString());
        note.setUpdateTime(System.currentTimeMillis());
        note.setIsNormalSave(0);
        if (asDraft) {
            NoteManager.get(this).saveDraft(note);
        } else {
            // A note still at version 0 is saved with status 2 and any other with 1. For example,
            // a loaded draft at version 3 is saved as 1.
            note.setEditStatus(note.getVersion() == 0 ? 2 : 1);
            NoteSyncHelper.get(this).saveNote(note);
            NoteSyncManager.get(this).syncNotes();
        }
        // Posted after either branch, so listeners hear about the save whether it went to drafts
        // or to sync.
        EventBus.getDefault().post(new RefreshNoteListEvent());
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the mark only when onCreate set it, that is, when a note was actually loaded.
        if (draft != null) {
            NoteSettings.setEditingDraftCid(null);
        }
        super.onDestroy();
    }
}
