/*
 * Asks for the user's real-name verification before a step that the law requires it for. The
 * verification service is not part of this app, so the user is told why and the step is cancelled.
 */
package common.app.module.auth;

import android.app.Activity;
import android.app.AlertDialog;

public class LoginChecker {
    public interface OnVerifiedListener {
        void onVerified();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public static void check(Activity activity, String message, OnVerifiedListener verified, OnCancelListener cancel) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> cancel.onCancel())
                .setOnCancelListener(dialog -> cancel.onCancel())
                .show();
    }
}
