/*
 * Opens the account pages that follow a login, such as binding the account that the login's sign
 * and token name.
 */
package lib.app.mobile.account.helper;

import android.app.Activity;
import android.net.Uri;

import com.elnoren.webkit.WebLink;

import lib.app.web.protocol.ProtocolManager;

public class AccountNavigator {
    public static final String BIND_ACCOUNT_URL = "https://portal.example/account/bind";

    public static void openBindAccount(Activity activity, String sign, String token) {
        String url = Uri.parse(BIND_ACCOUNT_URL).buildUpon()
                .appendQueryParameter("sign", sign).appendQueryParameter("token", token).toString();
        ProtocolManager.getInstance().getWebLauncher().open(activity, new WebLink().setUrl(url));
    }
}
