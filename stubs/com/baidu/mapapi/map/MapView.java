/*
 * Stand-in for the Baidu map SDK (a map renderer, location device and geocoding service that cannot
 * run here): a view that holds a BaiduMap and draws a plain placeholder:
 * a light ground with a dot at the centre.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFE8F0E0);
        paint.setColor(0xFF0099FF);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, 12, paint);
    }
}
