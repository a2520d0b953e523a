/*
 * Null-or-empty checks for texts and collections.
 */
package e.g.r.p;

import java.util.Collection;
import java.util.List;

public class EmptyUtils {
    /** True when any of the collections is null or empty. */
    public static boolean isEmpty(Collection... collections) {
        for (Collection collection : collections) {
            if (collection == null || collection.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }
}
