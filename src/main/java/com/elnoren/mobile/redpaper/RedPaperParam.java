/*
 * What the red-paper picker is opened for (stype).
 */
package com.elnoren.mobile.redpaper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a single string through a Parcel: only stype is written and read back.
 */
public class RedPaperParam implements Parcelable {
    private String stype;

    public void setStype(String stype) {
        this.stype = stype;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added later must be written here and read in createFromParcel in the same
        // order.
        dest.writeString(stype);
    }

    public static final Creator<RedPaperParam> CREATOR = new Creator<RedPaperParam>() {
        @Override
        public RedPaperParam createFromParcel(Parcel in) {
            // Made with the no-argument constructor, with stype set directly.
            RedPaperParam param = new RedPaperParam();
            param.stype = in.readString();
            return param;
        }

        @Override
        public RedPaperParam[] newArray(int size) {
            return new RedPaperParam[size];
        }
    };
}
