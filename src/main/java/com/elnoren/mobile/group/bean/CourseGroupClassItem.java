/*
 * A class of a course group that a reply is tagged with.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Only classId exists, with a getter and no setter, so within this class only createFromParcel
 * fills it.
 */
public class CourseGroupClassItem implements Parcelable {
    private String classId;

    public String getClassId() {
        return classId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One string is the whole Parcel form. Group passes this object through writeParcelable
        // and readParcelable, and the read side needs the CREATOR below.
        dest.writeString(classId);
    }

    public static final Creator<CourseGroupClassItem> CREATOR = new Creator<CourseGroupClassItem>() {
        @Override
        public CourseGroupClassItem createFromParcel(Parcel in) {
            CourseGroupClassItem item = new CourseGroupClassItem();
            item.classId = in.readString();
            return item;
        }

        @Override
        public CourseGroupClassItem[] newArray(int size) {
            return new CourseGroupClassItem[size];
        }
    };
}
