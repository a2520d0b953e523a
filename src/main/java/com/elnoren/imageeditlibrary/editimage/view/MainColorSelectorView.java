/*
 * A strip of colour swatches; touching one selects its colour.
 */
package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MainColorSelectorView extends View {
    /**
     * Array order is the left-to-right order of the swatches, and the touch index picks from it.
     */
    public static final int[] COLORS = {Color.RED, Color.rgb(255, 165, 0), Color.YELLOW, Color.GREEN,
            Color.BLUE, Color.MAGENTA, Color.WHITE, Color.BLACK};

    public interface OnColorSelectListener {
        void onColorSelected(int color);
    }

    private final Paint paint = new Paint();
    private OnColorSelectListener listener;

    public MainColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorSelector(OnColorSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each swatch gets an equal share: a 400 px view gives 8 swatches of 50 px.
        float width = (float) getWidth() / COLORS.length;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            canvas.drawRect(i * width, 0, (i + 1) * width, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP selects, and a zero width is skipped so the index below never divides by
        // zero.
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // For x = 130 on a 400 px view, 130 * 8 / 400 = 2.6, which truncates to 2, yellow. A
            // touch lifted outside, such as x = 410 (index 8) or x = -60 (index -1), is clamped to
            // 7 or 0.
            int index = (int) (event.getX() * COLORS.length / getWidth());
            if (listener != null) {
                listener.onColorSelected(COLORS[Math.max(0, Math.min(COLORS.length - 1, index))]);
            }
        }
        // Claiming every event keeps the gesture coming to this view, so its ACTION_UP arrives.
        return true;
    }
}
