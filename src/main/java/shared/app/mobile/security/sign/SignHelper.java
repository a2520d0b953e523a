/*
 * Signs course requests: the signature is the MD5 of the user id, the course id and the app key.
 */
package shared.app.mobile.security.sign;

import android.content.Context;

import app.core.base.security.Md5Utils;

public class SignHelper {
    public static final String APP_KEY = "course";

    private static final SignHelper INSTANCE = new SignHelper();

    public static SignHelper getInstance(Context context) {
        return INSTANCE;
    }

    public String createEnc(String uid, String courseId) {
        return Md5Utils.md5("[uid=" + uid + "][courseid=" + courseId + "][key=" + APP_KEY + "]");
    }
}
