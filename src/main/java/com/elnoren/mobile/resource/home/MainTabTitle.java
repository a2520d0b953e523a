/*
 * The home toolbar's title: the unit (invite) title, or the user's education in its place, with
 * an arrow that shows whether the invite popup is open.
 */
package com.elnoren.mobile.resource.home;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainTabTitle extends LinearLayout {
    private final TextView titleView;
    private final ImageView arrowView;
    private String inviteTitle;

    public MainTabTitle(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        arrowView = new ImageView(context);
        addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the unit title, which getInviteTitle gives back later. */
    public void setTitle(String title) {
        inviteTitle = title;
        titleView.setText(title);
    }

    /** Shows the education in place of the unit title, which is kept. */
    public void setEducationTitle(String education) {
        titleView.setText(education);
    }

    public String getInviteTitle() {
        return inviteTitle;
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    public void setArrow(int drawableRes) {
        arrowView.setImageResource(drawableRes);
    }

    public View getArrow() {
        return arrowView;
    }
}
