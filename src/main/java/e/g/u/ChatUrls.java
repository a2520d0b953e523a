/*
 * Addresses of the chat's web pages.
 */
package e.g.u;

import android.content.Context;

public class ChatUrls {
    /**
     * Puts groupId and type into the chatId and type query values as given; for example, type 3
     * ends the address with "&type=3".
     */
    public static String getActiveListUrl(String groupId, int type) {
        return "https://learn.example/widget/active/list?chatId=" + groupId + "&type=" + type;
    }

    public static String getClassTeacherRoleUrl(Context context, String classId) {
        return "https://mooc-api.example/class/teacher-role?classId=" + classId;
    }
}
