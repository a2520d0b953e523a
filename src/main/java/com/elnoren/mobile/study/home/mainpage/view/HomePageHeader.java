/*
 * The home page's header: a search box (its title is the hint) that reports taps to the
 * OnSearchClickListener, and the unit's micro-service entry from the home config.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds both children in code: a search box that takes all spare width, and a micro-service label
 * at its natural width after it.
 */
public class HomePageHeader extends LinearLayout {

    public interface OnSearchClickListener {
        void onSearchClick();
    }

    private final TextView searchView;
    private final TextView weiServerView;
    /**
     * Null until set; taps on the search box do nothing while it is null.
     */
    private OnSearchClickListener listener;

    public HomePageHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        searchView = new TextView(context);
        searchView.setBackgroundColor(0xFFF2F4F7);
        searchView.setTextColor(0xFF999999);
        // 8 dp converted to pixels. At a density of 2.0 this gives 16 px, used on every side of
        // both children.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        searchView.setPadding(padding, padding, padding, padding);
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchClick();
                }
            }
        });
        // Width 0 with weight 1 lets the search box take all the width the label leaves free.
        addView(searchView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        weiServerView = new TextView(context);
        weiServerView.setTextColor(0xFF333333);
        weiServerView.setPadding(padding, padding, padding, padding);
        addView(weiServerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts from the plain state, so the label is hidden and takes no space until
        // setWeiServer gets text.
        reset();
    }

    public void setTitle(String title) {
        searchView.setText(title);
    }

    public void setOnHomeHeaderClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    /** Back to the plain header: search shown, no micro-service entry. */
    public void reset() {
        // Also re-shows a search box hidden by setSearchVisible(false).
        searchView.setVisibility(VISIBLE);
        weiServerView.setText(null);
        weiServerView.setVisibility(GONE);
    }

    public void setWeiServer(String weiServer) {
        weiServerView.setText(weiServer);
        // Null or empty text hides the label, so an answer without a service removes one shown
        // before.
        weiServerView.setVisibility(TextUtils.isEmpty(weiServer) ? GONE : VISIBLE);
    }

    public void setSearchVisible(boolean visible) {
        searchView.setVisibility(visible ? VISIBLE : GONE);
    }
}
