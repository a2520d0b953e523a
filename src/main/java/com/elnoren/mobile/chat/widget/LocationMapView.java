/*
 * The pin drawn over the centre of the location map: the place that will be sent.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LocationMapView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LocationMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF4444);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 4f, paint);
    }
}
