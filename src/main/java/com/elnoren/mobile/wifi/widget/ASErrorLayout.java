/*
 * The empty or error state of an attendance list: an image above a line of text.
 */
package com.elnoren.mobile.wifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The children are built in code, image above text and centered, and the only constructor takes
 * attributes, so the layout is declared in XML.
 */
public class ASErrorLayout extends LinearLayout {
    private final ImageView imageView;
    private final TextView textView;

    public ASErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        textView = new TextView(context);
        addView(imageView);
        addView(textView);
    }

    /**
     * Both setters return this for chaining, as in setErrorImage(img).setErrorText(txt); the
     * arguments are drawable and string resource ids.
     */
    public ASErrorLayout setErrorImage(int resId) {
        imageView.setImageResource(resId);
        return this;
    }

    public ASErrorLayout setErrorText(int resId) {
        textView.setText(resId);
        return this;
    }
}
