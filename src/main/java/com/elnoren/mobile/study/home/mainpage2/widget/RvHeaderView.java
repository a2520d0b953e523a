/*
 * A list header line with a title.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;

public class RvHeaderView extends AppCompatTextView {

    public RvHeaderView(Context context) {
        super(context);
        // setTextSize with a bare number uses scaled pixels, so the 13 follows the user's
        // font-size setting.
        setTextColor(0xFF999999);
        setTextSize(13);
    }

    public void setTitle(String title) {
        setText(title);
    }
}
