/*
 * Keeps up to the given number of bitmaps (book covers) by key, dropping the least recently used.
 */
package lib.core;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCache extends LruCache<String, Bitmap> {
    public MemoryCache(int maxCount) {
        super(maxCount);
    }
}
