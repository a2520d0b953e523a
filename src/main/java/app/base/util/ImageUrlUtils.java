/*
 * Turns the image addresses that the server gives into URLs that can be fetched.
 */
package app.base.util;

public class ImageUrlUtils {

    /** A protocol-relative address ("//host/path") gets http; any other value is kept. */
    public static String toImageUrl(String url) {
        if (url != null && url.startsWith("//")) {
            return "http:" + url;
        }
        return url;
    }

    /** Asks the image host for a copy of the image at the given width. */
    public static String resize(String url, int width) {
        if (url == null) {
            return null;
        }
        return url + (url.contains("?") ? "&" : "?") + "w=" + width;
    }

    public static String getThumbnailUrl(String url, int width) {
        return resize(url, width);
    }
}
