/*
 * The user that usage statistics are reported for. No statistics service is reached here: the
 * user is only kept.
 */
package lib.base.stat.track;

import android.content.Context;

public class StatisticsHelper {
    private static String userId = "";
    private static String userName = "";

    public static void setUserInfo(Context context, String id, String name) {
        userId = id;
        userName = name;
    }

    public static String getUserId() {
        return userId;
    }
}
