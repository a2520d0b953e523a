/*
 * Holds one topic label as a Parcelable, so the label lists of Group (circleLabel) and Topic
 * (label) can pass through Parcels. writeToParcel and createFromParcel keep one order, uuid, name,
 * then isActive, and CREATOR builds an empty instance before it fills the private fields.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A label of a group's topics.
 */
public class TopicTagsInfo implements Parcelable {
    private String uuid;
    private String name;
    private int isActive;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * isActive can be set but is not read here; it still travels through the Parcel.
     */
    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeInt(isActive);
    }

    public static final Creator<TopicTagsInfo> CREATOR = new Creator<TopicTagsInfo>() {
        @Override
        public TopicTagsInfo createFromParcel(Parcel in) {
            TopicTagsInfo info = new TopicTagsInfo();
            info.uuid = in.readString();
            info.name = in.readString();
            info.isActive = in.readInt();
            return info;
        }

        @Override
        public TopicTagsInfo[] newArray(int size) {
            return new TopicTagsInfo[size];
        }
    };
}
