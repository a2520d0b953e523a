package base.app.core.permission;

import android.content.Context;

/**
 * The signature permission that guards the app's own broadcasts (declared in the manifest).
 */
public class BroadcastPermission {
    public static String getPermission(Context context) {
        return context.getPackageName() + ".permission.BROADCAST";
    }

    public static String get(Context context) {
        return getPermission(context);
    }
}
