package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group: its id, name, member count, logo and the id of its topic board (bbsid).
 */
public class Group implements Parcelable {
    private String id;
    private String name;
    private int mem_count;
    private String logo;
    private String bbsid;
    private int deptId;
    private GroupAuth groupAuth;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getMem_count() {
        return mem_count;
    }

    public String getLogo() {
        return logo;
    }

    public int getDeptId() {
        return deptId;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(bbsid);
        dest.writeString(name);
        dest.writeInt(mem_count);
        dest.writeString(logo);
        dest.writeInt(deptId);
        dest.writeSerializable(groupAuth);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            Group group = new Group();
            group.id = in.readString();
            group.bbsid = in.readString();
            group.name = in.readString();
            group.mem_count = in.readInt();
            group.logo = in.readString();
            group.deptId = in.readInt();
            group.groupAuth = (GroupAuth) in.readSerializable();
            return group;
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
