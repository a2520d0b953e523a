/*
 * A course: ids, name, creator, roles, its classes and chapters. Parcelled as its JSON.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Every public field is written and read by Gson under its own name, so the parcel round trip
 * carries all of them, including the nested class and chapter lists. chapterList starts empty but
 * clazzList starts null, so readers must check clazzList for null.
 */
public class Course extends BaseGearBean implements Parcelable {
    public String name;
    public String bbsid;
    public String createrid;
    public String creator;
    public String teacherfactor;
    public String personid;
    public String imageurl;
    public String courseSquareUrl;
    public String fid;
    public String classscore;
    public int isMirror;
    public int role;
    public int isCourseSquare;
    public String schools;
    public String cpi;
    public int roletype;
    public ArrayList<Clazz> clazzList;
    public ArrayList<Knowledge> chapterList = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole course goes into one string, so createFromParcel must read exactly one string
        // back; writing anything before or after it would shift that read.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            // Gson returns null for a null string, so a parcel without the string gives a null
            // course.
            return new Gson().fromJson(in.readString(), Course.class);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
