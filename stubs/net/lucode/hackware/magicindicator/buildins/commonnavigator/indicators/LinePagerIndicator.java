/*
 * Stand-in for MagicIndicator's LinePagerIndicator: a line of the given colour, width, height and
 * corner radius under the selected one of the navigator's equal-width titles.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    private float roundRadius;
    private float lineHeight;
    private float lineWidth;
    private int position;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    /**
     * Only the first colour is used; the library blends through the list as the pager scrolls.
     */
    public void setColors(Integer... colors) {
        paint.setColor(colors[0]);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) lineHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getParent() instanceof CommonNavigator ? ((CommonNavigator) getParent()).getTitleCount() : 1;
        float cell = getWidth() / (float) Math.max(count, 1);
        // MODE_WRAP_CONTENT here spans the whole cell like MODE_MATCH_EDGE, not the title's
        // content as in the library.
        float width = mode == MODE_EXACTLY ? lineWidth : cell;
        float left = cell * position + (cell - width) / 2;
        canvas.drawRoundRect(new RectF(left, 0, left + width, lineHeight), roundRadius, roundRadius, paint);
    }
}
