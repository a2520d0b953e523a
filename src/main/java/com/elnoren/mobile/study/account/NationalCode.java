/*
 * A country calling code, without the plus sign, as NationalCodeActivity returns it.
 */
package com.elnoren.mobile.study.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one code string across process or activity boundaries, for example as an intent extra.
 */
public class NationalCode implements Parcelable {
    private final String code;

    public NationalCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a single string, and createFromParcel reads exactly one back. The two must stay
        // in the same order.
        dest.writeString(code);
    }

    /**
     * The Parcelable contract requires this public static CREATOR to rebuild instances.
     */
    public static final Creator<NationalCode> CREATOR = new Creator<NationalCode>() {
        @Override
        public NationalCode createFromParcel(Parcel source) {
            return new NationalCode(source.readString());
        }

        @Override
        public NationalCode[] newArray(int size) {
            return new NationalCode[size];
        }
    };
}
