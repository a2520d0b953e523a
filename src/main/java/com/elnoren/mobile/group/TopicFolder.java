/*
 * A folder of a group's topics: its id and uuid.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only getters exist, so within this class id and folder_uuid are filled only by createFromParcel;
 * a new TopicFolder holds 0 and null.
 */
public class TopicFolder implements Parcelable {
    private long id;
    private String folder_uuid;

    public long getId() {
        return id;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The long id goes first and the uuid second; createFromParcel reads them in that same
        // order, so both sides must change together.
        dest.writeLong(id);
        dest.writeString(folder_uuid);
    }

    public static final Creator<TopicFolder> CREATOR = new Creator<TopicFolder>() {
        @Override
        public TopicFolder createFromParcel(Parcel in) {
            TopicFolder folder = new TopicFolder();
            folder.id = in.readLong();
            folder.folder_uuid = in.readString();
            return folder;
        }

        @Override
        public TopicFolder[] newArray(int size) {
            return new TopicFolder[size];
        }
    };
}
