/*
 * The app's toolbar: a left action (back), a centred title and two right actions. A tap on an
 * action goes to the OnActionClickListener with the action's view. Its background image and bottom
 * line can be set; showPopupMenu lists texts under an anchor.
 */
package com.elnoren.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.view.MenuItem;

import com.elnoren.mobile.R;

import java.util.List;

import lib.study.common.popup.PopupSelector;

/**
 * All actions share this toolbar as their click listener, so onClick gets every tap.
 */
public class CToolbar extends LinearLayout implements View.OnClickListener {

    public interface OnActionClickListener {
        void onActionClick(CToolbar toolbar, View view);
    }

    private final ActionView leftAction;
    private final ActionView leftAction2;
    private final AppCompatTextView titleView;
    private final ActionView rightAction2;
    private final ActionView rightAction;
    /**
     * Null until set; taps are dropped until then.
     */
    private OnActionClickListener listener;
    private final LinearLayout leftActionLayout;
    private final LinearLayout titleLayout;
    /**
     * The background and bottom line are never added as children; onSizeChanged sizes them and
     * dispatchDraw draws them by hand.
     */
    private final ImageView backgroundView;
    private final View bottomLine;

    public CToolbar(Context context) {
        this(context, null);
    }

    public CToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children go left to right: left actions, title, rightAction2, rightAction.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backgroundView = new ImageView(context);
        bottomLine = new View(context);
        // An opaque light gray line.
        bottomLine.setBackgroundColor(0xFFE5E5E5);
        leftActionLayout = new LinearLayout(context);
        leftActionLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(leftActionLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        leftAction = addAction(context, leftActionLayout);
        leftAction.setActionText("返回");
        leftAction2 = addAction(context, leftActionLayout);
        // Hidden until a caller shows it.
        leftAction2.setVisibility(GONE);
        titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives the title all the space the actions leave. The title is
        // centred in that space, so it is off the toolbar's centre when the two sides differ in
        // width.
        addView(titleLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titleView = new AppCompatTextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF333333);
        titleLayout.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Added before rightAction, so rightAction ends up rightmost.
        rightAction2 = addAction(context, this);
        rightAction = addAction(context, this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These views are not children, so nothing else lays them out. The background fills the
        // whole toolbar and the line takes the bottom pixel row; for h = 48 that is rows 47 to 48.
        backgroundView.layout(0, 0, w, h);
        bottomLine.layout(0, h - 1, w, h);
    }

    /** The background image lies under the actions, and the bottom line along the lower edge. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children, so it lies under them; the line is drawn after, so it lies
        // over them.
        if (backgroundView.getVisibility() == VISIBLE) {
            backgroundView.draw(canvas);
        }
        super.dispatchDraw(canvas);
        if (bottomLine.getVisibility() == VISIBLE) {
            bottomLine.draw(canvas);
        }
    }

    /**
     * Each call appends to the parent, so the order of calls sets the order of the actions.
     */
    private ActionView addAction(Context context, LinearLayout parent) {
        ActionView action = new ActionView(context);
        action.setOnClickListener(this);
        parent.addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return action;
    }

    public ImageView getBackgroundView() {
        return backgroundView;
    }

    public View getBottomLine() {
        return bottomLine;
    }

    public LinearLayout getLeftActionLayout() {
        return leftActionLayout;
    }

    public LinearLayout getTitleLayout() {
        return titleLayout;
    }

    /**
     * Drawable ids for callers to set on an action, for light and dark backgrounds.
     */
    public int getIconArrowLeft() {
        return R.drawable.blue_ic_left;
    }

    public int getIconDarkArrowLeft() {
        return R.drawable.white_ic_left;
    }

    /** Lists the items under the anchor; the tapped one goes to the listener. */
    public void showPopupMenu(View anchor, List<String> items, final PopupSelector.OnPopupItemSelected listener) {
        // Items are added by title only, so the listener gets the title string, and two equal
        // titles cannot be told apart.
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        for (String item : items) {
            menu.getMenu().add(item);
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The listener is used without a null check, so callers must pass one.
                listener.onItemSelected(item.getTitle().toString());
                return true;
            }
        });
        menu.show();
    }

    @Override
    public void onClick(View v) {
        // v is the tapped ActionView; compare it with the getters to tell which action it was.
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
