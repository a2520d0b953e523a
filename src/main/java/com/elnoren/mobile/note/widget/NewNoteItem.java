/*
 * Builds a note list row in code: a frame holding a horizontal row, with a translucent overlay
 * above it. The row's views are public fields, so the list's binder sets their text and listeners
 * directly. OnNoteActionListener carries the row's actions (delete, pin, move, forward, long click
 * and praise) out to whoever handles them.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;

/**
 * A note row: check box (picker), title, and praise, comment and forward buttons; maskView greys
 * the row while its popup is open.
 */
public class NewNoteItem extends FrameLayout {

    public interface OnNoteActionListener {
        void onDeleteNote(Note note);

        void onToggleNoteTop(Note note);

        void onMoveNote(Note note);

        void onForwardNoteInfo(NoteInfo noteInfo);

        void onNoteLongClick(Note note, View view);

        void onPraiseNote(NoteInfo noteInfo);
    }

    public final CheckBox check;
    public final TextView title;
    public final Button praise;
    public final Button comment;
    public final Button forward;
    public View maskView;

    public NewNoteItem(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        check = new CheckBox(context);
        // The check box neither takes focus nor handles clicks, so taps fall through to the row,
        // and its checked state changes only from code.
        check.setFocusable(false);
        check.setClickable(false);
        title = new TextView(context);
        praise = button();
        comment = button();
        forward = button();
        forward.setText("转发");
        row.addView(check);
        // Width 0 with weight 1 lets the title take whatever width the check box and the three
        // buttons leave.
        row.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(praise);
        row.addView(comment);
        row.addView(forward);
        addView(row);
        maskView = new View(context);
        maskView.setBackgroundColor(0x33000000);
        maskView.setVisibility(GONE);
        // Added after the row, so it draws over the whole row once made visible.
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
    }

    private Button button() {
        Button button = new Button(getContext());
        // The buttons do not take focus, which keeps the row itself clickable as a list item.
        button.setFocusable(false);
        return button;
    }
}
