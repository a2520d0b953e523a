/*
 * One unit of a user: its fid, name and whether its classes are shown (showCollegeClass 0).
 */
package com.elnoren.mobile.main.branch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable unit item whose three fields travel through the Parcel in a fixed order.
 */
public class UserUnitItem implements Parcelable {
    private int fid;
    private String name;
    private int showCollegeClass;

    public UserUnitItem() {
    }

    /**
     * Reads fid, name and showCollegeClass in the order writeToParcel writes them. Both ints are
     * read by position, so reordering one side alone would swap values.
     */
    protected UserUnitItem(Parcel in) {
        fid = in.readInt();
        name = in.readString();
        showCollegeClass = in.readInt();
    }

    public int getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public int getShowCollegeClass() {
        return showCollegeClass;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fid);
        dest.writeString(name);
        dest.writeInt(showCollegeClass);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's unparceling calls this to rebuild items through the protected constructor.
     */
    public static final Creator<UserUnitItem> CREATOR = new Creator<UserUnitItem>() {
        @Override
        public UserUnitItem createFromParcel(Parcel in) {
            return new UserUnitItem(in);
        }

        @Override
        public UserUnitItem[] newArray(int size) {
            return new UserUnitItem[size];
        }
    };
}
