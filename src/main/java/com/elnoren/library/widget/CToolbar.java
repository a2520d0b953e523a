/*
 * The app's toolbar: a left action (back), a centred title and two right actions. A tap on an
 * action goes to the OnActionClickListener with the action's view.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class CToolbar extends LinearLayout implements View.OnClickListener {

    public interface OnActionClickListener {
        void onActionClick(CToolbar toolbar, View view);
    }

    private final ActionView leftAction;
    private final ActionView leftAction2;
    private final AppCompatTextView titleView;
    private final ActionView rightAction2;
    private final ActionView rightAction;
    private OnActionClickListener listener;

    public CToolbar(Context context) {
        this(context, null);
    }

    public CToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftAction = addAction(context);
        leftAction.setActionText("返回");
        leftAction2 = addAction(context);
        leftAction2.setVisibility(GONE);
        titleView = new AppCompatTextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF333333);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightAction2 = addAction(context);
        rightAction = addAction(context);
    }

    private ActionView addAction(Context context) {
        ActionView action = new ActionView(context);
        action.setOnClickListener(this);
        addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return action;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onActionClick(this, v);
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public ActionView getLeftAction() {
        return leftAction;
    }

    public ActionView getLeftAction2() {
        return leftAction2;
    }

    public ActionView getRightAction() {
        return rightAction;
    }

    public ActionView getRightAction2() {
        return rightAction2;
    }

    /** The icon of a "more" action. */
    public int getIconMore() {
        return com.elnoren.mobile.R.drawable.home_menu_left;
    }
}
