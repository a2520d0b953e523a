/*
 * Stand-in for the camera scanner's screen (a device, not rebuilt): with no camera it finishes at
 * once with RESULT_CANCELED.
 */
package lib.study.scan;

import android.app.Activity;
import android.os.Bundle;

public class ScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
