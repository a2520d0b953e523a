/*
 * The group of a group chat as the chat screen holds it.
 */
package e.g.u.a0.m;

import com.hyphenate.chat.EMGroup;

public class ChatGroupInfo {
    /**
     * Every getter other than getGroup reads from this group, so a null group makes them throw
     * NullPointerException.
     */
    private final EMGroup group;

    public ChatGroupInfo(EMGroup group) {
        this.group = group;
    }

    public EMGroup getGroup() {
        return group;
    }

    public String getGroupId() {
        return group.getGroupId();
    }

    public String getGroupName() {
        return group.getGroupName();
    }

    public String getOwner() {
        return group.getOwner();
    }

    public GroupDescription getDescriptionInfo() {
        // The description is parsed again on each call. A description that is not JSON yields null
        // sessionId, false and 0.
        return GroupDescription.parse(group.getDescription());
    }
}
