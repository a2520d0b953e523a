/*
 * A text placed on the image in the editor: its text and colour at a point of the view, with a
 * scale and a rotation. It draws itself on screen, and drawText draws it into any canvas, such as
 * the image's when the stickers are applied.
 */
package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class TextStickerView extends View {
    public float textX;
    public float textY;
    public float textScale = 1f;
    public float textRotation;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public TextStickerView(Context context) {
        super(context);
        paint.setColor(Color.RED);
        paint.setTextSize(48);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public int getTextColor() {
        return paint.getColor();
    }

    /** Places the text at a point of the view. */
    public void setPosition(float x, float y) {
        textX = x;
        textY = y;
        invalidate();
    }

    public void drawText(Canvas canvas, float x, float y, float scale, float rotation) {
        canvas.save();
        canvas.rotate(rotation, x, y);
        canvas.scale(scale, scale, x, y);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }

    public void clearText() {
        setText("");
    }

    public void resetView() {
        textX = 0;
        textY = 0;
        textScale = 1f;
        textRotation = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawText(canvas, textX, textY, textScale, textRotation);
    }
}
