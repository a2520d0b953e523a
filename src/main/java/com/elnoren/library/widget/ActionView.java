/*
 * A toolbar action: a button that shows a text, an icon or both.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class ActionView extends AppCompatButton {

    public ActionView(Context context) {
        super(context);
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionText(String text) {
        setText(text);
    }

    public void setActionText(int resId) {
        setText(resId);
    }

    public void setActionIcon(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /** Back to an empty action: no text, no icon. */
    public void reset() {
        setText(null);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
