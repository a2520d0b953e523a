/*
 * The user's groups as last loaded; reloadGroups drops them so that the next reader loads them
 * afresh from the group server.
 */
package com.elnoren.mobile.group.branch;

import android.content.Context;

import com.elnoren.mobile.group.Group;

import java.util.List;

public class GroupManager {
    private static final GroupManager INSTANCE = new GroupManager();
    private List<Group> groups;

    public static GroupManager getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void reloadGroups() {
        groups = null;
    }
}
