/*
 * Whether the user still has to sign in, and the way to the login screen.
 */
package app.core.mobile.account;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

public class LoginUtils {

    public static boolean needLogin() {
        return AccountManager.getInstance().isLoginRequired();
    }

    public static void login(Context context) {
        AccountManager.getInstance().toLogin();
    }
}
