/*
 * Holds a group's data as a Parcelable so it can pass between Android components, with getters for
 * most fields and setters for only id, bbsid, isCreater and courseTag. writeToParcel and
 * CREATOR.createFromParcel must agree field by field: ids and name first, then counts and logo,
 * then the Serializable GroupAuth, the creator fields, the typed label list and the nested
 * CourseGroupClassItem. CREATOR builds an empty Group through the implicit constructor and fills
 * its private fields directly.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;

import java.util.List;

/**
 * A group: its id, name, member count, logo, the id of its topic board (bbsid), its creator and
 * the labels of its topics.
 */
public class Group implements Parcelable {
    private String id;
    private String name;
    private int mem_count;
    private String logo;
    private String bbsid;
    private int deptId;
    private GroupAuth groupAuth;
    private String createrId;
    private int isCreater;
    private List<TopicTagsInfo> circleLabel;
    private CourseGroupClassItem courseTag;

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

    public String getCreaterId() {
        return createrId;
    }

    public int getIsCreater() {
        return isCreater;
    }

    public void setIsCreater(int isCreater) {
        this.isCreater = isCreater;
    }

    public List<TopicTagsInfo> getCircleLabel() {
        return circleLabel;
    }

    public void setCourseTag(CourseGroupClassItem courseTag) {
        this.courseTag = courseTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the Parcel layout: bbsid goes second, before name, and createFromParcel
        // reads it back from that same slot.
        dest.writeString(id);
        dest.writeString(bbsid);
        dest.writeString(name);
        dest.writeInt(mem_count);
        dest.writeString(logo);
        dest.writeInt(deptId);
        // GroupAuth travels by Java serialization, not as a Parcelable, so it must stay
        // Serializable; a null is written and read back as null.
        dest.writeSerializable(groupAuth);
        dest.writeString(createrId);
        dest.writeInt(isCreater);
        // writeTypedList pairs with createTypedArrayList below; a null list is written as length
        // -1 and comes back as null.
        dest.writeTypedList(circleLabel);
        dest.writeParcelable(courseTag, flags);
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
            group.createrId = in.readString();
            group.isCreater = in.readInt();
            group.circleLabel = in.createTypedArrayList(TopicTagsInfo.CREATOR);
            // The class loader of CourseGroupClassItem is passed so the Parcel can find that class
            // and its CREATOR.
            group.courseTag = in.readParcelable(CourseGroupClassItem.class.getClassLoader());
            return group;
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
