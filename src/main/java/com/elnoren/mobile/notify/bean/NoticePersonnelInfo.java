/*
 * Carries a notice recipient between Android components by writing its id and name to a Parcel and
 * reading them back through CREATOR.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** A recipient of a notice: a person or group, by id and name. */
public class NoticePersonnelInfo implements Parcelable {

    private String id;
    private String name;

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel must keep reading id first, then name, to match this write order.
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Creator<NoticePersonnelInfo> CREATOR = new Creator<NoticePersonnelInfo>() {
        @Override
        public NoticePersonnelInfo createFromParcel(Parcel source) {
            NoticePersonnelInfo info = new NoticePersonnelInfo();
            info.id = source.readString();
            info.name = source.readString();
            return info;
        }

        @Override
        public NoticePersonnelInfo[] newArray(int size) {
            return new NoticePersonnelInfo[size];
        }
    };
}
