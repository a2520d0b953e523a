/*
 * Null-safe string checks.
 */
package app.common.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isBlank(String text) {
        // trim() drops leading and trailing characters up to the space, so a text of tabs and
        // newlines is blank too.
        return text == null || text.trim().length() == 0;
    }

    public static boolean isNotEmpty(java.util.Collection<?> items) {
        return items != null && !items.isEmpty();
    }

    public static boolean isEqual(String a, String b) {
        return equals(a, b);
    }

    /**
     * Shared by every caller in the process, so a tap on one button can mark a tap on another as
     * fast.
     */
    private static long lastClickTime;

    /** A tap within 500 ms of the last accepted one is a fast click. */
    public static boolean isFastClick() {
        return isFastClick(500);
    }

    /**
     * Only accepted taps update the time. Example with a 500 ms interval: accepted at 1000, tap at
     * 1400 is fast, tap at 1600 is accepted. The first call is always accepted, since the time
     * starts at 0.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = android.os.SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Whether the device has a connected network. */
    public static boolean isNetworkAvailable(android.content.Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // No service or no active network both count as offline.
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A String argument still picks isEmpty(String), the more specific overload.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
