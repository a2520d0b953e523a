/*
 * Group helpers over the chat SDK. A group's description is JSON: "silent" 1 mutes the members.
 */
package e.g.u.a0.p;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONObject;

import e.g.u.a0.m.ChatGroupInfo;

public class EMGroupUtils {
    private static final EMGroupUtils INSTANCE = new EMGroupUtils();

    public static EMGroupUtils getInstance(Context context) {
        // Returns the one shared instance whatever context is passed.
        return INSTANCE;
    }

    public boolean isGroupMember(String groupId) {
        EMGroup group = EMClient.getInstance().groupManager().getGroup(groupId);
        // Reads only the locally saved group. An unknown group gives false, as does a group whose
        // member list lacks the current user.
        return group != null && group.getMembers().contains(EMClient.getInstance().getCurrentUser());
    }

    /** A group without a name of its own shows the course name. */
    public static boolean hasDefaultName(ChatGroupInfo groupInfo) {
        if (groupInfo == null) {
            return true;
        }
        String name = groupInfo.getGroupName();
        // A name equal to the group id also counts as default. For example, a group "12345" named
        // "12345" gives true.
        return name == null || name.isEmpty() || name.equals(groupInfo.getGroupId());
    }

    public static boolean isSilent(EMGroup group) {
        if (group == null || group.getDescription() == null) {
            return false;
        }
        try {
            // {"silent":1} gives true. A missing key, any other value, or a description that is
            // not JSON gives false.
            return new JSONObject(group.getDescription()).optInt("silent") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAdmin(EMGroup group, String userId) {
        return group != null && group.getAdminList().contains(userId);
    }

    public static EMGroup fetchGroupFromServer(String groupId) throws HyphenateException {
        // Makes a server request, and throws HyphenateException when that request fails.
        return EMClient.getInstance().groupManager().getGroupFromServer(groupId);
    }

    /** Keeps the group as the local copy that the chat screens read. */
    public static void saveGroup(EMGroup group) {
        if (group != null) {
            // A null group is ignored, so the local copy is left unchanged.
            EMClient.getInstance().groupManager().saveGroup(group);
        }
    }

    public static void insertMessage(EMMessage message) {
        // Stores the message in the local conversation without sending it.
        EMClient.getInstance().chatManager().saveMessage(message);
    }
}
