/*
 * Stand-in for the classroom screen-cast module's control bar: a bar whose buttons switch the cast
 * and leave it, reporting to its listener.
 */
package com.elnoren.study.screencast.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Builds two buttons only: the first reports onCastSwitched(2), the second onExit; the bar itself
 * never calls the other three listener methods.
 */
public class ScreenCastController extends LinearLayout {
    public interface OnOptionListener {
        void onOrientationChanged(int mode);

        void onScreenRotated(int mode);

        void onCastTypeSelected(int mode);

        void onCastSwitched(int mode);

        void onExit();
    }

    private OnOptionListener listener;

    public ScreenCastController(Context context, AttributeSet attrs) {
        super(context, attrs);
        addButton("投屏", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCastSwitched(2);
            }
        });
        addButton("退出", new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExit();
            }
        });
    }

    private void addButton(String text, OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(click);
        addView(button);
    }

    public void setOnOptionListener(OnOptionListener listener) {
        this.listener = listener;
    }
}
