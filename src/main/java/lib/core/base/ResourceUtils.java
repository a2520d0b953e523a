/*
 * Finds the app's resources by type and name at run time.
 */
package lib.core.base;

import android.content.Context;

public class ResourceUtils {
    /** The id of resource name of the type ("anim", "id", "layout"…), 0 when there is none. */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
