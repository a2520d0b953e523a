/*
 * A tab title that takes the selected colour and grows a little while its page is selected.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * The navigator calls onSelected and onDeselected as tabs change. Both colours are kept so the
 * title can switch between them.
 */
public class ScalePagerTitleView extends AppCompatTextView implements IPagerTitleView {
    private int normalColor;
    private int selectedColor;

    public ScalePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * Applied at once, so the title shows the normal colour before any selection event.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(normalColor);
    }

    /**
     * Only stored here; it appears at the next onSelected.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
        // A scale of 1.1 grows the text by a tenth about the view's pivot without changing its
        // measured size, so neighbouring titles do not move.
        setScaleX(1.1f);
        setScaleY(1.1f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
        setScaleX(1f);
        setScaleY(1f);
    }
}
