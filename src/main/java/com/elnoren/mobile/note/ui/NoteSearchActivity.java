/*
 * Builds the layout in code: a search field above a container that takes the remaining height
 * (weight 1). It passes a copy of the intent extras to a NoteListResultFragment, switches that
 * fragment to search mode and gives it this activity as its helper. The fragment is committed
 * synchronously, so it is attached before the watcher can call search. Every text change passes
 * the trimmed query to fragment.search, and back presses call canGoBack before the default
 * handling.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.note.list.NoteListResultFragment;

/**
 * Searches inside notes: a search field over a NoteListResultFragment in search mode, with the
 * list page's arguments; each change of the text searches again.
 */
public class NoteSearchActivity extends AppCompatActivity {

    public EditText searchView;
    public NoteListResultFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        searchView = new EditText(this);
        searchView.setHint("搜索");
        FrameLayout container = new FrameLayout(this);
        // A generated id is needed because the fragment transaction finds its container by id.
        container.setId(View.generateViewId());
        layout.addView(searchView);
        layout.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        // Copies the extras so the fragment gets its own Bundle; when there are no extras it gets
        // an empty one.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        fragment = NoteListResultFragment.newInstance(args);
        fragment.searchMode = true;
        fragment.searchHelper = this;
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, each keystroke included, and after clearing the field it
                // passes the empty string on as well.
                fragment.search(s.toString().trim());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // canGoBack runs first, and then the default back handling finishes the activity whatever
        // canGoBack returns.
        fragment.canGoBack();
        super.onBackPressed();
    }
}
