/*
 * Checks how RoundedImageView draws. The image is inset by borderWidth on each side and rounded,
 * and a white stroked ring is drawn over it. The first test records drawBitmap and drawCircle
 * calls as text instead of painting, so positions, sizes and paint can be compared. It also checks
 * that the corner radii are half the inner side and that drawing at another size replaces the
 * cached bitmap. The second test reads real pixels to check scaling, and that no image leaves the
 * inner area transparent.
 */
package com.elnoren.android.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoundedImageViewTest {
    /**
     * One line of text per recorded draw call, in call order.
     */
    private final List<String> drawn = new ArrayList<>();

    private Canvas canvas(int size) {
        // The backing bitmap sets the canvas size, and the overrides record calls without drawing
        // anything.
        return new Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add("image " + bitmap.getWidth() + "x" + bitmap.getHeight() + " at " + left + "," + top);
            }

            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // " white" is added only when the paint is white and stroked, so a fill of the
                // same colour would not match.
                drawn.add("ring " + cx + "," + cy + " r" + radius + " w" + paint.getStrokeWidth()
                        + (paint.getColor() == Color.WHITE && paint.getStyle() == Paint.Style.STROKE ? " white" : ""));
            }
        };
    }

    @Test
    public void drawsTheImageAsAnOvalInsideAWhiteRing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoundedImageView view = new RoundedImageView(activity);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        float border = view.borderWidth;
        // With a border of 4, the inner side would be 92 and the image would sit at 4,4.
        int inner = (int) (100 - 2 * border);

        view.onDraw(canvas(100));
        assertEquals("image " + inner + "x" + inner + " at " + border + "," + border, drawn.get(0));
        // The ring is centred on the 100 by 100 canvas, with a radius of 50 minus the border and a
        // stroke as wide as the border.
        assertEquals("ring 50.0,50.0 r" + (50 - border) + " w" + border + " white", drawn.get(1));
        float half = inner / 2f;
        // Eight values, an x and a y radius for each of the four corners, all half the inner side.
        assertArrayEquals(new float[]{half, half, half, half, half, half, half, half}, view.cornerRadii, 0f);

        Bitmap cached = view.roundedBitmap;
        view.onDraw(canvas(60));
        // At size 60 a new bitmap replaces the cached one, sized 60 minus twice the border.
        assertNotSame(cached, view.roundedBitmap);
        assertEquals((int) (60 - 2 * border), view.roundedBitmap.getWidth());
        assertEquals((60 - 2 * border) / 2f, view.cornerRadii[0], 0f);
    }

    /**
     * Native graphics mode makes the bitmaps hold real pixels, so getPixel reflects what was
     * drawn.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theImageIsScaledToTheInnerSizeAndNoImageLeavesNothing() {
        RoundedImageView view = new RoundedImageView(Robolectric.buildActivity(Activity.class).setup().get());
        // Gives the view a 100 by 100 size to match the canvas drawn on below.
        view.layout(0, 0, 100, 100);
        // Red on the left half, green on the right half.
        Bitmap halves = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        int[] green = new int[50 * 100];
        Arrays.fill(green, Color.GREEN);
        // The arguments are offset 0, stride 50, x 50, y 0 and a 50 by 100 area, which paints the
        // right half green.
        halves.setPixels(green, 0, 50, 50, 0, 50, 100);
        view.setImageBitmap(halves);
        int half = (int) (100 - 2 * view.borderWidth) / 2;

        view.onDraw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // The samples sit just off the centre seam, where scaling may blend; a border of 4 gives
        // half 46, so columns 44 and 47 are read.
        assertEquals(Color.RED, view.roundedBitmap.getPixel(half - 2, half));
        assertEquals(Color.GREEN, view.roundedBitmap.getPixel(half + 1, half));

        view.setImageDrawable(null);
        view.onDraw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // With the drawable removed, the centre of the rounded bitmap is transparent.
        assertEquals(Color.TRANSPARENT, view.roundedBitmap.getPixel(half, half));
    }
}
