/*
 * Null-or-empty check for texts.
 */
package app.core.common.text;

public class TextUtil {
    public static boolean isEmpty(String text) {
        // Whitespace-only text such as "  " is not empty here; isBlank trims it first.
        return text == null || text.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls are equal.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
