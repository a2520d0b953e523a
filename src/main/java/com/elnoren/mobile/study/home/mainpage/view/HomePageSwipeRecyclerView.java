/*
 * The swipe list of the home page's channel pages.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.util.AttributeSet;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class HomePageSwipeRecyclerView extends SwipeRecyclerView {
    public HomePageSwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
