/*
 * Draws an overlay into a copy of the editor's image off the main thread, then hands the new image
 * to onOverlayDone and tells the next step. colorConfig 0 keeps ARGB_8888; other values name a
 * Bitmap.Config by its ordinal.
 */
package app.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;

import app.editimage.panel.EditCallback;

public abstract class BaseImageTask extends AsyncTask<Bitmap, Void, Bitmap> {
    protected final EditImageActivity activity;
    private final EditCallback next;
    private final int colorConfig;

    protected BaseImageTask(EditImageActivity activity, EditCallback next, int colorConfig) {
        this.activity = activity;
        this.next = next;
        this.colorConfig = colorConfig;
    }

    public abstract void drawOverlay(Canvas canvas, Matrix m);

    public abstract void onOverlayDone(Bitmap overlay);

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        Bitmap.Config config = colorConfig == 0 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.values()[colorConfig];
        Bitmap result = bitmaps[0].copy(config, true);
        Canvas canvas = new Canvas(result);
        drawOverlay(canvas, canvas.getMatrix());
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onOverlayDone(result);
        if (next != null) {
            next.onComplete();
        }
    }
}
