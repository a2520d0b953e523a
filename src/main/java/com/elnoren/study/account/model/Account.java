/*
 * The signed-in user: ids, name, unit and picture. A guest is an Account without a puid.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * Implements Parcelable by writing the whole object as one Gson JSON string. Every field,
 * including those declared further down, therefore crosses the parcel with no per-field code. A
 * new field needs no parcel change, but it must be something Gson can serialise and read back.
 */
public class Account implements Parcelable {
    private String puid;
    private String uid;
    private String name;
    private String fid;
    private String pic;
    private String schoolname;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSchoolname() {
        return schoolname;
    }

    private String nick;
    /**
     * Stays -1 until it is set; because Account has a no-argument constructor that Gson uses, a
     * parcel whose JSON lacks sex also comes back with -1.
     */
    private int sex = -1;
    private String dept;
    private String email;
    private String phone;
    /**
     * Written only through setRights, yet it still travels in the parcel's JSON with every other
     * field.
     */
    private int rights;
    /**
     * May be null; when present it is parcelled as a JSON array of objects holding each unit's
     * fid.
     */
    private List<UnitConfigInfo> unitConfigInfos;


    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRights(int rights) {
        this.rights = rights;
    }

    public List<UnitConfigInfo> getUnitConfigInfos() {
        return unitConfigInfos;
    }

    public void setUnitConfigInfos(List<UnitConfigInfo> unitConfigInfos) {
        this.unitConfigInfos = unitConfigInfos;
    }

    /** Parcelled as its JSON. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole parcel is this one string; createFromParcel reads exactly one string back, so
        // nothing may be written before or after it.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, only a string, so the flags are 0.
        return 0;
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            // Each call builds a new Gson and shares no state with other calls; the object is
            // rebuilt from the JSON alone.
            return new Gson().fromJson(in.readString(), Account.class);
        }

        @Override
        public Account[] newArray(int size) {
            // Returns an array of nulls of the asked size, as Parcelable expects.
            return new Account[size];
        }
    };
}
