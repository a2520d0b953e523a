/*
 * Draws the image into an offscreen bitmap that is inset by twice the border width and clipped to
 * an oval, then paints that bitmap onto the view canvas and strokes a white circle around it. The
 * offscreen bitmap, its canvas, the clip rect and the path are cached across draws. They are
 * rebuilt together whenever the inner size changes, and an empty clipRect is the signal that the
 * path must be rebuilt. initPaint runs from the constructor, before any draw, because onDraw reads
 * borderWidth and both paints.
 */
package com.elnoren.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class RoundedImageView extends AppCompatImageView {

    /**
     * Border width in dp. initPaint converts it to pixels, so 2 dp becomes 6 px at a density of 3.
     */
    public static final int DEFAULT_BORDER_DP = 2;

    /**
     * 裁切路径
     */
    public Path clipPath;
    /**
     * 裁切所用的矩形
     */
    public RectF clipRect;
    /**
     * 圆角半径
     */
    public float[] cornerRadii;
    /**
     * 边框画笔
     */
    public Paint borderPaint;

    /**
     * 边框宽度
     * 默认的像素
     */
    public float borderWidth;
    /**
     * 用来缓存处理后的图片
     */
    public Bitmap roundedBitmap;
    /**
     * Canvas that wraps roundedBitmap. It is set to null whenever the bitmap is replaced, so the
     * next draw wraps the new bitmap.
     */
    public Canvas bitmapCanvas;
    public Paint bitmapPaint;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        clipPath = new Path();
        clipRect = new RectF();
        cornerRadii = new float[8];

        borderPaint = new Paint();

        bitmapPaint = new Paint();

        initPaint();
    }

    public void initPaint() {
        borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BORDER_DP, getResources().getDisplayMetrics());

        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Path path = this.clipPath;
        RectF rect = this.clipRect;
        float[] radii = this.cornerRadii;
        Paint paint = this.borderPaint;
        float borderWidth = this.borderWidth;

        int w = canvas.getWidth();
        int h = canvas.getHeight();

        // The border is taken off both sides, so a 100x100 canvas with a 6 px border gives an
        // 88x88 inner bitmap.
        int outPadding = (int) (borderWidth * 2);
        int cW = w - outPadding;
        int cH = h - outPadding;
        // When there is no room for the inner bitmap, the plain image is drawn instead, because
        // createBitmap rejects a zero or negative size.
        if (w == 0 || h == 0 || cW <= 0 || cH <= 0) {
            super.onDraw(canvas);
            return;
        }

        Bitmap bitmap = roundedBitmap;
        // The cached bitmap is reused only while its size matches. Otherwise the old bitmap is
        // recycled to free its pixels before the new one is made.
        if (bitmap == null || bitmap.getWidth() != cW || bitmap.getHeight() != cH) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            this.roundedBitmap = bitmap = Bitmap.createBitmap(cW, cH, Bitmap.Config.ARGB_8888);
            // The cached canvas and clip belong to the previous bitmap size
            this.bitmapCanvas = null;
            rect.setEmpty();
            path.reset();
        }

        Canvas canvas1 = this.bitmapCanvas;
        if (canvas1 == null) {
            canvas1 = new Canvas(bitmap);
            this.bitmapCanvas = canvas1;
        }

        Paint paint1 = this.bitmapPaint;

        // Radii of half the width and half the height turn the round rect into an oval; an 88x88
        // rect gets radii of 44, which makes a circle.
        if (rect.isEmpty()) {
            rect.set(0, 0, cW, cH);
            radii[0] = cW / 2f;
            radii[1] = cH / 2f;
            radii[2] = cW / 2f;
            radii[3] = cH / 2f;
            radii[4] = cW / 2f;
            radii[5] = cH / 2f;
            radii[6] = cW / 2f;
            radii[7] = cH / 2f;
            path.addRoundRect(rect, radii, Path.Direction.CW);
        }

        // The image is drawn, scaled to the inner size, through the clip into the cleared offscreen
        // bitmap. That bitmap is then placed at (borderWidth, borderWidth) so it sits centred inside
        // the border.
        bitmap.eraseColor(Color.TRANSPARENT);
        canvas1.save();
        canvas1.clipPath(path);
        canvas1.scale((float) cW / w, (float) cH / h);
        super.onDraw(canvas1);
        canvas1.restore();
        canvas.drawBitmap(bitmap, borderWidth, borderWidth, paint1);
        // The ring is centred on the view with a radius of half the width minus the border, so a
        // 100 px wide view with a 6 px border gives a radius of 44. The stroke straddles that
        // circle.
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, (canvas.getWidth() / 2) - borderWidth, paint);
    }
}
