/*
 * The kind of a group, from its description JSON: "groupType" 1 is a course group chat, 2 an
 * online lesson.
 */
package e.g.u.a0.p;

import com.hyphenate.chat.EMGroup;

import org.json.JSONObject;

public class GroupTypeUtils {
    public static boolean isCourseGroup(EMGroup group) {
        return groupType(group) == 1;
    }

    public static boolean isOnlineLesson(EMGroup group) {
        return groupType(group) == 2;
    }

    private static int groupType(EMGroup group) {
        try {
            return new JSONObject(group.getDescription()).optInt("groupType");
        } catch (Exception e) {
            return 0;
        }
    }
}
