/*
 * Default ImageLoader: converts the URL with ImageUrlUtils.toImageUrl and hands it to
 * ActivityUtils.loadImage along with the fallback icon.
 */
package app.banner;

import android.content.Context;
import android.widget.ImageView;

import app.common.util.ActivityUtils;
import app.base.util.ImageUrlUtils;

public class DefaultImageLoader implements ImageLoader {
    @Override
    public void load(Context context, ImageView imageView, String url, int defaultIcon) {
        ActivityUtils.loadImage(context,
                ImageUrlUtils.toImageUrl(url), imageView, defaultIcon);
    }
}
