/*
 * Runs the callback for a signed-in user; a guest is sent to login instead.
 */
package app.core.mobile.auth;

import android.content.Context;

import app.core.mobile.account.LoginUtils;

public class LoginChecker {

    public interface Callback {
        void onSuccess();
    }

    public static void check(Context context, Callback callback) {
        if (LoginUtils.needLogin()) {
            LoginUtils.login(context);
        } else {
            callback.onSuccess();
        }
    }
}
