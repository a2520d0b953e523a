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

    public static int getIdentifier(Context context, String type, String name) {
        return getResId(context, type, name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, "layout", name);
    }

    public static int getViewId(Context context, String name) {
        return getResId(context, "id", name);
    }

    /** The attribute ids of a declare-styleable, read from the app's R class. */
    public static int[] getStyleable(Context context, String name) {
        return (int[]) styleableField(context, name);
    }

    /** The index of an attribute in its declare-styleable ("Styleable_attr"). */
    public static int getStyleableIndex(Context context, String name) {
        return (Integer) styleableField(context, name);
    }

    private static Object styleableField(Context context, String name) {
        try {
            return Class.forName(context.getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no styleable " + name, e);
        }
    }
}
