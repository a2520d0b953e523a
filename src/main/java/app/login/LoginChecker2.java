package app.login;

import android.content.Context;

import com.elnoren.study.account.AccountManager;

/** Lets an action through only for a signed-in user (not a guest). */
public class LoginChecker2 {

    public static boolean check(Context context, boolean showTip) {
        return !AccountManager.getInstance().isGuest();
    }
}
