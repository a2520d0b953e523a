/*
 * Stand-in for the camera scanner (a device, not rebuilt): a scan opens ScanActivity, which has no
 * camera and so answers "cancelled" to the caller's request code.
 */
package lib.study.scan;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.scan.ScanOptions;

public class ScanLauncher {

    public static void startScan(Activity activity, int requestCode, ScanOptions options) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("singleScan", options.isSingleScan());
        activity.startActivityForResult(intent, requestCode);
    }
}
