/*
 * Dialog button that opens the location settings; the screen gets request code 10500 back.
 */
package lib.base.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class OpenSettingsListener implements DialogInterface.OnClickListener {
    /**
     * Public so the activity can match this code in onActivityResult.
     */
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 10500;
    /**
     * The screen that starts the settings and gets the result.
     */
    private final Activity activity;

    public OpenSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity learns of the return through onActivityResult with
        // REQUEST_CODE_LOCATION_SETTINGS.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_CODE_LOCATION_SETTINGS);
    }
}
