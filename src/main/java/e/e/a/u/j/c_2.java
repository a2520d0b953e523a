/*
 * The image loader's bitmap target under its short name: a(bitmap) shows it in the view.
 */
package e.e.a.u.j;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class c_2 {
    public final ImageView view;

    public c_2(ImageView view) {
        this.view = view;
    }

    public void a(Bitmap resource) {
        view.setImageBitmap(resource);
    }
}
