/*
 * Lets the user pick a video; the pick comes back for request 65332.
 */
package e.g.u.l2;

import android.app.Activity;
import android.content.Intent;

public class VideoPicker {
    public static final int REQUEST_PICK_VIDEO = 65332;

    public static void pickVideo(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        activity.startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }
}
