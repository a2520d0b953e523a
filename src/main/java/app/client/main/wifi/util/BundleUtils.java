/*
 * Checks on fragment arguments.
 */
package app.client.main.wifi.util;

import android.os.Bundle;

public class BundleUtils {
    public static boolean isNotNull(Bundle bundle) {
        return bundle != null;
    }
}
