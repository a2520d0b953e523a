/*
 * Stand-in for the Hyphenate chat SDK's group manager: the server's groups in memory, and the
 * client's local copies of the groups it has fetched. Error codes are the SDK's: 600 invalid
 * group id, 602 not a member, 604 group full, 605 group does not exist.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMGroupManager {
    private final EMClient client;
    private final Map<String, EMGroup> serverGroups = new ConcurrentHashMap<>();
    private final Map<String, EMGroup> localGroups = new ConcurrentHashMap<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** Creates a group on the server with its owner as first member. */
    public EMGroup createGroup(String groupId, String groupName, String owner, String description, int maxUsers) {
        EMGroup group = new EMGroup();
        group.groupId = groupId;
        group.groupName = groupName;
        group.owner = owner;
        group.description = description;
        group.maxUserCount = maxUsers;
        group.members.add(owner);
        serverGroups.put(groupId, group);
        return group.copy();
    }

    public void joinGroup(String groupId) throws HyphenateException {
        EMGroup group = serverGroup(groupId);
        String user = client.getCurrentUser();
        synchronized (group) {
            if (group.members.contains(user)) {
                return;
            }
            if (group.members.size() >= group.maxUserCount) {
                throw new HyphenateException(604, "group is full");
            }
            group.members.add(user);
        }
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        EMGroup group = serverGroup(groupId);
        if (!group.members.contains(client.getCurrentUser())) {
            throw new HyphenateException(602, "not a member of the group");
        }
        EMGroup copy = group.copy();
        localGroups.put(groupId, copy);
        return copy;
    }

    /** The groups the logged-in user is a member of, kept as the client's local copies too. */
    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        List<EMGroup> joined = new ArrayList<>();
        for (EMGroup group : serverGroups.values()) {
            if (group.members.contains(client.getCurrentUser())) {
                EMGroup copy = group.copy();
                localGroups.put(copy.groupId, copy);
                joined.add(copy);
            }
        }
        return joined;
    }

    /** The local copy of a group, null when it was never fetched. */
    public EMGroup getGroup(String groupId) {
        return localGroups.get(groupId);
    }

    /** Keeps a group as the client's local copy. */
    public void saveGroup(EMGroup group) {
        localGroups.put(group.getGroupId(), group);
    }

    public void changeGroupDescription(String groupId, String description) throws HyphenateException {
        EMGroup group = serverGroup(groupId);
        if (!client.getCurrentUser().equals(group.owner) && !group.adminList.contains(client.getCurrentUser())) {
            throw new HyphenateException(603, "no permission");
        }
        group.description = description;
        localGroups.put(groupId, group.copy());
    }

    private EMGroup serverGroup(String groupId) throws HyphenateException {
        if (groupId == null || groupId.isEmpty()) {
            throw new HyphenateException(600, "invalid group id");
        }
        EMGroup group = serverGroups.get(groupId);
        if (group == null) {
            throw new HyphenateException(605, "group does not exist");
        }
        return group;
    }
}
