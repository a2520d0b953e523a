/*
 * A class that a user belongs to in a school: the school id and the three group levels.
 */
package com.elnoren.mobile.login.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserUnitClass implements Parcelable {
    private String schoolid;
    private String group1Name;
    private String group2Name;
    private String group3Name;

    /**
     * Leaves every field null.
     */
    public UserUnitClass() {
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them; a null field comes back as
     * null.
     */
    protected UserUnitClass(Parcel in) {
        schoolid = in.readString();
        group1Name = in.readString();
        group2Name = in.readString();
        group3Name = in.readString();
    }

    public String getSchoolid() {
        return schoolid;
    }

    public String getGroup1Name() {
        return group1Name;
    }

    public String getGroup2Name() {
        return group2Name;
    }

    public String getGroup3Name() {
        return group3Name;
    }

    /**
     * The order here must match the Parcel constructor, or the values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schoolid);
        dest.writeString(group1Name);
        dest.writeString(group2Name);
        dest.writeString(group3Name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel and Intent extras rebuild instances; newArray sizes arrays of them.
     */
    public static final Creator<UserUnitClass> CREATOR = new Creator<UserUnitClass>() {
        @Override
        public UserUnitClass createFromParcel(Parcel in) {
            return new UserUnitClass(in);
        }

        @Override
        public UserUnitClass[] newArray(int size) {
            return new UserUnitClass[size];
        }
    };
}
