/*
 * Builds a notebook list row in code, exposing its views as public fields for the list's binder to
 * fill and wire.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A notebook row: check box (picker), name, note count, and its actions when slid open. */
public class NoteBookItem extends LinearLayout {

    public final CheckBox check;
    public final TextView name;
    public final TextView count;
    public final LinearLayout actions;
    public final Button edit;
    public final Button delete;
    public final Button move;
    public final Button top;

    public NoteBookItem(Context context) {
        super(context);
        check = new CheckBox(context);
        // Unlike the note row's box, this one stays clickable; it only refuses focus.
        check.setFocusable(false);
        name = new TextView(context);
        count = new TextView(context);
        // actions must exist before the first action() call, since each button is appended to it
        // in call order: edit, delete, move, top.
        actions = new LinearLayout(context);
        edit = action("编辑");
        delete = action("删除");
        move = action("移动");
        top = action("置顶");
        addView(check);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(count);
        addView(actions);
    }

    private Button action(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setFocusable(false);
        actions.addView(button);
        return button;
    }
}
