/*
 * The floating back-to-top button: shown once a list is scrolled far, hidden at the top.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

public class HomePageFloatButton extends AppCompatTextView {

    public HomePageFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
