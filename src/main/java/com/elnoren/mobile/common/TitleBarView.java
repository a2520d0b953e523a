/*
 * A title bar: back button, centred title and a right button.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal bar: back button, title, right button. Both buttons start gone, so only the title
 * shows until a caller makes a button visible.
 */
public class TitleBarView extends LinearLayout {
    public Button backButton;
    public TextView titleView;
    public Button rightButton;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new Button(context);
        backButton.setText("返回");
        backButton.setVisibility(View.GONE);
        // The view's context is cast to Activity on each click, so a bar made with any other
        // context throws ClassCastException when back is tapped.
        backButton.setOnClickListener(v -> ((android.app.Activity) getContext()).onBackPressed());
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        rightButton = new Button(context);
        rightButton.setVisibility(View.GONE);
        addView(backButton);
        // Width 0 with weight 1 gives the title all the room the buttons leave. If only one button
        // is visible, the title's centre shifts away from it.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightButton);
    }
}
