/*
 * A file on the user's cloud disk. Parcelled as its JSON.
 */
package com.elnoren.mobile.clouddisk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The whole object crosses a Parcel as one JSON string.
 */
public class CloudDiskFile1 implements Parcelable {
    public String resid;
    public String name;
    public String suffix;
    public long size;
    public String objectId;

    public String getObjectId() {
        return objectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson serialises every field to one string, so any field added later is carried without
        // further code here.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<CloudDiskFile1> CREATOR = new Creator<CloudDiskFile1>() {
        @Override
        public CloudDiskFile1 createFromParcel(Parcel in) {
            // Reads back exactly the one string writeToParcel wrote. For example, name "a.pdf" and
            // size 1024 return unchanged.
            return new Gson().fromJson(in.readString(), CloudDiskFile1.class);
        }

        @Override
        public CloudDiskFile1[] newArray(int size) {
            return new CloudDiskFile1[size];
        }
    };
}
