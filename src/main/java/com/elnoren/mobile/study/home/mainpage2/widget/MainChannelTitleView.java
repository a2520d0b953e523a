/*
 * A tab title cell: a FrameLayout with small horizontal padding that centers a single-line
 * TextView, which is cut with an ellipsis at the end. The b_2 callbacks b and a switch the text
 * between the selected and normal colors and set its selected state. The progress callbacks do
 * nothing, so the switch is instant. The getContent methods report this frame's own bounds.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.common.util.DisplayUtils;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

public class MainChannelTitleView extends FrameLayout implements IMeasurablePagerTitleView {

    public TextView titleView;

    /**
     * Both colors stay 0 until set, and 0 as an ARGB color int is fully transparent, so they need
     * setting before the first selection callback.
     */
    public int normalColor;
    public int selectedColor;

    public MainChannelTitleView(Context context) {
        super(context);
        int padding = DisplayUtils.toPx(getContext(), 5);
        setPadding(padding, 0, padding, 0);
        initViews();
    }

    private void initViews() {
        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        titleView.setGravity(Gravity.CENTER);

        int paddingHor = DisplayUtils.toPx(getContext(), 8);
        int paddingVer = DisplayUtils.toPx(getContext(), 5);
        titleView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        addView(titleView, layoutParams);
    }

    // 设置未选中状态时的文字颜色
    public void setNormalColor(int color) {
        this.normalColor = color;
    }

    // 设置选中状态时的文字颜色
    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The background goes on the inner text view, inside the outer padding. Because b and a call
     * setSelected, a state-list drawable here follows the selection.
     */
    public void setTitleBackground(@DrawableRes int resId) {
        titleView.setBackgroundResource(resId);
    }

    /**
     * 选中
     */
    @Override
    public void onSelected(int index, int totalCount) {
        titleView.setSelected(true);
        titleView.setTextColor(selectedColor);
    }

    /**
     * 未选中
     */
    @Override
    public void onDeselected(int index, int totalCount) {
        titleView.setSelected(false);
        titleView.setTextColor(normalColor);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    @Override
    public int getContentLeft() {
        return getLeft();
    }

    @Override
    public int getContentTop() {
        return getTop();
    }

    @Override
    public int getContentRight() {
        return getRight();
    }

    @Override
    public int getContentBottom() {
        return getBottom();
    }
}
