/*
 * A group that notes are shared in, as the followed-groups page lists it: id 1 all followed
 * users, 13 the same unit, 3 one contact group (groupId); puid is the account that follows it.
 */
package com.elnoren.mobile.note;

import java.io.Serializable;

public class NoteGroup implements Serializable {
    private int id;
    private String name;
    private String puid;
    private String groupId;

    public NoteGroup() {
    }

    public NoteGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
