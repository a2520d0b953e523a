/*
 * Stand-in for the Hyphenate chat SDK's group: id, name, description, owner, admins and members.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    String groupId;
    String groupName;
    String description;
    String owner;
    int maxUserCount;
    final List<String> adminList = new ArrayList<>();
    final List<String> members = new ArrayList<>();

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getAdminList() {
        return new ArrayList<>(adminList);
    }

    public List<String> getMembers() {
        return new ArrayList<>(members);
    }

    EMGroup copy() {
        EMGroup copy = new EMGroup();
        copy.groupId = groupId;
        copy.groupName = groupName;
        copy.description = description;
        copy.owner = owner;
        copy.maxUserCount = maxUserCount;
        copy.adminList.addAll(adminList);
        copy.members.addAll(members);
        return copy;
    }
}
