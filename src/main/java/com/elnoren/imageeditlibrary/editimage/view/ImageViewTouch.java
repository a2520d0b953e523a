/*
 * The editor's view of the image, which also tells the matrix that maps the image onto the screen.
 */
package com.elnoren.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageViewTouch extends AppCompatImageView {

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The image-to-screen matrix, copied into the given one, or into a new one for null. */
    public Matrix getDisplayMatrix(Matrix into) {
        Matrix matrix = into == null ? new Matrix() : into;
        matrix.set(getImageMatrix());
        return matrix;
    }
}
