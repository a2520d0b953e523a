/*
 * Receives a loaded bitmap and shows it in its ImageView.
 */
package imaging.loader.request.target;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapTarget {
    protected final ImageView view;

    public BitmapTarget(ImageView view) {
        this.view = view;
    }

    public void setResource(Bitmap resource) {
        view.setImageBitmap(resource);
    }
}
