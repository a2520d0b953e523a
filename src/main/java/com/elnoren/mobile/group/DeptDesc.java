/*
 * A department of a user inside one unit: the unit's fid and the department's text.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class DeptDesc implements Parcelable {
    private String fid;
    private String deptDesc;

    /**
     * The no-argument constructor leaves both fid and deptDesc null.
     */
    public DeptDesc() {
    }

    public DeptDesc(String fid, String deptDesc) {
        this.fid = fid;
        this.deptDesc = deptDesc;
    }

    /**
     * Reads the two strings in the same order writeToParcel writes them, fid then deptDesc;
     * changing one order without the other would swap the two values.
     */
    protected DeptDesc(Parcel in) {
        fid = in.readString();
        deptDesc = in.readString();
    }

    public String getFid() {
        return fid;
    }

    public String getDeptDesc() {
        return deptDesc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fid);
        dest.writeString(deptDesc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild a DeptDesc from a Parcel; it hands
     * each Parcel to the protected constructor above.
     */
    public static final Creator<DeptDesc> CREATOR = new Creator<DeptDesc>() {
        @Override
        public DeptDesc createFromParcel(Parcel in) {
            return new DeptDesc(in);
        }

        @Override
        public DeptDesc[] newArray(int size) {
            return new DeptDesc[size];
        }
    };
}
