/*
 * The nine values of a 3x3 affine matrix, as Matrix.getValues gives them, and its inverse.
 */
package app.util;

import android.graphics.Matrix;

public class MatrixValues {
    private final float[] values;

    public MatrixValues(float[] values) {
        this.values = values.clone();
    }

    public float[] getValues() {
        return values.clone();
    }

    /** The inverse matrix, or the values unchanged when the matrix cannot be inverted. */
    public MatrixValues inverse() {
        float a = values[Matrix.MSCALE_X], b = values[Matrix.MSKEW_X], c = values[Matrix.MTRANS_X];
        float d = values[Matrix.MSKEW_Y], e = values[Matrix.MSCALE_Y], f = values[Matrix.MTRANS_Y];
        float det = a * e - b * d;
        if (det == 0) {
            return this;
        }
        return new MatrixValues(new float[]{
                e / det, -b / det, (b * f - c * e) / det,
                -d / det, a / det, (c * d - a * f) / det,
                0, 0, 1});
    }
}
