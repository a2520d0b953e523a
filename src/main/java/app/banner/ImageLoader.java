/*
 * Contract for loading an image URL into an ImageView, with a fallback drawable.
 */
package app.banner;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void load(Context context, ImageView imageView, String url, int defaultIcon);

}
