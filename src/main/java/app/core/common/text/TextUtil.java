/*
 * Null-or-empty check for texts.
 */
package app.core.common.text;

public class TextUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
